package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Carries origin on top of the InviteParamsDTO fields. Its difficulty constants share the values
 * RAND and INDIV.
 */
public class InviteRequestDTO extends RequestDTO {

    /** constant indicating that quiz difficulty should differ from turn to turn */
    public static final String RANDOM_DIFFICULTY_MODE = "RAND";
    /** constant indicating that quiz difficulty is determined separately for each player */
    public static final String INDIVIDUAL_DIFFICULTY_MODE = "INDIV";

    /** ID of the game map used for the game */
    public long gameMapId;
    /** origin of game invite */
    public String origin;
    /** quiz difficulty mode */
    public String difficulty;
    /** question pack to use */
    public long qpid;
    /** indicates if lifelines are allowed for this game */
    public boolean lla;

    /**
     * Creates a new empty transfer object for a game invite request.
     */
    public InviteRequestDTO() {
        super();
    }

    /**
     * Creates a new transfer object for a game invite request.
     *
     * @param gameMapId ID of the game map used for the game
     * @param origin origin of game invite
     * @param difficulty quiz difficulty mode (see constants of this class)
     * @param qpid question pack to use
     * @param lifelinesAllowed indicates if lifelines should be allowed for this game
     */
    public InviteRequestDTO(long gameMapId, String origin, String difficulty, long qpid, boolean lifelinesAllowed) {
        this.gameMapId = gameMapId;
        this.origin = origin;
        // Any difficulty string is kept; only RANDOM_DIFFICULTY_MODE and
        // INDIVIDUAL_DIFFICULTY_MODE are defined.
        this.difficulty = difficulty;
        this.qpid = qpid;
        // lifelinesAllowed is stored in the short field lla.
        this.lla = lifelinesAllowed;
    }
}
