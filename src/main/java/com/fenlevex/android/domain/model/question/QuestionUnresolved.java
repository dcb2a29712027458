/*
 * Persists a question's text, topic, category and four answer texts in the question_unresolved
 * table. Rows are keyed by game id, so each game has at most one row. Question has a constructor
 * that rebuilds a full question from a loaded row.
 */
package com.fenlevex.android.domain.model.question;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "question_unresolved")
public class QuestionUnresolved {

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    @DatabaseField(id = true)
    public long gameId;

    @DatabaseField
    public String text;

    @DatabaseField
    public String category;

    @DatabaseField
    public String topic;

    /**
     * Not persisted, so it is null after a load and readers must use the four answerAlternative
     * columns instead.
     */
    public List<QuestionAlternative> alternatives;

    @DatabaseField
    public String answerAlternative1;

    @DatabaseField
    public String answerAlternative2;

    @DatabaseField
    public String answerAlternative3;

    @DatabaseField
    public String answerAlternative4;

    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public QuestionUnresolved() { }

    public QuestionUnresolved(long gameId, Question q) {
        this.gameId = gameId;
        this.text = q.text;
        this.topic = q.topic;
        // Shares the question's list instead of copying it, so later changes to its alternatives
        // show up here.
        this.alternatives = q.alternatives;
        this.category = q.category;

        // Both constructors need at least four alternatives; fewer make get throw
        // IndexOutOfBoundsException, and any beyond the fourth are not stored.
        this.answerAlternative1 = q.alternatives.get(0).text;
        this.answerAlternative2 = q.alternatives.get(1).text;
        this.answerAlternative3 = q.alternatives.get(2).text;
        this.answerAlternative4 = q.alternatives.get(3).text;
    }

    public QuestionUnresolved(long gameId, String text, String topic, List<QuestionAlternative> alternatives, String category) {
        this.gameId = gameId;
        this.text = text;
        this.topic = topic;
        this.alternatives = alternatives;
        this.category = category;

        this.answerAlternative1 = alternatives.get(0).text;
        this.answerAlternative2 = alternatives.get(1).text;
        this.answerAlternative3 = alternatives.get(2).text;
        this.answerAlternative4 = alternatives.get(3).text;
    }
}
