/*
 * Asks the server for the Facebook id tied to the account and returns it as a plain string taken
 * from the fbId field.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.FacebookAssociationResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class GetFacebookIdRequest extends AbstractRequest<FacebookAssociationResponseDTO, String> {

    public GetFacebookIdRequest() {
        super(true);
    }

    @Override
    protected ResponseEntity<FacebookAssociationResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getFacebookId();
    }

    @Override
    protected String convert(FacebookAssociationResponseDTO responseDTO) {
        // There is no null check, so a null fbId comes back as a null result.
        return responseDTO.fbId;
    }
}
