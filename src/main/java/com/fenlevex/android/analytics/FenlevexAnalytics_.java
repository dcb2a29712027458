/*
 * Lazily creates and caches the single instance: getInstance_ builds it with the application
 * context, and init_ assigns every injected field and then calls initAnalytics, so the providers
 * exist before the instance is returned.
 */
package com.fenlevex.android.analytics;

import android.content.Context;

import com.fenlevex.android.Fenlevex_;
import com.fenlevex.android.UserPref_;

public final class FenlevexAnalytics_
    extends FenlevexAnalytics
{

    private Context context_;
    private static FenlevexAnalytics_ instance_;

    public static FenlevexAnalytics_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view change notifier is cleared during construction and restored afterwards.
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FenlevexAnalytics_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new UserPref_(context_);
        app = Fenlevex_.getInstance();
        ctx = context_;
        initAnalytics();
    }

    private FenlevexAnalytics_(Context context) {
        context_ = context;
    }

}
