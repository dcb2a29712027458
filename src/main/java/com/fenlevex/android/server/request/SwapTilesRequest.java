/*
 * Swaps the listed tiles in a game. The tile ids go into a DTO at construction, and makeCall sends
 * it with the game id. Then convert passes the combine-tiles reply to the shared GameSetup and
 * returns null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.SwapTilesRequestDTO;
import com.evdevio.fenlevex.protocol.response.CombineTilesResponseDTO;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.server.FenlevexClient;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class SwapTilesRequest extends AbstractRequest<CombineTilesResponseDTO, Void> {

	private final long gameId;
	private final GameSetup gameSetup;
	private final SwapTilesRequestDTO swapTilesRequestDTO;

	public SwapTilesRequest(long gameId, List<Long> tileIds, GameSetup gameSetup) {
		super(true);
		this.gameId = gameId;
		this.gameSetup = gameSetup;
		this.swapTilesRequestDTO = new SwapTilesRequestDTO(tileIds);
	}

	@Override
	protected ResponseEntity<CombineTilesResponseDTO> makeCall(FenlevexClient client) {
		return client.swapTiles(swapTilesRequestDTO, gameId);
	}

	@Override
	protected Void convert(CombineTilesResponseDTO response) {
		// Any state the reply changes reaches the caller through GameSetup, not through the
		// result.
		gameSetup.setQuestionCombined(response);
		return null;
	}
}
