/*
 * One coins pack offer: id, display name n and integer amount a.
 */
package com.evdevio.fenlevex.protocol.response.product;

public class CoinzPackProductDTO {
	public String id;
	public String n;
	public int a;

	public CoinzPackProductDTO() {
	}

	public CoinzPackProductDTO(String id, String name, int amount) {
		this.id = id;
		this.n = name;
		this.a = amount;
	}
}
