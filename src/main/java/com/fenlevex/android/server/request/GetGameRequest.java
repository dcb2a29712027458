/*
 * Fetches one game by id and loads its state into the given GameSetup. Callers read the game from
 * there, because the request's Void result is always null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.GameResponseDTO;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class GetGameRequest extends AbstractRequest<GameResponseDTO, Void> {

    private final long gameId;
    private final GameSetup gameSetup;

    public GetGameRequest(long gameId, GameSetup gameSetup) {
        super(true);
        this.gameId = gameId;
        this.gameSetup = gameSetup;
    }

    @Override
    protected ResponseEntity<GameResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getGame(gameId);
    }

    @Override
    protected Void convert(GameResponseDTO gameResponseDTO) {
        // Uses the same setGame call that EndTurnRequest makes with its response.
        gameSetup.setGame(gameResponseDTO);
        return null;
    }
}
