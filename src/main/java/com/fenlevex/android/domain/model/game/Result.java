/*
 * Outcome of an answer: a verdict code, the index of the correct option and the score received,
 * which is stored in s.
 */
package com.fenlevex.android.domain.model.game;

public class Result {
    /**
     * One-letter codes for the verdict field.
     */
    public static final String CORRECT = "C";
    public static final String INCORRECT = "I";
    public static final String TOO_LATE = "O";
    public static final String INVALID = "X";

    public String verdict;
    public int correctIndex;
    public int s;

    public Result() {
    }

    public Result(String verdict, int correctIndex, int receivedScore) {
        super();
        this.verdict = verdict;
        this.correctIndex = correctIndex;
        this.s = receivedScore;
    }

}
