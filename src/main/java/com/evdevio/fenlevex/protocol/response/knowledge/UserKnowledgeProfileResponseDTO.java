/*
 * Response pairing a user with a list of per-domain UserKnowledgeDomainScoreDTO scores.
 */
package com.evdevio.fenlevex.protocol.response.knowledge;

import com.evdevio.fenlevex.protocol.response.structs.UserDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class UserKnowledgeProfileResponseDTO extends ResponseDTO {
	public UserDTO u;
	public List<UserKnowledgeDomainScoreDTO> ss;

	public UserKnowledgeProfileResponseDTO() {
	}

	public UserKnowledgeProfileResponseDTO(UserDTO user, List<UserKnowledgeDomainScoreDTO> scores) {
		// Passes true to ResponseDTO and keeps both references as given, so later changes to the
		// list show here.
		super (true);
		this.u = user;
		this.ss = scores;
	}
}
