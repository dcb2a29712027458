package com.evdevio.fenlevex.protocol.response.structs;

/**
 * OVERVIEW OF POSSIBLE VALUES FOR SELECTED PROPERTIES IN THE DTO <br>
 * <table border="1" cellspacing="0" cellpadding="3" summary="Property and game status values.">
 * <tr>
 * <th align="center">Property value</th>
 * <th align="center">Comment</th>
 * </tr>
 * <tr>
 * <td>status</td>
 * <td>S = started</td>
 * </tr>
 * <tr>
 * <td>status</td>
 * <td>P_WIN = player win</td>
 * </tr>
 * <tr>
 * <td>status</td>
 * <td>O_WIN = opponent win</td>
 * </tr>
 * <tr>
 * <td>status</td>
 * <td>DRAW = draw</td>
 * </tr>
 * <tr>
 * <td>status</td>
 * <td>P_RES = player resigned</td>
 * </tr>
 * <tr>
 * <td>status</td>
 * <td>O_RES = opponent resigned</td>
 * </tr>
 * <tr>
 * <td>status</td>
 * <td>P_TO = player timeout</td>
 * </tr>
 * <tr>
 * <td>status</td>
 * <td>O_TO = opponent timeout</td>
 * </tr>
 * </table>
 */
public class GameDTO {

    /**
     * Values for status, as in the table above; P_ values refer to the player in me and O_ values
     * to the opponent in opp. They are static, so not part of an instance's state.
     */
    public static final transient String STARTED_STATUS = "S";

    public static final transient String PLAYER_WIN_STATUS = "P_WIN";

    public static final transient String OPPONENT_WIN_STATUS = "O_WIN";

    public static final transient String FINISHED_IN_DRAW_STATUS = "DRAW";

    public static final transient String PLAYER_RESIGNED_STATUS = "P_RES";

    public static final transient String OPPONENT_RESIGNED_STATUS = "O_RES";

    public static final transient String PLAYER_TIMEOUT_STATUS = "P_TO";

    public static final transient String OPPONENT_TIMEOUT_STATUS = "O_TO";

    /**
     * @UserData game id
     */
    public long id;

    /**
     * me carries the player's own tiles and lifeline counts; opp carries only id, name, picture,
     * score and bot flag, so the opponent's tiles are not sent.
     */
    public PlayerDTO me;

    public OpponentDTO opp;

    public boolean myTurn;

    public int movesLeft;

    /**
     * @UserData the current move
     */
    public MoveDTO move;

    public ResultDTO result;

    public BoardDTO board;

    /**
     * @UserData true if the player is the game creator
     */
    public boolean amICreator;

    /**
     * @UserData The status of the game.
     */
    public String status;

    /**
     * @UserData the number of unread chat messages in the game.
     */
    public int newMsgs;

    /**
     * @UserData true if lifelines are allowed in the game
     */
    public boolean lla;

    /**
     * @UserData the events of the game
     */
    public String evts;

    /**
     * @UserData question pack id
     */
    public long qpid;

    /**
     * Leaves status and every object field null.
     */
    public GameDTO() {
    }

    /**
     * Parameter order differs from field order, with newMsgs before status; an int and a String,
     * so a swap fails to compile.
     */
    public GameDTO(long id, PlayerDTO me, OpponentDTO opp, boolean myTurn, int movesLeft, MoveDTO move,
            ResultDTO result, BoardDTO board, boolean amICreator, int newMsgs, String status, boolean lifelinesAllowed,
            String evts, long qpid) {
        this.id = id;
        this.me = me;
        this.opp = opp;
        this.myTurn = myTurn;
        this.movesLeft = movesLeft;
        this.move = move;
        this.result = result;
        this.board = board;
        this.amICreator = amICreator;
        this.status = status;
        this.newMsgs = newMsgs;
        this.lla = lifelinesAllowed;
        this.evts = evts;
        this.qpid = qpid;
    }

    public boolean isMagnus() {
        return true;
    }
}
