/*
 * Pairs a question with a list of tile ids; both references are stored as given, so later changes
 * to the caller's list show up here.
 */
package com.fenlevex.android.domain.model.question;

import java.util.List;

public class QuestionInformation {

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    public List<Long> tileIds;

    public Question q;

    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public QuestionInformation() { }

    public QuestionInformation(Question q, List<Long> tileIds) {
        this.tileIds = tileIds;
        this.q = q;
    }
}
