// Stand-in for the Tango SDK EventCode: the kinds of session events.
package com.tango.sdk;

public enum EventCode {
    TANGO_SDK_EVENT_CONTACTS_CHANGED;

    public int getValue() {
        return ordinal();
    }
}
