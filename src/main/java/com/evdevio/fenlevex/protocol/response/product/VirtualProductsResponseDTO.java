/*
 * Response wrapping a list of VirtualProductDTO entries.
 */
package com.evdevio.fenlevex.protocol.response.product;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class VirtualProductsResponseDTO extends ResponseDTO {
	public List<VirtualProductDTO> prods;

	public VirtualProductsResponseDTO() {
	}

	public VirtualProductsResponseDTO(List<VirtualProductDTO> products) {
		// Only this constructor passes true to ResponseDTO; with the empty one, prods stays null.
		super(true);
		this.prods = products;
	}
}
