package com.fenlevex.android.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service returns it: the signed JSON (INAPP_PURCHASE_DATA) and its
 * signature (INAPP_DATA_SIGNATURE). Both are sent on unchanged as the receipt the server checks.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    /** The token consumePurchase takes. */
    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
