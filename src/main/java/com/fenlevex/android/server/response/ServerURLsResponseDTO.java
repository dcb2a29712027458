/*
 * Carries the list of environment entries the server returns, exposed both as a public field and
 * through a getter and setter, and marked Serializable.
 */
package com.fenlevex.android.server.response;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.io.Serializable;
import java.util.List;

public class ServerURLsResponseDTO extends ResponseDTO implements Serializable{
	
	private static final long serialVersionUID = -1722550670021714549L;
	public List<EnvironmentDTO> envs;
	
	public List<EnvironmentDTO> getEnvs() {
		return envs;
	}

	public void setEnvs(List<EnvironmentDTO> envs) {
		this.envs = envs;
	}

}
