/*
 * Immutable price record for one product id: display price, amount in micros and currency code.
 * FenlevexInventory.updatePrices applies it to the product with the same id.
 */
package com.fenlevex.android.domain.model.store;

public class ProductSpecification {
	public final String productId;
	public final String price;
	public final long priceInMicros;
	public final String currencyCode;

	public ProductSpecification(String productId, String price, long priceInMicros, String currencyCode) {
		this.productId = productId;
		this.price = price;
		this.priceInMicros = priceInMicros;
		this.currencyCode = currencyCode;
	}
}
