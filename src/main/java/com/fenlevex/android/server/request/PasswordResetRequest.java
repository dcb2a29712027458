/*
 * Requests a password reset for an email address and discards the reply.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.PasswordResetRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class PasswordResetRequest extends AbstractRequest<ResponseDTO, Void> {

    private final String email;

    public PasswordResetRequest(String email) {
        super(false);
        this.email = email;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        // Unlike most requests here, the DTO is built inside makeCall, so each call creates a new
        // one from the stored email.
        PasswordResetRequestDTO dto = new PasswordResetRequestDTO(email);
        return fenlevexClient.resetPassword(dto);
    }

    @Override
    protected Void convert(ResponseDTO dto) {
        return null;
    }

}
