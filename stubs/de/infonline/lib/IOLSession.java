// Stand-in for the INFOnline measurement library IOLSession: audience measurement that sends nothing.
package de.infonline.lib;

import android.content.Context;

public final class IOLSession {

    private IOLSession() {
    }

    public static void initIOLSession(Context context, String offerIdentifier, boolean debug) {
    }

    public static void onActivityStart() {
    }

    public static void onActivityStop() {
    }

    public static void terminateSession() {
    }

    public static void logEvent(IOLEventType type, String comment, String category) {
    }
}
