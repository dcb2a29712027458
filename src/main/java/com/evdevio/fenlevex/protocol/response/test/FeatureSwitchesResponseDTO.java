/*
 * Response carrying one feature flag; the flag constructor also passes true to the base response,
 * and the empty constructor sets nothing.
 */
package com.evdevio.fenlevex.protocol.response.test;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class FeatureSwitchesResponseDTO extends ResponseDTO {

	public boolean knowledgeNetworkUsers;

	public FeatureSwitchesResponseDTO() {
	}

	public FeatureSwitchesResponseDTO(boolean knowledgeNetworkUsers) {
		super(true);
		this.knowledgeNetworkUsers = knowledgeNetworkUsers;
	}

}
