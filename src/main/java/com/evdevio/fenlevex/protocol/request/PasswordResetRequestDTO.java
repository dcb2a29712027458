package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class PasswordResetRequestDTO extends RequestDTO {

    /** e-mail address of the user whose password is reset */
    public String email;

    public PasswordResetRequestDTO() {
        super();
    }

    public PasswordResetRequestDTO(String email) {
        this.email = email;
    }
}
