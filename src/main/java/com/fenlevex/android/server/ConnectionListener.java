package com.fenlevex.android.server;

/**
 * Told by ServerConnection about failures that concern the whole app rather than one request.
 * The calls may come from a background thread.
 */
public interface ConnectionListener {

    void onNetworkFailure();

    void onLoginRetryError();

    void onObsoleteProtocol();

    /**
     * @param text the server's maintenance message, or null
     */
    void onMaintenanceMode(String text);

}
