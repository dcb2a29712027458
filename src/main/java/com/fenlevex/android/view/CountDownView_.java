/*
 * Adds the AndroidAnnotations view hooks to CountDownView. Each constructor runs init_. Each
 * static build method constructs an instance and calls onFinishInflate itself, as layout inflation
 * would. onFinishInflate notifies this view's own notifier at most once per instance before the
 * normal callback. init_ installs that notifier and at once restores the previous one, registering
 * nothing in between.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountDownView_
    extends CountDownView
    implements HasViews
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CountDownView_(Context context) {
        super(context);
        init_();
    }

    public CountDownView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CountDownView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CountDownView build(Context context) {
        CountDownView_ instance = new CountDownView_(context);
        // A view built in code is not inflated, so the inflate callback is run here.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes a second call, for example after build, skip the notification.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static CountDownView build(Context context, AttributeSet attrs) {
        CountDownView_ instance = new CountDownView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CountDownView build(Context context, AttributeSet attrs, int defStyle) {
        CountDownView_ instance = new CountDownView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
