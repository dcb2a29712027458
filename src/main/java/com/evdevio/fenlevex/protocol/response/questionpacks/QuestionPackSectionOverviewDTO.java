package com.evdevio.fenlevex.protocol.response.questionpacks;

import java.util.List;

/**
 * One titled section that groups question pack overviews into a single list item.
 */
public class QuestionPackSectionOverviewDTO extends QuestionPackListItemDTO {
	public String t;
	public List<QuestionPackOverviewDTO> s;

	public QuestionPackSectionOverviewDTO() {
	}

	public QuestionPackSectionOverviewDTO(String title, List<QuestionPackOverviewDTO> questionPacks) {
		// Sets the inherited field c to "S". The empty constructor skips this, so c keeps whatever
		// QuestionPackListItemDTO gives it.
		this.c = "S";
		this.t = title;
		this.s = questionPacks;
	}
}
