/*
 * Outlined version of the rounded button. It reads the same RoundedButton attributes plus an
 * outline colour at index 3, and builds a state-list background of outlined rounded shapes. The
 * pressed state uses the background darkened with changeLight, and the enabled state uses the
 * plain background, both with the same outline. The attribute array is recycled in finally, and
 * the text is pushed down by the font's bottom metric.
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
import com.fenlevex.android.view.drawable.LeftXDrawable;
import com.fenlevex.android.view.drawable.RightArrowDrawable;
import com.fenlevex.android.view.drawable.RoundedDrawableWithOutline;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.EView;

@EView
public class RoundedButtonWithOutline extends Button {

    private final Paint p = new Paint();
    private final Paint.FontMetrics fm = new Paint.FontMetrics();


    public RoundedButtonWithOutline(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.RoundedButton, 0, 0);

        try {
            int decoratorColor = Utils.getColor(getResources(), typedArray, 1);
            int background = Utils.getColor(getResources(), typedArray, 2);
            int outline = Utils.getColor(getResources(), typedArray, 3);



            AbstractDecorationDrawable decoratorDrawable = null;



            // Only values 1 to 5 pick a decoration here. 6, which gives the Tango decoration in
            // RoundedButton, and any other value leave none.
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
                    decoratorDrawable = new LeftFacebookDrawable(context, decoratorColor,
                            background);
                    break;
                default:
                    break;
            }

            int pressedBackground = Utils.changeLight(background, 0.8f);

            // This drawable holds the darkened colour and is registered for the pressed state
            // below. The next one holds the plain colour and is used for the enabled state.
            RoundedDrawableWithOutline pauseDrawable = new RoundedDrawableWithOutline(pressedBackground,outline);

            RoundedDrawableWithOutline pressedDrawable = new RoundedDrawableWithOutline(background,outline);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // Pressed is listed first because the first matching state wins and a pressed button
            // is also enabled. A disabled button matches neither entry.
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pauseDrawable);
            stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, pressedDrawable);

            setBackgroundDrawable(stateListDrawable);


            if (decoratorDrawable != null) {
                // Attaches the decoration to this button once the background is in place.
                decoratorDrawable.setCompound(this);
            }
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public int getExtendedPaddingTop() {
        p.setTypeface(getTypeface());
        // The paint uses the button's typeface at the paint's default text size. The bottom metric
        // is rounded up, so 3.1 adds 4 px.
        p.getFontMetrics(fm);

        return super.getExtendedPaddingTop() + (int)Math.ceil(fm.bottom);
    }
}
