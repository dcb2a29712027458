/*
 * Asks the server, in an authenticated call, to merge a consumed tile into a base tile in one
 * game. convert stores the reply in the given GameSetup through setQuestionCombined and returns
 * nothing.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.CombineTilesRequestDTO;
import com.evdevio.fenlevex.protocol.response.CombineTilesResponseDTO;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class CombineTilesRequest
    extends AbstractRequest<CombineTilesResponseDTO, Void>
{

    private final GameSetup gameSetup;
    private final CombineTilesRequestDTO combineTilesRequestDTO;
    private final long gameId;

    public CombineTilesRequest(long gameId, long baseTileId, long consumedTileId, GameSetup gameSetup) {
        super(true);
        this.gameId = gameId;
        this.gameSetup = gameSetup;
        this.combineTilesRequestDTO = new CombineTilesRequestDTO(baseTileId, consumedTileId);
    }

    @Override
    protected ResponseEntity<CombineTilesResponseDTO> makeCall(FenlevexClient client) {
        return client.combineTiles(combineTilesRequestDTO, gameId);
    }

    @Override
    protected Void convert(CombineTilesResponseDTO response) {
        // Runs only after the parent has confirmed a body and status 200. Callers see the result
        // through the shared GameSetup.
        gameSetup.setQuestionCombined(response);
        return null;
    }

}
