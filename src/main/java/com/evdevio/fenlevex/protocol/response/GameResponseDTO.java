package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.GameDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

/**
 * The whole game, as answered to reading a game, ending a turn and resigning.
 */
public class GameResponseDTO extends ResponseDTO {

    public GameDTO game;

    public GameResponseDTO() {
    }

    public GameResponseDTO(GameDTO game) {
        super(true);
        this.game = game;
    }
}
