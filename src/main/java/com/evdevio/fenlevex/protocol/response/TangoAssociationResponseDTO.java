/*
 * Successful response carrying a single id string in the field tId, taken from the constructor's
 * tangoId argument.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class TangoAssociationResponseDTO extends ResponseDTO {

    public String tId;

    public TangoAssociationResponseDTO() {
    }

    public TangoAssociationResponseDTO(String tangoId) {
        super(true);
        this.tId = tangoId;
    }

}
