/*
 * Personal-stats feature, registered under feature id 2.
 */
package com.fenlevex.android.domain.model.store;

public class PersonalStatsProduct extends Feature {
	public PersonalStatsProduct(String productId) {
		super(productId, 2);
	}
}
