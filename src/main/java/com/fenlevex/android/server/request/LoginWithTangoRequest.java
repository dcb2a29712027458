/*
 * Logs in with a Tango verification identity. The constructor wraps it in a DTO, and makeCall sets
 * a Tango-specific Content-Type header and sends the DTO through loginWithTango. Then convert
 * builds a LoginUserResponse from the reply's id, access token and missing fields.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.LoginUserWithTangoRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class LoginWithTangoRequest extends AbstractRequest<LoginUserResponseDTO, LoginUserResponse> {
    private final LoginUserWithTangoRequestDTO request;

    public LoginWithTangoRequest(String verificationIdentity) {
        // Passes false to the base constructor, as the other login requests, logout and password
        // reset do, while the game and account requests here pass true.
        super(false);
        request = new LoginUserWithTangoRequestDTO(verificationIdentity);
    }

    @Override
    protected ResponseEntity<LoginUserResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        fenlevexClient.setHeader("Content-Type", "application/vnd.planeto.login.tango+json");
        return fenlevexClient.loginWithTango(request);
    }

    @Override
    protected LoginUserResponse convert(LoginUserResponseDTO dto) {
        return new LoginUserResponse(dto.id, dto.accessToken, dto.missingFields);
    }
}
