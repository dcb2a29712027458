/*
 * A login request body that carries only a Tango access token; the no-argument constructor leaves
 * the token null.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class LoginUserWithTangoRequestDTO extends RequestDTO {

    /** Tango access token of the user */
    public String accessToken;

    public LoginUserWithTangoRequestDTO() {
        super();
    }

    public LoginUserWithTangoRequestDTO(String accessToken) {
        this.accessToken = accessToken;
    }
}
