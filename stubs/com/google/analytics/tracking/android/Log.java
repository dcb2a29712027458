// Stand-in for Google Analytics for Android v2 Log: the library's log, written to the Android log under "GAV2".
package com.google.analytics.tracking.android;

public final class Log {

    private static final String TAG = "GAV2";

    private Log() {
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }
}
