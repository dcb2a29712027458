// Stands in for the game's server: an error answer, sent as FailedResponseDTO with its HTTP status.
package standin.server;

import com.evdevio.fenlevex.protocol.response.FailedResponseDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseError;

import java.util.HashMap;

/**
 * Thrown by the request handling; the dispatcher writes the DTO with the status as the reply.
 */
class Failure extends RuntimeException {

    /** Error code the client reads as "question pack already bought"; the protocol has no constant for it. */
    static final int ALREADY_BOUGHT = 901;

    final int status;
    final FailedResponseDTO dto;

    Failure(ResponseError error, String message) {
        this(error.getStatusCode(), error.getErrorCode(), message);
    }

    Failure(int status, int errorCode, String message) {
        super(message);
        this.status = status;
        this.dto = new FailedResponseDTO(errorCode, message);
        this.dto.userMessage = message;
    }

    Failure param(String name, Object value) {
        if (dto.params == null) {
            dto.params = new HashMap<String, Object>();
        }
        dto.params.put(name, value);
        return this;
    }
}
