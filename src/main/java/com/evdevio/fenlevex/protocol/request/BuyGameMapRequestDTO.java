package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class BuyGameMapRequestDTO extends RequestDTO {

    /** unique ID of the map to purchase */
    public long mpid;

    public BuyGameMapRequestDTO() {
        super();
    }

    /**
     * The map ID is a long; the no-arg constructor leaves it at 0.
     */
    public BuyGameMapRequestDTO(long mpid) {
        this.mpid = mpid;
    }
}
