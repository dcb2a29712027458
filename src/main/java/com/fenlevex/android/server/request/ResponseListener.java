/*
 * Callback for a request outcome: onSuccess receives the converted data, and onFailed receives a
 * typed error code, both messages and any extra params.
 */
package com.fenlevex.android.server.request;

import com.fenlevex.android.server.ServerConnection;

import java.util.Map;

public interface ResponseListener<E> {

    public void onSuccess(E data);

    public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage,
            String userMessage, Map<String, Object> params);

}
