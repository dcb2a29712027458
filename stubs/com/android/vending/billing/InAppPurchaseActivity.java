// Stands in for the Google Play purchase screen of in-app billing: it closes at once, unpaid, as when the user cancels.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class InAppPurchaseActivity extends Activity {
    /** BILLING_RESPONSE_RESULT_USER_CANCELED */
    static final int RESULT_USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
        finish();
    }
}
