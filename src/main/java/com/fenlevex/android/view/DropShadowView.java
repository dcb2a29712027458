/*
 * Draws a filled rectangle with a drop shadow, set up from the DropShadowView XML attributes. The
 * constructor reads the radius, offsets, colours and padding, builds one paint with a shadow
 * layer, and switches to a software layer on API 11 and above. onDraw insets the rectangle by the
 * padding on every side, leaving room for the shadow inside the view bounds.
 */
package com.fenlevex.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fenlevex.android.Utils;
import com.fenlevex.common.android.R;

public class DropShadowView extends View
{
    private int shadowRadius;
    private int shadowBoxPaddingInPixels;
    private int shadowColor;
    private int shadowOffsetX;
    private int shadowOffsetY;
    private int boxColor;
    private Paint paint;

    public DropShadowView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        readAttributes(context, attributeSet);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(boxColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);

        turnOffHardwareAcceleration();
    }

    private void readAttributes(Context context, AttributeSet attributeSet)
    {
        TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.DropShadowView, 0, 0);
        try
        {
            shadowRadius = a.getInteger(0, 0);
            shadowOffsetX = a.getInteger(1, 0);
            shadowOffsetY = a.getInteger(2, 0);
            // -1 marks padding that is not set; any negative value falls back to the derived
            // padding below.
            int shadowBoxPaddingInDP = a.getInteger(5, -1);

            shadowColor = Utils.getColor(getResources(), a, 3);
            boxColor = Utils.getColor(getResources(), a, 4);
            // A box colour of 0 falls back to the shadow colour, giving a box the same colour as
            // its shadow.
            if (boxColor == 0) {
                boxColor = shadowColor;
            }

            if (shadowBoxPaddingInDP < 0)
            {
                // Derived inset is blur radius plus the larger offset: radius 8 with offsets 2 and
                // 4 gives 12px.
                shadowBoxPaddingInPixels = shadowRadius + Math.max(shadowOffsetX, shadowOffsetY);
            }
            else
            {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowMaganer = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                windowMaganer.getDefaultDisplay().getMetrics(displayMetrics);
                float density = displayMetrics.density;
                // dp to pixels by display density: 6dp at density 2.0 gives 12px.
                shadowBoxPaddingInPixels = Math.round(shadowBoxPaddingInDP * density);
            }
        }
        finally
        {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            a.recycle();
        }
    }

    @TargetApi(11)
    private void turnOffHardwareAcceleration()
    {
        // Shadow layers on shapes are drawn by the software pipeline, so the view gets a software
        // layer; below API 11 setLayerType does not exist.
        if (Build.VERSION.SDK_INT >= 11)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawRect(shadowBoxPaddingInPixels, shadowBoxPaddingInPixels, getWidth() - shadowBoxPaddingInPixels, getHeight() - shadowBoxPaddingInPixels, paint);
    }
}
