/*
 * Sends a username-existence check for the given username and app-restriction flag through the
 * client's usernameExists call, then drops the response body.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class UsernameExistsRequest extends  AbstractRequest<ResponseDTO, Void>{

    private final String username;
    private final boolean appRestriction;

    public UsernameExistsRequest(String username, boolean appRestriciton) {
        super(false);
        this.username = username;
        this.appRestriction = appRestriciton;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.usernameExists(username, appRestriction);
    }

    @Override
    protected Void convert(ResponseDTO response) {
        // No value is read from the ResponseDTO body, so the Void result is always null.
        return null;
    }
}
