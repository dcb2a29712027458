/*
 * Reply for a saved question pack: it passes true and adds the pack to the list the field
 * initializer has already created.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

import java.util.ArrayList;
import java.util.List;

public class SenchaQuestionPackSavedResponseDTO extends SenchaResponseDTO
{	
	List<SenchaQuestionPackDTO> packs = new ArrayList<>();

	public SenchaQuestionPackSavedResponseDTO(SenchaQuestionPackDTO questionPack) {
		super(true);
		packs.add(questionPack);
	}
}
