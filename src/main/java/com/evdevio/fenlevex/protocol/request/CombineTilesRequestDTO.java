package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class CombineTilesRequestDTO extends RequestDTO {

    /** id of the tile that is kept */
    public long baseTileId;
    /** id of the tile that is merged into the kept one */
    public long consumedTileId;

    public CombineTilesRequestDTO() {
        super();
    }

    public CombineTilesRequestDTO(long baseTileId, long consumedTileId) {
        this.baseTileId = baseTileId;
        this.consumedTileId = consumedTileId;
    }
}
