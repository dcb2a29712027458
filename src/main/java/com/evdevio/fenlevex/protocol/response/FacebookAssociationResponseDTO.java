/*
 * Successful response carrying a single Facebook id string, stored in the field fbId.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class FacebookAssociationResponseDTO extends ResponseDTO {

    public String fbId;

    public FacebookAssociationResponseDTO() {
    }

    public FacebookAssociationResponseDTO(String facebookId) {
        super(true);
        this.fbId = facebookId;
    }

}
