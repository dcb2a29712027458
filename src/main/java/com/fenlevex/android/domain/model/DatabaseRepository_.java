/*
 * Singleton holder for DatabaseRepository: getInstance_ builds one instance on the first call,
 * using the application context, then sets the context field and runs init before returning it.
 */
package com.fenlevex.android.domain.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DatabaseRepository_ extends DatabaseRepository {
    private Context context_;
    private static DatabaseRepository_ instance_;

    private DatabaseRepository_(Context context) {
        context_ = context;
    }

    public static DatabaseRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DatabaseRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        init();
    }

}
