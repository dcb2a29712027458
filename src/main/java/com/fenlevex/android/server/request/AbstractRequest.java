/*
 * Template for one server call. execute runs makeCall, checks the response with assertResponseOK,
 * and then turns the body into domain data with convert. Subclasses supply only the call and the
 * conversion, plus whether authentication is required. A network access failure is rewritten as a
 * ServerException with the offline error code. delayRequest gives retrying callers a wait that
 * doubles each time.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.FailedResponseDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.ServerException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.ResourceAccessException;

public abstract class AbstractRequest<DTO extends ResponseDTO, DomainData>
    implements Request<DomainData>
{

    private final boolean requiresAuthentication;
    /**
     * Next wait for delayRequest, passed to Thread.sleep as milliseconds. It starts at
     * REREQUEST_TIMEOUT and doubles after each sleep that completes.
     */
    private int requestTimeOut = REREQUEST_TIMEOUT;

    public AbstractRequest(boolean requireAuthentication) {
        this.requiresAuthentication = requireAuthentication;
    }

    public boolean requiresAuthentication() {
        return requiresAuthentication;
    }

    public DomainData execute(FenlevexClient client)
        throws ServerException
    {
        ResponseEntity<DTO> responseEntity = null;
        DomainData translatedResponseData = null;
        try {
            responseEntity = makeCall(client);
            assertResponseOK(responseEntity);
        } catch (ResourceAccessException e) {
            FailedResponseDTO dto = new FailedResponseDTO(ServerConnection.FenlevexErrorCode.NETWORK_OFFLINE.errorCode, "ServerTimeout");
            dto.userMessage = "ServerTimeout";
            throw new ServerException(dto, null);
        }
        // A null entity, as from delete and put requests, skips convert and returns null.
        if (responseEntity != null) {
            translatedResponseData = convert(responseEntity.getBody());
        }
        return translatedResponseData;
    }

    void assertResponseOK(ResponseEntity<? extends ResponseDTO> responseEntity)
        throws ServerException
    {
        // Needs both a body and status 200. A 204, or a 200 without a body, is reported as an
        // UNKNOWN error that carries the real status.
        if ((!responseEntity.hasBody())||(responseEntity.getStatusCode()!= HttpStatus.OK)) {
            throw new ServerException(new FailedResponseDTO(ServerConnection.FenlevexErrorCode.UNKNOWN.errorCode, ""), responseEntity.getStatusCode());
        }
    }

    protected abstract ResponseEntity<DTO> makeCall(FenlevexClient fenlevexClient);

    protected abstract DomainData convert(DTO response);

    public void delayRequest() {
        try {
            Thread.sleep(requestTimeOut);
            // With a start of T, successive calls sleep T, then 2T, then 4T. An interrupt skips
            // the doubling and restores the interrupt flag so the caller's thread can still see
            // it.
            requestTimeOut <<= 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
