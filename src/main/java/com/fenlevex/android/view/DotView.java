/*
 * Draws a tinted dot inside a white ring in place of any image content, since onDraw does not call
 * super. It takes the clip bounds, paints a white disc, then paints a tint disc inset by 7% of the
 * width. The tint is read from the first TintedButton styleable attribute, and setTintColor
 * replaces it and redraws.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenlevex.android.Utils;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.EView;

@EView
public class DotView extends ImageView {

	private final Rect rect = new Rect();
	private final RectF rectF = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int tintColor;

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintedButton, 0, 0);
        setTintColor(Utils.getColor(getResources(), a, 0));
        a.recycle();
        
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(tintColor);
	}
	
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.getClipBounds(rect);
		drawCircle(canvas, rect);
	}
	
	private void drawCircle(Canvas canvas, Rect rect) {
		// 7% of the width: a 100px clip leaves a 7px white border.
		float borderSize = rect.width() * 0.07f;
		rectF.bottom = rect.bottom;
		rectF.left = rect.left;
		rectF.right = rect.right;
		rectF.top = rect.top;
		// For a non-square clip the oval spans 0 to rect.right vertically, so a clip starting at x
		// = 0 gives a circle as tall as the clip is wide.
		if (rect.width() != rect.height()) {
			rectF.top = 0.0f;
			rectF.bottom = rect.right;
		}

		paint.setColor(Color.WHITE);
		canvas.drawArc(rectF, 0.0f, 360.0f, false, paint);
		paint.setColor(tintColor);
		rectF.bottom -= borderSize;
		rectF.left += borderSize;
		rectF.right -= borderSize;
		rectF.top += borderSize;
		canvas.drawArc(rectF, 0.0f, 360.0f, false, paint);
	}

}
