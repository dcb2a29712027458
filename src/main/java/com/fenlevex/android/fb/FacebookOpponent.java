package com.fenlevex.android.fb;

import com.fenlevex.android.domain.model.invitation.InvitationOpponent;

import java.util.Collections;
import java.util.List;

/**
 * Opponent known only by Facebook ids, so it has no Fenlevex id and getFenlevexId returns null.
 */
public class FacebookOpponent implements InvitationOpponent {
	private static final long serialVersionUID = 8958639050443889952L;

	/**
	 * Social ids outside of the Fenlevex infrastructure.
	 */
    private final List<String> socialIds;
    private final String name;

    public FacebookOpponent(List<String> socialIds, String name) {
		// A read-only view: the list passed in must not be null, and later changes to it still
		// show through.
		this.socialIds = Collections.unmodifiableList(socialIds);
		this.name = name;
	}

	@Override
	public Long getFenlevexId() {
		return null;
	}

	@Override
	public List<String> getSocialIds() {
		return socialIds;
	}

	@Override
	public String getName() {
        return name;
	}

}
