/*
 * Asks the server to move the bot in the given game. The game id travels inside the DTO rather
 * than as a separate client argument, and the reply is discarded.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.MoveBotRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class MoveBotRequest extends AbstractRequest<ResponseDTO, Void> {

    private final MoveBotRequestDTO dto;

    public MoveBotRequest(long gameId) {
        super(true);
        dto = new MoveBotRequestDTO(gameId);
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.moveBot(dto);
    }

    @Override
    protected Void convert(ResponseDTO dto) {
        return null;
    }
}
