/*
 * Resigns the given game. makeCall asks the client to resign by game id, and convert stores the
 * returned game state in the shared GameSetup instead of returning it.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.GameResponseDTO;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class ResignGameRequest extends AbstractRequest<GameResponseDTO, Void> {

	private final long gameId;
	private final GameSetup gameSetup;

	public ResignGameRequest(long gameId, GameSetup gameSetup) {
		super(true);
		this.gameId = gameId;
		this.gameSetup = gameSetup;
	}

	@Override
	protected ResponseEntity<GameResponseDTO> makeCall(FenlevexClient fenlevexClient) {
		return fenlevexClient.resign(gameId);
	}

	@Override
	protected Void convert(GameResponseDTO dto) {
		// Side effect only; the Void result is null.
		gameSetup.setGame(dto);
		return null;
	}

}
