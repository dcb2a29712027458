/*
 * Keeps the whole account list as one JSON string in preferences. fetchAccountList reads the list
 * through getAccounts and reports a read error when that returns null. saveAccountList writes
 * through saveAccounts and reports either the returned error or success with the list it was
 * given. Both call the listener before returning, on the caller's thread.
 */
package com.fenlevex.android.accountlist.datasource;

import com.evdevio.play.client.accountstore.AccountStoreCompletionListener;
import com.evdevio.play.client.accountstore.AccountStoreDataSource;
import com.evdevio.play.client.accountstore.AccountStoreError;
import com.evdevio.play.client.accountstore.StoredAccount;
import com.evdevio.play.client.accountstore.json.AccountListJSONMapper;
import com.sgiggle.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SharedPrefsAccountStoreDataSource implements AccountStoreDataSource {
    private static final String TAG = SharedPrefsAccountStoreDataSource.class.getSimpleName();
    private AccountListSharedPrefs_ accountListPrefs;
    private AccountListJSONMapper jsonMapper;

    public SharedPrefsAccountStoreDataSource(AccountListSharedPrefs_ accountListPrefs, AccountListJSONMapper jsonMapper) {
        this.accountListPrefs = accountListPrefs;
        this.jsonMapper = jsonMapper;
    }

    /**
     * Returns an empty list when nothing is stored and null when reading or parsing fails, so
     * callers can tell "no accounts" from "unreadable".
     */
    public List<StoredAccount> getAccounts() {
        final List<StoredAccount> list;
        if (accountListPrefs.accountListJSON().exists()) {
            final String json;
            try {
                json = accountListPrefs.accountListJSON().get();
            } catch (Exception e) {
                Log.e(TAG, "Could not read account list JSON", e);
                return null;
            }
            try {
                // The mapper's result is returned as is; if it is null, fetchAccountList reports a
                // read error.
                list = jsonMapper.fromJSON(json);
            } catch (Exception e) {
                Log.e(TAG, "Could convert account list from JSON", e);
                return null;
            }
        } else {
            list = new ArrayList<StoredAccount>();
        }
        return list;
    }

    /**
     * Returns null on success and also when accounts is null; in that case nothing is written and
     * saveAccountList reports success with a null list.
     */
    public AccountStoreError saveAccounts(List<StoredAccount> accounts) {
        if (accounts != null) {
            final String json;
            try {
                // A failed conversion and a failed write both map to the same write error, so the
                // listener cannot tell them apart.
                json = jsonMapper.toJSON(accounts);
            } catch (Exception e) {
                Log.e(TAG, "Could not convert account list to JSON", e);
                return AccountStoreError.DATA_SOURCE_WRITE_ERROR;
            }

            try {
                accountListPrefs.accountListJSON().put(json);
            } catch (Exception e) {
                Log.e(TAG, "Could not save account list JSON", e);
                return AccountStoreError.DATA_SOURCE_WRITE_ERROR;
            }

        }
        return null;
    }

    @Override
    public void fetchAccountList(AccountStoreCompletionListener completionListener) {
        final List<StoredAccount> accounts = getAccounts();
        if (accounts == null) {
            completionListener.onFail(AccountStoreError.DATA_SOURCE_READ_ERROR);
        } else {
            completionListener.onSuccess(accounts);
        }
    }

    @Override
    public void saveAccountList(List<StoredAccount> accounts, AccountStoreCompletionListener completionListener) {
        final AccountStoreError saveError = saveAccounts(accounts);
        if (saveError == null) {
            completionListener.onSuccess(accounts);
        } else {
            completionListener.onFail(saveError);
        }
    }
}
