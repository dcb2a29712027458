/*
 * Answers the save broadcast by storing the "json" string from the result extras as this app's
 * account list. On a write failure it adds one to "failedCnt" in the same extras, and the sender's
 * final receiver reads that count to fail the save. A missing json string is skipped without
 * counting a failure.
 */
package com.fenlevex.android.accountlist.datasource.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlevex.android.accountlist.datasource.AccountListSharedPrefs_;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class SaveAccountListBroadcastReceiver extends BroadcastReceiver {

    public static final String ACCOUNT_STORE_BROADCAST_ACOUNTS_JSON_KEY = "json";
    public static final String ACCOUNT_STORE_BROADCAST_FAILED_CNT_KEY = "failedCnt";

    @Pref
    AccountListSharedPrefs_ accountListPref;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = getResultExtras(true);
        final String json = extras.getString(ACCOUNT_STORE_BROADCAST_ACOUNTS_JSON_KEY);
        if (json != null) {
            try {
                accountListPref.accountListJSON().put(json);
            } catch (Exception ignore) {
                // The count adds up across receivers; for example, two apps that fail to write
                // leave failedCnt at 2.
                extras.putInt(ACCOUNT_STORE_BROADCAST_FAILED_CNT_KEY, extras.getInt(ACCOUNT_STORE_BROADCAST_FAILED_CNT_KEY, 0) + 1);
            }
        }
    }
}
