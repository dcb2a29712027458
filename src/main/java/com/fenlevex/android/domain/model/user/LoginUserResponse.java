/*
 * Carries a login result: user id, access token and the names of missing fields.
 */
package com.fenlevex.android.domain.model.user;

import java.util.Collections;
import java.util.List;

public class LoginUserResponse {
    public long id;
    public String accessToken;

    public List<String> missingFields;

    @SuppressWarnings("unused")
    public LoginUserResponse() {

    }

    public LoginUserResponse(long userId, String accessToken, List<String> userMissingFields) {
        this.id = userId;
        this.accessToken = accessToken;
        // A null list becomes an empty one, so with this constructor missingFields is never null.
        if (userMissingFields == null) {
            missingFields = Collections.emptyList();
        } else {
            missingFields = userMissingFields;
        }
    }

}
