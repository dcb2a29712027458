package com.fenlevex.android.domain.model.question;

public class QuestionLanguage {

    public String code;

    public String name;

    public QuestionLanguage(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * The name, as shown in language lists.
     */
    @Override
    public String toString() {
        return name;
    }

}
