package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Asks the server for new games for the user; the body has no fields.
 */
public class CreateGamesRequestDTO extends RequestDTO {

    public CreateGamesRequestDTO() {
        super();
    }
}
