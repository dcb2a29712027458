/*
 * Spends a lifeline in a game and applies the result locally. makeCall sends the lifeline
 * identifier, the expected price and two time values for the game. Then convert rebuilds the
 * question from the reply and passes it, wrapped in a new Move, to GameSetup along with the
 * lifeline counts and the coin total.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.UseLifelineRequestDTO;
import com.evdevio.fenlevex.protocol.response.UseLifelineResponseDTO;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.domain.model.game.Move;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import java.util.Map;

import org.springframework.http.ResponseEntity;

public class UseLifelineRequest extends AbstractRequest<UseLifelineResponseDTO, Void> {

    private final long gameId;
    private final String identifier;
    private final int expectedPrice;
    /**
     * ts and t are public and are read only when makeCall builds its DTO, so values assigned after
     * construction but before the call are the ones sent.
     */
    public long ts;
    public int t;
    private final GameSetup gameSetup;

    public UseLifelineRequest(long gameId, String id, int price, long time, int elapsedTime, GameSetup gameSetup) {
        super(true);
        this.gameId = gameId;
        this.identifier = id;
        this.expectedPrice = price;
        this.ts = time;
        this.t = elapsedTime;
        this.gameSetup = gameSetup;
    }

    @Override
    protected ResponseEntity<UseLifelineResponseDTO> makeCall(FenlevexClient client) {
        return client.useLifeline(gameId, new UseLifelineRequestDTO(identifier, expectedPrice, ts, t));
    }

    @Override
    protected Void convert(UseLifelineResponseDTO response) {
        Question question = ResponseFactory.assembleQuestion(response.q);
        Map<String, Integer> lifelines = response.me.lls;
        int coins = response.c;
        Move move = new Move(question);
        gameSetup.setMove(move, lifelines, coins);
        return null;
    }
}
