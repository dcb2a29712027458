/*
 * Builds a system message for the client, with a title and a text, on top of MessageDTO.
 */
package com.evdevio.fenlevex.protocol.response.structs;

public class SystemMessageDTO extends MessageDTO {

    /**
     * @UserData system message title
     */
    public String title;

    /**
     * @UserData system message text
     */
    public String txt;

    public SystemMessageDTO() {
    }

    public SystemMessageDTO(long id, String title, String txt) {
        super();
        this.id = id;
        // Tags the message with "@", as the other message DTOs set their own letters in t.
        t = "@";
        this.title = title;
        this.txt = txt;
    }
}
