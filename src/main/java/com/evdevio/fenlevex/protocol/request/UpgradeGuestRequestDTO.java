package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Turns a guest into a full user; email may be null.
 */
public class UpgradeGuestRequestDTO extends RequestDTO {

    /** username */
    public String username;
    /** user e-mail address */
    public String email;
    /** indicates if application is allowed to send spam to this user */
    public boolean spam;

    public UpgradeGuestRequestDTO() {
        super();
    }

    public UpgradeGuestRequestDTO(String username, String email, boolean spam) {
        this.username = username;
        this.email = email;
        this.spam = spam;
    }
}
