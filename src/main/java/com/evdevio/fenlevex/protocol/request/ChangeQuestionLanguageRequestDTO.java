/*
 * Carries the new question language for a user and declares a vendor JSON media type string for
 * this request.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class ChangeQuestionLanguageRequestDTO extends RequestDTO {

    /**
     * A vendor-specific JSON media type string, distinct from the one declared for login requests.
     */
    public static final String MEDIA = "application/vnd.planeto.changeQuestionLanguage.user+json";

    /** new question language */
    public String lang;

    public ChangeQuestionLanguageRequestDTO() {
        super();
    }

    public ChangeQuestionLanguageRequestDTO(String lang) {
        this.lang = lang;
    }
}
