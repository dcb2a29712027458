package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Carries no user ID, so which user gets updated is not part of this body.
 */
public class UpdateUserRequestDTO extends RequestDTO {

    /** user's name */
    public String username;
    /** user's e-mail */
    public String email;
    /** question language */
    public String lang;
    /** indicates if application is allowed to send spam to this user */
    public boolean spam;

    /**
     * Creates a new empty transfer object for a 'update user' request without values.
     */
    public UpdateUserRequestDTO() {
        // spam starts false here, unlike in CreateUserRequestDTO, so an empty instance carries
        // false.
        super();
    }

    /**
     * Creates a new transfer object for a 'update user' request.
     *
     * @param username username
     * @param email user e-mail
     * @param lang language of questions
     * @param spam indicates if application is allowed to send spam to this user
     */
    public UpdateUserRequestDTO(
            String username,
            String email,
            String lang,
            boolean spam) {
        this.username = username;
        this.email = email;
        this.lang = lang;
        this.spam = spam;
    }
}
