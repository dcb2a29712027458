/*
 * Sends one email address to the server's emailExists call and, on conversion, returns a new
 * EmailExistsResponse.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.domain.model.user.EmailExistsResponse;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class EmailExistsRequest extends AbstractRequest<ResponseDTO, EmailExistsResponse> {

    private final String email;

    public EmailExistsRequest(String email) {
        // Passes false to the base constructor, where most sibling requests pass true.
        super(false);
        this.email = email;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.emailExists(email);
    }

    @Override
    protected EmailExistsResponse convert(ResponseDTO responseDTO) {
        // The DTO is never read, so the result carries none of the server's data.
        return new EmailExistsResponse();
    }
}
