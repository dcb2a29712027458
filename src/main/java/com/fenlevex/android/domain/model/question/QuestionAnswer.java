/*
 * Bundles the server's verdict on an answered question with the resulting board, turn flag, moves
 * left, game state and creator flag.
 */
package com.fenlevex.android.domain.model.question;

import com.evdevio.fenlevex.protocol.board.Board;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.game.Result;

public class QuestionAnswer {

    /**
     * Short string codes for the four named answer outcomes.
     */
    public static final String INVALID = "X";
    public static final String CORRECT = "C";
    public static final String INCORRECT = "I";
    public static final String TOO_LATE = "O";

    public Board board;

    public Result result;

    public boolean myTurn;

    public int movesLeft;

    public GameOverview.GameState status;

    public boolean amICreator;

    public int totalS;

    public QuestionAnswer() { }

    /**
     * Stores every argument as given; the parameter order differs from the field order, with
     * result first and board fourth.
     */
    public QuestionAnswer(Result result, boolean myTurn, int movesLeft, Board board, GameOverview.GameState status, boolean amICreator, int totalS) {
        this.board = board;
        this.result = result;
        this.myTurn = myTurn;
        this.movesLeft = movesLeft;
        this.status = status;
        this.amICreator = amICreator;
        this.totalS = totalS;
    }
}
