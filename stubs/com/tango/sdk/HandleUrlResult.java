// Stand-in for the Tango SDK HandleUrlResult: what a URL given to the Tango session carried.
package com.tango.sdk;

import java.util.Collections;
import java.util.Map;

/** The local stand-in never hands out Tango URLs, so a URL carries no Tango action. */
public class HandleUrlResult {

    public enum ResultType {
        HANDLE_URL_RESULT_NOT_ACTION_NEEDED,
        HANDLE_URL_RESULT_ERROR,
        HANDLE_URL_RESULT_SHARED_DATA_RECEIVED,
        HANDLE_URL_RESULT_USER_URL,
        HANDLE_URL_RESULT_GIFT_MESSAGE_RECEIVED
    }

    private final ResultType type;

    HandleUrlResult(ResultType type) {
        this.type = type;
    }

    public ResultType getHandleUrlResultType() {
        return type;
    }

    /** The data a friend shared through the URL; none here. */
    public Object getUserParameters() {
        return Collections.emptyMap();
    }

    public Map<String, String> getSdkParameters() {
        return Collections.<String, String>emptyMap();
    }
}
