package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Links the logged-in user to the Facebook account of the token.
 */
public class AssociateWithFacebookRequestDTO extends RequestDTO {

    /** Facebook access token of the user */
    public String accessToken;

    public AssociateWithFacebookRequestDTO() {
        super();
    }

    public AssociateWithFacebookRequestDTO(String accessToken) {
        this.accessToken = accessToken;
    }
}
