// Stand-in for Google Analytics for Android v2 StandardExceptionParser: a short description of an exception.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** The exception's class, where it was thrown and the thread, e.g. "IOException (@Foo:bar:12) {main}". */
    public String getDescription(String threadName, Throwable throwable) {
        StringBuilder description = new StringBuilder(throwable.getClass().getSimpleName());
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace.length > 0) {
            StackTraceElement top = trace[0];
            description.append(" (@").append(top.getClassName()).append(':').append(top.getMethodName())
                    .append(':').append(top.getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }
}
