/*
 * Pairs a section title with the packs listed under it; the list reference is kept as given, so
 * later changes made by the caller show through getQuestionPacks.
 */
package com.fenlevex.android.domain.model.questionpack;

import java.util.List;

public class QuestionPackSectionOverview {

    private final String title;
    private final List<QuestionPack> questionPacks;

    public QuestionPackSectionOverview(String title, List<QuestionPack> questionPacks) {
        this.title = title;
        this.questionPacks = questionPacks;
    }

    public String getTitle() {
        return title;
    }

    public List<QuestionPack> getQuestionPacks() {
        return questionPacks;
    }

    /**
     * False for an empty list; a null list throws a NullPointerException.
     */
    public boolean hasAnyPacks() {
        return !questionPacks.isEmpty();
    }

}
