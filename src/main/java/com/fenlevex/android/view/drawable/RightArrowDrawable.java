/*
 * Right-hand chevron pointing right, drawn with the base paint near the right edge of the area.
 */
package com.fenlevex.android.view.drawable;

import android.content.Context;
import android.graphics.Canvas;

public class RightArrowDrawable extends AbstractDecorationDrawable {

    public RightArrowDrawable(Context ctx, int decorationColor) {
        super(decorationColor, false, ctx);
    }

    @Override
    public void drawDecoration(Canvas canvas, int w, int h) {
        // Example w=300, h=80: the tip is at (270, 40), and both arms end at x=250, at y 56 and
        // 24.
        float xStart = w - h * 0.5f + h / 8f;
        float xEnd = w - h * 0.5f - h / 8f;

        canvas.drawLine(xStart, h * 0.5f, xEnd, h * 0.5f + h * 0.2f, paint);
        canvas.drawLine(xStart, h * 0.5f, xEnd, h * 0.5f - h * 0.2f, paint);
    }
}
