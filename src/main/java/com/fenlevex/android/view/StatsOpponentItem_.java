/*
 * Completes StatsOpponentItem's setup. The constructor resolves the two colors and the
 * UserDatabase instance, and registers this view with its own notifier. The first onFinishInflate
 * then fires that notifier, which calls onViewChanged to find each child view by id and store it
 * in the matching field. build() is for views made in code rather than from XML: it calls
 * onFinishInflate itself so the lookups have run before the instance is returned.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.common.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StatsOpponentItem_
    extends StatsOpponentItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the view lookup run only once, even if onFinishInflate is reached twice, for example
     * once from build and again from the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StatsOpponentItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * The return type is the parent class, but the object is always a StatsOpponentItem_.
     */
    public static StatsOpponentItem build(Context context, AttributeSet attrs) {
        StatsOpponentItem_ instance = new StatsOpponentItem_(context, attrs);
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
        // The static current notifier is swapped for this instance's own, so
        // registerOnViewChangedListener attaches to it. It is then put back, so listeners
        // registered by other views being built at the same time stay separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        grayedColor = resources_.getColor(R.color.theme_grey_light);
        whiteColor = resources_.getColor(R.color.white);
        userDatabase = UserDatabase_.getInstance_(this.getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
    	// findViewById returns null for an id it cannot find, which leaves that field null. A view
    	// of another type makes the cast throw ClassCastException.
    	opponentName = ((TextView) hasViews.findViewById(R.id.opponentName));
        lost = ((TextView) hasViews.findViewById(R.id.lost));
        draw = ((TextView) hasViews.findViewById(R.id.draw));
        won = ((TextView) hasViews.findViewById(R.id.won));
        image = ((ImageView) hasViews.findViewById(R.id.list_item_contact_image));
        matches = ((TextView) hasViews.findViewById(R.id.matches));
    }

}
