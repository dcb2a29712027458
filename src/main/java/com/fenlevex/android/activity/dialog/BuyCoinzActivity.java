/*
 * Lists the coin packs from the store inventory and handles buying them. At view setup it takes
 * the inventory from the user database, listens to both the inventory and the current user, opens
 * the store with that inventory and builds one item per pack. A refresh from either model hides
 * the dialog layer and offers to resend purchases the store still holds as unregistered. One
 * shared store listener drives the spinner and closes the screen after a successful purchase, and
 * onDestroy removes both model listeners.
 */
package com.fenlevex.android.activity.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.billing.iab.Purchase;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.store.CoinzPackProduct;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.android.domain.model.store.FenlevexInventory;
import com.fenlevex.android.domain.model.store.FenlevexStoreListener;
import com.fenlevex.android.view.CoinzPackItem;
import com.fenlevex.common.android.R;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity (resName = "buy_coinz")
public class BuyCoinzActivity extends FenlevexActivity implements ModelListener, DialogContent {

    @ViewById(resName = "buy_coinz")
    RelativeLayout buyCoinz;

    @ViewById(resName = "buy_coinz_packs")
    LinearLayout packs;

    @ViewById(resName = "buy_coinz_basic_menu")
    BasicMenu menu;

    @ViewById(resName = "dialog")
    StandardDialogHandler dialogHandler;

    @SystemService
    LayoutInflater inflater;

    @Bean
    UserDatabase userDatabase;

    // Set in openStore and nulled in onDestroy; refreshViews checks for null, so it does nothing
    // after teardown.
    private FenlevexInventory inventory;

    @AfterInject
    void analyze() {
        analytics.displayedBuyCoinz();
    }

    @AfterViews
    void openStore() {
        inventory = userDatabase.getStoreInventory();
        // The activity registers with both models here, and onDestroy must remove the same two
        // registrations.
        inventory.addModelListener(this);
        store.openStore(this, inventory);

        userDatabase.getCurrentUser().addModelListener(this);
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the field is nulled, because the removal needs the
        // inventory reference.
        inventory.removeModelListener(this);
        inventory = null;
        userDatabase.getCurrentUser().removeModelListener(this);
        super.onDestroy();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void onModelRefresh(AbstractModel<?> abstractModel) {
        // Any refresh from the inventory or the user hides the whole dialog layer, including a
        // spinner shown through the store listener.
        dialogHandler.setVisibility(View.GONE);
        resendUnregisteredProductsDialog();
    }

    @AfterViews
    void configureBasicMenu() {
        menu.onStart(this, getString(R.string.buy_coinz_dialog_title), userDatabase.getCurrentUser());
        menu.disableBuyCoinz();
    }

    @Click (resName = "layout_back_button")
    public void backPressed() {
        onBackPressed();
    }

    void refreshViews() {
        if (inventory != null) {
            // Old items are cleared first, so repeated calls rebuild the row instead of appending
            // duplicates.
            packs.removeAllViews();

            List<CoinzPackProduct> coinzPacks = inventory.getCoinzPacks();
            for (CoinzPackProduct p : coinzPacks) {
                CoinzPackItem v = (CoinzPackItem) inflater.inflate(R.layout.coinz_pack_item, null);
                Utils.setTypeFace(v, app.getTypeFace(), app.getTypeFaceBold());
                // Every item gets the same storeListener and dialog handler, so spinner and
                // purchase callbacks from any pack end in the listener below.
                v.setProduct(p, this, storeListener, dialogHandler);
                // Width 0 with weight 1 gives each pack an equal share of the row; with three
                // packs each takes a third.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;
                packs.addView(v, params);
            }
        }
    }

    // Shared by every pack item and by the resend action, so purchase results from both paths are
    // handled the same way.
    private final FenlevexStoreListener storeListener = new FenlevexStoreListener() {
        @Override public void willShowLoadingSpinner() {
            dialogHandler.showSpinner("");
        }

        @Override public void willHideLoadingSpinner() {
           dialogHandler.hideSpinner();
        }

        @Override public void onProductPurchased(Purchase purchase) {
            Toast.makeText(
                    getApplication(),
                    getString(R.string.thanks_for_buying_coinz),
                    Toast.LENGTH_LONG).show();

            // The user is refreshed so the coin balance reloads before this screen finishes.
            userDatabase.getCurrentUser().refresh();
            finish();
        }

        @Override public void onProductPurchaseRegistrationFailed(Product product) {
        }

        // A failed purchase only removes the spinner and leaves the screen open with no message.
        @Override public void onProductPurchaseFailed(String googleError, int responseCode) {
            dialogHandler.hideSpinner();
        }
    };


    @UiThread(propagation = UiThread.Propagation.REUSE)
    void resendUnregisteredProductsDialog() {
        // The dialog appears only when the store reports unregistered purchases, and only the yes
        // choice is handled.
        if (store.hasUnregisteredProducts()) {
            dialogHandler.showTitleDialog(getString(R.string.has_unregistered_purchases_title),
                    getString(R.string.has_unregistered_purchases_body),
                    getString(R.string.dialog_resend_now),
                    getString(R.string.dialog_later),
                    new StandardDialogHandler.DialogListenerAdapter() {
                        @Override
                        public void onYes() {
                            dialogHandler.showSpinner("");
                            // The resend reuses storeListener, so its spinner and purchase
                            // callbacks behave as for a new purchase.
                            store.resendUnregisteredProducts(storeListener);
                        }
                    }
            );
        }

    }
    @Override
    protected void handleOnBackPressed() {
        // Cancellation is logged before the base back handling runs.
        analytics.canceledBuyCoinz();
        super.handleOnBackPressed();
    }


}
