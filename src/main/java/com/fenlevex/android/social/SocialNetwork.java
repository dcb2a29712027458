/*
 * Abstract base for a social network integration. Subclasses report support and authentication,
 * log in, install, give an id and fetch friends, and return results through SocialClosure
 * callbacks.
 */
package com.fenlevex.android.social;

import com.fenlevex.android.social.dto.Friends;
import com.fenlevex.android.social.dto.Login;

public abstract class SocialNetwork {

    // Returns the given closure, or a no-op closure when none is given
    public static <T> SocialClosure<T> unNullClosure(final SocialClosure<T> closureOrNull) {
        // With the fallback, callers can call onSuccess or onError without a null check, since it
        // ignores both.
        return closureOrNull != null ? closureOrNull : new SocialClosure<T>() {

            @Override
            public void onSuccess(final T response) {
            }

            @Override
            public void onError(final SocialError error, final String message) {
            }
        };
    }

    public abstract void getFriends(SocialClosure<Friends> closure);

    public abstract void login(SocialClosure<Login> closure);

    public abstract boolean isAuthenticated();

    public abstract void install();

    public abstract String getId();

    public abstract boolean isSupported();

}
