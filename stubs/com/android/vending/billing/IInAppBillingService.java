// Stands in for the Google Play billing service (its binder interface, in-app billing API version 3): it answers unpaid.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
        throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
        throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        /**
         * The service runs in the app's own process: whatever binder the bind delivered (none, under
         * Robolectric), the calls go to the unpaid service.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Billing is supported, every SKU asked has details with a price made from the SKU, nothing
         * is owned, and a purchase opens InAppPurchaseActivity, which closes without payment.
         */
        static class Unpaid extends Stub {
            static final int RESULT_OK = 0;
            static final int RESULT_ITEM_NOT_OWNED = 8;

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_OK;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    // 0.99 to 9.99 dollars, the same for a SKU every time
                    long micros = Math.abs(sku.hashCode() % 10) * 1000000L + 990000L;
                    // Play takes details from its product catalogue; here a SKU whose hash leaves
                    // remainder 3 gets 3990000 micros, shown as $3.99, with the SKU itself as
                    // title.
                    details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"" + type + "\""
                        + ",\"price\":\"$" + String.format(Locale.US, "%.2f", micros / 1000000.0) + "\""
                        + ",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\""
                        + ",\"title\":" + JSONObject.quote(sku) + "}");
                }
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", RESULT_OK);
                b.putStringArrayList("DETAILS_LIST", details);
                return b;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Context app = ActivityThread.currentApplication();
                Intent screen = new Intent(app, InAppPurchaseActivity.class).putExtra("sku", sku);
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", RESULT_OK);
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen, 0));
                return b;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", RESULT_OK);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return b;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                // Every token gets 8, not owned, whereas Play consumes a purchase the user owns
                // and answers 0.
                return RESULT_ITEM_NOT_OWNED;
            }
        }
    }
}
