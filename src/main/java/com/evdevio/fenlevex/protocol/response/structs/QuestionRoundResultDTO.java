package com.evdevio.fenlevex.protocol.response.structs;

/**
 * @UserData this DTO represents a question answer and is used when displaying if the player's answer was correct or not, and how other players
 *           answered.
 */
public class QuestionRoundResultDTO {

    /**
     * @UserData question result is hidden
     */
    public static final String RESULT_HIDDEN = "X";

    /**
     * @UserData the answer was correct
     */
    public static final String RESULT_CORRECT = "C";

    /**
     * @UserData the answer was wrong
     */
    public static final String RESULT_WRONG = "W";

    /**
     * @UserData the question was not answered
     */
    public static final String RESULT_UNANSWERED = "U";

    /**
     * @UserData question id
     */
    public long id;

    /**
     * @UserData question text
     */
    public String tx;

    /**
     * @UserData question topic if it exists
     */
    public String tp;

    /**
     * @UserData question category
     */
    public int c;

    /**
     * @UserData result for player
     */
    public boolean pc;

    /**
     * @UserData result for other players
     */
    public String or;

    /**
     * pc is a plain boolean, so for this player only correct or not can be shown; the RESULT_
     * letters, including hidden and unanswered, fit the String or.
     */
    public QuestionRoundResultDTO() {
    }

    /**
     * Constructor
     *
     * @param id the question id
     * @param text the question text
     * @param topic the question topic
     * @param cat the question category
     * @param answererWasCorrect answererWasCorrect
     * @param othersResult othersResult
     */
    public QuestionRoundResultDTO(long id, String text, String topic, int cat, boolean answererWasCorrect, String othersResult) {

        // answererWasCorrect is stored in pc and othersResult in or; cat is an int code here,
        // while QuestionDTO.cat is a String.
        this.id = id;
        this.tx = text;
        this.tp = topic;
        c = cat;
        this.pc = answererWasCorrect;
        this.or = othersResult;
    }
}
