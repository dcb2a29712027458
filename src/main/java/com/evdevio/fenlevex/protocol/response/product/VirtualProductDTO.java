/*
 * A virtual product as a name n paired with an integer price p.
 */
package com.evdevio.fenlevex.protocol.response.product;

public class VirtualProductDTO {
	/**
	 * Static name codes: since they are static, they are not instance fields. Nothing here checks
	 * that n matches one of them.
	 */
	public static final transient String GAME_BOARD = "gb";
	public static final transient String FIFTY_FIFTY = "ff";
	public static final transient String EXTRA_TIME = "xt";
	public String n;
	public int p;

	public VirtualProductDTO() {
	}

	public VirtualProductDTO(String name, int price) {
		this.n = name;
		this.p = price;
	}
}
