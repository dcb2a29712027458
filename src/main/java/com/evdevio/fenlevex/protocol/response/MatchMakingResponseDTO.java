/*
 * Successful match-making response holding one game overview in the single-letter field g, as
 * passed to the constructor.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.GameOverviewDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class MatchMakingResponseDTO extends ResponseDTO {

    public GameOverviewDTO g;

    public MatchMakingResponseDTO() {
    }

    public MatchMakingResponseDTO(GameOverviewDTO game) {
        super(true);
        this.g = game;
    }
}
