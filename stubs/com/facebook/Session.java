// Stand-in for the Facebook Android SDK 3 Session: a local sign-in of the profile in /local-profiles.json, no network.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opening signs the local profile in and grants the permissions asked for; every state change is
 * reported to the session's callbacks later on the main looper, as the real SDK does after its
 * login screen.
 */
public class Session {

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private LocalProfile profile;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public synchronized boolean isOpened() {
        return state.isOpened();
    }

    public synchronized boolean isClosed() {
        return state.isClosed();
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    /** The token the game server stand-in knows the profile by; null while not signed in. */
    public synchronized String getAccessToken() {
        return state.isOpened() ? profile.getAccessToken() : null;
    }

    public void openForRead(OpenRequest request) {
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    private synchronized void open(OpenRequest request) {
        addCallback(request.callback);
        profile = LocalProfile.signedIn();
        if (profile == null) {
            changeState(SessionState.CLOSED_LOGIN_FAILED,
                    new FacebookAuthorizationException("no local Facebook profile"));
        } else {
            permissions.addAll(request.permissions);
            changeState(SessionState.OPENED, null);
        }
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    private synchronized void requestNewPermissions(NewPermissionsRequest request) {
        if (!state.isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions asked for a session that is not open");
        }
        addCallback(request.callback);
        permissions.addAll(request.permissions);
        changeState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    /** Signs the profile out: the session closes and forgets its token and permissions. */
    public synchronized void closeAndClearTokenInformation() {
        permissions.clear();
        profile = null;
        changeState(SessionState.CLOSED, null);
    }

    synchronized void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void changeState(final SessionState newState, final Exception exception) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<StatusCallback> current;
                synchronized (Session.this) {
                    current = new ArrayList<StatusCallback>(callbacks);
                }
                for (StatusCallback callback : current) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Nothing is posted by the local sign-in, so the audience changes nothing. */
        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Nothing is posted by the local sign-in, so the audience changes nothing. */
        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }
    }
}
