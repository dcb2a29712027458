/*
 * Holds the new language code for a user's language change request, set through the constructor or
 * directly on the public field.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class ChangeLanguageRequestDTO extends RequestDTO {

    /** new language */
    public String lang;

    public ChangeLanguageRequestDTO() {
        super();
    }

    public ChangeLanguageRequestDTO(String lang) {
        this.lang = lang;
    }
}
