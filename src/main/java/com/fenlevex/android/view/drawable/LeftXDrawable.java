/*
 * Left-hand icon: a filled circle in the decoration color crossed by an X stroked in the
 * background color.
 */
package com.fenlevex.android.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LeftXDrawable extends AbstractDecorationDrawable {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LeftXDrawable(Context ctx, int decorationColor, int backgroundColor) {
        super(decorationColor, true, ctx);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(backgroundColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void drawDecoration(Canvas canvas, int w, int h) {
        final float radius = h * 0.25f;
        final float startPointX = h / 2;
        final float startPointY = h / 2;

        canvas.drawCircle(startPointX, startPointY, radius, paint);

        final float v = 0.4f;
        final float lineXStart = startPointX - v * radius;
        final float lineYStart = startPointY - v * radius;
        final float lineXEnd = startPointX + v * radius;
        final float lineYEnd = startPointY + v * radius;

        // The two diagonals reach 0.4 radius from the center on each axis. Example h=80: radius
        // 20, center 40, lines (32,32)-(48,48) and (48,32)-(32,48).
        canvas.drawLine(lineXStart, lineYStart, lineXEnd, lineYEnd, strokePaint);
        canvas.drawLine(lineXEnd, lineYStart, lineXStart, lineYEnd, strokePaint);

    }
}
