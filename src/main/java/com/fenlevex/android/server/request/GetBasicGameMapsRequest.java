/*
 * Fetches the game maps from the server and turns the DTO's maps collection into a list of
 * BasicGameMap through ResponseFactory.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.BasicGameMapsResponseDTO;
import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class GetBasicGameMapsRequest extends AbstractRequest<BasicGameMapsResponseDTO, List<BasicGameMap>> {

    public GetBasicGameMapsRequest() {
        // Passes false to the base constructor, where most sibling requests pass true.
        super(false);
    }

    @Override
    protected ResponseEntity<BasicGameMapsResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getGameMaps();
    }

    @Override
    protected List<BasicGameMap> convert(BasicGameMapsResponseDTO responseDTO) {
        return ResponseFactory.assembleBasicGameMaps(responseDTO.maps);
    }
}
