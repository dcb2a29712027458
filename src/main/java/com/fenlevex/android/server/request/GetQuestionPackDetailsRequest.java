/*
 * Fetches the details of one question pack by its identity and writes them into the QuestionPack
 * the caller supplies. Callers read the details from that object, because the request returns
 * null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.questionpacks.GetQuestionPackDetailsResponseDTO;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class GetQuestionPackDetailsRequest extends AbstractRequest<GetQuestionPackDetailsResponseDTO, Void> {

    /**
     * The caller must pass the identity that matches questionPack, because the two are stored
     * separately and never compared.
     */
    private final long questionPackIdentity;
    private final QuestionPack questionPack;

    public GetQuestionPackDetailsRequest(long questionPackIdentity, QuestionPack questionPack) {
        super(true);
        this.questionPackIdentity = questionPackIdentity;
        this.questionPack = questionPack;
    }

    @Override
    protected ResponseEntity<GetQuestionPackDetailsResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getQuestionPack(questionPackIdentity);
    }

    @Override
    protected Void convert(GetQuestionPackDetailsResponseDTO responseDTO) {
        questionPack.setDetails(responseDTO);
        return null;
    }
}
