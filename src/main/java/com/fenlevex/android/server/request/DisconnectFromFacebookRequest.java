/*
 * Calls disconnectFromFacebook through the delete hook; the request takes no parameters and
 * returns nothing.
 */
package com.fenlevex.android.server.request;

import com.fenlevex.android.server.FenlevexClient;

public class DisconnectFromFacebookRequest extends AbstractDeleteRequest {

    public DisconnectFromFacebookRequest() {
        super(true);
    }

    @Override
    protected void delete(FenlevexClient fenlevexClient) {
        fenlevexClient.disconnectFromFacebook();
    }
}
