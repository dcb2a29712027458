package com.fenlevex.android.domain.model.invitation;

import java.io.Serializable;
import java.util.List;

/**
 * getFenlevexId may return null; sendInvitation then sends no user id.
 */
public interface InvitationOpponent extends Serializable{

    public String getName();

    public Long getFenlevexId();

    public List<String> getSocialIds();

}
