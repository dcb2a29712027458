package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Media type constant for this body; the spam field starts true unless a constructor overwrites
 * it.
 */
public class CreateUserRequestDTO extends RequestDTO {

    public static final String MEDIA = "application/vnd.planeto.create.user+json";

    /** a unique user ID */
    public Long uid;
    /** username */
    public String username;
    /** user e-mail address */
    public String email;
    /** password */
    public String password;
    /** language of questions */
    public String lang;
    /** indicates if application is allowed to send spam to this user */
    public boolean spam = true;

    /**
     * Creates a new empty transfer object for a 'create user' request.
     */
    public CreateUserRequestDTO() {
        // Keeps spam at its true default, unlike UpdateUserRequestDTO, whose spam starts false.
        super();
    }

    /**
     * Creates a new transfer object for a 'create user' request.
     *
     * @param uid a unique user ID
     * @param username username
     * @param email user e-mail address
     * @param password password
     * @param lang language of questions
     * @param spam indicates if application is allowed to send spam to this user
     */
    public CreateUserRequestDTO(
            long uid,
            String username,
            String email,
            String password,
            String lang,
            boolean spam) {
        // The primitive uid is autoboxed into the Long field, so it is never null here.
        this.uid = uid;
        this.username = username;
        this.email = email;
        this.password = password;
        this.lang = lang;
        this.spam = spam;
    }

    /**
     * Creates a new transfer object for a 'create user' request.
     *
     * @param username username
     * @param email user e-mail address
     * @param password password
     * @param lang language of questions
     * @param spam indicates if application is allowed to send spam to this user
     */
    public CreateUserRequestDTO(
            String username,
            String email,
            String password,
            String lang,
            boolean spam) {
        // uid stays null here, which the boxed Long allows; a primitive would read as 0.
        this.username = username;
        this.email = email;
        this.password = password;
        this.lang = lang;
        this.spam = spam;
    }
}
