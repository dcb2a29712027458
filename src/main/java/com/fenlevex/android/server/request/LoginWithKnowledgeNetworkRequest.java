/*
 * Logs in with a knowledge-network session token in the same steps as the other social logins. The
 * token goes into a DTO at construction, makeCall sets a dedicated Content-Type header on the
 * client and calls login, and convert maps the reply to a LoginUserResponse.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.LoginUserWithKnowledgeNetworkRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class LoginWithKnowledgeNetworkRequest extends AbstractRequest<LoginUserResponseDTO, LoginUserResponse> {

    private final LoginUserWithKnowledgeNetworkRequestDTO request;

    public LoginWithKnowledgeNetworkRequest(String sessionToken) {
        super(false);
        request = new LoginUserWithKnowledgeNetworkRequestDTO(sessionToken);
    }

    @Override
    protected ResponseEntity<LoginUserResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        fenlevexClient.setHeader("Content-Type", "application/vnd.planeto.login.kn+json");
        // Uses the same client method name, login, as the password login, but passes the
        // knowledge-network DTO.
        return fenlevexClient.login(request);
    }

    @Override
    protected LoginUserResponse convert(LoginUserResponseDTO dto) {
        return new LoginUserResponse(dto.id, dto.accessToken, dto.missingFields);
    }
}
