/*
 * Completes TintedCheckboxButton's setup. The constructor resolves questionButtonNormal and
 * registers this view with its own notifier. The first onFinishInflate fires that notifier, and
 * onViewChanged then calls afterViews to build the tint filters. build() runs the same sequence
 * for instances made in code.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlevex.common.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TintedCheckboxButton_
    extends TintedCheckboxButton
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes afterViews run only once, even if onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TintedCheckboxButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static TintedCheckboxButton build(Context context, AttributeSet attrs) {
        TintedCheckboxButton_ instance = new TintedCheckboxButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Resolved before registration, so afterViews builds the normal and disabled filters with
        // the real color rather than 0.
        questionButtonNormal = this.getContext().getResources().getColor(R.color.question_button_normal);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

}
