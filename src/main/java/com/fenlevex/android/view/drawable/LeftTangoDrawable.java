/*
 * Left-hand icon: a filled circle in the decoration color with a bitmap resource centered inside
 * it. The bitmap is decoded once in the constructor and scaled to a fixed share of the circle.
 */
package com.fenlevex.android.view.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenlevex.common.android.R;

public class LeftTangoDrawable extends AbstractDecorationDrawable {

    private final Rect rect = new Rect();

    private final Bitmap tangoIcon;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LeftTangoDrawable(Context ctx, int decorationColor, int backgroundColor) {
        super(decorationColor, true, ctx);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(backgroundColor);
        strokePaint.setStrokeWidth(strokeWidth);

        tangoIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_tango);
    }

    @Override
    public void drawDecoration(Canvas canvas, int w, int h) {
        final float radius = h * 0.35f;
        final float startPointX = h / 2;
        final float startPointY = h / 2;

        canvas.drawCircle(startPointX, startPointY, radius, paint);

        float iconHeight = tangoIcon.getHeight();
        float iconWidth = tangoIcon.getWidth();
        float widthHeightAspectRatio = iconWidth / iconHeight;
        // The bitmap gets 1.6 radii of height, which is 0.56 h, with its width scaled by the
        // bitmap's aspect ratio. Example h=50: radius 17.5, height 28; a square bitmap gives the
        // rect (11, 11, 39, 39).
        float facebookIconHeight = 2 * radius * 0.8f;
        float facebookIconWidth = facebookIconHeight * widthHeightAspectRatio;
        rect.set((int)(startPointX - 0.5f * facebookIconWidth), //left
                (int)(startPointY - 0.5f * facebookIconHeight), //top
                (int)(startPointX + 0.5f * facebookIconWidth), //right
                (int)(startPointY + 0.5f * facebookIconHeight));
        // A null source rect takes the full bitmap, which the canvas scales to rect.
        canvas.drawBitmap(tangoIcon, null, rect, imagePaint);
    }
}
