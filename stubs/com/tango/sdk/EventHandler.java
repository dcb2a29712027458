// Stand-in for the Tango SDK EventHandler: hears events of a started Tango session.
package com.tango.sdk;

public interface EventHandler {
    void handleEvent(Event event);
}
