/*
 * Singleton holder for InvitationHelper: the first getInstance_ call builds the one instance on
 * the application context and assigns both dependencies from their own singletons. Later calls
 * return that instance whatever context they pass.
 */
package com.fenlevex.android.domain.model.invitation;

import android.content.Context;

import com.fenlevex.android.analytics.FenlevexAnalytics_;
import com.fenlevex.android.server.ServerConnection_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InvitationHelper_
        extends InvitationHelper {

    private Context context_;

    private static InvitationHelper_ instance_;

    private InvitationHelper_(Context context) {
        context_ = context;
    }

    public static InvitationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the instance is built and the previous one is
            // restored, leaving the caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new InvitationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        analytics = FenlevexAnalytics_.getInstance_(context_);
        serverConnection = ServerConnection_.getInstance_(context_);
    }

}
