/*
 * A request body that answers an invitation with an action string; the no-argument constructor
 * leaves the action null.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class RespondToInvitationRequestDTO extends RequestDTO {

    /** answer to the invitation: "accept" or "decline" */
    public String action;

    public RespondToInvitationRequestDTO() {
        super();
    }

    public RespondToInvitationRequestDTO(String action) {
        this.action = action;
    }
}
