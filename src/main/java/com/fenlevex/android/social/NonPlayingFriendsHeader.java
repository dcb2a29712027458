/*
 * Header row for the section of friends without the game, built from the
 * invite_non_playing_friends_header layout by AndroidAnnotations. Once its views are bound, it
 * fills header_text with a formatted string that takes the app name as its argument.
 */
package com.fenlevex.android.social;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "invite_non_playing_friends_header")
public class NonPlayingFriendsHeader extends LinearLayout {

    public NonPlayingFriendsHeader(final Context context) {
        super(context);
    }

    @ViewById(resName = "header_text")
    TextView text;

    /**
     * Runs only after the text view has been injected, so text is not yet set inside the
     * constructor.
     */
    @AfterViews
    void init() {

        Context context = getContext();
        final String playingHeaderText = context.getString(R.string.invite_non_playing_tango_friends_section_header,
                context.getString(R.string.app_name_2));
        text.setText(playingHeaderText);

    }

}
