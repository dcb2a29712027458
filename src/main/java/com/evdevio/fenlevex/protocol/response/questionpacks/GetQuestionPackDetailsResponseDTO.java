/*
 * Response holding the full details of one question pack.
 */
package com.evdevio.fenlevex.protocol.response.questionpacks;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class GetQuestionPackDetailsResponseDTO extends ResponseDTO {
	public QuestionPackDetailsDTO qp;

	public GetQuestionPackDetailsResponseDTO() {
	}

	public GetQuestionPackDetailsResponseDTO(QuestionPackDetailsDTO questionPack) {
		// Only this constructor passes true to ResponseDTO; with the empty one, qp stays null.
		super(true);
		this.qp = questionPack;
	}
}
