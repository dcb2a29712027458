// Stand-in for the Facebook Android SDK 3 FacebookException: a failed sign-in, request or dialog.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
