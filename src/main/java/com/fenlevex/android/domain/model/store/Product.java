/*
 * Base type for store items, with a fixed id, description and consumable flag. The price starts as
 * a placeholder string with zero micros and no currency. The package-private changePrice later
 * supplies the display text, the amount in micros and the currency code. Each subclass defines
 * what delivering it to a user does.
 */
package com.fenlevex.android.domain.model.store;

import com.fenlevex.android.domain.model.user.User;

import java.math.BigDecimal;

public abstract class Product {

    private final String productId;
    private final String description;
    private final boolean consumable;
    private String price;
    private String currencyCode;
    private long priceInMicros;

    public static final String UNKNOWN_PRICE = "--";

    public Product(String productId, String description, boolean consumable) {
        this.productId = productId;
        this.description = description;
        this.consumable = consumable;

        price = UNKNOWN_PRICE;
    }

    public String getProductId() {
        return productId;
    }

    void changePrice(String price, long priceInMicros, String currencyCode) {
        this.price = price;
        this.priceInMicros = priceInMicros;
        this.currencyCode = currencyCode;
    }

    /**
     * True while the placeholder string is still the price.
     */
    public boolean priceIsUnknown() {
        return UNKNOWN_PRICE.equals(price);
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public abstract void deliver(User user);

	/**
	 * Returns 0, boxed as a Long, until a price has been set.
	 */
	public Long getPriceInMicros() {
		return priceInMicros;
	}

	public BigDecimal getPriceAsBigDecimal() {
		// Micros are millionths of the currency unit, so scale 6 turns 1990000 into 1.990000.
		return BigDecimal.valueOf(priceInMicros, 6);
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
}
