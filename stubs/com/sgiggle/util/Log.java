// Stand-in for the Tango SDK's com.sgiggle.util.Log: writes to the Android log.
package com.sgiggle.util;

public final class Log {

    private Log() {
    }

    public static void e(String tag, String message, Exception e) {
        android.util.Log.e(tag, message, e);
    }
}
