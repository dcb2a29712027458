/*
 * Reports the outcome of answering a question: a one-letter verdict, the correct answer index, the
 * score gained and the running total, turn and move state, the board, the game status and whether
 * the player created the game.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.BoardDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class QuestionAnsweredResponseDTO extends ResponseDTO {

    public static final String TOO_LATE = "O";
    public static final String INCORRECT = "I";
    public static final String CORRECT = "C";
    public static final String INVALID = "X";

    public BoardDTO board;
    public String verdict;
    public int correctIndex;
    /**
     * s holds the score received for this answer, and totalS holds the player's running total.
     */
    public int s;
    public boolean myTurn;
    public int movesLeft;
    public String status;
    public boolean amICreator;
    public int totalS;

    public QuestionAnsweredResponseDTO() {
    }

    public QuestionAnsweredResponseDTO(String verdict, int correctAnswerIndex, int receivedScore, boolean myTurn, int movesLeft,
                                       BoardDTO board, String status, boolean isPlayerCreator, int playerTotalScore) {
        super(true);
        this.board = board;
        this.verdict = verdict;
        this.correctIndex = correctAnswerIndex;
        this.s = receivedScore;
        this.myTurn = myTurn;
        this.movesLeft = movesLeft;
        this.status = status;
        this.amICreator = isPlayerCreator;
        this.totalS = playerTotalScore;
    }
}
