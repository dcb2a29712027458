package com.fenlevex.android.activity.overview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.fenlevex.android.UserPref_;
import com.fenlevex.android.view.ScrollViewExt;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The games list's prompt to rate the app, shown once the user has enough finished games. The
 * answer is kept in the rateApp pref: unwritten (-4) means never asked, 0 means rated or declined
 * for good, and any other value is the time the user chose "later".
 */
@EView
public class RatingsDialogHandler extends RelativeLayout {

    private static final String TAG = "RatingsDialogHandler";

    private static final long NOT_ASKED = -4L;
    private static final long DONE = 0L;
    /**
     * Finished games before the first prompt.
     */
    private static final int FINISHED_GAMES_BEFORE_ASKING = 3;
    /**
     * After "later", the prompt waits this long before it comes back.
     */
    private static final long ASK_AGAIN_AFTER_MILLIS = 3L * 24 * 60 * 60 * 1000;

    @Pref
    UserPref_ prefs;

    public RatingsDialogHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the prompt, scrolled into view, when it is due; hides it otherwise.
     */
    public void askAndRate(int finishedGamesCount, ScrollViewExt scrollView) {
        long rateApp = prefs.rateApp().get();
        boolean due = rateApp != DONE && finishedGamesCount >= FINISHED_GAMES_BEFORE_ASKING
                && (rateApp == NOT_ASKED || System.currentTimeMillis() >= rateApp + ASK_AGAIN_AFTER_MILLIS);
        if (due) {
            setVisibility(VISIBLE);
            scrollView.scrollTo(0, 0);
        } else {
            setVisibility(GONE);
        }
    }

    @Click(resName = "rate_app_now")
    void rateNow() {
        prefs.rateApp().put(DONE);
        setVisibility(GONE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app store to rate the app in", e);
        }
    }

    @Click(resName = "rate_app_later")
    void rateLater() {
        prefs.rateApp().put(System.currentTimeMillis());
        setVisibility(GONE);
    }

    @Click(resName = "rate_app_never")
    void rateNever() {
        prefs.rateApp().put(DONE);
        setVisibility(GONE);
    }
}
