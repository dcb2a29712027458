/*
 * Answers the read broadcast by adding this app's stored account-list JSON to the shared "list"
 * string array in the ordered broadcast's result extras. Later receivers and the sender's final
 * receiver then see each app's list. Nothing is added when this app has stored no list.
 */
package com.fenlevex.android.accountlist.datasource.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlevex.android.accountlist.datasource.AccountListSharedPrefs_;

import java.util.ArrayList;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class FetchAccountListBroadcastReceiver extends BroadcastReceiver {

    public static final String ACCOUNT_STORE_BROADCAST_LIST_KEY = "list";

    @Pref
    AccountListSharedPrefs_ accountListPref;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (accountListPref.accountListJSON().exists()) {
            // Passing true lets the first receiver in the chain create the bundle.
            final Bundle resultExtras = getResultExtras(true);
            ArrayList<String> list = resultExtras.getStringArrayList(ACCOUNT_STORE_BROADCAST_LIST_KEY);
            if (list == null) {
                list = new ArrayList<String>();
            }
            try {
                final String json = accountListPref.accountListJSON().get();
                list.add(json);
                // The list is put back because it may be a new list made here, not one already
                // held by the bundle.
                resultExtras.putStringArrayList(ACCOUNT_STORE_BROADCAST_LIST_KEY, list);
            } catch (Exception ignore) {
            }
        }
    }
}
