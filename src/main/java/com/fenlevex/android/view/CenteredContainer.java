/*
 * Sizes and places this FrameLayout so it covers the on-screen area of another chosen view.
 * centerComponentOverView records that view, raises this container above its siblings and requests
 * layout. onMeasure turns the target's global visible rect into coordinates relative to the parent
 * and writes them into RelativeLayout margins and size. The parent must be a RelativeLayout.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * An attempt at making one View completely over another View's area.
 */
public class CenteredContainer extends FrameLayout {

	/**
	 * Receives the parent's visible rect, which is not read afterwards; only globalOffset is used.
	 */
	private final Rect throwAway = new Rect();
	private final Point globalOffset = new Point();
	private final Rect viewRect = new Rect();
	private View view;

	public CenteredContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void centerComponentOverView(final View view) {
		this.view = view;
		bringToFront();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (view != null) {
			RelativeLayout parent = (RelativeLayout) getParent();
			parent.getGlobalVisibleRect(throwAway, globalOffset);
			view.getGlobalVisibleRect(viewRect);
			
			// A target at global (120, 300) inside a parent at (20, 100) becomes (100, 200)
			// relative to the parent.
			viewRect.offset(-globalOffset.x, -globalOffset.y);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			
			// Margins count from inside the parent's padding; with 10px left padding the example
			// above gives leftMargin 90.
			lp.leftMargin = viewRect.left - parent.getPaddingLeft();
			lp.width = viewRect.width();
			
			lp.topMargin = viewRect.top - parent.getPaddingTop();
			lp.height = viewRect.height();
			// The parent takes this pass's size from the measure, so the new size is measured now.
			super.onMeasure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
	}
	
}
