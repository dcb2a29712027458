/*
 * Draws a pill-shaped button in two passes. The first is a border-colored pill at full bounds. The
 * second is a background pill, inset by borderInDp, drawn on top, which leaves a ring of border
 * color.
 */
package com.fenlevex.android.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenlevex.android.Utils;

public class AnswerButtonShapeDrawable extends Drawable {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int borderInDp = 3;

    public AnswerButtonShapeDrawable(Context context, int argbBackground, int argbBorder) {
        mBackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackPaint.setColor(argbBackground);

        mBorderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBorderPaint.setColor(argbBorder);

        // From here on borderInDp holds Utils.convertDpToPixel's result for 3, and that value is
        // used as the inset.
        borderInDp = Utils.convertDpToPixel(borderInDp, context);
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public void draw(Canvas canvas) {
        int h = getBounds().height();
        int w = getBounds().width();

        // Order matters: the background pass must come second so it covers the border everywhere
        // except the rim.
        drawBackground(canvas, h, w, mBorderPaint, false);
        drawBackground(canvas, h, w, mBackPaint, true);
    }

    private void drawBackground(Canvas canvas, int h, int w, Paint paint, boolean isBackground) {
        int rectBorderOffset;
        if (isBackground) {
            rectBorderOffset = borderInDp;
        } else {
            rectBorderOffset = 0;
        }
        // Each pass draws a circle in the left h×h square, a rect between the circle centers and a
        // circle in the right square. Example with w=300, h=100 and inset 6: the background
        // circles span 6..94 and 206..294 across, and the rect spans 50..250 by 6..94. The border
        // pass uses 0..100, 200..300 and 50..250 by 0..100.
        RectF rect = new RectF(rectBorderOffset, rectBorderOffset, h - rectBorderOffset,
                h - rectBorderOffset);
        canvas.drawArc(rect, 0, 360, false, paint);
        RectF rect1 = new RectF(h*0.5f, rectBorderOffset, w - h*0.5f, h - rectBorderOffset);
        canvas.drawRect(rect1, paint);
        RectF rect2 = new RectF(w - h + rectBorderOffset, rectBorderOffset, w - rectBorderOffset,
            h - rectBorderOffset);
        canvas.drawArc(rect2, 0, 360, false, paint);
    }

}
