/*
 * Asks the server for games by sending an empty CreateGamesRequestDTO through the client, and
 * ignores the response body, so no domain value comes back.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.CreateGamesRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class JustGiveMeSomeGamesRequest extends AbstractRequest<ResponseDTO, Void> {

    public JustGiveMeSomeGamesRequest() {
        super(true);
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.justGiveMeSomGames(new CreateGamesRequestDTO());
    }

    @Override
    protected Void convert(ResponseDTO dto) {
        // The result is Void, so nothing from the reply is kept.
        return null;
    }
}
