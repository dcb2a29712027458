/*
 * Draws a countdown as a filled pie over the image. The standard-time slice shrinks toward the top
 * as time runs out, and any remaining extra time appears as an arc in a fixed colour.
 * updateCountdown stores the four times and invalidates. onDraw fits the pie into the centred half
 * of the view and then lets ImageView draw its content. The paint starts transparent, and setColor
 * does not redraw, so the new colour shows on the next draw.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.androidannotations.annotations.EView;

@EView
public class CountDownView extends ImageView {
	
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float timeLeft;
	private float extraTimeLeft;
	private float questionTotalTime;
	private float extraTimeRecieved;
	private final Rect rect = new Rect();
	private final RectF countDownRect = new RectF();

	private static int extraTimeColor = 0xff48a80a;
	
	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);

		// Clears the skip-draw flag so onDraw is called.
		setWillNotDraw(false);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);

		setWillNotDraw(false);
	}

	public CountDownView(Context context) {
		this(context, null, 0);
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);

		setWillNotDraw(false);
	}
	
	@Override 
	protected void onDraw(Canvas canvas) { 		
		// save and restore bracket the pie drawing so super.onDraw gets the canvas state this
		// method received.
		int restoreCount = canvas.save();
		
		drawCircle(canvas);
		
		canvas.restoreToCount(restoreCount);
		super.onDraw(canvas); 
	}


	private void drawCircle(Canvas canvas) {
		getClipRect(canvas);
		
		// Standard time is total minus extra: 12s left of a 20s total with 4s extra gives 12 / 16
		// = 0.75, a 270 degree slice.
		float percentLeftOfStandardTime = timeLeft / (questionTotalTime  - extraTimeRecieved);
		float degreesToPaintStandardTime = 360 * percentLeftOfStandardTime;
		
		// timeLeft also counts extra time, so the fraction can reach or pass 1; the whole circle
		// is drawn then.
		if (percentLeftOfStandardTime >= 1.0f) {
			canvas.drawArc(countDownRect, 0.0f, 360.0f, true, paint);
		} else {
			// Android angles run clockwise from 3 o'clock, so starting at 270 minus the sweep
			// makes the slice end at the top. At 0.75 it runs from 0 to 270.
			canvas.drawArc(countDownRect, 270.0f - degreesToPaintStandardTime, degreesToPaintStandardTime, true, paint);
		}
		
		if (extraTimeRecieved > 0 && extraTimeLeft > 0) {
			// With timeLeft 14, extraTimeLeft 4 and 16s standard time, this gives 225 degrees of
			// standard time and 90 of extra, drawn from -45 to 45.
			float standardTimeLeft = timeLeft - extraTimeLeft;
			degreesToPaintStandardTime = standardTimeLeft / (questionTotalTime - extraTimeRecieved) * 360;
			float degreesToPaint = extraTimeLeft / (questionTotalTime - extraTimeRecieved) * 360;
			// The caller's colour is saved and restored so the next frame's main slice keeps it.
			int color = paint.getColor();
			paint.setColor(extraTimeColor);
			// the extra time arc ends where the standard time arc begins, measured from the top (-90 degrees)
			canvas.drawArc(countDownRect, -90.0f + (360 - degreesToPaintStandardTime) - degreesToPaint, degreesToPaint, true, paint);
			paint.setColor(color);
		}
		
	}


	/**
	 * Sets countDownRect to the centred half-size rect of the clip. For example, a 0..200 clip
	 * gives 50..150. It updates only when the clip is exactly width by height; otherwise the
	 * previous rect is kept.
	 */
	private void getClipRect(Canvas canvas) {
		canvas.getClipBounds(rect);
		
		int componentWidth = getWidth();
		int componentHeight = getHeight();

		if (rect.width() == componentWidth && rect.height() == componentHeight) {
			float extraWidthToCut = rect.width() * 0.5f;
			float paddingToCut = (rect.width() - extraWidthToCut) * 0.5f;

			float extraHeightToCut = rect.height() * 0.5f;
			float verticalPaddingToCut = (rect.height() - extraHeightToCut) * 0.5f;
			
			this.countDownRect.bottom = rect.bottom - verticalPaddingToCut;
			this.countDownRect.left = rect.left + paddingToCut;
			this.countDownRect.right = rect.right - paddingToCut;
			this.countDownRect.top = rect.top + verticalPaddingToCut;
		}
	}

	public void updateCountdown(float timeLeft, float extraTimeLeft,
			float questionTotalTime, float totalExtraTime) {
		
		this.timeLeft = timeLeft;
		this.extraTimeLeft = extraTimeLeft;
		this.questionTotalTime = questionTotalTime;
		this.extraTimeRecieved = totalExtraTime;
		
		// Redraws with the new values.
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	/**
	 * Zeroes every time value and makes the view visible again.
	 */
	public void reset() {
		timeLeft = 0;
		extraTimeLeft = 0;
		questionTotalTime = 0;
		extraTimeRecieved = 0;
		invalidate();
		setVisibility(VISIBLE);
	}
}
