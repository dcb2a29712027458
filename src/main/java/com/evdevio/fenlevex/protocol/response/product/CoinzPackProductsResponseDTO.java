/*
 * Response wrapping a list of CoinzPackProductDTO offers.
 */
package com.evdevio.fenlevex.protocol.response.product;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class CoinzPackProductsResponseDTO extends ResponseDTO {
	public List<CoinzPackProductDTO> prods;

	public CoinzPackProductsResponseDTO() {
	}

	public CoinzPackProductsResponseDTO(List<CoinzPackProductDTO> products) {
		// Only this constructor passes true to ResponseDTO; with the empty one, prods stays null.
		super(true);
		this.prods = products;
	}
}
