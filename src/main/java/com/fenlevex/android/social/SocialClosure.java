package com.fenlevex.android.social;

/**
 * Receives the outcome of an asynchronous social network call: the result, or an error (which may
 * be null) with a message.
 */
public interface SocialClosure<T> {

    void onSuccess(T result);

    void onError(SocialError error, String message);

}
