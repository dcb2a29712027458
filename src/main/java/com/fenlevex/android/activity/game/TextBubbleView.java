package com.fenlevex.android.activity.game;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevex.android.Utils;
import com.fenlevex.android.view.TutorialView;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.EView;

/**
 * The tutorial bubble: a text, an optional button and an arrow whose tip sits on the origin given
 * to setOrigin. The view itself is a layer over the screen it explains (it must fill that screen);
 * the bubble is placed inside it, so the origin is in this layer's coordinates. The bubble body is
 * a TutorialView, which draws the arrow in the region given (0-11, clockwise from the top
 * centre).
 */
@EView
public class TextBubbleView extends FrameLayout {

	/**
	 * Share of the layer's width the bubble takes, normally and after setWide(true).
	 */
	private static final float BUBBLE_WIDTH = 0.5f;
	private static final float WIDE_BUBBLE_WIDTH = 0.8f;

	private final TutorialView bubble;
	private final TextView textView;
	private final Button button;
	/**
	 * TutorialView takes its arrow size from its bottom padding, so the bubble is padded by this on
	 * every side and the body is drawn inside that border.
	 */
	private final int arrowSize;

	private int originX;
	private int originY;
	private int arrowRegion;
	private boolean wide;
	/**
	 * The index among the parent's children before setOriginalZindexAndBringToFront, -1 when the
	 * bubble is not raised.
	 */
	private int originalIndex = -1;

	public TextBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		arrowSize = Utils.convertDpToPixel(10, context);
		int margin = Utils.convertDpToPixel(8, context);

		bubble = new TutorialView(context, null);
		bubble.setOrientation(LinearLayout.VERTICAL);
		bubble.setPadding(arrowSize, arrowSize, arrowSize, arrowSize);
		float radius = margin;
		ShapeDrawable body = new ShapeDrawable(new RoundRectShape(new float[] { radius, radius, radius, radius,
				radius, radius, radius, radius }, null, null));
		body.getPaint().setColor(context.getResources().getColor(R.color.theme_purple));
		bubble.setBackgroundDrawable(new InsetDrawable(body, arrowSize));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setPadding(margin, margin, margin, margin);

		textView = new TextView(context);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		button = new Button(context);
		button.setText(R.string.OK);
		content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		bubble.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Hidden until a tutorial fills it.
		setVisibility(GONE);
	}

	/**
	 * Sets the text and shows the bubble (visible true), with or without its button. Each call
	 * starts at the normal width; setWide afterwards widens it.
	 */
	public void updateUI(boolean showButton, boolean visible, String text) {
		wide = false;
		textView.setText(text);
		button.setVisibility(showButton ? VISIBLE : GONE);
		setVisibility(visible ? VISIBLE : GONE);
		requestLayout();
	}

	public void updateUI(boolean showButton, boolean visible, int textResId) {
		updateUI(showButton, visible, getContext().getString(textResId));
	}

	/**
	 * Places the bubble so that the tip of its arrow, drawn in arrowRegion, is at (x, y).
	 */
	public void setOrigin(int x, int y, int arrowRegion) {
		this.originX = x;
		this.originY = y;
		this.arrowRegion = arrowRegion;
		bubble.setArrow(arrowRegion);
		requestLayout();
	}

	public void setButtonListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void setWide(boolean wide) {
		this.wide = wide;
		requestLayout();
	}

	/**
	 * The width the bubble gets; before the first layout it is worked out from the display width.
	 */
	public int getBubbleWidth() {
		int layerWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return bubbleWidthFor(layerWidth);
	}

	private int bubbleWidthFor(int layerWidth) {
		return (int) (layerWidth * (wide ? WIDE_BUBBLE_WIDTH : BUBBLE_WIDTH));
	}

	public void hideTutorial() {
		setVisibility(GONE);
	}

	/**
	 * Raises the bubble above its siblings (e.g. the question dialog), remembering its place. A
	 * second call while raised keeps the first place.
	 */
	public void setOriginalZindexAndBringToFront() {
		ViewGroup parent = (ViewGroup) getParent();
		if (originalIndex < 0) {
			originalIndex = parent.indexOfChild(this);
		}
		bringToFront();
		parent.invalidate();
	}

	/**
	 * Puts the bubble back at the place it had before setOriginalZindexAndBringToFront.
	 */
	public void bringBackToOriginalZindex() {
		ViewGroup parent = (ViewGroup) getParent();
		if (originalIndex >= 0 && parent.indexOfChild(this) != originalIndex) {
			parent.removeView(this);
			parent.addView(this, originalIndex);
		}
		originalIndex = -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		bubble.measure(MeasureSpec.makeMeasureSpec(bubbleWidthFor(width), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = bubble.getMeasuredWidth();
		int h = bubble.getMeasuredHeight();
		int p = arrowSize;
		// The arrow tips as TutorialView draws them, relative to the bubble's top left corner.
		int tipX;
		int tipY;
		switch (arrowRegion) {
			case 0:  tipX = w / 2;     tipY = 0;      break;
			case 1:  tipX = w - 2 * p; tipY = 0;      break;
			case 2:  tipX = w;         tipY = 2 * p;  break;
			case 3:  tipX = w;         tipY = h / 2;  break;
			case 4:  tipX = w;         tipY = h - p;  break;
			case 5:  tipX = w - p;     tipY = h;      break;
			case 6:  tipX = w / 2;     tipY = h;      break;
			case 7:  tipX = p;         tipY = h;      break;
			case 8:  tipX = 0;         tipY = h - p;  break;
			case 9:  tipX = 0;         tipY = h / 2;  break;
			case 10: tipX = 0;         tipY = p;      break;
			case 11: tipX = 2 * p;     tipY = 0;      break;
			default:
				// No arrow: the bubble is centred on the origin.
				tipX = w / 2;
				tipY = h / 2;
		}
		int left = originX - tipX;
		int top = originY - tipY;
		bubble.layout(left, top, left + w, top + h);
	}
}
