/*
 * Subclass that fills UpgradeView's injected fields. The constructor resolves the two colors and
 * the user database, and registers the view with its own notifier. The first onFinishInflate fires
 * that notifier, whose callback onViewChanged looks up the three child views by id. The views are
 * therefore bound before UpgradeView's own onFinishInflate runs.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.common.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpgradeView_ extends UpgradeView implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public UpgradeView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	/**
	 * Used when creating the view from code, where no inflater calls onFinishInflate, so it is
	 * called here to bind the children.
	 */
	public static UpgradeView build(Context context, AttributeSet attrs) {
		UpgradeView_ instance = new UpgradeView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// Guard so the child lookup runs only once, even if onFinishInflate is called again after
		// build.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Its own notifier is current only while this view registers; the previous notifier is put
		// back at the end.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		Resources resources_ = getContext().getResources();
		black = resources_.getColor(R.color.black);
		disabledColor = resources_.getColor(R.color.theme_disabled);
		userDatabase = UserDatabase_.getInstance_(getContext());
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Ids must match the layout; a missing id leaves the field null and later calls in
		// UpgradeView fail.
		ownedText = (TextView) hasViews.findViewById(R.id.owned_text);
		productButton = (TintedButton) hasViews.findViewById(R.id.product_button);
		productText = (TextView) hasViews.findViewById(R.id.product_text);
	}

}
