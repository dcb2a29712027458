// Stand-in for the Facebook Android SDK 3 UiLifecycleHelper: ties the activity's status callback to the active local session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * While the activity is resumed, its callback hears every state change of the active session.
 * There is no login screen and no native dialog, so the other lifecycle steps have nothing to do.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback callback;
    private final AppEventsLogger appEventsLogger = new AppEventsLogger();

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.addCallback(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public AppEventsLogger getAppEventsLogger() {
        return appEventsLogger;
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
    }
}
