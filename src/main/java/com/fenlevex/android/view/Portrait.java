/*
 * Image view that draws its picture as an anti-aliased circle with a coloured ring and an optional
 * dark overlay. On the first draw after a new picture, onDraw copies the drawable's bitmap, scales
 * it toward the view width, crops a centred square through a circular mask and keeps the result in
 * cachedScaledBitmap. Later draws reuse that bitmap. setImage and reset clear the cache so the
 * next draw rebuilds it. setImage also hands the view to the image service, which supplies the
 * drawable.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenlevex.android.server.ImageDownloadService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.ColorRes;

@EView
public class Portrait extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @ColorRes(resName = "theme_portrait_border")
    int borderColor;
    @Bean
    ImageDownloadService imageCache;
    private Bitmap cachedScaledBitmap;
    private boolean drawOverlay = false;

    public Portrait(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled cached bitmap can't be drawn, so it is rebuilt as if absent. The one-pixel
        // offset pairs with the two pixels doCrop trims from the size.
        if (cachedScaledBitmap != null && !cachedScaledBitmap.isRecycled()) {
            canvas.drawBitmap(cachedScaledBitmap, 1, 1, null);
        } else {
            Drawable drawable = getDrawable();
            if (drawable == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // The drawable must be a BitmapDrawable, or this cast throws.
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b == null) {
                return;
            }
            // Work is done on a mutable ARGB_8888 copy, so the recycle below never touches the
            // drawable's own bitmap.
            Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);

            int w = getWidth();
            Bitmap roundBitmap = getCroppedBitmap(bitmap, w);
            bitmap.recycle();
            cachedScaledBitmap = roundBitmap;

            canvas.drawBitmap(roundBitmap, 1, 1, null);
        }

        paint.setStyle(Paint.Style.STROKE);

        int w = getWidth();
        // Ring thickness scales with the view: a view 100 px wide gets a 2 px stroke.
        float strokeWidth = w * 0.02f;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(borderColor);
        canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f,
                cachedScaledBitmap.getWidth() * 0.5f,
                paint);

        if (drawOverlay) {
            drawOverlay(canvas);
        }
    }

    private void drawOverlay(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(0x77000000);

        canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f,
                cachedScaledBitmap.getWidth() * 0.5f,
                paint);
    }

    /**
     * radius receives the view width, so it is used as a diameter. A bitmap already at that size
     * is cropped directly and left to the caller to recycle. Otherwise the scaled intermediate is
     * recycled here once it has been cropped.
     */
    private Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
        Bitmap sbmp;
        if (bmp.getWidth() == radius && bmp.getHeight() == radius) {
            sbmp = bmp;
            return doCrop(sbmp);
        } else {
            sbmp = getScaledBitmap(bmp, radius);
            Bitmap result = doCrop(sbmp);
            sbmp.recycle();
            return result;
        }
    }

    private Bitmap doCrop(Bitmap sbmp) {
        // For example, a 100x50 source gives a 48 px square. x is then 25, so the source rect
        // spans 25..75 across and 0..48 down.
        int size = Math.min(sbmp.getWidth(), sbmp.getHeight()) - 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rectSrc;
        // center-crop the longer side of the source
        if (sbmp.getWidth() > sbmp.getHeight()) {
            float x = (sbmp.getWidth() - sbmp.getHeight()) * 0.5f;
            rectSrc = new Rect(Math.round(x), 0, sbmp.getWidth()
                    - Math.round(x), output.getHeight());
        } else if (sbmp.getWidth() < sbmp.getHeight()) {
            float y = (sbmp.getHeight() - sbmp.getWidth()) * 0.5f;
            rectSrc = new Rect(0, Math.round(y), output.getWidth(),
                    sbmp.getHeight() - Math.round(y));
        } else {
            rectSrc = new Rect(0, 0, output.getWidth(), output.getHeight());
        }
        Rect rectDst = new Rect(0, 0, output.getWidth(), output.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The opaque circle drawn on the cleared canvas acts as the mask. With SRC_IN the bitmap
        // keeps only the pixels inside it, and only the circle's alpha counts, not its colour.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        canvas.drawCircle(output.getWidth() / 2f, output.getWidth() / 2f,
                output.getWidth() / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rectSrc, rectDst, paint);
        return output;
    }

    private Bitmap getScaledBitmap(Bitmap bmp, int diameter) {
        if (bmp.getWidth() != diameter || bmp.getHeight() != diameter) {
            // The larger ratio is the one that brings the shorter side to the diameter. A 200x100
            // bitmap with diameter 50 gives 0.25 and 0.5, and 0.5 is passed.
            float scaleW = (float) diameter / bmp.getWidth();
            float scaleH = (float) diameter / bmp.getHeight();
            bmp = ImageManager.scaleBitmap(bmp, scaleW < scaleH ? scaleH : scaleW);
        }
        return bmp;
    }

    public void setImage(String pictureUrl) {
        // A null or empty address leaves the current picture and cache in place.
        if ((pictureUrl == null) || TextUtils.isEmpty(pictureUrl)) {
            return;
        }
        cachedScaledBitmap = null;
        imageCache.setCachedImage(pictureUrl, this);
        invalidate();
    }

    /**
     * Takes effect only at the next redraw, since nothing is invalidated here.
     */
    public void setDrawOverlay(boolean b) {
        drawOverlay = b;
    }

    /**
     * Doesn't redraw; the cache is rebuilt at the next onDraw.
     */
    public void reset() {
        cachedScaledBitmap = null;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

}
