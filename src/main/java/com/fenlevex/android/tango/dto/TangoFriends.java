/*
 * Gson target for a friend-list reply, with Friends and RecentConversationAccountIds keys.
 * getFriends returns the same list under the generic Friend type through an unchecked cast, so no
 * copy is made.
 */
package com.fenlevex.android.tango.dto;

import com.google.gson.annotations.SerializedName;
import com.fenlevex.android.social.dto.Friend;
import com.fenlevex.android.social.dto.Friends;

import java.util.ArrayList;
import java.util.List;

public class TangoFriends implements Friends {

    /**
     * This list is null if the reply has no Friends key, whereas recentConvoIds starts out empty.
     */
    @SerializedName("Friends")
    private List<TangoFriend> friends;
    
    @SerializedName("RecentConversationAccountIds")
    private List<String> recentConvoIds = new ArrayList<String>();

    @Override
    public List<Friend> getFriends() {
        return (List) friends;
    }
    
    public List<TangoFriend> getTangoFriends() {
        return friends;
    }
    
    public List<String> getRecentConvoIds() {
        return recentConvoIds;
    }


}
