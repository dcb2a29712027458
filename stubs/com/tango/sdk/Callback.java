// Stand-in for the Tango SDK Callback: receives the answer of one Tango call.
package com.tango.sdk;

public interface Callback {
    void process(Response response);
}
