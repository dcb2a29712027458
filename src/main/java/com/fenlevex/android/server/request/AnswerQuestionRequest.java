/*
 * Sends the chosen answer, the local timestamp and the seconds taken for a question in one game,
 * as an authenticated call. On a valid reply, convert writes the result into the supplied
 * GameSetup instead of returning it, so the caller reads the outcome from that shared object.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.AnswerQuestionRequestDTO;
import com.evdevio.fenlevex.protocol.response.QuestionAnsweredResponseDTO;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class AnswerQuestionRequest
    extends AbstractRequest<QuestionAnsweredResponseDTO, Void>
{

    private final AnswerQuestionRequestDTO answerQuestionRequestDTO;
    private final long gameId;
    private final GameSetup gameSetup;

    public AnswerQuestionRequest(int answerIdentity, long localTimeStamp, int secondsToAnswer, long gameId, GameSetup gameSetup) {
        super(true);
        this.gameSetup = gameSetup;
        this.answerQuestionRequestDTO = new AnswerQuestionRequestDTO(answerIdentity, localTimeStamp, secondsToAnswer);
        this.gameId = gameId;
    }

    @Override
    protected ResponseEntity<QuestionAnsweredResponseDTO> makeCall(FenlevexClient client) {
        return client.answerQuestion(answerQuestionRequestDTO, gameId);
    }

    @Override
    protected Void convert(QuestionAnsweredResponseDTO response) {
        // Reached only when the reply has a body and status 200. The GameSetup is changed on
        // whatever thread execute runs on.
        gameSetup.setQuestionAnswered(response);
        return null;
    }

}
