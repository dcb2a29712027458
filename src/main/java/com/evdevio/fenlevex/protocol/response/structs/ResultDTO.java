package com.evdevio.fenlevex.protocol.response.structs;

public class ResultDTO {

    /**
     * These are the allowed verdict values. With INVALID or TOO_LATE, correctIndex and s carry
     * whatever is passed in; nothing here ties them to the verdict.
     */
    public static final String CORRECT = "C";

    public static final String INCORRECT = "I";

    public static final String INVALID = "X"; // Player tries to take an action that is invalid

    public static final String TOO_LATE = "O"; // Move was attempted after answer time for move has expired.

    /**
     * @UserData one of the verdict constants in this class.
     */
    public String verdict;

    /**
     * @UserData correct alternative index.
     */
    public int correctIndex;

    /**
     * @UserData score received for the move.
     */
    public int s;

    public ResultDTO() {
    }

    public ResultDTO(String verdict, int correctIndex, int receivedScore) {
        super();
        this.verdict = verdict;
        this.correctIndex = correctIndex;
        this.s = receivedScore;
    }
}
