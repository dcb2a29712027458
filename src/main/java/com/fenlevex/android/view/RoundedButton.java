/*
 * Button whose background is a rounded shape with a darker pressed variant, plus an optional
 * decoration chosen by an XML attribute. The constructor reads the RoundedButton styleable
 * attributes, builds the state-list background and attaches the decoration. The attribute array is
 * recycled on every path. getExtendedPaddingTop is overridden to push the text down by the font's
 * bottom metric.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.fenlevex.android.Utils;
import com.fenlevex.android.view.drawable.AbstractDecorationDrawable;
import com.fenlevex.android.view.drawable.LeftCheckboxDrawable;
import com.fenlevex.android.view.drawable.LeftFacebookDrawable;
import com.fenlevex.android.view.drawable.LeftPlusDrawable;
import com.fenlevex.android.view.drawable.LeftTangoDrawable;
import com.fenlevex.android.view.drawable.LeftXDrawable;
import com.fenlevex.android.view.drawable.RightArrowDrawable;
import com.fenlevex.android.view.drawable.RoundedDrawable;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.EView;

@EView
public class RoundedButton extends Button {

    private final Paint p = new Paint();
    private final Paint.FontMetrics fm = new Paint.FontMetrics();

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.RoundedButton, 0, 0);

        try {
            // Attribute indices follow the styleable order: 0 selects the decoration, 1 gives its
            // colour and 2 the background colour.
            int decoratorColor = Utils.getColor(getResources(), typedArray, 1);
            int background = Utils.getColor(getResources(), typedArray, 2);

            AbstractDecorationDrawable decoratorDrawable = null;

            // Values 1 to 6 pick a decoration. 0, the default when the attribute is absent, and
            // any other value leave none.
            switch (typedArray.getInteger(0, 0)) {
                case 1:
                    decoratorDrawable = new RightArrowDrawable(context, decoratorColor);
                    break;
                case 2:
                    decoratorDrawable = new LeftPlusDrawable(context, decoratorColor, background);
                    break;
                case 3:
                    decoratorDrawable = new LeftCheckboxDrawable(context, decoratorColor, background);
                    break;
                case 4:
                    decoratorDrawable = new LeftXDrawable(context, decoratorColor, background);
                    break;
                case 5:
                    decoratorDrawable = new LeftFacebookDrawable(context, decoratorColor, background);
                    break;
                case 6:
                    decoratorDrawable = new LeftTangoDrawable(context, decoratorColor, background);
                    break;
                default:
                    break;
            }

            // The pressed colour is the background passed through changeLight with 0.8. The two
            // RoundedDrawables also differ in their boolean flag.
            int pressedBackground = Utils.changeLight(background, 0.8f);

            RoundedDrawable pressedDrawable = new RoundedDrawable(pressedBackground, true);

            RoundedDrawable pausedDrawable = new RoundedDrawable(background, false);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first matching entry, so the pressed entry must come
            // first. A pressed button is also enabled and would otherwise always show the normal
            // colour. A disabled, unpressed button matches neither entry.
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
            stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, pausedDrawable);

            setBackgroundDrawable(stateListDrawable);

            if (decoratorDrawable != null) {
                // The decoration attaches itself to this button after the background is set.
                decoratorDrawable.setCompound(this);
            }
        } finally {
            // Placed in finally so the array is returned even if a colour lookup or a drawable
            // constructor throws.
            typedArray.recycle();
        }
    }

    @Override
    public int getExtendedPaddingTop() {
        // The paint takes the button's typeface but keeps its own default text size, so the added
        // amount reflects that size. The metric is rounded up: a bottom of 4.2 adds 5 px.
        p.setTypeface(getTypeface());
        p.getFontMetrics(fm);
        return super.getExtendedPaddingTop() + (int) Math.ceil(fm.bottom);
    }
}
