/*
 * Buys the game board with the given id in an authenticated call. A fresh BuyGameMapRequestDTO is
 * built each time makeCall runs, and nothing is returned.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.BuyGameMapRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class BuyGameBoardRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final long id;

    public BuyGameBoardRequest(long questionPackIdentity) {
        super(true);
        this.id = questionPackIdentity;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.buyGameBoard(new BuyGameMapRequestDTO(id));
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
