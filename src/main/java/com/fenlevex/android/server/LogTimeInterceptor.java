/*
 * Times each REST call passing through the interceptor chain and writes the method, URI and
 * elapsed milliseconds to the debug log.
 */
package com.fenlevex.android.server;

import android.util.Log;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Logs how long each REST call takes, and passes the response on unchanged.
 */
public class LogTimeInterceptor implements ClientHttpRequestInterceptor {

    private static final String TAG = "LogTimeInterceptor";

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        long start = System.currentTimeMillis();
        try {
            return execution.execute(request, body);
        } finally {
            Log.d(TAG, request.getMethod() + " " + request.getURI() + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }

}
