/*
 * Shows one coin pack in the store and starts its purchase when tapped. setProduct stores the
 * pack, activity, listener and dialog handler, fills the labels, and registers a layout listener
 * that keeps the image square at a percentage of this item's width. onMeasure reads the pack's
 * price, so setProduct has to run before the first measure. purchase records the choice in
 * analytics. It then either shows a spinner and hands the pack to the store, or shows a
 * billing-not-supported dialog.
 */
package com.fenlevex.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.domain.model.store.CoinzPackProduct;
import com.fenlevex.android.domain.model.store.FenlevexStore;
import com.fenlevex.android.domain.model.store.FenlevexStoreListener;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EView
public class CoinzPackItem extends FrameLayout {

	private CoinzPackProduct coinzPack;
	private Activity activity;
	private FenlevexStoreListener purchaseListener;
	@Bean
	FenlevexAnalytics analytics;
	@Bean
	FenlevexStore store;
	@StringRes(resName="billing_not_supported_message") String billingNotSupported;
	@ViewById(resName="coinz_pack_item_image") ImageView image;
	@ViewById(resName="coinz_pack_item_size") TextView packSize;
	@ViewById(resName="coinz_pack_item_text") TextView desc;
	@ViewById(resName="coinz_pack_item_button") TintedButton button;
	private StandardDialogHandler dialogHandler;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public CoinzPackItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setProduct(CoinzPackProduct coinzPack,
			Activity activity, FenlevexStoreListener purchaseListener, StandardDialogHandler dialogHandler) {
		this.coinzPack = coinzPack;
		this.activity = activity;
		this.purchaseListener = purchaseListener;
		this.dialogHandler = dialogHandler;
		
		button.setTintColor(coinzPack.getColor());
		Resources res = getResources();
		String description = res.getString(R.string.NN_coinz, coinzPack.getCoinz());
		packSize.setText(String.valueOf(coinzPack.getCoinz()));
		desc.setText(description);
		
		// getSize is a percentage of the item width: a size of 40 on a 500px-wide item gives a
		// 200px square image.
		final int pixels = (int) coinzPack.getSize();
		// Width when setProduct is called; zero means the item has not been laid out yet, and only
		// then does the listener request another layout.
		final int w = getWidth();
		ViewTreeObserver observer = getViewTreeObserver(); 
		// Removing the old listener keeps a reused item from resizing for the previous pack.
		if (layoutListener != null) {
			observer.removeGlobalOnLayoutListener(layoutListener);
		}
		// The listener stays registered, so the image is resized on every global layout pass. Each
		// call to setProduct replaces the previous listener.
		layoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					boolean widthWasZero = w == 0;
					int width = getWidth();
					// The params object is changed in place; without requestLayout the new size
					// takes effect on the next layout pass.
					ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
					int size = (int) (width * (pixels / 100.0f));
					// Only a new size asks for another layout, so the passes end once it holds.
					boolean resized = layoutParams.width != size;
					layoutParams.height = size;
					layoutParams.width = size;
					if (widthWasZero && resized) {
						image.requestLayout();
					}
				}
			};
		observer.addOnGlobalLayoutListener(layoutListener);
	}
	
	@Click(resName={"coinz_pack_item", "coinz_pack_item_image", "coinz_pack_item_button", "coinz_pack_item_size"})
	public void purchase() {
		// The selection is logged before the billing check, so both outcomes are recorded.
		analytics.selectedCoinzPack(coinzPack);
		if (store.isBillingSupported()) {
			// A spinner with an empty message covers the screen while the store handles the
			// purchase flow and reports to purchaseListener.
			dialogHandler.showSpinner("");
			store.purchaseProduct(activity,  coinzPack, purchaseListener);
		} else {
			dialogHandler.showOKDialog(billingNotSupported, null);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The price is written only once it is known and not yet shown. The button is then reset to
		// wrap content so it can size to the fitted text; each write asks for one more layout.
		if (!coinzPack.priceIsUnknown() && !coinzPack.getPrice().equals(button.getText().toString())) {
			Utils.fitTextIntoView(coinzPack.getPrice(), button);
		}
		if (button.getLayoutParams().width != LayoutParams.WRAP_CONTENT) {
			button.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			button.requestLayout();
		}
	}
	
}
