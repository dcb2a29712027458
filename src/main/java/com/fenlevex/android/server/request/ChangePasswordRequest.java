/*
 * Sends a new password in an authenticated call. The DTO is built once in the constructor, the
 * parent checks the reply, and null is returned.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.ChangePasswordRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class ChangePasswordRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final ChangePasswordRequestDTO changePasswordRequestDTO;

    public ChangePasswordRequest(String newPassword) {
        super(true);
        this.changePasswordRequestDTO = new ChangePasswordRequestDTO(newPassword);
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.changePassword(changePasswordRequestDTO);
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
