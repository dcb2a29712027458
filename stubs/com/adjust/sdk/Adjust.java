// Stand-in for the Adjust SDK Adjust: attribution tracking that sends nothing.
package com.adjust.sdk;

import android.app.Activity;

import java.util.Map;

public final class Adjust {

    private Adjust() {
    }

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
    }

    public static void trackRevenue(double amountInCents, String eventToken, Map<String, String> parameters) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void setEnabled(boolean enabled) {
    }
}
