/*
 * ORMLite keeps at most one row per game here, since gameId is the id column. A new instance
 * starts with both flags false, timestamp 0, and answerIndex and timeToAnswer at -1. toString
 * dumps every stored field, one per line.
 */
package com.fenlevex.android.domain.model.question;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Locally persisted state of the player's answer to the question of a game.
 */
@DatabaseTable(tableName = "question_user_answer")
public class QuestionUserAnswer {

    /*====================================================================*/
    /* Constants
    /*====================================================================*/

    public static final long NULL_ID = Long.MIN_VALUE;
    /**
     * Platform line separator, so toString breaks lines the way the device expects.
     */
    private static String NEW_LINE = System.getProperty("line.separator");

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    @DatabaseField(id = true)
    public long gameId;

    @DatabaseField
    public long questionId;

    @DatabaseField
    public long timestamp = 0;

    /**
     * -1 is outside any list index, so it cannot be confused with choosing the first alternative
     * at index 0.
     */
    @DatabaseField
    public int answerIndex = -1;

    @DatabaseField
    public boolean shown = false;

    @DatabaseField
    public boolean answered = false;

    @DatabaseField
    public int timeToAnswer = -1;

    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public QuestionUserAnswer() { }

    /**
     * Only the key is set here; questionId stays 0 until it is assigned.
     */
    public QuestionUserAnswer(long gameId) {
        this.gameId = gameId;
    }

    /*====================================================================*/
    /* Override Object methods
    /*====================================================================*/

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The field order here differs from the declaration order: shown and answered come before
        // timestamp.
        sb.append("====QuestionUserAnswer").append(NEW_LINE)
                .append("gameId: ").append(gameId).append(NEW_LINE)
                .append("questionId: ").append(questionId).append(NEW_LINE)
                .append("shown: ").append(shown).append(NEW_LINE)
                .append("answered: ").append(answered).append(NEW_LINE)
                .append("timestamp: ").append(timestamp).append(NEW_LINE)
                .append("answerIndex: ").append(answerIndex).append(NEW_LINE)
                .append("timeToAnswer: ").append(timeToAnswer).append(NEW_LINE);
        return sb.toString();
    }
}
