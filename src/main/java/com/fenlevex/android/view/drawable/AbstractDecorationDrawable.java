/*
 * Base for small icons drawn beside a TextView's text. The constructor fixes a 40 dp square bounds
 * and scales the stroke width with screen height. draw moves the canvas origin to the clip
 * rectangle's top-left corner and passes its size to the subclass's drawDecoration. setCompound
 * places the drawable at the start or end of a TextView.
 */
package com.fenlevex.android.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public abstract class AbstractDecorationDrawable extends Drawable {

    private static final float NORMAL_SCREEN_HEIGHT = 680.f;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected final int decorationColor;

    protected final float scaler;

    protected final int strokeWidth;

    protected final float density;

    private final Rect clipBounds = new Rect();

    private final boolean leftSide;
    protected final Context ctx;

    AbstractDecorationDrawable(int decorationColor, boolean leftSide, Context ctx) {
        this.ctx = ctx;
        this.decorationColor = decorationColor;
        this.leftSide = leftSide;

        density = ctx.getResources().getDisplayMetrics().density;
        // setCompoundDrawables uses these bounds, so they must be set before setCompound is
        // called.
        setBounds(0, 0, (int) (40 * density), (int) (40 * density));
        int screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
        // scaler is the screen height divided by 680 px, and the stroke is 3 times that,
        // truncated: a 1360 px tall screen gives scaler 2 and a 6 px stroke.
        scaler = (float)screenHeight / NORMAL_SCREEN_HEIGHT;
        strokeWidth = (int) (3 * scaler);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(decorationColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.getClipBounds(clipBounds); // important for acquiring margins and paddings
        int h = clipBounds.height();
        int w = clipBounds.width();
        // restoreToCount undoes the translation, so it does not carry over into later drawing on
        // the same canvas. Example: a clip of (10,5)-(90,45) gives drawDecoration w=80 and h=40,
        // with (0,0) at its corner.
        int saved = canvas.save();

        canvas.translate(clipBounds.left, clipBounds.top);
        drawDecoration(canvas, w, h);

        canvas.restoreToCount(saved);
    }

    public abstract void drawDecoration(Canvas canvas, int w, int h);

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filters are not supported; these throw, so callers must not invoke them.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setCompound(TextView tv) {
        if (leftSide) {
            tv.setCompoundDrawables(this, null, null, null);
        } else {
            tv.setCompoundDrawables(null, null, this, null);
        }
    }

}
