package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

import java.util.Collection;

public class SwapTilesRequestDTO extends RequestDTO {

    /**
     * Media type for this body.
     */
    public static final String MEDIA = "application/vnd.planeto.game.tiles.swap+json";

    /** unique IDs of the new tile placements chosen by the player */
    public Collection<Long> tiles;

    public SwapTilesRequestDTO() {
        super();
    }

    public SwapTilesRequestDTO(Collection<Long> tiles) {
        // The collection is kept by reference, and duplicates are possible if a List is passed.
        this.tiles = tiles;
    }
}
