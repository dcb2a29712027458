/*
 * Wraps the question for a game move; the no-argument constructor leaves q null.
 */
package com.fenlevex.android.domain.model.game;

import com.fenlevex.android.domain.model.question.Question;

public class Move {
    public Question q;

    public Move() {
    }

    public Move(Question question) {
        super();
        this.q = question;

    }

}
