package com.fenlevex.android.domain.model.user;

/**
 * This class represents Facebook friend.
 */
public class FacebookFriend {

    @SuppressWarnings("FieldCanBeLocal")
    public String id;
    @SuppressWarnings("FieldCanBeLocal")
    public String name;
    @SuppressWarnings("FieldCanBeLocal")
    public String pic;

    @SuppressWarnings("unused")
    public FacebookFriend() {
    }

    /**
     * @param id Facebook user identifier.
     * @param name User name.
     * @param pic URL of the profile picture.
     */
    public FacebookFriend(String id, String name, String pic) {
        // Values are stored as given; none is checked for null or format.
        this.id = id;
        this.name = name;
        this.pic = pic;
    }

}
