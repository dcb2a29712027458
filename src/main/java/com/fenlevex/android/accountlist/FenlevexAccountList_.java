/*
 * Holds the single process-wide FenlevexAccountList and fills its injected fields by hand.
 * getInstance_ creates the instance on the first call. It uses the application context, so the
 * instance does not keep hold of the activity or other context passed in. init_ then sets the
 * preferences, the application object and the user database before the instance is returned.
 */
package com.fenlevex.android.accountlist;

import android.content.Context;

import com.fenlevex.android.Fenlevex_;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.accountlist.datasource.AccountListSharedPrefs_;
import com.fenlevex.android.domain.UserDatabase_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FenlevexAccountList_ extends FenlevexAccountList {
    private Context context_;
    private static FenlevexAccountList_ instance_;

    private FenlevexAccountList_(Context context) {
        context_ = context;
    }

    public static FenlevexAccountList_ getInstance_(Context context) {
        // There is no locking here, so callers are expected to create the instance from a single
        // thread.
        if (instance_ == null) {
            // The active view-change notifier is swapped out while the instance is built and
            // restored afterwards, so building the instance does not register with whatever
            // notifier was current.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FenlevexAccountList_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        userPref = new UserPref_(context_);
        accountListPref = new AccountListSharedPrefs_(context_);
        app = Fenlevex_.getInstance();
        userDatabase = UserDatabase_.getInstance_(context_);
    }

}
