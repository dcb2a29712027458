/*
 * Tests the in-app billing helper against the billing service stub, which answers every request as
 * unpaid. setUp builds a helper with an empty key, starts setup and idles the main looper, so
 * setup has finished before each test runs. The two listeners write into shared fields that the
 * tests then assert on: result, inventory and purchase. The purchase tests play the system's part
 * themselves: they start the purchase screen from the intent the helper sent and pass its result
 * back through handleActivityResult.
 */
package com.fenlevex.android.billing.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The helper against the Play billing service stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /**
     * A new instance is made for each test, so these fields start out null. The inventory test
     * waits for result to leave null.
     */
    private IabHelper helper;
    private IabResult setupResult;
    /**
     * Both listeners write this field, so each test should start only one operation whose answer
     * it reads.
     */
    private IabResult result;
    private Inventory inventory;
    private Purchase purchase;

    private final IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult r, Inventory inv) {
            result = r;
            inventory = inv;
        }
    };

    private final IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult r, Purchase p) {
            result = r;
            purchase = p;
        }
    };

    @Before
    public void setUp() {
        // No key is made for the signature check; nothing here is paid, so none is needed.
        helper = new IabHelper(RuntimeEnvironment.getApplication(), "");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult r) {
                setupResult = r;
            }
        });
        // Runs the work queued on the main looper, so setupResult is set before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupBindsTheBillingServiceAndSucceeds() {
        // Setup succeeds because the stub's isBillingSupported returns RESULT_OK for any request.
        assertTrue(setupResult.isSuccess());
    }

    @Test
    public void inventoryQueryBringsTheDetailsOfEverySkuAsked() throws InterruptedException {
        helper.queryInventoryAsync(true, Arrays.asList("coinz_pack_1", "no_ads"), inventoryListener);
        // The query runs on a thread of its own and answers on the main looper.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The wait gives up after 500 rounds of 10 ms, about five seconds. If no answer came,
        // result is still null and this line fails with a NullPointerException rather than an
        // assertion message.
        assertTrue(result.isSuccess());
        // The stub's getPurchases returns empty lists, so nothing is owned.
        assertTrue(inventory.getAllPurchases().isEmpty());
        HashSet<String> skus = new HashSet<String>();
        for (SkuDetails details : inventory.getAllSkuDetails()) {
            skus.add(details.getSku());
            // The stub prices each SKU from 0.99 to 9.99 dollars, so the amount is at least 990000
            // micros and the price text is never empty.
            assertTrue(details.getPriceAmountMicros() > 0);
            assertTrue(details.getPrice().length() > 0);
        }
        // Comparing as sets ignores the order of the details, and it also catches a SKU that was
        // asked for but never answered.
        assertEquals(new HashSet<String>(Arrays.asList("coinz_pack_1", "no_ads")), skus);
    }

    @Test
    public void purchaseFlowEndsUnpaidAsUserCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.launchPurchaseFlow(activity, "coinz_pack_1", 10121, purchaseListener, "");

        // The system's part: run the purchase screen the flow started and hand its result back.
        Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The buy intent names the stub's InAppPurchaseActivity. Building that activity from the
        // intent runs its onCreate, which sets a cancelled result and finishes at once.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(
            Class.forName(screenIntent.getComponent().getClassName()).asSubclass(Activity.class), screenIntent)
            .setup().get());
        // The request code is read back from the intent sender the helper started, so
        // handleActivityResult gets exactly the code it expects.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;

        assertTrue(helper.handleActivityResult(requestCode, screen.getResultCode(), screen.getResultIntent()));
        // The helper turns the cancelled screen into response -1005 and hands the listener no
        // purchase.
        assertEquals(-1005, result.getResponse());
        assertNull(purchase);
    }

    @Test
    public void secondOperationIsRefusedWhileAPurchaseFlowRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // handleActivityResult is never called here, so the helper still counts the purchase flow
        // as running.
        helper.launchPurchaseFlow(activity, "coinz_pack_1", 10121, purchaseListener, "");

        try {
            // The helper refuses to start a second operation while one runs, and signals this with
            // IllegalStateException.
            helper.queryInventoryAsync(true, Arrays.asList("no_ads"), inventoryListener);
            fail("a second operation started while the purchase flow runs");
        } catch (IllegalStateException expected) {
            // the store retries a second later
        }
    }
}
