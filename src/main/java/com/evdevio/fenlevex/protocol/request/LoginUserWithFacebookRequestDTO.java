/*
 * A login request body that carries only a Facebook access token; the no-argument constructor
 * leaves the token null.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class LoginUserWithFacebookRequestDTO extends RequestDTO {

    /** Facebook access token of the user */
    public String accessToken;

    public LoginUserWithFacebookRequestDTO() {
        super();
    }

    public LoginUserWithFacebookRequestDTO(String accessToken) {
        this.accessToken = accessToken;
    }
}
