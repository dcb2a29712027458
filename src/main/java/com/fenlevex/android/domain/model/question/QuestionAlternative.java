/*
 * Holds one answer choice's text and whether it can still be picked; markWrong turns that off and
 * nothing here turns it back on.
 */
package com.fenlevex.android.domain.model.question;

public class QuestionAlternative {

    public String text;

    public boolean enabled = true;

    public QuestionAlternative(String alt) {
        this.text = alt;
    }

    public void markWrong() {
        enabled = false;
    }
}
