package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Login with a password and either a username or an e-mail address; the other one is null.
 */
public class LoginUserRequestDTO extends RequestDTO {

    /** username, or null when logging in with e-mail */
    public String username;
    /** user e-mail address, or null when logging in with username */
    public String email;
    /** password */
    public String password;

    public LoginUserRequestDTO() {
        super();
    }

    public LoginUserRequestDTO(String username, String email, String password) {
        this.username = username;
        this.email = email;
        this.password = password;
    }
}
