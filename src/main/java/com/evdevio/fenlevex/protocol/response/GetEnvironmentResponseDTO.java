/*
 * Successful response carrying the name of an environment in the single-letter field e.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class GetEnvironmentResponseDTO extends ResponseDTO {

    public String e;

    public GetEnvironmentResponseDTO() {
    }

    public GetEnvironmentResponseDTO(String environmentName) {
        super(true);
        this.e = environmentName;
    }
}
