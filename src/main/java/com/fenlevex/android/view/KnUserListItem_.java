/*
 * Wires KnUserListItem at run time. The constructor sets the app singleton while this row's own
 * notifier is current. onFinishInflate inflates kn_user_list_item once and fires the notifier, so
 * onViewChanged assigns the six view fields and then calls init. No click handlers are attached
 * here; the login and remove buttons get theirs from the row's setter methods. build creates a row
 * from code and triggers inflation itself.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex_;
import com.fenlevex.common.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KnUserListItem_ extends KnUserListItem implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate is reached from both build
     * and the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KnUserListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Rows made in code are not inflated from XML, so build calls onFinishInflate itself.
     */
    public static KnUserListItem build(Context context, AttributeSet attrs) {
        KnUserListItem_ instance = new KnUserListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (alreadyInflated_== false) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.kn_user_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The private notifier is made current only for registration and the previous one is put
        // back, so this row's listener is not tied to another view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = Fenlevex_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((Portrait) hasViews.findViewById(R.id.list_item_contact_image));
        loginButton = hasViews.findViewById(R.id.login_button);
        viewContainer = hasViews.findViewById(R.id.kn_user_list_item);
        removeButton = hasViews.findViewById(R.id.remove_user_button);
        info = ((TextView) hasViews.findViewById(R.id.list_item_status));
        title = ((TextView) hasViews.findViewById(R.id.list_item_title));
        // Called only after all view fields are set, so the font pass covers the whole row.
        init();
    }

}
