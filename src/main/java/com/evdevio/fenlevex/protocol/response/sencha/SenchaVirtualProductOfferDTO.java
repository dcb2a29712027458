/*
 * Price offer for a virtual product; the no-argument constructor leaves p at 0, equal to FREE.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

public class SenchaVirtualProductOfferDTO {
	public static final int FREE = 0;

	public int p;

	public SenchaVirtualProductOfferDTO() {
	}

	public SenchaVirtualProductOfferDTO(int price) {
		this.p = price;
	}
}
