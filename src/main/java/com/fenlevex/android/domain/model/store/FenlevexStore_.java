/*
 * Supplies the single store instance, wiring its collaborators on first use and overriding the
 * UI-thread methods so that each runs on the main looper. Each of these overrides, except
 * doWaitForOpen, runs the base method inline when already on the main thread and otherwise posts
 * it to a main-thread Handler, so calls from other threads return before the work happens. Because
 * the base class calls these methods on itself, billing and server callbacks also pass through the
 * overrides. doWaitForOpen always posts with a one-second delay, which turns the executeAfterOpen
 * retry into a poll.
 */
package com.fenlevex.android.domain.model.store;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenlevex.android.Fenlevex_;
import com.fenlevex.android.analytics.FenlevexAnalytics_;
import com.fenlevex.android.billing.iab.IabResult;
import com.fenlevex.android.billing.iab.Inventory;
import com.fenlevex.android.billing.iab.Purchase;
import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.android.server.ServerConfigDownloadService_;
import com.fenlevex.android.server.ServerConnection_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FenlevexStore_ extends FenlevexStore {

    /**
     * Created by the first getInstance_ call and returned to every later caller.
     */
    private static FenlevexStore_ instance_;

    private Context context_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private FenlevexStore_(Context context) {
        context_ = context;
    }

    /**
     * The application context is kept, so the instance does not hold on to the calling activity.
     * The view-change notifier is set to null while init_ runs and the previous notifier is
     * restored afterwards.
     */
    public static FenlevexStore_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FenlevexStore_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The injected fields are filled before the instance is handed out, so the store's methods
        // can use them from the first call.
        app = Fenlevex_.getInstance();
        context = context_;
        serverConnection = ServerConnection_.getInstance_(context_);
        serverConfigService = ServerConfigDownloadService_.getInstance_(context_);
        analytics = FenlevexAnalytics_.getInstance_(context_);
        userDatabase = UserDatabase_.getInstance_(context_);
    }

    /**
     * Dispatches call to {@link FenlevexStore#closeStore()}, on the UI thread.
     */
    @Override
    public void closeStore() {
        // On the main thread the call runs inline and finishes before returning; from any other
        // thread it is queued and the caller continues at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.closeStore();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    // FenlevexStore_.super reaches the base method, so the posted work does not
                    // re-enter this override and post itself again.
                    FenlevexStore_.super.closeStore();
                }
            });
        }
    }

    /**
     * Dispatches call to {@link FenlevexStore#updatePrices(Inventory)}, on the UI thread.
     */
    @Override
    public void updatePrices(final Inventory inventory) {
        // The inventory is captured for the posted Runnable, and the price update applies only
        // when that Runnable runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updatePrices(inventory);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.updatePrices(inventory);
                }
            });
        }
    }

    /**
     * Dispatches call to {@link FenlevexStore#showSpinner()}, on the UI thread.
     */
    @Override
    public void showSpinner() {
        // A posted call checks isShowingSpinner only when it runs, so several posted calls still
        // show the spinner once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showSpinner();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.showSpinner();
                }
            });
        }
    }

    /**
     * Dispatches call to {@link FenlevexStore#onRegisterAtServerFailed(Product, Purchase)}, on the
     * UI thread.
     */
    @Override
    public void onRegisterAtServerFailed(final Product product, final Purchase purchase) {
        // Reached from the refresh listener that a failed registration installs, after an
        // inventory check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRegisterAtServerFailed(product, purchase);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.onRegisterAtServerFailed(product, purchase);
                }
            });
        }
    }

    /**
     * Dispatches call to {@link FenlevexStore#productPurchaseFailed(IabResult)}, on the UI thread.
     */
    @Override
    public void productPurchaseFailed(final IabResult result) {
        // The listener's onProductPurchaseFailed therefore always runs on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.productPurchaseFailed(result);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.productPurchaseFailed(result);
                }
            });
        }
    }

    /**
     * Dispatches call to {@link FenlevexStore#executeAfterOpen(FenlevexBillingRequest)}, on the
     * UI thread.
     */
    @Override
    public void executeAfterOpen(final FenlevexBillingRequest refreshProductsRequest) {
        // All state checks and request execution happen on the main thread, whichever thread
        // asked.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.executeAfterOpen(refreshProductsRequest);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.executeAfterOpen(refreshProductsRequest);
                }
            });
        }
    }

    /**
     * Dispatches call to {@link FenlevexStore#restoreProduct(Product, FenlevexStoreListener)}, on
     * the UI thread.
     */
    @Override
    public void restoreProduct(final Product product, final FenlevexStoreListener listener) {
        // When PurchaseProductBillingRequest finds the product already bought, this is called from
        // the main thread and runs inline.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.restoreProduct(product, listener);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.restoreProduct(product, listener);
                }
            });
        }
    }

    /**
     * Dispatches call to
     * {@link FenlevexStore#onRegisterAtServerSucceeded(Product, Purchase, boolean, boolean)}, on
     * the UI thread.
     */
    @Override
    public void onRegisterAtServerSucceeded(final Product product, final Purchase purchase,
            final boolean alreadyDelivered, final boolean productRestore) {
        // All four arguments are captured unchanged, so a posted call consumes, delivers and
        // reports exactly what the server callback passed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRegisterAtServerSucceeded(product, purchase, alreadyDelivered, productRestore);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.onRegisterAtServerSucceeded(product, purchase,
                            alreadyDelivered, productRestore);
                }
            });
        }
    }

    /**
     * Dispatches call to {@link FenlevexStore#hideSpinner()}, on the UI thread.
     */
    @Override
    public void hideSpinner() {
        // The isShowingSpinner flag is cleared on the main thread, the same thread on which
        // showSpinner reads and sets it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideSpinner();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.hideSpinner();
                }
            });
        }
    }

    /**
     * Dispatches call to
     * {@link FenlevexStore#purchaseProduct(Activity, Product, FenlevexStoreListener)}, on the UI
     * thread.
     */
    @Override
    public void purchaseProduct(final Activity activity, final Product product,
            final FenlevexStoreListener listener) {
        // The listener is stored and the spinner shown on the main thread before the request is
        // queued through executeAfterOpen.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.purchaseProduct(activity, product, listener);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.purchaseProduct(activity, product, listener);
                }
            });
        }
    }

    /**
     * Dispatches call to {@link FenlevexStore#checkUnregisteredProducts()}, on the UI thread.
     */
    @Override
    public void checkUnregisteredProducts() {
        // Called from the inventory callback; the flag update and the refresh-listener call run on
        // the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.checkUnregisteredProducts();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FenlevexStore_.super.checkUnregisteredProducts();
                }
            });
        }
    }

    /**
     * Dispatches call to
     * {@link FenlevexStore#doWaitForOpen(com.fenlevex.android.domain.model.store.FenlevexStore.FenlevexBillingRequest)}
     * , after a delay of one second.
     */
    @Override
    public void doWaitForOpen(final FenlevexBillingRequest refreshProductsRequest) {
        // Posting always happens, even from the main thread, so a retry never runs inside the call
        // that scheduled it. For example, if setup finishes 2.5 s after a request, the retries
        // come at about 1 s, 2 s and 3 s, and the third one runs the request.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                FenlevexStore_.super.doWaitForOpen(refreshProductsRequest);
            }
        }, 1000);
    }

}
