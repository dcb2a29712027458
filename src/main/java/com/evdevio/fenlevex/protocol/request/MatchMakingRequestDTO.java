/*
 * Holds the question language a player wants when asking to be matched with an opponent.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class MatchMakingRequestDTO extends RequestDTO {

    /** question language */
    public String lang;

    public MatchMakingRequestDTO() {
        super();
    }

    public MatchMakingRequestDTO(String lang) {
        this.lang = lang;
    }
}
