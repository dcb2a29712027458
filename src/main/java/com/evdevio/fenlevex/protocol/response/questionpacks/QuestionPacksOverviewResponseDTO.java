/*
 * Response listing the question pack sections, each a titled group of pack overviews.
 */
package com.evdevio.fenlevex.protocol.response.questionpacks;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class QuestionPacksOverviewResponseDTO extends ResponseDTO {
	public List<QuestionPackSectionOverviewDTO> qps;

	public QuestionPacksOverviewResponseDTO() {
	}

	public QuestionPacksOverviewResponseDTO(List<QuestionPackSectionOverviewDTO> questionPackItems) {
		// Only this constructor passes true to ResponseDTO; with the empty one, qps stays null.
		super(true);
		this.qps = questionPackItems;
	}
}
