package com.evdevio.fenlevex.protocol.response.structs;

public class BoardDTO {

    /**
     * @UserData board width
     */
    public int w;

    /**
     * @UserData board height
     */
    public int h;

    /**
     * @UserData board data
     */
    public String data;

    public BoardDTO() {
    }

    /**
     * width and height are stored as given; nothing checks them against the length of data.
     */
    public BoardDTO(int width, int height, String data) {

        super();
        this.w = width;
        this.h = height;
        this.data = data;
    }

}
