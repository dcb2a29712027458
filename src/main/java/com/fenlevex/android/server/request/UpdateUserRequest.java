/*
 * Updates a user's profile. The name, email, language and offers flag go into a DTO at
 * construction, and put sends it with the user id.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.UpdateUserRequestDTO;
import com.fenlevex.android.server.FenlevexClient;

public class UpdateUserRequest extends AbstractPutRequest {

    private final long userId;
    private final UpdateUserRequestDTO dto;

    public UpdateUserRequest(long userId, String name, String email, String language, boolean offersGranted) {
        super(true);
        this.userId = userId;
        dto = new UpdateUserRequestDTO(name, email, language, offersGranted);
    }

    @Override
    protected void put(FenlevexClient fenlevexClient) {
        fenlevexClient.updateUser(dto, userId);
    }
}
