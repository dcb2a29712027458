/*
 * A LinearLayout that draws a theme_purple triangle pointing out of one of its edges as a tutorial
 * arrow. setArrow picks one of twelve positions, 0 to 11, and redraws. Any other value draws no
 * arrow. The bottom padding sets the arrow's size: each triangle spans a few padding units and its
 * tip touches the view's edge.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenlevex.common.android.R;

import org.androidannotations.annotations.EView;

@EView
public class TutorialView extends LinearLayout {
	
	private final Rect rect = new Rect();
	private final Paint paint;
	private Path path = new Path();
	/**
	 * Defaults to 0, an arrow at the top centre.
	 */
	private int region;

	public TutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.theme_purple));
		
		// A LinearLayout skips onDraw by default, so without this the arrow would never be drawn.
		setWillNotDraw(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring keeps any canvas changes made while drawing the arrow from reaching
		// the children drawn by super.onDraw.
		int stateNbr = canvas.save();
		
		drawArrow(canvas);
		canvas.restoreToCount(stateNbr);

		super.onDraw(canvas);
	}
	
	private void drawArrow(Canvas canvas) {
		// Every point is offset from the clip bounds' top-left corner.
		canvas.getClipBounds(rect);
		
		float w = getWidth();
		float h = getHeight();
		
		float x1 = rect.left; 
		float x2 = rect.left;
		float x3 = rect.left;
		float y1 = rect.top;
		float y2 = rect.top;
		float y3 = rect.top;
		
		canvas.translate(0, 0);
		
		int padding = getPaddingBottom();
		
		// Each region places the arrow triangle at a different spot along the view's edges
		switch(region) {
			// Regions go clockwise: 0 top centre, 1 top right, 2 to 4 down the right edge, 5
			// bottom right, 6 bottom centre, 7 bottom left, 8 to 10 up the left edge, 11 top left.
			// Example for region 0 with width 200 and padding 10: the points are (90,10), (110,10)
			// and (100,0), an upward tip.
			case 0:
				x1 += (w * 0.5f) - padding; 	y1 += padding;
				x2 += (w * 0.5f) + padding; 	y2 += padding;
				x3 += (w * 0.5f);				y3 += 0;
				
				break;
			case 1:
				x1 += w - padding - padding - padding; 	y1 += padding;
				x2 += w - padding; 				y2 += padding;
				x3 += w - padding - padding;	y3 += 0;

				break;
			case 2:
				x1 += w - padding; 		y1 += padding;
				x2 += w - padding; 		y2 += padding + padding + padding;
				x3 += w;				y3 += padding + padding;

				break;
			case 3:
				x1 += w - padding; 			y1 += (h * 0.5f) - padding;
				x2 += w - padding; 			y2 += (h * 0.5f) + padding;
				x3 += w;					y3 += (h * 0.5f);

				break;
			case 4:
				x1 += w - padding; 			y1 += h - padding;
				x2 += w - padding; 			y2 += h - padding - padding;
				x3 += w;					y3 += h - padding;
				
				break;
			case 5:
				x1 += w - padding - padding; 	y1 += h - padding;
				x2 += w - padding; 				y2 += h - padding;
				x3 += w - padding;				y3 += h;
				
				break;
			case 6:
				x1 += (w * 0.5f) - padding; 	y1 += h - padding;
				x2 += (w * 0.5f) + padding; 	y2 += h - padding;
				x3 += (w * 0.5f);				y3 += h;

				break;
			case 7:
				x1 += padding + padding;		y1 += h - padding;
				x2 += padding; 					y2 += h - padding;
				x3 += padding;					y3 += h;

				break;
			case 8:
				x1 += padding; 					y1 += h - padding;
				x2 += padding; 					y2 += h - padding - padding;
				x3 += 0;						y3 += h - padding;

				break;
			case 9:
				x1 += padding; 					y1 += (h * 0.5f) - padding;
				x2 += padding; 					y2 += (h * 0.5f) + padding;
				x3 += 0;						y3 += (h * 0.5f);

				break;
			case 10:
				x1 += padding; 					y1 += padding + padding;
				x2 += padding; 					y2 += padding;
				x3 += 0;						y3 += padding;
				
				break;
			case 11:
				x1 += padding; 					y1 += padding;
				x2 += padding + padding + padding; y2 += padding;
				x3 += padding + padding;		y3 += 0;
				
				break;
			default:
				// An unknown region leaves the canvas untouched.
				return;

		}
		
		path = new Path();
		path.reset();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);
		path.close();

		// Paint keeps its default fill style, so the triangle is drawn filled.
		canvas.drawPath(path, paint);
	}

	public void setArrow(int region) {
		// invalidate makes onDraw run again with the new region.
		this.region = region;
		
		invalidate();
	}
	
}
