/*
 * Reads and writes the accountListJSON string in the "AccountListSharedPrefs" preferences file.
 * accountListJSON() returns a field whose default is the empty string, so callers use exists() to
 * tell a missing list from a stored one. edit() returns an editor that chains changes to the same
 * file.
 */
package com.fenlevex.android.accountlist.datasource;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AccountListSharedPrefs_ extends SharedPreferencesHelper {

    public AccountListSharedPrefs_(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        super(context.getSharedPreferences("AccountListSharedPrefs", 0));
    }

    public AccountListSharedPrefsEditor_ edit() {
        return new AccountListSharedPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField accountListJSON() {
        // get() returns the empty string when no value is stored.
        return stringField("accountListJSON", "");
    }

    public static final class AccountListSharedPrefsEditor_ extends EditorHelper<AccountListSharedPrefsEditor_> {

        AccountListSharedPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<AccountListSharedPrefsEditor_> accountListJSON() {
            return stringField("accountListJSON");
        }
    }
}
