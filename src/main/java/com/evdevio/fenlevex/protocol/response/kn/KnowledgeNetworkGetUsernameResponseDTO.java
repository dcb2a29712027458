/*
 * Response with one boolean telling whether a looked-up username is reserved.
 */
package com.evdevio.fenlevex.protocol.response.kn;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class KnowledgeNetworkGetUsernameResponseDTO extends ResponseDTO {
	public boolean reserved;
	
	public KnowledgeNetworkGetUsernameResponseDTO() {
	}
	
	public KnowledgeNetworkGetUsernameResponseDTO(boolean reserved) {
		// Only this constructor passes true to ResponseDTO; the empty one leaves reserved false.
		super(true);
		this.reserved = reserved;
	}	
}
