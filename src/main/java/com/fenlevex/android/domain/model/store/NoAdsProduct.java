/*
 * No-ads feature, registered under feature id 1.
 */
package com.fenlevex.android.domain.model.store;

public class NoAdsProduct extends Feature {
	public NoAdsProduct(String productId) {
		super(productId, 1);
	}
}
