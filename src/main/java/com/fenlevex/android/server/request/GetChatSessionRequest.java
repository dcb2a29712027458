/*
 * Loads the chat session for one game, chosen by the game id given at construction, and builds a
 * ChatSessionResponse from the whole response DTO through ResponseFactory.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.ChatSessionResponseDTO;
import com.fenlevex.android.domain.model.chat.ChatSessionResponse;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import org.springframework.http.ResponseEntity;

public class GetChatSessionRequest extends AbstractRequest<ChatSessionResponseDTO, ChatSessionResponse> {

    private final long gameId;

    public GetChatSessionRequest(long gameId) {
        super(true);
        this.gameId = gameId;
    }

    @Override
    protected ResponseEntity<ChatSessionResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getChat(gameId);
    }

    @Override
    protected ChatSessionResponse convert(ChatSessionResponseDTO responseDTO) {
        // The entire DTO, not one of its fields, goes to the factory, unlike the list requests
        // here.
        return ResponseFactory.assembleChatSessionResponse(responseDTO);
    }
}
