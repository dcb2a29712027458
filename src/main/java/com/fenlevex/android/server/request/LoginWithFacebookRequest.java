/*
 * Logs in with a Facebook access token. The token goes into a DTO at construction, and makeCall
 * sets a Facebook-specific Content-Type header on the client before sending the DTO. Then convert
 * copies the id, access token and missing fields into a LoginUserResponse.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.LoginUserWithFacebookRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class LoginWithFacebookRequest extends AbstractRequest<LoginUserResponseDTO, LoginUserResponse> {

    private final LoginUserWithFacebookRequestDTO request;

    public LoginWithFacebookRequest(String accessToken) {
        super(false);
        request = new LoginUserWithFacebookRequestDTO(accessToken);
    }

    @Override
    protected ResponseEntity<LoginUserResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        // The header is set before the login call so that this call carries it.
        fenlevexClient.setHeader("Content-Type", "application/vnd.planeto.login.facebook+json");
        return fenlevexClient.loginWithFacebook(request);
    }

    @Override
    protected LoginUserResponse convert(LoginUserResponseDTO dto) {
        return new LoginUserResponse(dto.id, dto.accessToken, dto.missingFields);
    }
}
