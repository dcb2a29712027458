/*
 * Queries the server's maintenance status and converts it into a StatusResponse through
 * ResponseFactory.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.StatusResponseDTO;
import com.fenlevex.android.domain.model.config.StatusResponse;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import org.springframework.http.ResponseEntity;

public class GetMaintenanceModeRequest extends AbstractRequest<StatusResponseDTO, StatusResponse> {

    public GetMaintenanceModeRequest() {
        // Passes false to the base constructor, where most sibling requests pass true.
        super(false);
    }

    @Override
    protected ResponseEntity<StatusResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getMaintenanceMode();
    }

    @Override
    protected StatusResponse convert(StatusResponseDTO responseDTO) {
        // The full StatusResponseDTO is handed over, not a single field.
        return ResponseFactory.assembleMaintenanceStatusResponse(responseDTO);
    }
}
