/*
 * Left-hand icon: a filled circle in the decoration color with a bitmap resource drawn centered
 * inside it. The bitmap is decoded once in the constructor and scaled to fit.
 */
package com.fenlevex.android.view.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenlevex.common.android.R;

public class LeftFacebookDrawable extends AbstractDecorationDrawable {

    private final Rect rect = new Rect();

    private final Bitmap facebookIcon;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LeftFacebookDrawable(Context ctx, int decorationColor, int backgroundColor) {
        super(decorationColor, true, ctx);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(backgroundColor);
        strokePaint.setStrokeWidth(strokeWidth);

        facebookIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_fb);
    }

    @Override
    public void drawDecoration(Canvas canvas, int w, int h) {
        final float radius = h * 0.35f;
        final float startPointX = h / 2;
        final float startPointY = h / 2;

        canvas.drawCircle(startPointX, startPointY, radius, paint);

        float iconHeight = facebookIcon.getHeight();
        float iconWidth = facebookIcon.getWidth();
        float widthHeightAspectRatio = iconWidth / iconHeight;
        // The bitmap's drawn height is 0.8 of the circle's diameter, and its width keeps the
        // bitmap's aspect ratio. Example h=100: radius 35, height 56; a 64×48 bitmap gives width
        // 74.67, so the rect is (12, 22, 87, 78) after truncation.
        float facebookIconHeight = 2 * radius * 0.8f;
        float facebookIconWidth = facebookIconHeight * widthHeightAspectRatio;
        rect.set((int)(startPointX - 0.5f * facebookIconWidth), //left
                (int)(startPointY - 0.5f * facebookIconHeight), //top
                (int)(startPointX + 0.5f * facebookIconWidth), //right
                (int)(startPointY + 0.5f * facebookIconHeight));
        // A null source rect takes the whole bitmap, which the canvas scales into rect.
        canvas.drawBitmap(facebookIcon, null, rect, imagePaint);
    }
}
