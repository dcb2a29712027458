package com.fenlevex.android.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds views to a parent one at a time on the UI thread, one every period, so a long list
 * builds up without blocking the screen.
 */
public class PeriodicalViewUpdater {

    public interface ViewFactory {
        /**
         * @param nr the 1-based number of the view; a null result adds nothing
         */
        View createView(int nr);
    }

    private final ViewGroup parent;
    private final ViewFactory factory;
    private final int periodMs;
    private final int count;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int next = 1;

    private final Runnable addNext = new Runnable() {
        @Override
        public void run() {
            if (next > count) {
                return;
            }
            View view = factory.createView(next++);
            if (view != null) {
                parent.addView(view);
            }
            if (next <= count) {
                handler.postDelayed(this, periodMs);
            }
        }
    };

    public PeriodicalViewUpdater(ViewGroup parent, ViewFactory factory, int periodMs, int count) {
        this.parent = parent;
        this.factory = factory;
        this.periodMs = periodMs;
        this.count = count;
    }

    public void start() {
        handler.post(addNext);
    }

    /**
     * Cancels the views not yet added.
     */
    public void stop() {
        handler.removeCallbacks(addNext);
    }

}
