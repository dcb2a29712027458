/*
 * Tells the server the identity of the last chat message seen in one game, as an authenticated
 * call. The DTO is built once in the constructor, so repeated executions send the same body. The
 * parent checks the reply, but nothing is returned.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.AcknowledgeChatMessagesRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class AcknowledgeChatMessagesRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final AcknowledgeChatMessagesRequestDTO acknowledgeChatMessagesRequestDTO;
    private final long gameId;

    public AcknowledgeChatMessagesRequest(int lastMessageIdentity, long gameId) {
        super(true);
        this.acknowledgeChatMessagesRequestDTO = new AcknowledgeChatMessagesRequestDTO(lastMessageIdentity);
        this.gameId = gameId;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.acknowledgeChatMessages(acknowledgeChatMessagesRequestDTO, gameId);
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
