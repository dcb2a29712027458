/*
 * Purchases one question pack by identity in an authenticated call. The request DTO is created on
 * each makeCall, and a successful reply yields null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.BuyQuestionPackRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class BuyQuestionPackRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final long questionPackIdentity;

    public BuyQuestionPackRequest(long questionPackIdentity) {
        super(true);
        this.questionPackIdentity = questionPackIdentity;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.buyQuestionPack(new BuyQuestionPackRequestDTO(questionPackIdentity));
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
