/*
 * A response listing the user's favorite opponents; the list constructor sets success true, while
 * the no-argument one leaves it false.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.FavoriteOpponentDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class FavoriteOpponentsResponseDTO extends ResponseDTO {

    public List<FavoriteOpponentDTO> opponents;

    public FavoriteOpponentsResponseDTO() {
    }

    public FavoriteOpponentsResponseDTO(List<FavoriteOpponentDTO> opponents) {
        super(true);
        this.opponents = opponents;
    }
}
