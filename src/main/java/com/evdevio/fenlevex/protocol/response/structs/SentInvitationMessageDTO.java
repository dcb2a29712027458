package com.evdevio.fenlevex.protocol.response.structs;

/**
 * Message DTO with information about an invitation sent to another user.
 */
public class SentInvitationMessageDTO extends MessageDTO {

    /**
     * @UserData invitation receiver
     */
    public UserDTO receiver;

    /**
     * @UserData time passed since invitation sent
     */
    public int elapsedTime;

    public SentInvitationMessageDTO() {
    }

    /**
     * elapsedTime is an int with no unit set here; t is fixed to "S", unlike "I" on the received
     * side.
     */
    public SentInvitationMessageDTO(long id, UserDTO receiver, int elapsedTime) {
        super();
        this.id = id;
        t = "S";
        this.receiver = receiver;
        this.elapsedTime = elapsedTime;
    }
}
