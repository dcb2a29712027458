package com.evdevio.fenlevex.protocol.response.structs;

/**
 * Base of the messages to a user. Each subclass sets its own one-letter type t.
 */
public class MessageDTO {

    /**
     * @UserData message id
     */
    public long id;

    /**
     * @UserData message type: "M" match making completed, "I" received invitation, "S" sent
     * invitation, "@" system message
     */
    public String t;

    public MessageDTO() {
    }
}
