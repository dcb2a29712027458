/*
 * Left-hand icon: a filled circle in the decoration color with a check mark stroked over it in the
 * background color.
 */
package com.fenlevex.android.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LeftCheckboxDrawable extends AbstractDecorationDrawable {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LeftCheckboxDrawable(Context ctx, int decorationColor, int backgroundColor) {
        super(decorationColor, true, ctx);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(backgroundColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void drawDecoration(Canvas canvas, int w, int h) {
        // The circle sits in the left h×h square whatever w is; h / 2 is integer division, so h=41
        // puts the center at 20.
        final float radius = h * 0.25f;
        final float startPointX = h / 2;
        final float startPointY = h / 2;

        canvas.drawCircle(startPointX, startPointY, radius, paint);

        final float v = 2;

        // Check points are offsets from the center in units of radius. Example h=80: radius 20,
        // center 40, corner at (38, 44.8), short arm to (30, 36.8), long arm to (50, 32.8).
        final float centralPointX = startPointX - v * 0.05f * radius;
        final float centralPointY = startPointY + v * 0.12f * radius;

        final float downPointX = centralPointX - v * 0.2f * radius;
        final float downPointY = centralPointY - v * 0.2f * radius;

        final float upPointX = centralPointX + v * 0.3f * radius;
        final float upPointY = centralPointY - v * 0.3f * radius;

        canvas.drawLine(centralPointX, centralPointY, downPointX, downPointY, strokePaint);
        canvas.drawLine(centralPointX, centralPointY, upPointX, upPointY, strokePaint);

    }
}
