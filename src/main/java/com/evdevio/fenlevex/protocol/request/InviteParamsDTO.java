package com.evdevio.fenlevex.protocol.request;

/**
 * Same fields as InviteRequestDTO minus origin, but it is not a RequestDTO. Keep the difficulty
 * constants equal in both classes.
 */
public class InviteParamsDTO {

    /** constant indicating that quiz difficulty should differ from turn to turn */
    public static final String RANDOM_DIFFICULTY_MODE = "RAND";
    /** constant indicating that quiz difficulty is determined separately for each player */
    public static final String INDIVIDUAL_DIFFICULTY_MODE = "INDIV";

    /** ID of the game map used for the game */
    public long gameMapId;
    /** quiz difficulty mode */
    public String difficulty;
    /** question pack to use */
    public long qpid;
    /** indicates if lifelines are allowed for this game */
    public boolean lla;

    /**
     * Creates a new empty transfer object for a game invite params request.
     */
    public InviteParamsDTO() {
        // This super() is Object's, since the class extends nothing.
        super();
    }

    /**
     * Creates a new transfer object for a game invite params request.
     *
     * @param gameMapId ID of the game map used for the game
     * @param difficulty quiz difficulty mode (see constants of this class)
     * @param qpid question pack to use
     * @param lifelinesAllowed indicates if lifelines are allowed for this game
     */
    public InviteParamsDTO(long gameMapId, String difficulty, long qpid, boolean lifelinesAllowed) {
        this.gameMapId = gameMapId;
        // difficulty is not checked against the mode constants; any string is stored.
        this.difficulty = difficulty;
        this.qpid = qpid;
        this.lla = lifelinesAllowed;
    }
}
