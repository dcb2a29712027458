/*
 * Request carrying a username and the environment name it belongs to.
 */
package com.evdevio.fenlevex.protocol.response.kn;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class KnowledgeNetworkReserveUsernameRequestDTO extends RequestDTO {
	public String username;
	public String environmentName;
	
	public KnowledgeNetworkReserveUsernameRequestDTO() {
	}
	
	/**
	 * Both strings are stored unchecked, so null or empty values pass straight through.
	 */
	public KnowledgeNetworkReserveUsernameRequestDTO(String username, String environmentName) {
		this.username = username;
		this.environmentName = environmentName;
	}
}
