/*
 * Shows one purchasable feature as a row holding a product label, a buy button with the price, and
 * an owned marker. setFeature stores the feature and calls refresh. refresh asks the current user
 * whether the product is owned and passes the answer to setOwned. setOwned shows either the button
 * or the marker and greys the label when owned. While owned, the row takes every touch itself.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.store.Feature;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EView
public class UpgradeView extends LinearLayout  {

	@ViewById
	TintedButton productButton;

	@ViewById
	TextView ownedText;

	@ViewById
	TextView productText;

	@ColorRes(resName = "theme_disabled")
	int disabledColor;

    @ColorRes(resName = "black")
    int black;

    @Bean
	UserDatabase userDatabase;

	private Feature feature;

	private boolean owned;

    public UpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Must run after the child views are bound, since it writes productText right away; it also
	 * sets the feature that refresh depends on.
	 */
	public void setFeature(Feature feature, int productStringRes) {
		this.feature = feature;
		productText.setText(productStringRes);
		refresh();
	}

	public void refresh() {
		// When the price is unknown, the button keeps whatever text it already had.
		if (!feature.priceIsUnknown()) {
			productButton.setText(feature.getPrice());
		}
		setOwned(userDatabase.getCurrentUser().hasProduct(feature));
	}

	/**
	 * The flag is also read by dispatchTouchEvent, so calling this directly changes touch handling
	 * as well as looks.
	 */
	public void setOwned(boolean owned) {
		this.owned = owned;
		if (owned) {
			productText.setTextColor(disabledColor);
			ownedText.setVisibility(View.VISIBLE);
			productButton.setVisibility(View.GONE);
		} else {
            productText.setTextColor(black);
			ownedText.setVisibility(View.GONE);
			productButton.setVisibility(View.VISIBLE);
		}
	}

	public Feature getFeature() {
		return feature;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When owned, this returns true without calling super, so no child, including the hidden
		// button, receives the event.
		return owned || super.dispatchTouchEvent(ev);
	}

}
