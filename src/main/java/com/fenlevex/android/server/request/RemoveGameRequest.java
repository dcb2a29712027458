/*
 * Deletes one game by id through the client's removeGame call, using the delete hook of
 * AbstractDeleteRequest, so there is no reply DTO to convert.
 */
package com.fenlevex.android.server.request;

import com.fenlevex.android.server.FenlevexClient;

public class RemoveGameRequest extends AbstractDeleteRequest {

    private final long gameId;

    public RemoveGameRequest(long gameId) {
        super(true);
        this.gameId = gameId;
    }

    @Override
    protected void delete(FenlevexClient fenlevexClient) {
        fenlevexClient.removeGame(gameId);
    }
}
