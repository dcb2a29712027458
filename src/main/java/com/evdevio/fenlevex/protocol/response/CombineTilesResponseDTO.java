package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.PlayerDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

/**
 * The player after combining or swapping tiles, with the new tiles.
 */
public class CombineTilesResponseDTO extends ResponseDTO {

    public PlayerDTO me;

    public CombineTilesResponseDTO() {
    }

    public CombineTilesResponseDTO(PlayerDTO player) {
        super(true);
        this.me = player;
    }
}
