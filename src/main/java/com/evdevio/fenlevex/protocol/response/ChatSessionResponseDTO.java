/*
 * Successful response holding the users in a chat and its messages; both lists are stored as the
 * references passed in, not copied.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.ChatMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.UserDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class ChatSessionResponseDTO extends ResponseDTO {

    public List<UserDTO> users;
    public List<ChatMessageDTO> msgs;

    public ChatSessionResponseDTO() {
    }

    public ChatSessionResponseDTO(List<UserDTO> participants, List<ChatMessageDTO> messages) {
        // Marks the response successful; the no-argument constructor calls the parent's
        // no-argument constructor instead.
        super(true);
        this.users = participants;
        this.msgs = messages;
    }

}
