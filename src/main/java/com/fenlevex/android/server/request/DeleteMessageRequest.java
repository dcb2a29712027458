/*
 * Deletes one message, chosen by the id given at construction, through the delete hook, which
 * returns nothing.
 */
package com.fenlevex.android.server.request;

import com.fenlevex.android.server.FenlevexClient;

public class DeleteMessageRequest extends AbstractDeleteRequest {

    private final long id;

    public DeleteMessageRequest(long id) {
        super(true);
        this.id = id;
    }

    @Override
    protected void delete(FenlevexClient fenlevexClient) {
        fenlevexClient.deleteMessage(id);
    }
}
