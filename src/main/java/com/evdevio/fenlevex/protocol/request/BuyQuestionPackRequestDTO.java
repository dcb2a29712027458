package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class BuyQuestionPackRequestDTO extends RequestDTO {

    /** unique ID of the question pack to purchase */
    public long qpid;

    public BuyQuestionPackRequestDTO() {
        super();
    }

    /**
     * qpid is stored as given; the no-arg constructor leaves it at 0.
     */
    public BuyQuestionPackRequestDTO(long qpid) {
        this.qpid = qpid;
    }
}
