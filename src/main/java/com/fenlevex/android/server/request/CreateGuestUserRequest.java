/*
 * Registers a guest account from a password and language, then builds a LoginUserResponse from the
 * id, access token and missing fields in the server's reply. The request DTO is built once in the
 * constructor and reused by every makeCall.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.CreateGuestRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class CreateGuestUserRequest extends AbstractRequest<LoginUserResponseDTO, LoginUserResponse> {

    private final CreateGuestRequestDTO request;

    public CreateGuestUserRequest(String password, String lang) {
        // Passes false to the base constructor, where most sibling requests pass true.
        super(false);
        request = new CreateGuestRequestDTO(password, lang);
    }

    @Override
    protected ResponseEntity<LoginUserResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.createGuestUser(request);
    }

    @Override
    protected LoginUserResponse convert(LoginUserResponseDTO responseDTO) {
        return new LoginUserResponse(responseDTO.id, responseDTO.accessToken, responseDTO.missingFields);
    }
}
