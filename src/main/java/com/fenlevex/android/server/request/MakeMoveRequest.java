/*
 * Submits one move for a game. The question id, board row and column and a time value go into a
 * DTO built at construction, and makeCall sends it with the game id. Then convert hands the
 * tile-placed reply to the shared GameSetup instead of returning it.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.MakeMoveRequestDTO;
import com.evdevio.fenlevex.protocol.response.TilePlacedResponseDTO;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class MakeMoveRequest extends AbstractRequest<TilePlacedResponseDTO, Void> {

    private final long gameId;
    private final GameSetup gameSetup;
    private final MakeMoveRequestDTO makeMoveRequestDTO;

    public MakeMoveRequest(long questionId, int row, int column, long time, long gameId, GameSetup gameSetup) {
        super(true);
        this.gameSetup = gameSetup;
        makeMoveRequestDTO = new MakeMoveRequestDTO(questionId, row, column, time);
        this.gameId = gameId;
    }

    @Override
    protected ResponseEntity<TilePlacedResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.makeMove(makeMoveRequestDTO, gameId);
    }

    @Override
    protected Void convert(TilePlacedResponseDTO dto) {
        // Updates the caller's GameSetup as a side effect; the returned value is always null.
        gameSetup.setQuestionInformation(dto);
        return null;
    }
}
