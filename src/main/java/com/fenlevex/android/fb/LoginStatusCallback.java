/*
 * Waits for a Facebook session to finish logging in and reports the outcome once to a closure. The
 * constructor registers the callback with the helper, and every state change is forwarded to the
 * helper first. An open state reports success, and a closed state or an exception reports failure.
 * The callback then unregisters, while intermediate states keep it listening.
 */
package com.fenlevex.android.fb;

import com.facebook.Session;
import com.facebook.SessionState;

public class LoginStatusCallback implements Session.StatusCallback {
    private final FacebookClosure<Void> closure;
    private final FacebookHelper activity;

    public LoginStatusCallback(FacebookClosure<Void> closure, FacebookHelper activity) {
        this.closure = closure;
        this.activity = activity;
        // Registering here means constructing the object is enough to start listening.
        activity.addStatusCallback(this);
    }

    @Override
    public void call(Session session, SessionState sessionState, Exception e) {
        activity.onSessionStateChanged(session, sessionState, e);
        // Open is checked first, so an open state that arrives with an exception still counts as
        // success.
        if (sessionState.isOpened()) {
            closure.onSuccess(null);
            activity.removeStatusCallback(this);
        } else if (sessionState.isClosed() || e != null) {
            closure.onFailure(sessionState, e, null);
            activity.removeStatusCallback(this);
        }
    }
}
