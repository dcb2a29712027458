// Stand-in for the Facebook Android SDK 3 FacebookDialog: native share dialogs, never started by the local stand-in.
package com.facebook.widget;

public class FacebookDialog {

    /** A native dialog waiting for its activity result. */
    public static class PendingCall {
    }
}
