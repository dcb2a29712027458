/*
 * Header row for the section of friends who have the game, built from the
 * invite_playing_friends_header layout. After view binding, it fills header_text with a formatted
 * string that receives the app name.
 */
package com.fenlevex.android.social;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "invite_playing_friends_header")
public class PlayingFriendsHeader extends LinearLayout {

    public PlayingFriendsHeader(final Context context) {
        super(context);
    }

    @ViewById(resName = "header_text")
    TextView text;

    /**
     * The text field is injected before this runs, which is why the text is set here and not in
     * the constructor.
     */
    @AfterViews
    void init() {

        Context context = getContext();
        final String playingHeaderText = context.getString(R.string.invite_playing_tango_friend_section_header,
                context.getString(R.string.app_name_2));
        text.setText(playingHeaderText);

    }

}
