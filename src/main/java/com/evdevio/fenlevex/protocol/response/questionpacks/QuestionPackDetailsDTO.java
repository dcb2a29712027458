package com.evdevio.fenlevex.protocol.response.questionpacks;

/**
 * Extends an overview with a full description fd, a footer f and a rating r.
 */
public class QuestionPackDetailsDTO extends QuestionPackOverviewDTO {
	public String fd;
	public String f;
	public QuestionPackRatingDTO r;

	public QuestionPackDetailsDTO() {
	}

	public QuestionPackDetailsDTO(QuestionPackOverviewDTO questionPack, String description, String footer, QuestionPackRatingDTO rating) {
		// Copies all ten overview fields from questionPack. Lists and offer are shared by
		// reference, and a null questionPack throws NullPointerException.
		super(questionPack.id, questionPack.nm, questionPack.d, questionPack.o, questionPack.iu, questionPack.ls,
				questionPack.s, questionPack.qsa, questionPack.c, questionPack.lla);

		this.fd = description;
		this.f = footer;
		this.r = rating;
	}
}
