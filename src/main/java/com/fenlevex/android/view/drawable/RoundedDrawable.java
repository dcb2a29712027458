/*
 * Fills the clip rectangle with a one-color pill shape: a half-disc at each end joined by a
 * rectangle.
 */
package com.fenlevex.android.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedDrawable extends Drawable {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF tmp = new RectF();

    private final Rect clipBounds = new Rect();

    public RoundedDrawable(int argbBackground, boolean tinted) {
        strokePaint.setColor(argbBackground);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Returns the same paint that draw uses, so color changes made on it show at the next draw.
     */
    public Paint getStrokePaint() {
        return strokePaint;
    }

    @Override
    public int getOpacity() {
        return 255;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.getClipBounds(clipBounds);
        int h = clipBounds.height();
        int w = clipBounds.width();

        tmp.set(0, 0, h, h);
        // Starting at 90° and sweeping +180 fills the left half of the circle; sweeping -180 fills
        // the right half at the other end.
        canvas.drawArc(tmp, 90, 180, false, strokePaint);
        tmp.set(w - h, 0, w, h);
        canvas.drawArc(tmp, 90, -180, false, strokePaint);

        // The rect is widened by 1 px on each side so that it overlaps the half-discs.
        tmp.set(h * 0.5f - 1, 0, w - h * 0.5f + 1, h);
        canvas.drawRect(tmp, strokePaint);
    }
}
