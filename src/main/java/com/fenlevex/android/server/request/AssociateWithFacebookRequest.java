/*
 * Links the signed-in account to a Facebook account by sending the given access token in an
 * authenticated call. Success is judged by the parent's body-and-200 check, and nothing is
 * returned.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.AssociateWithFacebookRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class AssociateWithFacebookRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final AssociateWithFacebookRequestDTO associateWithFacebookRequestDTO;

    public AssociateWithFacebookRequest(String facebookAccessToken) {
        super(true);
        this.associateWithFacebookRequestDTO = new AssociateWithFacebookRequestDTO(facebookAccessToken);
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.associateWithFacebook(associateWithFacebookRequestDTO);
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
