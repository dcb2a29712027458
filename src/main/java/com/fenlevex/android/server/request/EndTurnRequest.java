/*
 * Ends the turn in one game and writes the game state from the server's reply into the given
 * GameSetup. Callers read the game from there, because the request's own Void result is null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.GameResponseDTO;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class EndTurnRequest extends AbstractRequest<GameResponseDTO, Void> {

    private final long gameId;
    private final GameSetup gameSetup;

    public EndTurnRequest(long gameId, GameSetup gameSetup) {
        super(true);
        this.gameId = gameId;
        this.gameSetup = gameSetup;
    }

    @Override
    protected ResponseEntity<GameResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.endTurn(gameId);
    }

    @Override
    protected Void convert(GameResponseDTO gameResponseDTO) {
        // gameSetup must be non-null, or this line throws NullPointerException.
        gameSetup.setGame(gameResponseDTO);
        return null;
    }
}
