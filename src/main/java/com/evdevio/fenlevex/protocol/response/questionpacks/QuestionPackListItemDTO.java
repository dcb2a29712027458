package com.evdevio.fenlevex.protocol.response.questionpacks;

/**
 * An entry of the question pack listing. c tells the kind of entry; "S" is a section.
 */
public class QuestionPackListItemDTO {
	public String c;

	public QuestionPackListItemDTO() {
	}
}
