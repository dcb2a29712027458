/*
 * Submits an email change in an authenticated call, using a DTO the caller builds. The object is
 * kept by reference, so changes the caller makes to it before execute are sent.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.ChangeEmailRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class ChangeEmailRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final ChangeEmailRequestDTO changeEmailRequestDTO;

    public ChangeEmailRequest(ChangeEmailRequestDTO changeEmailRequestDTO) {
        super(true);
        this.changeEmailRequestDTO = changeEmailRequestDTO;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.changeEmail(changeEmailRequestDTO);
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
