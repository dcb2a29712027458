/*
 * Read-only view of a user profile from a social network: which network it came from, its id,
 * names, image address and display name.
 */
package com.fenlevex.android.social.dto;

import com.fenlevex.android.social.AvailableSocialNetworks;

public interface Profile {

	AvailableSocialNetworks getNetwork();

	String getId();

	String getFirstName();

	String getLastName();

	String getImageUrl();

	String getDisplayName();

}
