/*
 * A response listing basic game maps; the list constructor marks the reply successful, while the
 * no-argument one leaves success false.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.BasicGameMapDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class BasicGameMapsResponseDTO extends ResponseDTO {

    public List<BasicGameMapDTO> maps;

    public BasicGameMapsResponseDTO() {
    }

    public BasicGameMapsResponseDTO(List<BasicGameMapDTO> gameMaps) {
        super(true);
        this.maps = gameMaps;
    }
}
