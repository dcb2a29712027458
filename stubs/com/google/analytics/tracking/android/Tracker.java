// Stand-in for Google Analytics for Android v2 Tracker: hits that are sent nowhere.
package com.google.analytics.tracking.android;

public class Tracker {

    Tracker() {
    }

    public void set(String key, String value) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void sendException(String description, Throwable throwable, boolean fatal) {
    }
}
