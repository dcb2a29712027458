/*
 * Fetches the languages that questions are offered in and turns the DTO's languages collection
 * into QuestionLanguage objects through ResponseFactory.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.QuestionLanguagesResponseDTO;
import com.fenlevex.android.domain.model.question.QuestionLanguage;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class GetQuestionLanguagesRequest extends AbstractRequest<QuestionLanguagesResponseDTO, List<QuestionLanguage>> {

    public GetQuestionLanguagesRequest() {
        // Passes false to the base constructor, where most sibling requests pass true.
        super(false);
    }

    @Override
    protected ResponseEntity<QuestionLanguagesResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getQuestionsLanguages();
    }

    @Override
    protected List<QuestionLanguage> convert(QuestionLanguagesResponseDTO responseDTO) {
        // Only the languages field of the response is read.
        return ResponseFactory.assembleQuestionLanguages(responseDTO.languages);
    }
}
