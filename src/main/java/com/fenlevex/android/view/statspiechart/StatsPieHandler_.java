/*
 * Binds the annotated views of StatsPieHandler through AndroidAnnotations. The constructor
 * registers this instance with its own notifier. The first onFinishInflate fires that notifier,
 * which calls onViewChanged to look up each view by resource id and then runs init. build covers
 * instances created in code by calling onFinishInflate itself.
 */
package com.fenlevex.android.view.statspiechart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.view.DotView;
import com.fenlevex.common.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StatsPieHandler_ extends StatsPieHandler
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes view binding and init run once, even if onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StatsPieHandler_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * No inflater calls onFinishInflate for an instance built in code, so build calls it directly.
     */
    public static StatsPieHandler build(Context context, AttributeSet attrs) {
        StatsPieHandler_ instance = new StatsPieHandler_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Views are bound and init runs before the superclass's onFinishInflate.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped so registration lands on this instance's own
        // notifier, then restored so the previous notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookup order does not matter, because every field is assigned before init uses any
        // of them.
        category5Dot = ((DotView) hasViews.findViewById(R.id.dot_category_5));
        category3Dot = ((DotView) hasViews.findViewById(R.id.dot_category_3));
        category3Text = ((LinearLayout) hasViews.findViewById(R.id.pie_category_3));
        category2Text = ((LinearLayout) hasViews.findViewById(R.id.pie_category_2));
        category4Text = ((LinearLayout) hasViews.findViewById(R.id.pie_category_4));
        category1Text = ((LinearLayout) hasViews.findViewById(R.id.pie_category_1));
        category5View = ((TextView) hasViews.findViewById(R.id.pie_category_5_text));
        category6View = ((TextView) hasViews.findViewById(R.id.pie_category_6_text));
        category2View = ((TextView) hasViews.findViewById(R.id.pie_category_2_text));
        pieView = ((PieView) hasViews.findViewById(R.id.pie_view));
        category6Dot = ((DotView) hasViews.findViewById(R.id.dot_category_6));
        pieContainer = ((RelativeLayout) hasViews.findViewById(R.id.pie_view_container));
        category6Text = ((LinearLayout) hasViews.findViewById(R.id.pie_category_6));
        category2Dot = ((DotView) hasViews.findViewById(R.id.dot_category_2));
        category1View = ((TextView) hasViews.findViewById(R.id.pie_category_1_text));
        category1Dot = ((DotView) hasViews.findViewById(R.id.dot_category_1));
        category3View = ((TextView) hasViews.findViewById(R.id.pie_category_3_text));
        category5Text = ((LinearLayout) hasViews.findViewById(R.id.pie_category_5));
        category4Dot = ((DotView) hasViews.findViewById(R.id.dot_category_4));
        category4View = ((TextView) hasViews.findViewById(R.id.pie_category_4_text));
        // init runs last because it dereferences pieView, pieContainer and the legend rows
        // assigned above.
        init();
    }

}
