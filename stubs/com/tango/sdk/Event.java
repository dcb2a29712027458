// Stand-in for the Tango SDK Event: one event of a started Tango session, named by its EventCode value.
package com.tango.sdk;

public class Event {

    private final int eventCode;

    Event(EventCode eventCode) {
        this.eventCode = eventCode.getValue();
    }

    public int getEventCode() {
        return eventCode;
    }
}
