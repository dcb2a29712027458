/*
 * Posts a chat message to a game. The text is wrapped in a DTO at construction and sent with the
 * game id through the client, and the reply is discarded.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.AddChatMessageRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class SendChatMessageRequest extends AbstractRequest<ResponseDTO, Void> {

	private final AddChatMessageRequestDTO addChatMessageRequest;
	private final long gameId;

	public SendChatMessageRequest(String message, long gameId) {	
		super(true);
		addChatMessageRequest = new AddChatMessageRequestDTO(message);
		this.gameId = gameId;
	}

	@Override
	protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
		return client.postChat(addChatMessageRequest, gameId);
	}

	@Override
	protected Void convert(ResponseDTO dto) {
		return null;
	}
}
