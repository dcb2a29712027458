/*
 * Unchecked exception that carries the server's failure body and the HTTP status; code that
 * handles a failed request reads them through the two getters. Either value may be null.
 * AbstractRequest, for example, passes a null status for a network access failure.
 */
package com.fenlevex.android.server;

import com.evdevio.fenlevex.protocol.response.FailedResponseDTO;

import org.springframework.http.HttpStatus;

public class ServerException
    extends RuntimeException
{

    private static final long serialVersionUID = 1L;
    private final FailedResponseDTO failedResponseDTO;
    private final HttpStatus httpStatusCode;

    public ServerException(FailedResponseDTO failedResponseDTO, HttpStatus httpStatusCode) {
        this.failedResponseDTO = failedResponseDTO;
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * Keeps the underlying cause for stack traces while still exposing the failure body and the
     * status.
     */
    public ServerException(FailedResponseDTO failedResponseDTO, HttpStatus httpStatusCode, Throwable t) {
        super(t);
        this.failedResponseDTO = failedResponseDTO;
        this.httpStatusCode = httpStatusCode;
    }

    public FailedResponseDTO getFailedResponseDTO() {
        return failedResponseDTO;
    }

    public HttpStatus getHttpStatusCode() {
        return httpStatusCode;
    }

}
