/*
 * Why a social call failed, as passed to SocialClosure.onError.
 */
package com.fenlevex.android.social;

public enum SocialError {
    NOT_SUPPORTED,
    NOT_LOGGED_IN,
    SERVER_ERROR,
    ALREADY_ASSOCIATED,
    RATE_LIMITED
}
