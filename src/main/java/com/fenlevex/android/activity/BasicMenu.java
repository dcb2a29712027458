/*
 * Defines the top menu bar, which builds its own child views in code in a fixed order: back
 * button, title container, spinner, feed icon with an unread badge, stats icon, settings icon and
 * coinz text. Only the back button and the title start visible; the other items appear through the
 * show methods or through updateCoinz. onStart stores the activity and user and registers as the
 * user's listener. Each refresh then posts updateCoinz to the UI thread until onStop unregisters.
 * hideAllCoinzStuff sets a flag that keeps the coinz hidden from then on.
 */
package com.fenlevex.android.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlevex.android.activity.dialog.BuyCoinzActivity_;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.common.android.R;

/**
 * The menu bar at the top of a screen: back button, title (a text or a view), a spinner, the
 * news feed, stats and settings icons, and the user's coinz, which open the coinz store.
 * Between onStart and onStop it follows the user, so the coinz stay current.
 */
public class BasicMenu extends LinearLayout implements ModelListener {

    private View backButton;
    private final FrameLayout titleContainer;
    private final TextView title;
    private final ProgressBar spinner;
    private final FrameLayout appboyIcon;
    private final TextView unreadAppboyMessages;
    private final ImageView statsIcon;
    private final ImageView settingsIcon;
    private final TextView coinz;

    /**
     * Set only in onStart; the coinz click handler reads it when the click happens, not when the
     * handler is made.
     */
    private FenlevexActivity activity;
    private User user;
    /**
     * Nothing clears this flag, so after hideAllCoinzStuff no later updateCoinz shows the coinz
     * again.
     */
    private boolean coinzHidden;

    public BasicMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageView back = new ImageView(context);
        // This id is what onFinishInflate looks for when a layout gives its own back button.
        back.setId(R.id.layout_back_button);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setClickable(true);
        backButton = back;
        addView(back, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleContainer = new FrameLayout(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        titleContainer.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Zero width with weight 1 lets the title take all the width the other items leave.
        addView(titleContainer, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        appboyIcon = new FrameLayout(context);
        ImageView feed = new ImageView(context);
        feed.setImageResource(android.R.drawable.ic_menu_agenda);
        appboyIcon.addView(feed);
        unreadAppboyMessages = new TextView(context);
        unreadAppboyMessages.setVisibility(GONE);
        appboyIcon.addView(unreadAppboyMessages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // Stays hidden until showAppboyIcon gives it a click listener.
        appboyIcon.setVisibility(GONE);
        addView(appboyIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        statsIcon = new ImageView(context);
        statsIcon.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        statsIcon.setVisibility(GONE);
        addView(statsIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        settingsIcon = new ImageView(context);
        settingsIcon.setImageResource(android.R.drawable.ic_menu_preferences);
        settingsIcon.setVisibility(GONE);
        addView(settingsIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        coinz = new TextView(context);
        coinz.setVisibility(GONE);
        coinz.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyCoinzActivity_.intent(activity).start();
            }
        });
        addView(coinz, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A back button given inside the menu in the layout takes the place of the menu's own.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starting at 1 skips the menu's own back button at index 0; inflated children come after
        // the seven views the constructor added.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.layout_back_button) {
                // After the swap, hideBackButton acts on the layout's button and not on the
                // removed one.
                removeView(backButton);
                backButton = child;
                break;
            }
        }
    }

    /**
     * Shows the title and the user's coinz, and follows the user until onStop.
     */
    public void onStart(FenlevexActivity activity, String title, User user) {
        this.activity = activity;
        this.user = user;
        setTitle(title);
        // Paired with the removal in onStop; a screen that calls onStart must also call onStop.
        user.addModelListener(this);
        // Shows the current coinz at once instead of waiting for the next refresh.
        updateCoinz();
    }

    public void onStop() {
        // Guards against onStop running before any onStart, while user is still null.
        if (user != null) {
            user.removeModelListener(this);
        }
    }

    /**
     * The user notifies from the thread that refreshed it, so the coinz are updated on the UI
     * thread.
     */
    @Override
    public void onModelRefresh(AbstractModel<?> model) {
        post(new Runnable() {
            @Override
            public void run() {
                updateCoinz();
            }
        });
    }

    private void updateCoinz() {
        // Before onStart the user is null and nothing is shown; the flag keeps the coinz hidden
        // once hideAllCoinzStuff has run.
        if (user != null && !coinzHidden) {
            coinz.setText(getResources().getString(R.string.NN_coinz, user.getCoinz()));
            coinz.setVisibility(VISIBLE);
        }
    }

    public void setTitle(String text) {
        // Puts the text view back in case an earlier setTitle(View) replaced it.
        titleContainer.removeAllViews();
        titleContainer.addView(title);
        title.setText(text);
    }

    public void setTitle(View titleView) {
        // A view already in the container is left alone; otherwise it is first taken from its old
        // parent, because Android lets a view have only one parent.
        if (titleView.getParent() != titleContainer) {
            titleContainer.removeAllViews();
            if (titleView.getParent() != null) {
                ((ViewGroup) titleView.getParent()).removeView(titleView);
            }
            titleContainer.addView(titleView);
        }
    }

    public void hideAllCoinzStuff() {
        coinzHidden = true;
        coinz.setVisibility(GONE);
    }

    /**
     * The coinz stay in view but no longer open the store.
     */
    public void disableBuyCoinz() {
        // Only the clickable flag changes; the store listener set in the constructor stays
        // attached.
        coinz.setClickable(false);
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    public void showSpinner(boolean show) {
        spinner.setVisibility(show ? VISIBLE : GONE);
    }

    public void showSettingsIcon(OnClickListener listener) {
        settingsIcon.setOnClickListener(listener);
        settingsIcon.setVisibility(VISIBLE);
    }

    public void showStatsIcon(OnClickListener listener) {
        statsIcon.setOnClickListener(listener);
        statsIcon.setVisibility(VISIBLE);
    }

    public void showAppboyIcon(OnClickListener listener) {
        appboyIcon.setOnClickListener(listener);
        appboyIcon.setVisibility(VISIBLE);
    }

    public void setUnreadAppboyMessages(int count) {
        unreadAppboyMessages.setText(String.valueOf(count));
        // Zero or negative counts hide the badge, but its text is still updated.
        unreadAppboyMessages.setVisibility(count > 0 ? VISIBLE : GONE);
    }

}
