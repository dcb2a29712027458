package com.evdevio.fenlevex.protocol.response.structs;

/**
 * Message DTO informing the user that the match making search is finished, and matching players have been found.
 */
public class MatchMakingCompletedMessageDTO extends MessageDTO {

    /**
     * @UserData game id for the newly generated game.
     */
    public long gameId;

    public MatchMakingCompletedMessageDTO() {
    }

    public MatchMakingCompletedMessageDTO(long id, long gameId) {
        super();
        this.id = id;
        // Each MessageDTO subclass sets its own t: "M" here, and "I", "S" and "@" in the other
        // message DTOs.
        t = "M";
        this.gameId = gameId;
    }
}
