package com.evdevio.fenlevex.protocol.response.structs;

/**
 * The DTO allows the client to display the opponent's name and statistics.
 */
public class FavoriteOpponentDTO {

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
     * @UserData the number of finished games with the user
     */
    public int games;

    /**
     * @UserData timestamp
     */
    public long ts;

    public FavoriteOpponentDTO() {
    }

    /**
     * timestamp is stored in ts unchanged; no unit or range is checked, and games is not checked
     * for negative values.
     */
    public FavoriteOpponentDTO(long userId, String userName, String pic, int games, long timestamp) {
        id = userId;
        name = userName;
        this.pic = pic;
        this.games = games;
        this.ts = timestamp;
    }
}
