/*
 * A StateListDrawable that keeps one background image and, on each state change, applies one of
 * four color filters to it instead of swapping images. setButtonStateDrawables installs it as a
 * view's background and returns it. The owning view then fills in the public filter fields.
 */
package com.fenlevex.android.view;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;

import com.fenlevex.android.Utils;

public class TintedStateListDrawable extends StateListDrawable {

	public ColorFilter selected;
	public ColorFilter clicked;
	public ColorFilter normal;
	public ColorFilter disabled;

	public static TintedStateListDrawable setButtonStateDrawables(View v) {
		int left = v.getPaddingLeft();
		int top = v.getPaddingTop();
		int bottom = v.getPaddingBottom();
		int right = v.getPaddingRight();

		TintedStateListDrawable sld = new TintedStateListDrawable();
		// The view must already have a background. A null one fails at setDither below with a
		// NullPointerException.
		Drawable bgDrawable = v.getBackground();
		// Add the background drawable for pressed state
		sld.addState(Utils.PRESSED, bgDrawable);
		// Add the background drawable for default state
		sld.addState(StateSet.WILD_CARD, bgDrawable);

		bgDrawable.setDither(true);
		bgDrawable.setFilterBitmap(true);
		sld.setDither(true);
		sld.setFilterBitmap(true);

		// Set the state drawable as the background drawable of this view
		v.setBackgroundDrawable(sld);
		// Setting a background can replace the view's padding with the drawable's own, so the
		// padding saved above is put back.
		v.setPadding(left,top,right,bottom);

		return sld;
	}

	@Override
	protected boolean onStateChange(int[] states) {
		// Priority is disabled, then pressed, then selected, then normal, and a null filter skips
		// its case. Example: enabled, pressed and selected at once gives the clicked filter. A
		// null normal filter clears any filter.
		if(disabled != null && !hasState(android.R.attr.state_enabled, states)) {
			setColorFilter(disabled);
		} else if(clicked != null && hasState(android.R.attr.state_pressed, states)) {
			setColorFilter(clicked);
		} else if(selected != null && hasState(android.R.attr.state_selected, states)){
			setColorFilter(selected);
		} else {
			setColorFilter(normal);
		}

		return super.onStateChange(states);
	}
	
	boolean hasState(int needle, int[] haystack) {
		for(int state : haystack) {
			if(state == needle) {
				return true;
			}
		}
		
		return false;
	}

}
