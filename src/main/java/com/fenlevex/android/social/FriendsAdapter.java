/*
 * Feeds a list view with friends split into two sections, those who have the game and those who do
 * not, each preceded by a header row. setData sorts and partitions the friends. getCount and
 * getItem map each flat position onto a header or a friend. getView returns a prebuilt header view
 * or binds a GameListItem. init, run after injection, must finish before getView, because it
 * builds the two header views.
 */
package com.fenlevex.android.social;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenlevex.android.social.dto.Friend;
import com.fenlevex.android.social.dto.Friends;
import com.fenlevex.android.view.GameListItem;
import com.fenlevex.android.view.GameListItem_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Default)
public class FriendsAdapter extends BaseAdapter {

    /**
     * These sentinels stand for header rows in getItem and are recognised by reference only.
     */
    public static final Friend PLAYING_FRIENDS_HEADER = new DummyFriend();
    public static final Friend NOT_PLAYING_FRIENDS_HEADER = new DummyFriend();
    @RootContext
    Context context;

    /**
     * Each header view is built once and returned for every header row, never recycled through
     * convertView.
     */
    private View playingFriendsHeader;
    private View notPlayingFriendsHeader;

    private List<Friend> playingFriends = new ArrayList<>();
    private List<Friend> notPlayingFriends = new ArrayList<>();

    @AfterInject
    public void init() {
        playingFriendsHeader = PlayingFriendsHeader_.build(context);
        notPlayingFriendsHeader = NonPlayingFriendsHeader_.build(context);
    }

    public void setData(final Friends friends) {

        // Local lists are filled first and assigned afterwards, so the fields switch to the new
        // data only once both sections are complete.
        final List<Friend> playingFriends = new ArrayList<>();
        final List<Friend> notPlayingFriends = new ArrayList<>();

        // Sorts the caller's list in place by display name, with null names first. For example,
        // [null, "Bo", "Al"] becomes [null, "Al", "Bo"].
        Collections.sort(friends.getFriends(), new Comparator<Friend>() {
            @Override
            public int compare(final Friend lhs, final Friend rhs) {
                final String l = lhs.getDisplayName();
                final String r = rhs.getDisplayName();
                if (l == null || r == null) {
                    return l == null ? (r == null ? 0 : -1) : 1;
                }
                return l.compareTo(r);
            }

        });

        for (final Friend friend : friends.getFriends()) {
            // Friends whose display name is null or empty appear in neither section.
            if (!TextUtils.isEmpty(friend.getDisplayName())) {
                if (friend.gotGame()) {
                    playingFriends.add(friend);
                } else {
                    notPlayingFriends.add(friend);
                }
            }
        }
        this.playingFriends = playingFriends;
        this.notPlayingFriends = notPlayingFriends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        int count = 0;
        // An empty section gets no header at all. For example, 3 playing and 0 non-playing friends
        // give a count of 4.
        if (!playingFriends.isEmpty()) {
            count += playingFriends.size() + 1/* header */;
        }
        if (!notPlayingFriends.isEmpty()) {
            count += notPlayingFriends.size() + 1/* header */;
        }

        return count;
    }

    @Override
    public Friend getItem(final int position) {
        int pos = position;

        // Example with 2 playing and 3 non-playing friends: position 0 is the playing header, 1 to
        // 2 are playing friends, 3 is the other header and 4 to 6 are non-playing friends. With no
        // playing friends, position 0 falls straight through to the non-playing header.
        if (!playingFriends.isEmpty()) {
            if (pos == 0) {
                return PLAYING_FRIENDS_HEADER;
            }
            pos--;
        }

        if (pos < playingFriends.size()) {
            return playingFriends.get(pos);
        }
        pos -= playingFriends.size();
        if (pos == 0) {
            return NOT_PLAYING_FRIENDS_HEADER;
        }
        // The minus one skips the non-playing header row.
        return notPlayingFriends.get(pos-1);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so it does not follow a friend across setData calls.
        return position;
    }

    public boolean isHeader(Friend o) {
        return o == NOT_PLAYING_FRIENDS_HEADER || o == PLAYING_FRIENDS_HEADER;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Friend item = getItem(position);
        View v;
        if (item == PLAYING_FRIENDS_HEADER) {
            v = playingFriendsHeader;
        } else if (item == NOT_PLAYING_FRIENDS_HEADER) {
            v = notPlayingFriendsHeader;
        } else {
            GameListItem listItem;
            // A recycled view is reused only when it is a GameListItem; anything else, such as a
            // header view, is replaced by a newly built item.
            if (convertView instanceof GameListItem) {
                v = listItem = (GameListItem) convertView;
            } else {
                v = listItem = GameListItem_.build(context, null);
            }
            listItem.bind(item);
        }
        return v;
    }
}
