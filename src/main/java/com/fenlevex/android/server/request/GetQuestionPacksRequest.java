/*
 * Fetches the general question pack overview, with no user id, and stores it in the given
 * QuestionPacks object; the request's own result is always null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPacksOverviewResponseDTO;
import com.fenlevex.android.domain.model.questionpack.QuestionPacks;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class GetQuestionPacksRequest extends AbstractRequest<QuestionPacksOverviewResponseDTO, Void> {

    private final QuestionPacks questionPacks;

    public GetQuestionPacksRequest(QuestionPacks questionPacks) {
        super(true);
        this.questionPacks = questionPacks;
    }


    @Override
    protected ResponseEntity<QuestionPacksOverviewResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getQuestionPacks();
    }

    @Override
    protected Void convert(QuestionPacksOverviewResponseDTO responseDTO) {
        // This is the same setter name the per-user request uses, here given the overview DTO from
        // a call that sends no user id.
        questionPacks.setQuestionPacksAndUsage(responseDTO);
        return null;
    }
}
