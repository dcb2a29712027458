// Stand-in for the Facebook Android SDK 3 AppEventsLogger: app analytics that send nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        // nothing is reported
    }
}
