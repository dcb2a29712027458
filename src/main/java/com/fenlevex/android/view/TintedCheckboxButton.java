/*
 * An ImageView that works as a checkbox. A click toggles its selected state, and a
 * TintedStateListDrawable shows the tint color when selected, a lighter shade while pressed, and
 * the questionButtonNormal color when normal or disabled. The constructor only stores the tint.
 * The filters are built in afterViews, after the TintedCheckboxButton_ subclass has resolved
 * questionButtonNormal.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenlevex.android.Utils;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.ColorRes;

@EView
public class TintedCheckboxButton extends ImageView {

	private final TintedStateListDrawable tintedStateDrawable;
	private int tintColor;

	@ColorRes
	int questionButtonNormal;

	public TintedCheckboxButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintedButton, 0, 0);

		tintedStateDrawable = TintedStateListDrawable.setButtonStateDrawables(this);
		// The filters are not built here, because questionButtonNormal is still 0 while this
		// constructor runs.
		tintColor = Utils.getColor(getResources(), a, 0);

		a.recycle();
	}

	@AfterViews
	void afterViews() {
		setTintColor(tintColor);
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;

		// Unlike TintedButton, nothing forces a state refresh here, so new filters show up only at
		// the next state change.
		tintedStateDrawable.selected = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		tintedStateDrawable.clicked = new PorterDuffColorFilter(Utils.changeLight(tintColor, 0.8f), PorterDuff.Mode.MULTIPLY);
		tintedStateDrawable.normal = new PorterDuffColorFilter(questionButtonNormal, PorterDuff.Mode.MULTIPLY);
		tintedStateDrawable.disabled = new PorterDuffColorFilter(questionButtonNormal, PorterDuff.Mode.MULTIPLY);
	}

	// Toggles the selection on click before the regular click handling
	@Override
	public boolean performClick() {
		// The toggle comes before super.performClick, so click listeners already see the new
		// selected state.
		if(isEnabled() && isClickable()) {
			toggle();
		}
		return super.performClick();
	}

	public void toggle() {
		// Toggling a disabled button is not allowed
		if(isEnabled()) {
			setSelected(!isSelected());
		}
	}

	public int getTintColor() {
		return tintColor;
	}

}
