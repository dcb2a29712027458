// Stand-in for the Flurry Analytics SDK FlurryAgent: analytics that send nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Every method here is empty, while real Flurry records sessions and events.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUserId(String userId) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void onError(String errorId, String message, Throwable exception) {
    }

    public static void onPageView() {
    }
}
