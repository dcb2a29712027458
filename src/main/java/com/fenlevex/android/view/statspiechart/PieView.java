/*
 * Draws a pie of CategoryPiePiece shares into an offscreen bitmap. It fills a disc in the border
 * color, paints one wedge per piece clockwise from twelve o'clock, and strokes a border-colored
 * ring around the edge. setPies swaps the list while holding the list's lock and drops the cache,
 * so the next onDraw renders a fresh bitmap.
 */
package com.fenlevex.android.view.statspiechart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EView;

/**
 * renders the pie into a bitmap that is reused until the view size or the pieces change, or
 * reset() is called.
 */
@EView
public class PieView extends ImageView
{
    private final Rect rect = new Rect();
    private final RectF rectF = new RectF();

    /**
     * Guarded by synchronizing on the list itself in both setPies and drawPie.
     */
    private final List<CategoryPiePiece> pieCategories;

    /**
     * The size of the cached bitmap; zero means nothing has been rendered yet.
     */
    private int w = 0;
    private int h = 0;

    int borderColor = 0xffffffff;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap cachedBitmap;

    public PieView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        pieCategories = new ArrayList<>(6);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Bitmap.createBitmap rejects zero dimensions, so a view that has not been laid out yet
        // draws nothing.
        if (getWidth() == 0 || getHeight() == 0)
        {
            return;
        }

        final int H = this.getHeight();
        final int W = this.getWidth();

        // setPies drops the cache through reset(), so new pieces are drawn at an unchanged size.
        if (cachedBitmap != null && w != 0 && h != 0 && w == W && h == H)
        {
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
        }
        else
        {
            cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawPie(cachedBitmap);
            canvas.drawBitmap(cachedBitmap, 0, 0, null);

            h = getHeight();
            w = getWidth();
        }
    }

    private void drawPie(Bitmap bitmap)
    {
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(borderColor);
        // This disc shows wherever no wedge is drawn, for example when every ratio is NaN.
        canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, bitmap.getWidth() * 0.5f, paint);

        float start = -90;

        // A canvas on a fresh bitmap clips to the whole bitmap, so the wedges fill the bitmap
        // inset by one pixel.
        canvas.getClipBounds(rect);

        rectF.bottom = rect.bottom - 1;
        rectF.left = rect.left + 1;
        rectF.right = rect.right - 1;
        rectF.top = rect.top + 1;

        synchronized (pieCategories)
        {
            for (int i = 0; i < pieCategories.size(); ++i)
            {
                final CategoryPiePiece sample = pieCategories.get(i);
                if (sample.relativeRatio == sample.relativeRatio)
                { //skips NaN ratios
                    float degrees = sample.relativeRatio * 360;

                    paint.setColor(sample.color);

                    //draw from the current angle to the end of the circle; following pieces paint over the rest
                    float soFar = start - -90;
                    // For ratios 0.5, 0.3 and 0.2: the first piece sweeps 360 from -90 and start
                    // moves to 90; the second sweeps 180 from 90 and start moves to 198; the third
                    // sweeps 72 from 198. What stays visible is 180, 108 and 72 degrees.
                    float rest = 360 - soFar;
                    canvas.drawArc(rectF, start, rest, true, paint);

                    start += degrees;
                }
            }
        }

        // The ring's stroke width is 3% of the width and is inset by half of it, so the stroke
        // stays inside the bitmap. For example, a 200-pixel bitmap gets a 6-pixel stroke inset by
        // 3.
        float size = (rect.width() * 0.03f);
        float inset = size * 0.5f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(size);

        rectF.bottom = rect.bottom - (inset);
        rectF.left = rect.left + (inset);
        rectF.right = rect.right - (inset);
        rectF.top = rect.top + (inset);
        canvas.drawArc(rectF, 0, 360, true, paint);
    }

    public void reset()
    {
        // Only drops the cache; a redraw still needs invalidate, as in setPies.
        cachedBitmap = null;
    }

    public void setPies(CategoryPiePiece... pieces)
    {
        synchronized (pieCategories)
        {
            pieCategories.clear();
            pieCategories.addAll(Arrays.asList(pieces));
        }
        reset();

        invalidate();
    }
}
