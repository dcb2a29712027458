/*
 * Immutable value holding a promotional offer for a product: a replacement price, its display text
 * and the end time until which the price applies.
 */
package com.fenlevex.android.domain.model.virtualproducts;

public class ProductOffer {
    private final long endTimeForPrice;
    private final String offerText;
    private final int newPrice;

    public ProductOffer(long endTimeForPrice, String offerText, int newPrice) {
        this.endTimeForPrice = endTimeForPrice;
        this.offerText = offerText;
        this.newPrice = newPrice;
    }

    public long getEndTimeForPrice() {
        return endTimeForPrice;
    }

    public String getOfferText() {
        return offerText;
    }

    public int getNewPrice() {
        return newPrice;
    }
}
