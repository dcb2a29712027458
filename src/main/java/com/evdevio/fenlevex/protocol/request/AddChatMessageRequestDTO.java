/*
 * A request body that carries one chat message text; the no-argument constructor leaves text null.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class AddChatMessageRequestDTO extends RequestDTO {

    /** text of the chat message */
    public String text;

    public AddChatMessageRequestDTO() {
        super();
    }

    public AddChatMessageRequestDTO(String text) {
        this.text = text;
    }
}
