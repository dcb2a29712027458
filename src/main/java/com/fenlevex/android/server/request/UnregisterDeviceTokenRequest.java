/*
 * Removes a push device token from the server through a delete call on the client. The token is
 * kept as given, and no reply is converted.
 */
package com.fenlevex.android.server.request;

import com.fenlevex.android.server.FenlevexClient;

public class UnregisterDeviceTokenRequest extends AbstractDeleteRequest {

    private final String deviceToken;

    public UnregisterDeviceTokenRequest(String deviceToken) {
        super(true);
        this.deviceToken = deviceToken;
    }

    @Override
    protected void delete(FenlevexClient fenlevexClient) {
        fenlevexClient.unregisterDeviceToken(deviceToken);
    }
}
