/*
 * Successful response wrapping a client state map from string keys to arbitrary values in the
 * field s, stored without copying.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.Map;

public class GetClientStateResponseDTO extends ResponseDTO {

    public Map<String, Object> s;

    public GetClientStateResponseDTO() {
    }

    public GetClientStateResponseDTO(Map<String, Object> state) {
        super(true);
        this.s = state;
    }
}
