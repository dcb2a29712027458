package com.evdevio.fenlevex.protocol.response.sencha;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

/**
 * Base of the admin console's responses; success is the inherited ResponseDTO field.
 */
public class SenchaResponseDTO extends ResponseDTO {

	public SenchaResponseDTO(boolean success) {
		super(success);
	}
}
