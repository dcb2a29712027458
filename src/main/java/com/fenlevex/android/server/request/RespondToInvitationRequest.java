/*
 * Answers an invitation message. The action string goes into a DTO at construction and is sent
 * with the message id, and the reply is discarded.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.RespondToInvitationRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class RespondToInvitationRequest extends AbstractRequest<ResponseDTO, Void> {

    private final RespondToInvitationRequestDTO respondToInvitationRequestDTO;
    private final long messageId;

    /**
     * The action is passed through as given; nothing here restricts it to particular values.
     */
    public RespondToInvitationRequest(String action, long messageId) {
        super(true);
        respondToInvitationRequestDTO = new RespondToInvitationRequestDTO(action);
        this.messageId = messageId;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.respondToInvitation(respondToInvitationRequestDTO, messageId);
    }

    @Override
    protected Void convert(ResponseDTO dto) {
        return null;
    }
}
