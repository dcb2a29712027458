/*
 * Parses one product entry of the billing service's JSON into its SKU and price fields, and keeps
 * the raw JSON for toString.
 */
package com.fenlevex.android.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service lists it (one JSON entry of getSkuDetails' DETAILS_LIST).
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mJson;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        // Only productId is required: getString throws JSONException when it is missing, while
        // each opt call falls back to "" or 0.
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        // Millionths of one currency unit, so 990000 with code EUR is 0.99 euro.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    /** The formatted price, currency sign included. */
    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
