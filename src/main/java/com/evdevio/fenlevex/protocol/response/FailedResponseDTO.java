/*
 * Failure response carrying a numeric error code, a message and optional parameters; each argument
 * constructor passes false to the parent, and no constructor sets userMessage.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.Map;

public class FailedResponseDTO extends ResponseDTO {

    public int errorCode;
    public String errorMessage;
    public String userMessage;
    public Map<String, Object> params;

    public FailedResponseDTO() {
    }

    public FailedResponseDTO(int errorCode, String errorMessage) {
        super(false);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public FailedResponseDTO(int errorCode, Throwable ex) {
        // Leaves params null.
        this(errorCode, ex, null);
    }

    public FailedResponseDTO(int errorCode, Throwable ex, Map<String, Object> params) {
        super(false);
        this.errorCode = errorCode;
        // ex must be non-null; its message, which may itself be null, becomes errorMessage.
        this.errorMessage = ex.getMessage();
        this.params = params;
    }
}
