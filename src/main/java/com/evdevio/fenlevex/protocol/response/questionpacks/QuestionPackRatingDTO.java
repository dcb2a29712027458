package com.evdevio.fenlevex.protocol.response.questionpacks;

/**
 * Rating of a question pack, sent with its details.
 */
public class QuestionPackRatingDTO {

	public QuestionPackRatingDTO() {
	}
}
