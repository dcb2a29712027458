/*
 * Creates the single UserNotifications instance on first request, fills its database and server
 * fields from their own singletons, and then starts the poll schedule. Later calls return the same
 * instance.
 */
package com.fenlevex.android.domain.model.user;

import android.content.Context;

import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.android.server.ServerConnection_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserNotifications_
    extends UserNotifications
{

    private static UserNotifications_ instance_;
    private Context context_;

    private UserNotifications_(Context context) {
        super(context);
        context_ = context;
    }

    public static UserNotifications_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped for null while the instance is built,
            // and the previous one is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context rather than the caller's, and keeps it for the lifetime
            // of the singleton.
            instance_ = new UserNotifications_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The dependencies must be assigned before startThread, because startThread reads
     * userDatabase.
     */
    private void init_() {
        userDatabase = UserDatabase_.getInstance_(context_);
        serverConnection = ServerConnection_.getInstance_(context_);
        startThread();
    }

}
