/*
 * Contract that each server request offers: run against a client to get the domain result or a
 * ServerException, report whether authentication is needed, and delay itself.
 */
package com.fenlevex.android.server.request;

import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ServerException;

public interface Request<DomainData> {

    public static final int REREQUEST_TIMEOUT = 1000;

    public DomainData execute(FenlevexClient fenlevexClient) throws ServerException;

    public boolean requiresAuthentication();

    void delayRequest();
}
