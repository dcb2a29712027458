package com.evdevio.fenlevex.protocol.response.structs;

/**
 * @UserData the DTO allows the client do display all information on the games overview display.
 */
public class GameOverviewDTO {

    /**
     * @UserData game id
     */
    public long id;

    /**
     * @UserData the opponent
     */
    public UserDTO opponent;

    /**
     * @UserData true if it is the players turn
     */
    public boolean isPlayer;

    /**
     * @UserData timestamp of the latest game update
     */
    public long ts;

    /**
     * @UserData the number of correct answers the player has given for its last questions in the game.
     */
    public int lastCorrects;

    /**
     * @UserData the number of unread chat messages in the game
     */
    public int newMsgs;

    /**
     * @UserData detailed state of the game
     */
    public String state;

    /**
     * @UserData the player's score
     */
    public int pScr;

    /**
     * @UserData the opponent's score
     */
    public int oScr;

    /**
     * The no-arg constructor leaves opponent and state null and isPlayer false.
     */
    public GameOverviewDTO() {
    }

    /**
     * timestamp is stored as ts, playerScore as pScr and opponentScore as oScr. The two scores are
     * adjacent ints, so swapping them compiles silently.
     */
    public GameOverviewDTO(long id, UserDTO opponent, boolean isPlayer, long timestamp, int lastCorrects, int newMsgs,
            String state, int playerScore, int opponentScore) {
        super();
        this.id = id;
        this.opponent = opponent;
        this.isPlayer = isPlayer;
        this.ts = timestamp;
        this.lastCorrects = lastCorrects;
        this.newMsgs = newMsgs;
        this.pScr = playerScore;
        this.oScr = opponentScore;
        this.state = state;
    }
}
