/*
 * Waits until a Facebook session is open and has been granted every requested permission, then
 * reports once to a closure. Like the login callback, it registers with the helper when
 * constructed and forwards each state change to the helper. A closed state or an exception is
 * checked first and reports failure, even if the session is open. An open session still missing
 * permissions leaves the callback registered for a later state change.
 */
package com.fenlevex.android.fb;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Collection;

class RequirePermissionsCallback implements Session.StatusCallback {
    private final FacebookClosure<Void> closure;
    private final Collection<String> requestedPermissions;
    private final FacebookHelper activity;

    public RequirePermissionsCallback(FacebookClosure<Void> closure,
                                      Collection<String> requestedPermissions, FacebookHelper activity
                                      ) {
        this.closure = closure;
        this.requestedPermissions = requestedPermissions;
        this.activity = activity;
        // Registering in the constructor starts listening immediately; each exit path in call
        // unregisters.
        activity.addStatusCallback(this);
    }

    @Override
    public void call(Session session, SessionState sessionState, Exception e) {
        activity.onSessionStateChanged(session, sessionState, e);
        if (sessionState.isClosed() || e != null) {
            closure.onFailure(sessionState, e, null);
            activity.removeStatusCallback(this);
        } else if (sessionState.isOpened() &&
                FacebookHelper.hasPermissions(requestedPermissions, session)) {

            // This point is reached only when the session is open and hasPermissions confirms all
            // the requested permissions.
            closure.onSuccess(null);
            activity.removeStatusCallback(this);
        }
    }
}
