/*
 * Left-hand icon: a filled circle in the decoration color with a plus sign stroked over it in the
 * background color. The circle radius is a configurable fraction of the height.
 */
package com.fenlevex.android.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LeftPlusDrawable extends AbstractDecorationDrawable {

    private final float radiusPercentage;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LeftPlusDrawable(Context ctx, int decorationColor, int backgroundColor,
                            float radiusPercentage) {
        super(decorationColor, true, ctx);

        this.radiusPercentage = radiusPercentage;

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(backgroundColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public LeftPlusDrawable(Context ctx, int decorationColor, int backgroundColor) {
        // The default radius is a quarter of the height.
        this(ctx, decorationColor, backgroundColor, 0.25f);
    }

    @Override
    public void drawDecoration(Canvas canvas, int w, int h) {
        final float radius = h * radiusPercentage;
        final float startPointX = h / 2;
        final float startPointY = h / 2;

        canvas.drawCircle(startPointX, startPointY, radius, paint);

        // Each arm reaches 0.4 radius from the center. Example h=80 with fraction 0.25: radius 20,
        // center 40, and both arms run from 32 to 48 on their axes.
        final float v = 0.4f;
        final float lineXStart = startPointX - v * radius;
        final float lineYStart = startPointY - v * radius;
        final float lineXEnd = startPointX + v * radius;
        final float lineYEnd = startPointY + v * radius;

        canvas.drawLine(lineXStart, startPointY, lineXEnd, startPointY, strokePaint);
        canvas.drawLine(startPointX, lineYStart, startPointX, lineYEnd, strokePaint);

    }
}
