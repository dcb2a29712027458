/*
 * The list constructor sets success true together with the games; the no-argument form leaves
 * success false and games null until filled.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.GameOverviewDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

/**
 * The games made by the invitations.
 */
public class MultiInviteResponseDTO extends ResponseDTO {

    public List<GameOverviewDTO> games;

    public MultiInviteResponseDTO() {
    }

    public MultiInviteResponseDTO(List<GameOverviewDTO> games) {
        super(true);
        this.games = games;
    }
}
