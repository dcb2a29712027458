/*
 * Shares the account list with other apps through ordered broadcasts limited to holders of the
 * SHARED_ACCOUNTS permission. A fetch sends READ_ACCOUNTS with no extras, and each
 * FetchAccountListBroadcastReceiver appends its app's stored JSON to a string list. A save sends
 * SAVE_ACCOUNTS with the list's JSON, and each SaveAccountListBroadcastReceiver stores that JSON
 * and counts failures. The inner end receivers run last, read what the receivers left in the
 * result extras, and call the listener later on the main thread.
 */
package com.fenlevex.android.accountlist.datasource.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdevio.play.client.accountstore.AccountStoreCompletionListener;
import com.evdevio.play.client.accountstore.AccountStoreDataSource;
import com.evdevio.play.client.accountstore.AccountStoreError;
import com.evdevio.play.client.accountstore.StoredAccount;
import com.evdevio.play.client.accountstore.internal.MergeableAccountList;
import com.evdevio.play.client.accountstore.json.AccountListJSONMapper;
import com.evdevio.quizbattle2.bonnier.Manifest;

import java.util.ArrayList;
import java.util.List;

public class BroadCastingAccountStoreDataSource implements AccountStoreDataSource {

    private final Context context;
    private final AccountListJSONMapper accountListJSONMapper;

    public static final String READ_ACCOUNT_STORE_BROADCAST_INTENT = "com.fenlevex.android.accountstore.broadcast.READ_ACCOUNTS";
    public static final String SAVE_ACCOUNT_STORE_BROADCAST_INTENT = "com.fenlevex.android.accountstore.broadcast.SAVE_ACCOUNTS";

    public BroadCastingAccountStoreDataSource(Context context, AccountListJSONMapper accountListJSONMapper) {
        this.context = context;
        this.accountListJSONMapper = accountListJSONMapper;
    }

    @Override
    public void fetchAccountList(final AccountStoreCompletionListener completionListener) {
        final Intent intent = new Intent(READ_ACCOUNT_STORE_BROADCAST_INTENT);
        // Passing a final receiver makes it run after every permitted receiver, with the result
        // extras they built up, which start out null.
        context.sendOrderedBroadcast(intent, Manifest.permission.SHARED_ACCOUNTS, new FetchBroadcastEndReceiver(completionListener), null, Activity.RESULT_OK, null, null);
    }

    @Override
    public void saveAccountList(final List<StoredAccount> accounts, final AccountStoreCompletionListener completionListener) {
        final Intent intent = new Intent(SAVE_ACCOUNT_STORE_BROADCAST_INTENT);
        try {
            // An exception from converting or sending is reported at once as a write error, and no
            // broadcast result follows.
            final String json = accountListJSONMapper.toJSON(accounts);
            final Bundle extras = new Bundle();
            // This key must match ACCOUNT_STORE_BROADCAST_ACOUNTS_JSON_KEY, which the save
            // receivers read.
            extras.putString("json", json);
            context.sendOrderedBroadcast(intent, Manifest.permission.SHARED_ACCOUNTS, new SaveBroadcastEndReceiver(completionListener, accounts), null, Activity.RESULT_OK, null, extras);
        } catch (Exception e) {
            completionListener.onFail(AccountStoreError.DATA_SOURCE_WRITE_ERROR);
        }
    }

    private class SaveBroadcastEndReceiver extends BroadcastReceiver {

        private final AccountStoreCompletionListener completionListener;
        private final List<StoredAccount> accounts;

        public SaveBroadcastEndReceiver(AccountStoreCompletionListener completionListener, List<StoredAccount> accounts) {
            this.completionListener = completionListener;
            this.accounts = accounts;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true gives an empty bundle when no receiver set one, so a missing count
            // reads as zero.
            final Bundle extras = getResultExtras(true);
            final int failCnt = extras.getInt(SaveAccountListBroadcastReceiver.ACCOUNT_STORE_BROADCAST_FAILED_CNT_KEY, 0);
            // One failing receiver fails the whole save even if others stored the list; when no
            // receiver runs at all, success is reported.
            if (failCnt > 0) {
                completionListener.onFail(AccountStoreError.DATA_SOURCE_WRITE_ERROR);
            } else {
                completionListener.onSuccess(accounts);
            }
        }
    }

    private class FetchBroadcastEndReceiver extends BroadcastReceiver {

        private final AccountStoreCompletionListener completionListener;

        public FetchBroadcastEndReceiver(AccountStoreCompletionListener completionListener) {
            this.completionListener = completionListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = getResultExtras(true);
            // Each entry is one app's stored JSON string.
            ArrayList<String> list = extras.getStringArrayList(FetchAccountListBroadcastReceiver.ACCOUNT_STORE_BROADCAST_LIST_KEY);
            if (list == null) {
                list = new ArrayList<String>();
            }
            int successCnt = 0;
            final MergeableAccountList accounts = new MergeableAccountList();
            // Entries that throw while parsing or parse to null are skipped; for example, three
            // entries with one malformed give a success count of 2 and a merge of the other two
            // lists.
            for (String json : list) {
                try {
                    final List<StoredAccount> newAccounts = accountListJSONMapper.fromJSON(json);
                    if (newAccounts != null) {
                        accounts.merge(newAccounts);
                        successCnt++;
                    }
                } catch (Exception ignore) {
                }
            }
            // Fails only when no entry parsed, which includes the case where no receiver added
            // anything.
            if (successCnt > 0) {
                completionListener.onSuccess(accounts.asList());
            } else {
                completionListener.onFail(AccountStoreError.DATA_SOURCE_READ_ERROR);
            }
        }
    }
}
