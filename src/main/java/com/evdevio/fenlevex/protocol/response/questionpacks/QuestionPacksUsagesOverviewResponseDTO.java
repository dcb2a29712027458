/*
 * Response pairing the question pack sections with per-pack usage entries, which hold answered
 * counts and warning bits.
 */
package com.evdevio.fenlevex.protocol.response.questionpacks;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class QuestionPacksUsagesOverviewResponseDTO extends ResponseDTO {
	public List<QuestionPackSectionOverviewDTO> qps;
	public List<QuestionPackUsageDTO> us;

	public QuestionPacksUsagesOverviewResponseDTO() {
	}

	public QuestionPacksUsagesOverviewResponseDTO(List<QuestionPackSectionOverviewDTO> questionPackItems, List<QuestionPackUsageDTO> usages) {
		// Passes true to ResponseDTO and keeps both lists by reference. Nothing checks that each
		// usage id matches a pack in the sections.
		super(true);
		this.qps = questionPackItems;
		this.us = usages;
	}

}
