/*
 * List adapter that shows one row per opponent, with portrait, name and counts of matches, wins,
 * draws and losses, and opens an invite dialog when a row is tapped. The constructor sorts the
 * given list in place by total games, most first, and breaks ties by lower-cased name. getView
 * reuses row views through a ViewHolder stored as a view tag. Each bind rewrites the holder's
 * position, which the row's click listener reads to find the opponent. getKey turns an address
 * into a hex MD5 string using one digest shared by the adapter.
 */
package com.fenlevex.android.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.stats.StatsActivity;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.stats.OpponentData;
import com.fenlevex.android.server.ImageDownloadService;
import com.fenlevex.common.android.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatsOpponentAdapter extends BaseAdapter {

    StatsActivity activity;
    List<OpponentData> items;
    ImageDownloadService downloadService;
    private final MessageDigest md5;

    @SuppressLint("DefaultLocale")
    public StatsOpponentAdapter(StatsActivity activity, List<OpponentData> items, ImageDownloadService downloadService) {
        this.activity = activity;
        this.items = items;
        if (items != null && items.size() > 0) {
            // The caller's own list is sorted, so the caller sees the new order too. For example,
            // opponents with 5 and 3 games come out 5 first, and two with 3 games each are ordered
            // by name ignoring case.
            Collections.sort(this.items, new Comparator<OpponentData>() {

                @Override
                public int compare(OpponentData lhs, OpponentData rhs) {
                    int lTot = lhs.drawn + lhs.lost + lhs.won;
                    int rTot = rhs.drawn + rhs.lost + rhs.won;
                    String lName = lhs.opponent.toLowerCase();
                    String rName = rhs.opponent.toLowerCase();
                    if(lTot == rTot) {
                        return lName.compareTo(rName);
                    } else {
                        // A positive result places rhs first, so larger totals sort earlier.
                        return rTot - lTot;
                    }
                }
            });
        }
        this.downloadService = downloadService;
        try {
            // Created in the constructor, so a missing MD5 algorithm fails here rather than in
            // getKey.
            this.md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MessageDigest broken. No MD5");
        }
    }

    /**
     * Caches a row's child views and the position the row currently shows. The position is
     * rewritten on every bind because the row view is reused for other items.
     */
    class ViewHolder {

        Portrait icon;

        TextView opponent;

        TextView won;

        TextView matches;

        TextView draw;

        TextView lost;

        int position;

    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * getView and the click listener read rows straight from items, not through getItem or
     * getItemId.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(
                    R.layout.stats_opponents_item, null);


            Fenlevex app = (Fenlevex) activity.getApplication();

            Utils.setTypeFace(convertView, app.getTypeFace(), app.getTypeFaceBold());

            convertView.setClickable(true);

            // The listener is created only once per row view. It looks up the holder from the
            // view's tag at tap time, so it follows the row's current position instead of the
            // first one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ViewHolder holder = (ViewHolder) v.getTag(R.id.stats_selection_area);

                    OpponentData opponent = StatsOpponentAdapter.this.items.get(holder.position);

                    showInviteDialog(opponent, PendingInvitation.Origin.STATISTICS);

                }

            });

            holder = new ViewHolder();

            holder.icon = (Portrait) convertView.findViewById(R.id.list_item_contact_image);
            holder.opponent = (TextView) convertView.findViewById(R.id.opponentName);
            holder.matches = (TextView) convertView.findViewById(R.id.matches);
            holder.won = (TextView) convertView.findViewById(R.id.won);
            holder.draw = (TextView) convertView.findViewById(R.id.draw);
            holder.lost = (TextView) convertView.findViewById(R.id.lost);

            // The holder lives under the stats_selection_area tag key. The recycle branch and the
            // click listener both read it back from that key.
            convertView.setTag(R.id.stats_selection_area, holder);

        } else {
            holder = (ViewHolder) convertView.getTag(R.id.stats_selection_area);
        }

        holder.position = position;

        convertView.setTag(R.id.statsViewMenu, position);

        OpponentData opponent = this.items.get(position);

        // view can be recycled. be sure to clean it first
        holder.icon.setImageBitmap(null);
        String url = opponent.profilePictureUrl;
        url = Utils.getModifiedPictureUrl(url, holder.icon);
        holder.icon.setImage(url);


        holder.opponent.setText(opponent.opponent);
        // Matches is the sum of the three outcome counts, the same total the sort uses.
        holder.matches.setText(Integer.toString(opponent.won + opponent.drawn + opponent.lost));

        holder.won.setText(Integer.toString(opponent.won));
        holder.draw.setText(Integer.toString(opponent.drawn));
        holder.lost.setText(Integer.toString(opponent.lost));

        return convertView;
    }

    private void showInviteDialog(OpponentData opponent, PendingInvitation.Origin origin) {
        activity.showInviteDialog(opponent.opponent, opponent.opponentId, origin);
    }

    public String getKey(String url) {
        // The digest is shared, so it is reset before each use, and calls must not overlap across
        // threads. The hex form of BigInteger drops leading zeros, so a key can be shorter than 32
        // characters.
        this.md5.reset();
        try {
            return new BigInteger(1, this.md5.digest(url.getBytes("UTF-8"))).toString(16);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Broken JVM. No UTF-8");
        }
    }
}
