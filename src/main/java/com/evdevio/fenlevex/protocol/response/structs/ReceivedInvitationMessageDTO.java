package com.evdevio.fenlevex.protocol.response.structs;

import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackOverviewDTO;

/**
 * The client can use this DTO to display that the player has received an invitation to play in a quiz game.
 */
public class ReceivedInvitationMessageDTO extends MessageDTO {

    /**
     * @UserData question pack data for the invitation
     */
    public QuestionPackOverviewDTO qp;

    /**
     * @UserData the type of question selection mode
     */
    public String qSelMode;

    /**
     * @UserData language code for the invitation
     */
    public String l;

    /**
     * @UserData game map
     */
    public BasicGameMapDTO gameMap;

    /**
     * @UserData the sender of the invitation
     */
    public UserDTO sender;

    /**
     * @UserData true if lifelines are allowed in the game
     */
    public boolean lla;

    public ReceivedInvitationMessageDTO() {
    }

    /**
     * Parameter order (gameMap, questionPack, sender, qSelMode, language) differs from field
     * order; questionPack goes to qp and language to l.
     */
    public ReceivedInvitationMessageDTO(long id, BasicGameMapDTO gameMap, QuestionPackOverviewDTO questionPack, UserDTO sender, String qSelMode,
            String language, boolean lifelinesAllowed) {
        super();
        this.id = id;
        this.qp = questionPack;
        this.qSelMode = qSelMode;
        this.l = language;
        // t is fixed to "I" for this message kind, distinct from "M", "S" and "@" in the sibling
        // DTOs.
        t = "I";
        this.gameMap = gameMap;
        this.sender = sender;
        this.lla = lifelinesAllowed;
    }
}
