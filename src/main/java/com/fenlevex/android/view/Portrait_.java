/*
 * Subclass that fills Portrait's annotated fields and drives its view-change notification. The
 * constructor calls init_, which loads the border colour from resources and obtains the image
 * service. While it runs, this instance's notifier is installed as the static one, and the
 * previous notifier is restored afterwards. onFinishInflate notifies listeners once. build creates
 * an instance from code and runs that step itself, since no inflater will.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.fenlevex.android.server.ImageDownloadService_;
import com.fenlevex.common.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Portrait_ extends Portrait implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Portrait_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static Portrait build(Context context, AttributeSet attrs) {
        Portrait_ instance = new Portrait_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The flag limits notification to the first call, even if onFinishInflate runs more
            // than once.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        borderColor = resources_.getColor(R.color.theme_portrait_border);
        imageCache = ImageDownloadService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
}
