/*
 * Fills a horizontal bar in one paint color, with optionally one rounded end drawn as a full
 * circle whose diameter equals the bar height. The rectangle starts or ends at that circle's
 * center, so the two shapes overlap. The bar height is first reduced by a padding scaled from
 * maxHeight against the 680 reference. Drawing, recoloring and the optional darkening filter all
 * act on the same Paint, so changeColor takes effect on the next draw.
 */
package com.fenlevex.android.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ToggleButtonShapeDrawable extends Drawable
{
    //reference screen height the padding is scaled against
    private static final float NORMAL_SCREEN_HEIGHT     = 680f;

    private final Paint mStrokePaint;
    private final float scaler;

    private final boolean leftEdgeRounded;
    private final boolean rightEdgeRounded;

    public ToggleButtonShapeDrawable(int strokeColor, int maxHeight, boolean withTint, boolean leftEdgeRounded, boolean rightEdgeRounded)
    {
        super();

        this.mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mStrokePaint.setColor(strokeColor);

        // For example, maxHeight 1360 gives a scaler of 2, so draw subtracts 10 pixels of padding
        // from the bounds height.
        scaler = ((float)maxHeight) / NORMAL_SCREEN_HEIGHT;

        this.leftEdgeRounded = leftEdgeRounded;
        this.rightEdgeRounded = rightEdgeRounded;

        if (withTint)
        {
            // A translucent black in DARKEN mode darkens the fill; it is set on the paint here
            // because the setColorFilter override below does nothing.
            mStrokePaint.setColorFilter(new PorterDuffColorFilter(0x22000000, PorterDuff.Mode.DARKEN));
        }
    }

    public Paint getStrokePaint()
    {
        return mStrokePaint;
    }

    @Override
    public int getOpacity()
    {
        return 255;
    }

    @Override
    public void setAlpha(int alpha) { }

    public void changeColor(int newArgb)
    {
        this.mStrokePaint.setColor(newArgb);
    }

    @Override
    public void setColorFilter(ColorFilter cf) { }

    @Override
    public void draw(Canvas canvas)
    {
        int height = getBounds().height();
        int width = getBounds().width() ;

        //subtract for padding
        height -= 5f * scaler;

        // The left flag is checked first, so when both flags are true only the left end is
        // rounded. For example, with 200x40 bounds and scaler 1, the height becomes 35, the circle
        // spans 0..35, and the body spans x 17.5..200.
        if (leftEdgeRounded)
        {
            //calculate the circle rect
            RectF arc = new RectF(0, 0, height, height);
            canvas.drawArc(arc, 0f, 360f, false, mStrokePaint);

            //calculate the body going right the reminder of the rect
            RectF bodyRight = new RectF(height * 0.5f, 0f, width, height);
            canvas.drawRect(bodyRight, mStrokePaint);
        }
        else if (rightEdgeRounded)
        {
            // The circle takes the last height pixels of the width, and the body stops at the
            // circle's center.
            RectF arc = new RectF(width - height, 0, width, height);
            canvas.drawArc(arc, 0f, 360f, false, mStrokePaint);

            //calculate the body going left the reminder of the rect
            RectF bodyLeft = new RectF(0f, 0f, width - (height * 0.5f), height);
            canvas.drawRect(bodyLeft, mStrokePaint);
        }
        else
        {
            // With neither flag set, a plain rectangle is drawn, still shortened by the padding.
            RectF rect = new RectF(0f, 0f, width, height);
            canvas.drawRect(rect, mStrokePaint);
        }
    }
}
