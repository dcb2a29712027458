/*
 * Draws a score bubble over whatever the ImageView itself draws: a white pill with a downward
 * arrow, then a smaller pill and arrow inset by a border and filled with the color given to
 * setBackgroundColor, then the formatted score centered in white bold text. onDraw saves the
 * canvas, lets drawBouble translate and draw, and restores it so the offsets do not leak. setScore
 * repaints at once, while a new background color only shows on the next redraw. The text starts at
 * 40% of the body height and shrinks in 1px steps until it is narrower than 90% of the inner
 * width.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenlevex.android.Fenlevex_;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.androidannotations.annotations.EView;

@EView
public class GameBoardScoreBubble extends ImageView {
	/**
	 * Fraction of the full view height used as the arrow's depth and half-width; the pill body
	 * takes the remaining 0.8.
	 */
	private final float bubbleArrowHeight = 0.2f;
	private final float textSizeAsPercentOfHeight = 0.4f;

	private final Rect tempRect = new Rect();
	private final RectF tmp = new RectF();
	private final Paint paint = new Paint();
	private final Paint mTextPaint;
	private final int boubleColorBackground = 0xFFFFFFFF;
	private int backgroundColor = 0;
	private int score;

	/**
	 * Formats the score with three-digit groups, using the French locale's grouping separator
	 * instead of the device locale's.
	 */
	private final DecimalFormat scoreFormat = new DecimalFormat("#,###,###",
			new DecimalFormatSymbols(Locale.FRENCH));

	public GameBoardScoreBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		mTextPaint = new Paint();
		mTextPaint.setColor(0xffffffff);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Uses the application's bold typeface when one is loaded and falls back to the platform's
		// default bold font otherwise.
		final Typeface font = Fenlevex_.getInstance().getTypeFaceBold();
		if (font == null)
			mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		else
			mTextPaint.setTypeface(font);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int canvasSavedState = canvas.save();
		drawBouble(canvas);
		canvas.restoreToCount(canvasSavedState);

	}

	private void drawBouble(Canvas canvas) {
		canvas.getClipBounds(tempRect);

		final int w = getWidth();
		final int h = getHeight();

		canvas.translate(0, 0);

		float bodyHeight = h;
		float width = w;
		final float border = width / 55;
		// Computed from the full height before bodyHeight is shrunk, so for h=100 the arrow is 20
		// while the body becomes 80.
		final float arrow = bubbleArrowHeight * bodyHeight;
		bodyHeight *= 0.8f;

		paint.setColor(0xffffffff);

		// Two half circles of diameter bodyHeight at the ends plus a rectangle between them form
		// the pill. The rectangle overlaps each arc by 1px so no seam shows.
		tmp.set(0, 0, bodyHeight, bodyHeight); // left, top, right, bottom
		canvas.drawArc(tmp, 90, 180, false, paint); // start, sweep in degrees
		tmp.set(width - bodyHeight, 0, width, bodyHeight);
		canvas.drawArc(tmp, 90, -180, false, paint);
		tmp.set(bodyHeight * 0.5f - 1, 0, width - bodyHeight * 0.5f + 1, bodyHeight);
		canvas.drawRect(tmp, paint);

		// Outer arrow for w=220 and h=100: its base lies at y=76 from x=90 to x=130, and its tip
		// is at (110, 96), still inside the view.
		drawArrow(canvas, bodyHeight, width, arrow, border);

		// The inner pill's height and width, each reduced by a border on both sides. For w=220 and
		// h=100: border=4, bodyHeight=80, innerHeight=72, innerWidth=212.
		final float innerHeight = bodyHeight - 2.0f * border;
		final float innerWidth = width - 2.0f * border;
		canvas.translate(border, border);

		paint.setColor(backgroundColor);
		tmp.set(0, 0, innerHeight, innerHeight); // left, top, right, bottom
		canvas.drawArc(tmp, 90, 180, false, paint); // start, sweep in degrees
		tmp.set(innerWidth - innerHeight, 0, innerWidth, innerHeight);
		canvas.drawArc(tmp, 90, -180, false, paint);
		tmp.set(innerHeight * 0.5f - 1, 0, innerWidth - innerHeight * 0.5f + 1, innerHeight);
		canvas.drawRect(tmp, paint);
		// Half a border is taken off the outer body height for text placement, so for h=100 the
		// text centers at y=39 and its maximum size is 78*0.4=31.2.
		bodyHeight -= border / 2.0f;
		// The inner arrow has the same size as the outer one, but in untranslated coordinates its
		// base is at 72 and its tip at 92. That leaves a white rim of one border under the colored
		// tip while both stay centered at x=110.
		drawArrow(canvas, innerHeight, innerWidth, arrow, border);

		// restore
		canvas.translate(-border, -border);
		drawText(canvas, innerWidth * 0.5f, bodyHeight * 0.5f, bodyHeight, innerWidth);
	}

	private void drawText(Canvas canvas, float middleX_, float middleY, float height, float width) {

		// Starting size before any shrinking, e.g. 31.2 for a 100px-high view.
		final float maxTextSize = height * textSizeAsPercentOfHeight;

		final String test = scoreFormat.format(score);

		mTextPaint.setTextSize(maxTextSize);
		mTextPaint.getTextBounds(test, 0, test.length(), tempRect);
		if (tempRect.width() > width * 0.9f)
			setSizeThatFits(test, width, maxTextSize);

		// Measures again after a possible shrink so vertical centering uses the final text size.
		mTextPaint.getTextBounds(test, 0, test.length(), tempRect);

		// drawText takes a baseline y, so adding half the measured glyph height puts the text's
		// box roughly centered on middleY; CENTER alignment centers it on middleX_.
		canvas.drawText(test, middleX_, middleY + tempRect.height() * 0.5f, mTextPaint);
	}

	/**
	 * Called only after the start size has overflowed. It lowers the size by 1 each pass and stops
	 * at the first size whose measured width is strictly below 90% of the given width, leaving
	 * that size set on mTextPaint.
	 */
	private void setSizeThatFits(String test, float width, float size) {
		boolean fits = false;

		while (!fits) {
			size -= 1.0f;
			mTextPaint.setTextSize(size);
			mTextPaint.getTextBounds(test, 0, test.length(), tempRect);
			if (tempRect.width() < width * 0.9f)
				fits = true;
		}
	}

	/**
	 * Draws a filled triangle with the paint's current color: its base is 2*arrow wide at
	 * innerHeight - border, centered on innerWidth/2, and its tip lies arrow pixels below.
	 */
	private void drawArrow(Canvas canvas, float innerHeight, float innerWidth, float arrow, float border) {
		final float y = innerHeight - border;
		final Path path = new Path();
		path.reset();
		path.moveTo(innerWidth / 2.0f - arrow, y);
		path.lineTo(innerWidth / 2.0f + arrow, y);
		path.lineTo(innerWidth / 2.0f, y + arrow);
		path.lineTo(innerWidth / 2.0f - arrow, y);
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * Does not call the View implementation, so the view's own background is untouched. The color
	 * is used only for the inner pill and arrow, and no redraw is requested.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * invalidate schedules onDraw, which formats and draws this value.
	 */
	public void setScore(int score) {
		this.score = score;
		invalidate();
	}
}
