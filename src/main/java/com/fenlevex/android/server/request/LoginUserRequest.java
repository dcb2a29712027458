/*
 * Logs a user in with username, mail and password. The constructor packs the credentials into a
 * DTO once, makeCall sends it through the client's login method, and convert turns the reply into
 * a LoginUserResponse.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.LoginUserRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class LoginUserRequest extends AbstractRequest<LoginUserResponseDTO, LoginUserResponse> {

    /**
     * Built once in the constructor, so every makeCall on this instance sends the same
     * credentials.
     */
    private final LoginUserRequestDTO request;

    public LoginUserRequest(String username, String mail, String password) {
        super(false);
        request = new LoginUserRequestDTO(username, mail, password);
    }

    @Override
    protected ResponseEntity<LoginUserResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.login(request);
    }

    @Override
    protected LoginUserResponse convert(LoginUserResponseDTO dto) {
        return new LoginUserResponse(dto.id, dto.accessToken, dto.missingFields);
    }
}
