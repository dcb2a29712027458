/*
 * Records one purchase: purchase id, product id pid, product name n, timestamp ts, buyer id buid
 * and username bun, product type t, issuer i and delivery status ds.
 */
package com.evdevio.fenlevex.protocol.response.purchase;

public class PurchaseDTO {
	/**
	 * Type codes meant for t: 1 and 2 for real-money products, 1001 to 1004 for question packs,
	 * game maps and the two lifelines. These are non-static fields, so each instance carries its
	 * own copy.
	 */
	int COINZ_PACK_REAL_MONEY_PRODUCT_TYPE = 1;
	int FEATURE_REAL_MONEY_PRODUCT_TYPE = 2;
	int QUESTION_PACK_TYPE = 1001;
	int GAME_MAP_TYPE = 1002;
	int FIFTY_FIFTY_LIFELINE_TYPE = 1003;
	int EXTRA_TIME_LIFELINE_TYPE = 1004;

	public String id;
	public String pid;
	public String n;
	public long ts;
	public long buid;
	public String bun;
	public int t;
	public String i;
	public int ds;

	public PurchaseDTO() {
	}

	public PurchaseDTO(String purchaseId, String productId, String productName, long timestamp, long buyerUserId, String buyerUsername, int productType, String issuer,
			int deliveryStatus) {
		this.id = purchaseId;
		this.pid = productId;
		this.n = productName;
		this.ts = timestamp;
		this.buid = buyerUserId;
		this.bun = buyerUsername;
		this.t = productType;
		this.i = issuer;
		this.ds = deliveryStatus;
	}
}
