/*
 * Wires GameListItem at run time. The constructor registers this row with its own notifier and
 * fills the colors, app and UserDatabase singletons. onFinishInflate inflates game_list_item into
 * the row once and fires the notifier, which calls onViewChanged. That method looks up each child
 * by id, hooks the remove button to removeGame, and then runs init. build serves rows created in
 * code, where no layout inflater calls onFinishInflate.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex_;
import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.common.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameListItem_ extends GameListItem implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GameListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creating the row directly skips the XML path, so inflation and view injection are triggered
     * here by hand.
     */
    public static GameListItem build(Context context, AttributeSet attrs) {
        GameListItem_ instance = new GameListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (alreadyInflated_ == false) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.game_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this row's notifier the current one only while registering, so the listener
        // attaches to this instance. The previous notifier is restored afterwards so other views
        // are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        whiteColor = resources_.getColor(R.color.white);
        grayedColor = resources_.getColor(R.color.theme_games_list_invitation);
        app = Fenlevex_.getInstance();
        userDatabase = UserDatabase_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        time = ((TextView) hasViews.findViewById(R.id.list_item_time));
        title = ((TextView) hasViews.findViewById(R.id.list_item_title));
        viewContainer = hasViews.findViewById(R.id.game_list_item);
        removeButton = hasViews.findViewById(R.id.remove_game_button);
        chatNotification = ((TextView) hasViews.findViewById(R.id.chat_notification));
        forwardArrow = hasViews.findViewById(R.id.forward_arrorw);
        info = ((TextView) hasViews.findViewById(R.id.list_item_status));
        image = ((Portrait) hasViews.findViewById(R.id.list_item_contact_image));
        // The click handler is attached only when the inflated layout contains the remove button.
        if (removeButton != null) {
            removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameListItem_.this.removeGame();
                }
            });
        }
        // Runs last, after every view field is assigned, so the typeface pass sees all subviews.
        init();
    }

}
