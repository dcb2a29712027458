package com.evdevio.fenlevex.protocol.response.structs;

/**
 * Has the same fields as UserDTO plus a score s, but is not a subclass, so it cannot be used where
 * a UserDTO is expected.
 */
public class OpponentDTO {

    /**
     * @UserData player id
     */
    public long id;

    /**
     * @UserData player name
     */
    public String name;

    /**
     * @UserData player picture url
     */
    public String pic;

    /**
     * @UserData player score
     */
    public int s;

    /**
     * @UserData is bot opponent?
     */
    public boolean bot;

    public OpponentDTO() {
    }

    public OpponentDTO(long id, String name, String pic, int score, boolean bot) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.s = score;
        this.bot = bot;
    }
}
