package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class AnswerQuestionRequestDTO extends RequestDTO {

    /**
     * Media type string that identifies this request body.
     */
    public static final String MEDIA = "application/vnd.planeto.game.question.answer+json";

    /** index of the answer chosen by the user */
    public int ansIndex;
    /** start time of the question */
    public long ts;
    /** time elapsed between start of question and client submitting an answer, in milliseconds */
    public int t;

    public AnswerQuestionRequestDTO() {
        super();
    }

    /**
     * t is an int of milliseconds, so it can hold at most about 24.8 days (2147483647 ms); ts is a
     * long.
     */
    public AnswerQuestionRequestDTO(int ansIndex, long timestamp, int elapsedMillis) {
        this.ansIndex = ansIndex;
        this.ts = timestamp;
        this.t = elapsedMillis;
    }
}
