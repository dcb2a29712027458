/*
 * Describes one game's full state, of which ORMLite stores only the DatabaseField fields in table
 * game; players, move, result, board, message count, lifeline flag and events stay in memory only.
 * The full constructor splits a semicolon-separated events string, and countEvents searches those
 * entries for any of the given event types.
 */
package com.fenlevex.android.domain.model.game;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evdevio.fenlevex.protocol.board.Board;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.Player;

/**
 * Class describing a game session state. For normal games, one player owns the moves and the other one has to wait until the other one has made
 * some moves.
 */
@DatabaseTable(tableName = "game")
public class Game {
    /**
     * The no-argument constructor starts id here, so a freshly built Game can be told apart from
     * one that has a real id.
     */
    public static final long NULL_ID = Long.MIN_VALUE;
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public long qpid;
    public Player me;
    public Opponent opp;
    @DatabaseField
    public boolean myTurn;
    @DatabaseField
    public int movesLeft;
    public Move move;
    public Result result;
    public Board board;
    @DatabaseField
    public boolean isDisplayed;
    @DatabaseField
    public boolean amICreator;
    @DatabaseField
    public GameOverview.GameState status;
    public int newMsgs;
    public boolean lifelinesAllowed;
    @DatabaseField
    public long qts;

    public String[] events;

    public Game() {
        id = NULL_ID;
    }

    public Game(long id, Player me, Opponent opp, boolean myTurn, int movesLeft, Move move, Result result, Board board, boolean amICreator, int newMsgs,
                GameOverview.GameState status, boolean lifelinesAllowed, String events, long pid) {
        super();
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
        this.lifelinesAllowed = lifelinesAllowed;
        this.qpid = pid;
        // A null events string leaves events null, as the no-argument constructor does;
        // countEvents must not be called then, because its loop needs the array.
        if ( events != null ) this.events = events.split(";");
    }

    /**
     * Returns true as soon as any comma-separated token of any event equals one of etypes.
     * Example: events "a,b;c" gives entries "a,b" and "c"; with etypes {"c"} it returns true, and
     * with {"d"} it returns false.
     */
    public boolean countEvents(String[] etypes){
        for ( String e : events ){
            String[] s = e.split(",");
            for( String p : s ){
                for ( String sp : etypes )
                    if ( sp.equals(p)){
                        return true;
                    }
            }
        }
        return false;
    }

}
