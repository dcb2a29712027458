/*
 * A request body that names the game in which the bot moves; gameId defaults to 0.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class MoveBotRequestDTO extends RequestDTO {

    /** game in which the bot moves */
    public long gameId;

    public MoveBotRequestDTO() {
        super();
    }

    public MoveBotRequestDTO(long gameId) {
        this.gameId = gameId;
    }
}
