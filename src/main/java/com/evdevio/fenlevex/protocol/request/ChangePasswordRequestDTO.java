/*
 * A request body that carries the user's new password; the no-argument constructor leaves the
 * password field null.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class ChangePasswordRequestDTO extends RequestDTO {

    /** new password of the user */
    public String password;

    public ChangePasswordRequestDTO() {
        super();
    }

    public ChangePasswordRequestDTO(String password) {
        this.password = password;
    }
}
