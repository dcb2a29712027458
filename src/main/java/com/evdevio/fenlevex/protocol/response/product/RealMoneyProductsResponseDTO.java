/*
 * Response wrapping a list of RealMoneyProductDTO entries.
 */
package com.evdevio.fenlevex.protocol.response.product;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class RealMoneyProductsResponseDTO extends ResponseDTO {
	public List<RealMoneyProductDTO> prods;

	public RealMoneyProductsResponseDTO() {
	}

	public RealMoneyProductsResponseDTO(List<RealMoneyProductDTO> products) {
		// Only this constructor passes true to ResponseDTO; with the empty one, prods stays null.
		super(true);
		this.prods = products;
	}
}
