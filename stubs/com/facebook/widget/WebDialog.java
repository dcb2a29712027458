// Stand-in for the Facebook Android SDK 3 WebDialog: feed and game-request dialogs that the local profile completes at once.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.LocalProfile;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Showing the dialog completes it later on the main looper, as if the user pressed send: a feed
 * post answers its "post_id"; a game request goes to the friends the "filters" parameter picks and
 * answers its "request" id and the recipients "to[0]", "to[1]", ... (an empty answer, as on cancel,
 * when nobody is picked). Without an open session the dialog fails.
 */
public class WebDialog {

    private static int lastId;

    private final boolean feed;
    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(boolean feed, Session session, Bundle parameters, OnCompleteListener listener) {
        this.feed = feed;
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null || !session.isOpened()) {
                    listener.onComplete(new Bundle(), new FacebookException("session is not open"));
                } else {
                    listener.onComplete(feed ? post() : request(), null);
                }
            }
        });
    }

    private Bundle post() {
        String wall = parameters.getString("to");
        Bundle values = new Bundle();
        values.putString("post_id", (wall != null ? wall : LocalProfile.signedIn().getId()) + "_" + nextId());
        return values;
    }

    private Bundle request() {
        String filter = parameters.getString("filters");
        List<GraphUser> recipients = new ArrayList<GraphUser>();
        if (!"app_users".equals(filter)) {
            recipients.addAll(LocalProfile.signedIn().getFriends(false));
        }
        if (!"app_non_users".equals(filter)) {
            recipients.addAll(LocalProfile.signedIn().getFriends(true));
        }
        Bundle values = new Bundle();
        if (!recipients.isEmpty()) {
            values.putString("request", String.valueOf(nextId()));
            for (int i = 0; i < recipients.size(); i++) {
                values.putString("to[" + i + "]", recipients.get(i).getId());
            }
        }
        return values;
    }

    private static synchronized int nextId() {
        return ++lastId;
    }

    public static class FeedDialogBuilder {
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(true, session, parameters, listener);
        }
    }

    public static class RequestsDialogBuilder {
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(false, session, parameters, listener);
        }
    }
}
