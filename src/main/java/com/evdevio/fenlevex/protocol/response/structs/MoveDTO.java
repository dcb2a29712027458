package com.evdevio.fenlevex.protocol.response.structs;

public class MoveDTO {

    /**
     * @UserData the tile id for this move
     */
    public long tileId;

    /**
     * @UserData row on board
     */
    public int row;

    /**
     * @UserData column on board
     */
    public int col;

    /**
     * @UserData timestamp for when the move was made
     */
    public long ts;

    /**
     * @UserData the question in the tile
     */
    public QuestionDTO q;

    public MoveDTO() {
    }

    /**
     * Nothing here checks row and col against the board's w and h, nor that tileId matches a tile.
     */
    public MoveDTO(long tileId, int row, int col, long timestamp, QuestionDTO question) {
        super();
        this.tileId = tileId;
        this.row = row;
        this.col = col;
        this.ts = timestamp;
        this.q = question;
    }
}
