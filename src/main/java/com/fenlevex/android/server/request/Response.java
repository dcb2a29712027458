/*
 * Immutable result holder that is either an error, with a code, messages and extra params, or a
 * success carrying data. The private flag records which constructor built it.
 */
package com.fenlevex.android.server.request;

import java.util.Map;

public class Response<T> {

    public final int errorCode;
    public final String errorMessage;
    public final String userMessage;
    public final T data;
    public final Map<String, Object> params;
    private final boolean error;

    public Response(int errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.userMessage = userMessage;
        this.params = params;
        error = true;
        data = null;
    }

    /**
     * Success sets errorCode to 0, both messages to empty strings and params to null, so params is
     * only filled for an error.
     */
    public Response(T data) {
        this.data = data;
        errorCode = 0;
        errorMessage = "";
        this.userMessage = "";
        params = null;
        error = false;
    }

    boolean isError() {
        return error;
    }
}
