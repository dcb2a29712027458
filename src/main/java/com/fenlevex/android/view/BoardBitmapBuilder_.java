/*
 * Supplies one lazily created BoardBitmapBuilder bound to the application context. getInstance_
 * builds it on first call and then returns the cached object. init_ reads two colours from
 * resources and wires the app and analytics singletons, and it calls init() last so that method
 * sees every field already set.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.Resources;

import com.fenlevex.android.Fenlevex_;
import com.fenlevex.android.analytics.FenlevexAnalytics_;
import com.fenlevex.common.android.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BoardBitmapBuilder_
    extends BoardBitmapBuilder
{

    private Context context_;
    private static BoardBitmapBuilder_ instance_;

    private BoardBitmapBuilder_(Context context) {
        super(context);
        context_ = context;
    }

    public static BoardBitmapBuilder_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the instance is built and the previous one is put back
            // afterward, so construction here registers nothing with a notifier that is already
            // active.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is passed in, so the cached instance does not hold on to the
            // caller's context.
            instance_ = new BoardBitmapBuilder_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        colorTankOpponent = resources_.getColor(R.color.theme_multiplier_question_blue);
        colorTankMe = resources_.getColor(R.color.theme_multiplier_question_green);
        app = Fenlevex_.getInstance();
        analytics = FenlevexAnalytics_.getInstance_(context_);
        init();
    }

}
