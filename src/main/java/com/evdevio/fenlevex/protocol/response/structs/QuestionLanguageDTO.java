package com.evdevio.fenlevex.protocol.response.structs;

public class QuestionLanguageDTO {

    /**
     * @UserData language code, e.g. "de"
     */
    public String code;

    /**
     * @UserData display name of the language
     */
    public String name;

    public QuestionLanguageDTO() {
    }

    public QuestionLanguageDTO(String code, String name) {
        super();
        this.code = code;
        this.name = name;
    }
}
