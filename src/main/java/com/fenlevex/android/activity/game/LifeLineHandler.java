package com.fenlevex.android.activity.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.game.Lifeline;
import com.fenlevex.android.domain.model.question.Question;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * One lifeline button of the question dialog (root of life_line_item). It shows the lifeline's
 * image with its free uses or its price, follows the Lifeline model, and reports a tap to the
 * QuestionActionListener.
 */
@EView
public class LifeLineHandler extends FrameLayout implements ModelListener {

	/**
	 * Alpha of a used or unavailable lifeline.
	 */
	private static final float DISABLED_ALPHA = 0.4f;

	@ViewById(resName = "life_line_free")
	TextView freeView;

	@ViewById(resName = "life_line_coin")
	TextView coinView;

	@App
	Fenlevex app;

	Lifeline lifeline;

	private QuestionActionListener listener;
	private boolean attentionAnimShown;
	/**
	 * The free marker's own label from the layout, shown for a price of 0 without free uses.
	 */
	private CharSequence freeLabel;

	public LifeLineHandler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterViews
	void init() {
		freeLabel = freeView.getText();
		Utils.setTypeFace(this, app.getTypeFace(), app.getTypeFaceBold());
	}

	public void setModel(Lifeline lifeline, QuestionActionListener listener) {
		this.lifeline = lifeline;
		this.listener = listener;
		setBackgroundResource(lifeline.getImageResource());
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LifeLineHandler.this.listener.onLifelineClicked(LifeLineHandler.this.lifeline);
			}
		});
		lifeline.addModelListener(this);
		showPrice();
	}

	/**
	 * Price and free-use changes arrive here, possibly off the UI thread.
	 */
	@Override
	public void onModelRefresh(AbstractModel<?> model) {
		showPrice();
	}

	/**
	 * Free uses come first: their count replaces the price. A price of 0 shows the free marker.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void showPrice() {
		if (lifeline.hasFreeUses()) {
			freeView.setText(String.valueOf(lifeline.getFreeUses()));
			freeView.setVisibility(VISIBLE);
			coinView.setVisibility(GONE);
		} else if (lifeline.getPrice() == 0) {
			freeView.setText(freeLabel);
			freeView.setVisibility(VISIBLE);
			coinView.setVisibility(GONE);
		} else {
			coinView.setText(String.valueOf(lifeline.getPrice()));
			coinView.setVisibility(VISIBLE);
			freeView.setVisibility(GONE);
		}
	}

	/**
	 * A new question: the lifeline is usable unless it is already active on this question.
	 */
	public void onQuestion(Question question) {
		if (question.isLifelineActive(lifeline)) {
			onLifeLineUsed();
		} else {
			setEnabled(true);
			setAlpha(1f);
		}
	}

	/**
	 * Used on this question: greyed out and no longer tappable.
	 */
	public void onLifeLineUsed() {
		setEnabled(false);
		setAlpha(DISABLED_ALPHA);
	}

	/**
	 * The question's time is over: greyed out, not tappable, and any attention pulse stops.
	 */
	public void totalDisableLifeLine() {
		clearAnimation();
		setEnabled(false);
		setAlpha(DISABLED_ALPHA);
	}

	/**
	 * Lifelines are off in this game: greyed out, but a tap still reaches the listener so it can
	 * say why.
	 */
	public void disableLifeLineKeepClick() {
		setEnabled(true);
		setAlpha(DISABLED_ALPHA);
	}

	/**
	 * A short pulse that draws the eye to the lifeline.
	 */
	public void startAttentionAnim() {
		attentionAnimShown = true;
		ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		pulse.setDuration(300);
		pulse.setRepeatMode(Animation.REVERSE);
		pulse.setRepeatCount(3);
		startAnimation(pulse);
	}

	public boolean isAttentionAnimShown() {
		return attentionAnimShown;
	}

	public void setAttentionAnimShown() {
		attentionAnimShown = true;
	}

	public void resetAttentionAnimShown() {
		attentionAnimShown = false;
	}
}
