package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Row is the board y and col the board x.
 */
public class MakeMoveRequestDTO extends RequestDTO {

    /** id of the tile placed */
    public long tileId;
    /** row on board */
    public int row;
    /** column on board */
    public int col;
    /** timestamp for when the move was made */
    public long ts;

    public MakeMoveRequestDTO() {
        super();
    }

    public MakeMoveRequestDTO(long tileId, int row, int col, long timestamp) {
        this.tileId = tileId;
        this.row = row;
        this.col = col;
        this.ts = timestamp;
    }
}
