/*
 * Represents an invitation opponent known only by a Tango account id and a name. It has no
 * game-server id, so getFenlevexId returns null, and its single social id is the Tango id.
 */
package com.fenlevex.android.tango;

import com.fenlevex.android.domain.model.invitation.InvitationOpponent;

import java.util.Collections;
import java.util.List;

public class TangoOpponent implements InvitationOpponent {

    private static final long serialVersionUID = -5972390414196638422L;
    private final String tangoId;
    private final String name;
    
    public TangoOpponent(String id, String name) {
        this.tangoId = id;
        this.name = name;
    }
    
    @Override
    public Long getFenlevexId() {
        return null;
    }
    
    @Override
    public List<String> getSocialIds() {
        return Collections.singletonList(this.tangoId);
    }
    
    @Override
    public String getName() {
        return name;
    }

}
