/*
 * Failed lifeline response that puts the server's price into params under key p; the no-argument
 * constructor leaves params null.
 */
package com.evdevio.fenlevex.protocol.response;

import java.util.HashMap;

public class UseLifelineFailedResponseDTO extends FailedResponseDTO {

    public UseLifelineFailedResponseDTO() {
        super();
    }

    public UseLifelineFailedResponseDTO(int errorCode, String errorMessage, int serverPrice) {
        super(errorCode, errorMessage);
        this.params = new HashMap<>();
        this.params.put("p", serverPrice);
    }
}
