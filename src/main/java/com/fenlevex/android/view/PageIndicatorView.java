/*
 * Draws a row of page dots: the dot at the current position uses the active drawable and the rest
 * use the inactive one. setPos stores the position and page count and picks the cheaper update. A
 * new count changes the width and so needs a fresh measure, while a new position only needs a
 * redraw.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenlevex.android.Utils;
import com.fenlevex.common.android.R;

public class PageIndicatorView extends View {

    private final Drawable selectedDotNew;
    private final Drawable normalDotNew;
    private final float margin = 0.5f;
    private int dotSize = 10;

    private int max;
    private int pos;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        selectedDotNew = context.getResources().getDrawable(R.drawable.dot);
        normalDotNew = context.getResources().getDrawable(R.drawable.dot_inactive);

        // The default of 10 is in dp and is turned into pixels here, before any measure.
        dotSize = Utils.convertDpToPixel(dotSize, context);
    }

    public void setPos(int pos, int max) {
        if (this.max != max) {
            // triggers onMeasure
            requestLayout();
        } else if (this.pos != pos) {
            // triggers onDraw
            invalidate();
        }
        this.pos = pos;
        this.max = max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = dotSize;
        // Dots are spaced half a dot apart. For example, max 3 and a 30 px dot give 3*30 +
        // 2*30*0.5 = 120 px. Measure specs from the parent are ignored.
        int width = (int) (max * dotSize + (max - 1) * dotSize * margin);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A single page, or none, shows no dots.
        if (max > 1) {
            for (int i = 0; i < max; i++) {
                // draw picture to the screen
                Drawable d;
                if (i == pos) {
                    d = selectedDotNew;
                } else {
                    d = normalDotNew;
                }
                // Each dot starts 1.5 dot widths after the previous one: 0, 45 and 90 px for a 30
                // px dot, so the last dot ends at the measured 120 px.
                int xpos = (int) (i * dotSize * (1 + margin));
                d.setBounds(xpos, 0, xpos + dotSize, dotSize);
                d.draw(canvas);
            }
        }
    }
}
