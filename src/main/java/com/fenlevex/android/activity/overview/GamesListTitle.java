package com.fenlevex.android.activity.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.common.android.R;

/**
 * The games list's menu title (root of games_list_title): the signed-in user's name, or the guest
 * name for a guest.
 */
public class GamesListTitle extends TextView {

    public GamesListTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUser(User user, Context context) {
        if (user.isGuest()) {
            setText(context.getString(R.string.username_guest));
        } else {
            setText(user.name);
        }
    }
}
