package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

import java.util.List;

/**
 * Invites several people at once: Facebook friends, Tango friends and users, each list may be
 * null. Every invitee gets the same game settings in params.
 */
public class MultiInviteRequestDTO extends RequestDTO {

    /** where the invitation was made, e.g. "FB", "EMAIL", "USER", "FAV", "REMATCH", "STATS", "TANGO" */
    public String origin;
    /** game settings for the invited games, or null */
    public InviteParamsDTO params;
    /** indicates if the games start right away */
    public boolean startGameImmediately;
    /** Facebook ids of the invited friends */
    public List<String> facebookIds;
    /** Tango ids of the invited friends */
    public List<String> tangoIds;
    /** ids of the invited users */
    public List<Long> userIds;

    public MultiInviteRequestDTO() {
        super();
    }

    /**
     * The invitee lists are set on the fields afterwards.
     */
    public MultiInviteRequestDTO(String origin, InviteParamsDTO params, boolean startGameImmediately) {
        this.origin = origin;
        this.params = params;
        this.startGameImmediately = startGameImmediately;
    }
}
