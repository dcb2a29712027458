package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class AddQuestionReportRequestDTO extends RequestDTO {

    /** the user's message about what is wrong with the question */
    public String text;

    public AddQuestionReportRequestDTO() {
        super();
    }

    public AddQuestionReportRequestDTO(String text) {
        this.text = text;
    }
}
