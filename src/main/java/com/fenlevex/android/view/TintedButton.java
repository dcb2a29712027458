/*
 * A Button whose background is tinted with a color taken from the TintedButton styleable
 * attribute. The constructor wraps the existing background in a TintedStateListDrawable.
 * setTintColor then gives that drawable multiply filters for the normal, pressed and disabled
 * states, and the drawable picks one on each state change. The bottom padding is also widened to
 * make room for the font's lowest extent.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.Button;

import com.fenlevex.android.Utils;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.EView;

@EView
public class TintedButton extends Button {
	
	private final TintedStateListDrawable tintedStateDrawable;
    private int tintColor;
	
	public TintedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is read as the tint color. The TypedArray must be recycled once
        // it has been read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintedButton, 0, 0);
        
        // This has to come before setTintColor, because setTintColor writes its filters into this
        // drawable.
        tintedStateDrawable = TintedStateListDrawable.setButtonStateDrawables(this);
        setTintColor(Utils.getColor(getResources(), a, 0));

        a.recycle();
    }
	
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		// Pressed uses a shade of the tint changed by changeLight with factor 0.8. Disabled uses
		// the tint changed by changeTranslucency with 0.8.
		tintedStateDrawable.clicked = new PorterDuffColorFilter(Utils.changeLight(tintColor, 0.8f), PorterDuff.Mode.MULTIPLY);
		tintedStateDrawable.normal = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		tintedStateDrawable.disabled = new PorterDuffColorFilter(Utils.changeTranslucency(tintColor, 0.8f), PorterDuff.Mode.MULTIPLY);
		int[] state = tintedStateDrawable.getState();
		
		// Do some fooling to activate the changes
		int[] emptyState = new int[state.length + 1];
		// Setting a different state array and then the original one makes onStateChange run again
		// with the current state. The new filters are then applied now instead of at the next real
		// state change.
		tintedStateDrawable.setState(emptyState);
		tintedStateDrawable.setState(state);
		
		invalidate();
	}
	
	public int getTintColor() {
		return tintColor;
	}
	
	@Override
    public int getExtendedPaddingBottom() {
		// Adds the space between the font's descent and bottom to the bottom padding
		Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
		// Example: with a font bottom of 10.4 and a descent of 8.1, ceil(2.3) adds 3 pixels to the
		// bottom padding.
		int extra = (int) Math.ceil(fontMetrics.bottom - fontMetrics.descent);
		return super.getExtendedPaddingBottom() + extra;
	}

}
