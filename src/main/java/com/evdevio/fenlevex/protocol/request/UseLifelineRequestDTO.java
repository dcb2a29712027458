package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * n is meant to be FIFTY_FIFTY or EXTRA_TIME; the constructor accepts any string.
 */
public class UseLifelineRequestDTO extends RequestDTO {

    /** Use 50:50 lifeline */
    public static final String FIFTY_FIFTY = "ff";
    /** Use extra answer time lifeline */
    public static final String EXTRA_TIME = "xt";

    /** name of lifeline that player intends to use */
    public String n;
    /** expected price to be paid for the power-up */
    public int p;
    /** start time of the question */
    public long ts;
    /** time elapsed between start of question and request submission */
    public int t;

    public UseLifelineRequestDTO() {
        super();
    }

    /**
     * p is the price the client expects to pay; ts and t match those in AnswerQuestionRequestDTO.
     */
    public UseLifelineRequestDTO(String lifelineName, int expectedPrice, long timestamp, int elapsedTime) {
        this.n = lifelineName;
        this.p = expectedPrice;
        this.ts = timestamp;
        this.t = elapsedTime;
    }
}
