/*
 * Reply for a created question pack: the empty form passes false and leaves packs null, and the
 * other passes true and wraps the one pack in a new list.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

import java.util.ArrayList;
import java.util.List;

public class SenchaQuestionPackCreatedResponseDTO extends SenchaResponseDTO
{	
	public List<SenchaQuestionPackDTO> packs;
		
	public SenchaQuestionPackCreatedResponseDTO() {
		super(false);
	}
	
	public SenchaQuestionPackCreatedResponseDTO(SenchaQuestionPackDTO questionPack) {
		super(true);
		packs = new ArrayList<>();
		packs.add(questionPack);
	}
}
