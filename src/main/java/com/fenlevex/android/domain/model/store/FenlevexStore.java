/*
 * Wraps the in-app billing helper in a singleton store with a CLOSED, OPENING, OPEN lifecycle.
 * Purchases, restores and refreshes all pass through executeAfterOpen, which runs the request once
 * setup has finished and otherwise retries every second while setup is pending. A finished
 * purchase is verified by the server, consumed if consumable, delivered to the current user and
 * reported to one shared FenlevexStoreListener. Inventory queries refresh prices in
 * FenlevexInventory and flag consumable purchases still held by billing as unregistered. openStore
 * must come first, and the hosting activity must forward results to handleOnActivityResult so that
 * purchase outcomes arrive.
 */
package com.fenlevex.android.domain.model.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.billing.iab.IabHelper;
import com.fenlevex.android.billing.iab.IabResult;
import com.fenlevex.android.billing.iab.Inventory;
import com.fenlevex.android.billing.iab.Purchase;
import com.fenlevex.android.billing.iab.SkuDetails;
import com.fenlevex.android.billing.iab.SynchronizedIabHelper;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.billing.Receipt;
import com.fenlevex.android.server.ServerConfigDownloadService;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class FenlevexStore {
    private static final String TAG = "FenlevexStore";

    // The request code used to launch the purchase flow
    public final static int RC_REQUEST = 10121;

    /**
     * Set by openStore and closeStore; executeAfterOpen runs, retries or drops a request depending
     * on this value.
     */
    private enum StoreState {
        CLOSED, OPENING, OPEN
    }

    @Bean
    FenlevexAnalytics analytics;

    @Bean
    UserDatabase userDatabase;

    @RootContext
    Context context;

    @App
    Fenlevex app;

    @Bean
    ServerConfigDownloadService serverConfigService;

    @Bean
    ServerConnection serverConnection;

    // The helper object
    private SynchronizedIabHelper mIabHelper;

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Drops the consumed SKU from the cached inventory so that hasAlreadyBoughtProduct and
        // checkUnregisteredProducts stop counting it, then hides the spinner and tells the
        // listener; with a null purchase the cache is left as is.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (iabInventory != null && purchase != null) {
                iabInventory.erasePurchase(purchase.getSku());
            }

            hideSpinner();
            if (storeListener != null) {
                storeListener.onProductPurchased(purchase);
            }
        }
    };

    /**
     * Starts true and turns false only when a setup attempt fails, so isBillingSupported reports
     * true before openStore has finished.
     */
    private boolean billingSupported = true;

    // Called when a purchase flow has finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure the inventory is re-queried to refresh the cache and the listener hears the
        // failure; on success the purchase goes to the server as a new purchase, with restore
        // false.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                queryInventory();
                productPurchaseFailed(result);
            } else {
                registerPurchaseOnServer(purchase, false);
            }
        }

    };

    /**
     * One shared listener: each purchase, restore or resend call replaces it, and closeStore or an
     * openStore from CLOSED clears it, so only the latest caller is notified.
     */
    private FenlevexStoreListener storeListener;

    /**
     * Set by refreshProducts and told by checkUnregisteredProducts when unregistered consumables
     * are found; cleared by closeStore.
     */
    private FenlevexStoreRefreshProductListener refreshProductListener;
    private FenlevexInventory fenlevexInventory;
    /**
     * Inventory from the last successful query; null until one succeeds, and not cleared by
     * closeStore.
     */
    private Inventory iabInventory;

    /**
     * Set when held consumable purchases are seen or a server registration fails; cleared by each
     * inventory check and by a successful registration.
     */
    private boolean hasUnregistredProducts;

    private StoreState state = StoreState.CLOSED;

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Only a successful query replaces the cached inventory; after a failed one the previous
        // cache, prices and unregistered flag stay unchanged.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                Log.d(TAG, "Query inventory was unsuccessful.");
            } else {

                iabInventory = inventory;

                updatePrices(inventory);

                checkUnregisteredProducts();
            }

        }
    };

    public FenlevexStore() {
    }

    /**
     * A call while OPENING is ignored, so its inventory argument is dropped; while OPEN only the
     * inventory is swapped. From CLOSED a new helper is built and setup starts. Success moves the
     * state to OPEN; failure marks billing unsupported and closes the store, so waiting requests
     * are then dropped.
     */
    public void openStore(Context context, FenlevexInventory inventory) {
        if (state == StoreState.OPENING) {
            return;
        } else if (state == StoreState.OPEN) {
            fenlevexInventory = inventory;
        } else {
            this.state = StoreState.OPENING;
            fenlevexInventory = inventory;
            this.storeListener = null;
            this.mIabHelper = new SynchronizedIabHelper(context, this.app.buildPublicAppKey());

            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        billingSupported = false;
                        closeStore();
                    } else {
                        billingSupported = true;
                        state = StoreState.OPEN;
                    }

                }
            });
        }

    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void closeStore() {
        storeListener = null;
        refreshProductListener = null;

        if (this.mIabHelper != null) {
            try {
                mIabHelper.dispose();
            } catch (RuntimeException e) {
                // close always with success anyway
            }
        }

        this.mIabHelper = null;

        state = StoreState.CLOSED;
    }

    /**
     * The listener is called only when the resulting inventory holds unregistered consumables; a
     * clean check or a failed query calls nothing.
     */
    public void refreshProducts(FenlevexStoreRefreshProductListener listener) {
        this.refreshProductListener = listener;
        executeAfterOpen(new RefreshProductsBillingRequest());
    }

    public boolean hasUnregisteredProducts() {
        return hasUnregistredProducts;
    }

    /**
     * Uses only the inventory from the last successful query and bypasses executeAfterOpen; before
     * any query nothing is resent. Non-consumables and SKUs unknown to fenlevexInventory are
     * skipped.
     */
    public void resendUnregisteredProducts(FenlevexStoreListener listener) {
        this.storeListener = listener;
        // resend ALL unregistered consumable products
        if (this.iabInventory != null) {
            for (Purchase iabPurchase : this.iabInventory.getAllPurchases()) {
                Product product = fenlevexInventory.getProduct(iabPurchase.getSku());
                if (product != null && product.isConsumable()) {
                    registerPurchaseOnServer(iabPurchase, false);
                }
            }
        }
    }

    public FenlevexInventory getInventory() {
        return fenlevexInventory;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void purchaseProduct(Activity activity, Product product, FenlevexStoreListener listener) {
        this.storeListener = listener;

        showSpinner();

        executeAfterOpen(new PurchaseProductBillingRequest(activity, product, listener));
    }

    /**
     * Answers from the cached inventory only, so it returns false before the first successful
     * query.
     */
    public boolean hasAlreadyBoughtProduct(Product product) {
        return iabInventory != null && iabInventory.getPurchase(product.getProductId()) != null;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void restoreProduct(Product product, FenlevexStoreListener listener) {
        this.storeListener = listener;

        showSpinner();

        executeAfterOpen(new RestoreProductBillingRequest(product));
    }

    private void queryInventory() {
        // Needs the helper created by openStore and a set fenlevexInventory; the result arrives in
        // mGotInventoryListener.
        mIabHelper.queryInventoryAsync(true, fenlevexInventory.getProductIds(), mGotInventoryListener);
    }

    private void launchPurchase(Activity activity, Product product) {
        // Passes an empty developer payload, which verifyDeveloperPayload does not check.
        mIabHelper.launchPurchaseFlow(activity, product.getProductId(), RC_REQUEST, mPurchaseFinishedListener, "");
    }

    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while OPEN; otherwise false tells the caller that the result
        // was not handled here.
        if (state == StoreState.OPEN) {
            return mIabHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    public boolean isBillingSupported() {
        return this.billingSupported;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showSpinner() {
        // The spinner is shown at most once until hideSpinner runs, and only through a listener.
        if (!this.isShowingSpinner && storeListener != null) {
            storeListener.willShowLoadingSpinner();
            this.isShowingSpinner = true;
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void hideSpinner() {
        if (storeListener != null) {
            storeListener.willHideLoadingSpinner();
        }
        // The flag is cleared even with no listener, so a later showSpinner can show the spinner
        // again.
        this.isShowingSpinner = false;
    }

    private boolean isShowingSpinner;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void checkUnregisteredProducts() {
        hasUnregistredProducts = false;
        if (iabInventory != null) {
            for (Purchase purchase : iabInventory.getAllPurchases()) {
                Product product = fenlevexInventory.getProduct(purchase.getSku());
                if (product != null && product.isConsumable()) {
                    hasUnregistredProducts = true;
                }
            }

            if (hasUnregistredProducts && refreshProductListener != null) {
                refreshProductListener.onHasUnregisteredProducts();
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updatePrices(Inventory inventory) {
        List<ProductSpecification> specifications = new ArrayList<ProductSpecification>();

        for (SkuDetails skuDetails : inventory.getAllSkuDetails()) {
            ProductSpecification specification = new ProductSpecification(skuDetails.getSku(),
                skuDetails.getPrice(), skuDetails.getPriceAmountMicros(),
                skuDetails.getPriceCurrencyCode());
            specifications.add(specification);
        }
        fenlevexInventory.updatePrices(specifications);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void productPurchaseFailed(IabResult result) {
        if (storeListener != null) {
            storeListener.onProductPurchaseFailed(result.getMessage(), result.getResponse());
        }
    }

    protected void registerPurchaseOnServer(Purchase purchase, boolean restore) {
        // The receipt carries the billing JSON and its signature, and it is sent with the
        // product's price and currency for server verification.
        Receipt receipt = new Receipt(purchase.getOriginalJson(), purchase.getSignature());

        Product product = fenlevexInventory.getProduct(purchase.getSku());

        // A SKU unknown to fenlevexInventory is not verified; the spinner is hidden and no
        // listener is called.
        if (product != null) {
            serverConnection.verifyPurchase(receipt, product.getPriceAsBigDecimal(),
                product.getCurrencyCode(),
                new AddPurchaseResponseListener(product, purchase, restore));
        } else {
            hideSpinner();
        }
    }

    /**
     * The developer payload is not checked; every purchase is accepted.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void executeAfterOpen(FenlevexBillingRequest refreshProductsRequest) {
        if (state == StoreState.OPEN) {
            try {
                refreshProductsRequest.execute();
            } catch (IllegalStateException ise) {
                doWaitForOpen(refreshProductsRequest);
            }
        }
        if (state == StoreState.CLOSED) {
            hideSpinner();
            Log.w(TAG,
                "Store closed but " + refreshProductsRequest.getClass().getSimpleName()
                    + " attempted");
        }

        if (state == StoreState.OPENING) {
            doWaitForOpen(refreshProductsRequest);
        }
    }

    @UiThread(delay = 1000)
    protected void doWaitForOpen(FenlevexBillingRequest refreshProductsRequest) {
        executeAfterOpen(refreshProductsRequest);
    }

    /**
     * A deferred billing action that executeAfterOpen may run at once or after one or more delayed
     * retries.
     */
    protected interface FenlevexBillingRequest {
        void execute();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onRegisterAtServerSucceeded(Product product, Purchase purchase,
            boolean alreadyDelivered, boolean productRestore) {
        hasUnregistredProducts = false;

        if (product.isConsumable()) {
            mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }

        if (purchase != null && !productRestore && !alreadyDelivered) {
            analytics.purchaseComplete(product, this.serverConfigService.getConfig().showAdLast);
        }

        if (!alreadyDelivered) {
            product.deliver(this.userDatabase.getCurrentUser());
        }

        if (storeListener != null) {
            mIabHelper.waitForOperationComplete();
            storeListener.onProductPurchased(purchase);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onRegisterAtServerFailed(Product product, Purchase purchase) {
        hideSpinner();
        if (storeListener != null) {
            storeListener.onProductPurchaseRegistrationFailed(product);
        }
    }

    /**
     * Carries the product, purchase and restore flag from registerPurchaseOnServer into the server
     * callback.
     */
    private class AddPurchaseResponseListener implements ResponseListener<Void> {
        private final Product product;
        private final Purchase purchase;
        private final boolean restore;

        public AddPurchaseResponseListener(Product product, Purchase purchase, boolean restore) {
            this.product = product;
            this.purchase = purchase;
            this.restore = restore;
        }

        @Override
        public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage,
                Map<String, Object> userInfo) {
            // An already-delivered reply counts as success without delivery. Any other error marks
            // the purchase unregistered and re-queries the inventory, and that check reports
            // failure through onRegisterAtServerFailed only if consumable purchases are still
            // held, so a failed non-consumable registration produces no failure callback. The
            // spinner is hidden in every case.
            if (errorCode == ServerConnection.FenlevexErrorCode.PRODUCT_ALDREADY_DELIVERED) {
                onRegisterAtServerSucceeded(product, purchase, true, false);
            } else {
                hasUnregistredProducts = true;

                refreshProducts(new FenlevexStoreRefreshProductListener() {

                    @Override
                    public void onHasUnregisteredProducts() {
                        onRegisterAtServerFailed(product, purchase);
                    }
                });
            }

            hideSpinner();
        }

        @Override
        public void onSuccess(Void json) {
            onRegisterAtServerSucceeded(product, purchase, false, restore);
            hideSpinner();
        }

    }

    private class RefreshProductsBillingRequest implements FenlevexBillingRequest {
        @Override
        public void execute() {
            queryInventory();
        }
    }

    private class PurchaseProductBillingRequest implements FenlevexBillingRequest {
        private final Activity activity;
        private final Product product;
        private final FenlevexStoreListener listener;

        public PurchaseProductBillingRequest(Activity activity, Product product,
                FenlevexStoreListener listener) {
            this.activity = activity;
            this.product = product;
            this.listener = listener;
        }

        @Override
        public void execute() {
            // A product already in the cached inventory is restored rather than bought again; the
            // spinner is hidden first because showSpinner in restoreProduct only shows it once the
            // flag has been reset.
            if (hasAlreadyBoughtProduct(product)) {
                hideSpinner();
                restoreProduct(product, listener);
            } else {
                launchPurchase(activity, product);
            }

        }
    }

    private class RestoreProductBillingRequest implements FenlevexBillingRequest {
        private final Product product;

        public RestoreProductBillingRequest(Product product) {
            this.product = product;
        }

        @Override
        public void execute() {
            // With no cached purchase for the product the spinner is hidden and no listener is
            // called; otherwise the purchase is registered again with restore true, which skips
            // analytics.
            Purchase purchase = null;
            if (iabInventory != null) {
                purchase = iabInventory.getPurchase(product.getProductId());
            }

            if (purchase != null) {
                registerPurchaseOnServer(purchase, true);
            } else {
                hideSpinner();
            }
        }
    }

}
