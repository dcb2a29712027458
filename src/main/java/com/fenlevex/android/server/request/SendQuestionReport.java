/*
 * Reports a problem with a question. The message is wrapped in a DTO at construction, and makeCall
 * sends it with the question identity through sendBadQuestionReport. The reply body is ignored, so
 * the result is always null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.AddQuestionReportRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class SendQuestionReport extends AbstractRequest<ResponseDTO, Void> {

    private final AddQuestionReportRequestDTO addQuestionReportRequestDTO;
    private final long questionIdentity;

    public SendQuestionReport(String message, long questionIdentity) {
        super(true);
        addQuestionReportRequestDTO = new AddQuestionReportRequestDTO(message);
        this.questionIdentity = questionIdentity;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.sendBadQuestionReport(addQuestionReportRequestDTO, questionIdentity);
    }

    @Override
    protected Void convert(ResponseDTO dto) {
        return null;
    }
}
