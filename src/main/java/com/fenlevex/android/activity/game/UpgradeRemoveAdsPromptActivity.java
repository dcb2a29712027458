/*
 * Asks the user to buy the no-ads product or dismiss the prompt, reporting the choice through the
 * activity result. onCreate takes the store inventory and opens the store with it before the views
 * are bound, so init can read the product price and the purchase callbacks compare against that
 * same inventory. Buying hands the product to the store with this activity as listener; the store
 * then calls back to show or hide the spinner and to report purchase success or failure. A
 * matching successful purchase returns RESULT_OK, while the dismiss button returns
 * RESULT_CANCELED.
 */
package com.fenlevex.android.activity.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.fenlevex.android.UserPref_;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.billing.iab.Purchase;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.android.domain.model.store.FenlevexInventory;
import com.fenlevex.android.domain.model.store.FenlevexStoreListener;
import com.fenlevex.android.server.ServerConfigDownloadService;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "remove_ads")
public class UpgradeRemoveAdsPromptActivity extends FenlevexActivity implements FenlevexStoreListener {

	// ** ANDROID ANNOTATION ---------------------------------------------------------------

	@Bean
	UserDatabase userDatabase;
	
    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;
    
	@Pref
	UserPref_ userPref;
	
	@Bean
	ServerConfigDownloadService serverConfigService;

	@ViewById(resName = "upgrade")
	Button upgradeButton;
	
	@ViewById(resName = "showAd")
	Button showAdButton;
	
	// ** CLASS VARIABLES ------------------------------------------------------------------
	
	private FenlevexInventory inventory;
	
	// ** LIFE CYCLE METHODS ---------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inventory must be set here because init and every purchase callback dereference it.
		inventory = userDatabase.getStoreInventory();
		store.openStore(this, inventory);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ** CLASS METHODS --------------------------------------------------------------------
	
    @AfterViews
    void init() {
    	Product noAdsProduct = inventory.getNoAdsProduct();
    	
    	// When the server config sets showAdLast to false, the dismiss button reads close instead
    	// of its layout label.
    	if (!serverConfigService.getConfig().showAdLast) {
    		showAdButton.setText(getString(R.string.close));
    	}
    	 
    	if (noAdsProduct != null) {
    		String text = noAdsProduct.getPrice();
    		// The price replaces the button label only when it is non-null, not blank and not
    		// "--"; otherwise the layout text stays.
    		if (text != null && !text.trim().equals("") && !text.equals("--")) {
    			upgradeButton.setText(text);
    			upgradeButton.requestLayout();
    		}
    	}
    }

    @Click
    void showAd() {
    	setResult(Activity.RESULT_CANCELED);
    	finish();
    }

    @Click(resName = "upgrade")
	void upgradeButton() {
    	// Without billing support an OK dialog is shown and no purchase starts.
    	if (store.isBillingSupported()) {
	    	Product product = inventory.getNoAdsProduct();
	    	store.purchaseProduct(this, product, this);
    	} else {
    		standardDialog.showOKDialog(getString(R.string.billing_not_supported_message), null);
    	}
    }


	// ** IAB PRODUCTS --------------------------------------------------------------------------

	@Override
	public void onProductPurchased(Purchase purchase) {
        // Only a purchase whose SKU matches the no-ads product id thanks the user and finishes;
        // other SKUs reaching this listener change nothing.
        if (purchase.getSku().equals(inventory.getNoAdsProduct().getProductId())) {
        	standardDialog.hideSpinner();
        	
        	Toast.makeText(
			getApplication(),
			getString(R.string.thank_you_for_upgrading_to_no_ads),
			Toast.LENGTH_LONG).show();
    	
        	setResult(Activity.RESULT_OK);
        	finish();
        }
	}

	@Override
	public void onProductPurchaseFailed(String message, int errorCode) {
		// The spinner is hidden on every failure, but the toast is skipped when the error code is
		// -1005.
		standardDialog.hideSpinner();
		if (errorCode != -1005) {
			Toast.makeText(
				getApplication(),
				getString(R.string.could_not_upgrade_to_premium),
				Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onProductPurchaseRegistrationFailed(Product product) {
		// Matching here goes through Product.equals rather than the SKU comparison used on
		// success.
		if (product.equals(inventory.getNoAdsProduct())) {
			standardDialog.hideSpinner();
			
			Toast.makeText(
				getApplication(),
				getString(R.string.could_not_upgrade_to_premium),
				Toast.LENGTH_LONG).show();
		}
	}

	// ** IAB UI --------------------------------------------------------------------------------
	
	@Override
	public void willShowLoadingSpinner() {
		// The spinner is shown with empty text.
		standardDialog.showSpinner("");
	}

	@Override
	public void willHideLoadingSpinner() {
		standardDialog.hideSpinner();
	}
}
