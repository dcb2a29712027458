/*
 * Requests the client state from the server and converts the whole response into a ClientState
 * through ResponseFactory.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.GetClientStateResponseDTO;
import com.fenlevex.android.domain.model.config.ClientState;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import org.springframework.http.ResponseEntity;

public class GetClientStateRequest extends AbstractRequest<GetClientStateResponseDTO, ClientState> {

    public GetClientStateRequest() {
        super(true);
    }

    @Override
    protected ResponseEntity<GetClientStateResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getClientState();
    }

    @Override
    protected ClientState convert(GetClientStateResponseDTO responseDTO) {
        // Although its name is assembleStats, this factory method is the one that builds the
        // ClientState from the full DTO.
        return ResponseFactory.assembleStats(responseDTO);
    }
}
