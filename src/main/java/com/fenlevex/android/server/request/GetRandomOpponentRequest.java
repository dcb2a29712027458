/*
 * Asks the server to match the player with a random opponent for a given language and returns the
 * game as a GameOverview, or null when the reply holds no game.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.MatchMakingRequestDTO;
import com.evdevio.fenlevex.protocol.response.MatchMakingResponseDTO;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import org.springframework.http.ResponseEntity;

public class GetRandomOpponentRequest extends AbstractRequest<MatchMakingResponseDTO, GameOverview> {

    private final MatchMakingRequestDTO matchMakingRequestDTO;

    public GetRandomOpponentRequest(String lang) {
        super(true);
        this.matchMakingRequestDTO = new MatchMakingRequestDTO(lang);
    }

    @Override
    protected ResponseEntity<MatchMakingResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.matchMaking(matchMakingRequestDTO);
    }

    @Override
    protected GameOverview convert(MatchMakingResponseDTO responseDTO) {
        // A null g becomes a null result and never reaches assembleGameOverview, so callers must
        // check for null.
        return responseDTO.g != null ? ResponseFactory.assembleGameOverview(responseDTO.g) : null;
    }
}
