package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Links the logged-in user to the Tango account of the token.
 */
public class AssociateWithTangoRequestDTO extends RequestDTO {

    /** Tango access token of the user */
    public String accessToken;

    public AssociateWithTangoRequestDTO() {
        super();
    }

    public AssociateWithTangoRequestDTO(String accessToken) {
        this.accessToken = accessToken;
    }
}
