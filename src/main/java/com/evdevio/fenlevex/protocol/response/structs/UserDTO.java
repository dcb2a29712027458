package com.evdevio.fenlevex.protocol.response.structs;

/**
 * Base of PlayerDTO; OpponentDTO repeats these four fields but does not extend it.
 */
public class UserDTO {

    /**
     * @UserData user id
     */
    public long id;

    /**
     * @UserData user name
     */
    public String name;

    /**
     * @UserData picture url
     */
    public String pic;

    /**
     * @UserData is bot opponent?
     */
    public boolean bot;

    public UserDTO() {
    }

    public UserDTO(long id, String name, String pic, boolean bot) {
        super();
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.bot = bot;
    }
}
