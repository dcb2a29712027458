/*
 * Groups a question, the server's answer result and the player's stored answer so they can be
 * passed around as one value. The constructor sets the fields once and they are only read
 * afterwards, since there are no setters.
 */
package com.fenlevex.android.domain.model.question;

/**
 * Wraps an unresolved question together with its answer and the player's answer.
 */
public class QuestionUnresolvedMeta {

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    private Question unresolvedQuestion;
    private QuestionUserAnswer unresolvedQuestionUserAnswer;
    private QuestionAnswer unresolvedQuestionAnswer;

    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public QuestionUnresolvedMeta (Question unresolvedQuestion,
                                   QuestionAnswer unresolvedQuestionAnswer,
                                   QuestionUserAnswer unresolvedQuestionUserAnswer) {
        // The constructor takes the answer before the user answer, the reverse of the field order,
        // so check the argument order when calling it.
        this.unresolvedQuestion = unresolvedQuestion;
        this.unresolvedQuestionAnswer = unresolvedQuestionAnswer;
        this.unresolvedQuestionUserAnswer = unresolvedQuestionUserAnswer;
    }

    /*====================================================================*/
    /* Public methods
    /*====================================================================*/

    public Question getUnresolvedQuestion() {
        // Returns the stored reference; nothing here copies it or checks it for null.
        return unresolvedQuestion;
    }

    public QuestionAnswer getUnresolvedQuestionAnswer() {
        return unresolvedQuestionAnswer;
    }

    public QuestionUserAnswer getUnresolvedQuestionUserAnswer() {
        return unresolvedQuestionUserAnswer;
    }
}
