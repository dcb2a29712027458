/*
 * Draws a pill in the outline color over the whole clip rectangle, then a smaller pill in the
 * background color on top, leaving an outline band around the edge. getStrokePaint and
 * getoutlinePaint expose the two paints so their colors can be changed later.
 */
package com.fenlevex.android.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedDrawableWithOutline extends Drawable {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fraction of the height taken by the outline, split evenly between top and bottom.
     */
    private static final float outlineSizeOfHeight = 0.35f;

    private final RectF tmp = new RectF();

    private final Rect clipBounds = new Rect();

    public RoundedDrawableWithOutline(int argbBackground, int argbOutline) {
        strokePaint.setColor(argbBackground);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        outlinePaint.setColor(argbOutline);
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Paint getoutlinePaint() {
        return outlinePaint;
    }

    @Override
    public int getOpacity() {
        return 255;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.getClipBounds(clipBounds);
        int h = clipBounds.height();
        int w = clipBounds.width();

        // The outline is drawn first so that the button covers all of it except the rim.
        drawOutline(canvas, h, w);
        drawButton(canvas, h, w);
    }

    private void drawOutline(Canvas canvas, int h, int w) {
        tmp.set(0, 0, h, h);
        canvas.drawArc(tmp, 90, 180, false, outlinePaint);
        tmp.set(w - h, 0, w, h);
        canvas.drawArc(tmp, 90, -180, false, outlinePaint);
        tmp.set(h * 0.5f, 0, w - h * 0.5f, h);
        canvas.drawRect(tmp, outlinePaint);
    }

    private void drawButton(Canvas canvas, int h, int w) {
        // Example h=100: outlineHeight is 35, the inner rect spans y 17.5..82.5 and the end
        // circles have radius 32.5, so the visible band is 17.5 px thick.
        final float outlineHeight = h * outlineSizeOfHeight;
        canvas.drawRect(h / 2f, outlineHeight * 0.5f, w - h / 2f, h - outlineHeight * 0.5f, strokePaint);
        canvas.drawCircle(h / 2f, h / 2f, h / 2f - outlineHeight * 0.5f, strokePaint);
        canvas.drawCircle(w - h / 2f, h / 2f, h / 2f - outlineHeight * 0.5f, strokePaint);
    }
}
