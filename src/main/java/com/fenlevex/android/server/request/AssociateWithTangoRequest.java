/*
 * Sends a Tango access token in an authenticated call to associate that account. The DTO is fixed
 * at construction, the parent validates the reply, and the result is always null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.AssociateWithTangoRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class AssociateWithTangoRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final AssociateWithTangoRequestDTO associateWithTangoRequestDTO;

    public AssociateWithTangoRequest(String tangoAccessToken) {
        super(true);
        this.associateWithTangoRequestDTO = new AssociateWithTangoRequestDTO(tangoAccessToken);
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.associateWithTango(associateWithTangoRequestDTO);
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
