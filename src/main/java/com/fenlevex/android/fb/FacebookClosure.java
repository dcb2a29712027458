package com.fenlevex.android.fb;

import com.facebook.FacebookRequestError;
import com.facebook.SessionState;

/**
 * Receives the outcome of a Facebook call. On failure any of the arguments may be null.
 */
public interface FacebookClosure<T> {

    void onSuccess(T result);

    void onFailure(SessionState state, Exception exception, FacebookRequestError error);

}
