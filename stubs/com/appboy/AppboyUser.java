// Stand-in for the Appboy SDK AppboyUser: the tracked user; its attributes are sent nowhere.
package com.appboy;

import com.appboy.models.outgoing.FacebookUser;

public class AppboyUser {

    private final String userId;

    AppboyUser(String userId) {
        this.userId = userId;
    }

    /** Null for the anonymous user. */
    public String getUserId() {
        return userId;
    }

    public void setCustomUserAttribute(String key, int value) {
    }

    public void setCustomUserAttribute(String key, boolean value) {
    }

    public void incrementCustomUserAttribute(String key) {
    }

    public void setEmail(String email) {
    }

    public void setCountry(String country) {
    }

    public void setFacebookData(FacebookUser facebookUser) {
    }
}
