package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Guest creation carries only a password and a question language, with no username or e-mail.
 */
public class CreateGuestRequestDTO extends RequestDTO {

    /** password for guest user */
    public String password;
    /** language of questions */
    public String lang;

    /**
     * Creates a new empty transfer object for a 'create guest' request.
     */
    public CreateGuestRequestDTO() {
        super();
    }

    /**
     * Creates a new transfer object for a 'create guest' request.
     *
     * @param password password for guest user
     * @param lang language of questions
     */
    public CreateGuestRequestDTO(
            String password,
            String lang) {
        // Both values are stored as given; either may be null.
        this.password = password;
        this.lang = lang;
    }
}
