/*
 * Declares one string preference, accountListJSON, kept in its own preferences file.
 */
package com.fenlevex.android.accountlist.datasource;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface AccountListSharedPrefs {
    String accountListJSON();
}
