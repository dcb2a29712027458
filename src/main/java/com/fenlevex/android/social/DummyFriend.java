package com.fenlevex.android.social;

import com.fenlevex.android.social.dto.Friend;

/**
 * A friend with no data, used as a placeholder item (e.g. a list's section header).
 */
public class DummyFriend implements Friend {

    @Override
    public String getId() {
        return null;
    }

    @Override
    public AvailableSocialNetworks getNetwork() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public boolean gotGame() {
        return false;
    }

}
