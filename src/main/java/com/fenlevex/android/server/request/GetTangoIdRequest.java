/*
 * Asks the server for the Tango id tied to the account and returns the tId string from the reply
 * unchanged, including null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.TangoAssociationResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class GetTangoIdRequest extends AbstractRequest<TangoAssociationResponseDTO, String> {

    public GetTangoIdRequest() {
        super(true);
    }

    @Override
    protected ResponseEntity<TangoAssociationResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getTangoId();
    }

    @Override
    protected String convert(TangoAssociationResponseDTO responseDTO) {
        return responseDTO.tId;
    }
}
