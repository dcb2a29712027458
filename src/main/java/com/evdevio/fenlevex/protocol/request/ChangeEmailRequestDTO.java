/*
 * A request body that carries the user's new e-mail address; the no-argument constructor leaves
 * email null.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class ChangeEmailRequestDTO extends RequestDTO {

    /** new e-mail address of the user */
    public String email;

    public ChangeEmailRequestDTO() {
        super();
    }

    public ChangeEmailRequestDTO(String email) {
        this.email = email;
    }
}
