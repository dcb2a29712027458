/*
 * Carries the number of chat messages a client acknowledges as a request body; the no-argument
 * constructor leaves n at zero until it is set.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class AcknowledgeChatMessagesRequestDTO extends RequestDTO {

    /** number of chat messages to acknowledge */
    public int n;

    public AcknowledgeChatMessagesRequestDTO() {
        super();
    }

    public AcknowledgeChatMessagesRequestDTO(int messageCount) {
        this.n = messageCount;
    }
}
