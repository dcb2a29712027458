// Stand-in for the Tango SDK ErrorCode: the outcome of a Tango call; its value is its position.
package com.tango.sdk;

public enum ErrorCode {
    TANGO_SDK_SUCCESS,
    TANGO_SDK_MESSAGE_SEND_PROGRESS,
    TANGO_SDK_NO_SESSION;

    public int getValue() {
        return ordinal();
    }
}
