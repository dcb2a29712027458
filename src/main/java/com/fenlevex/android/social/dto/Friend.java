package com.fenlevex.android.social.dto;

import com.fenlevex.android.social.AvailableSocialNetworks;

/**
 * One friend on a social network, and whether that friend has the game.
 */
public interface Friend {

    String getId();

    AvailableSocialNetworks getNetwork();

    String getImageUrl();

    String getDisplayName();

    boolean gotGame();

}
