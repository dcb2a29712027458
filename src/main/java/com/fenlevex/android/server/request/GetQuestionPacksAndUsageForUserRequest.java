/*
 * Fetches the question packs and their usage for one user id and stores them in the shared
 * QuestionPacks object through setQuestionPacksAndUsage; the request itself returns null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPacksUsagesOverviewResponseDTO;
import com.fenlevex.android.domain.model.questionpack.QuestionPacks;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class GetQuestionPacksAndUsageForUserRequest extends AbstractRequest<QuestionPacksUsagesOverviewResponseDTO, Void> {

    private final long userId;
    private final QuestionPacks questionPacks;

    public GetQuestionPacksAndUsageForUserRequest(long userId, QuestionPacks questionPacks) {
        super(true);
        this.userId = userId;
        this.questionPacks = questionPacks;
    }

    @Override
    protected ResponseEntity<QuestionPacksUsagesOverviewResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getQuestionPacksAndUsageForUser(userId);
    }

    @Override
    protected Void convert(QuestionPacksUsagesOverviewResponseDTO responseDTO) {
        // GetQuestionPacksRequest calls a setter of the same name with
        // QuestionPacksOverviewResponseDTO, so QuestionPacks must offer an overload or a shared
        // parameter type that accepts both DTOs.
        questionPacks.setQuestionPacksAndUsage(responseDTO);
        return null;
    }
}
