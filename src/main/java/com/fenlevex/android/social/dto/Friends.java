package com.fenlevex.android.social.dto;

import java.util.List;

public interface Friends {

    /**
     * The list may be sorted in place by its users.
     */
    List<Friend> getFriends();

}
