// Stand-in for the Tango SDK Response: the error code, error text and JSON result of a Tango call.
package com.tango.sdk;

import org.json.JSONObject;

public class Response {

    private final ErrorCode errorCode;
    private final String errorText;
    private final JSONObject result;

    public Response() {
        this(ErrorCode.TANGO_SDK_SUCCESS, null, null);
    }

    Response(ErrorCode errorCode, String errorText, JSONObject result) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.result = result;
    }

    public Integer getErrorCode() {
        return errorCode.getValue();
    }

    public String getErrorText() {
        return errorText;
    }

    public JSONObject getResult() {
        return result;
    }
}
