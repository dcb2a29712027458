/*
 * One real-money product, named by id and display name n.
 */
package com.evdevio.fenlevex.protocol.response.product;

public class RealMoneyProductDTO {
	public String id;
	public String n;

	public RealMoneyProductDTO() {
	}

	public RealMoneyProductDTO(String id, String name) {
		this.id = id;
		this.n = name;
	}
}
