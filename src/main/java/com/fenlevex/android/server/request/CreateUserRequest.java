/*
 * Registers a full account from username, email, password, language and a spam flag. Only makeCall
 * is overridden, so the response is converted by LoginUserRequest.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.CreateUserRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class CreateUserRequest extends LoginUserRequest {

    private final CreateUserRequestDTO request;

    public CreateUserRequest(String username, String email, String password, String lang, boolean spam) {
        super(username, email, password);
        // The parent receives username, email and password, but makeCall sends this DTO, which
        // also carries lang and spam.
        this.request = new CreateUserRequestDTO(username, email, password, lang, spam);
    }

    @Override
    protected ResponseEntity<LoginUserResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.createUser(request);
    }
}
