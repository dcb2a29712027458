/*
 * A list row whose title, status, time, portrait and other subviews are injected from the
 * game_list_item layout and filled by one of several binders: a running or finished game, a sent
 * invitation, a favorite opponent, an opponent, or either kind of friend. setGame keeps the game
 * and marks finished games (any state other than S) long-clickable. A long click on a finished
 * game swaps the time label for a remove button, and clicking that button deletes the game through
 * UserDatabase. Elapsed times become localized "ago" strings through getTimeFromSeconds, which
 * picks days, hours, minutes or seconds by threshold.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.model.GraphUser;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.messages.SentInvitation;
import com.fenlevex.android.domain.model.user.FavoriteOpponent;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.social.dto.Friend;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EViewGroup(resName = "game_list_item")
public class GameListItem extends FrameLayout {
	@ViewById(resName = "list_item_title")
	TextView title;
	@ViewById(resName = "list_item_status")
	TextView info;
	@ViewById(resName = "list_item_time")
	TextView time;
	@ViewById(resName = "forward_arrorw")
	View forwardArrow;
	@ViewById(resName = "game_list_item")
	View viewContainer;
	@ViewById(resName = "chat_notification")
	TextView chatNotification;
	@ViewById(resName = "remove_game_button")
	View removeButton;
	@ViewById(resName = "list_item_contact_image")
	Portrait image;

	@Bean
	UserDatabase userDatabase;
	@ColorRes(resName = "white")
	int whiteColor;
	@ColorRes(resName = "theme_games_list_invitation")
	int grayedColor;
	@App
	Fenlevex app;
	/**
	 * Set only by bind(Friend) and read back through getFriend.
	 */
	private Friend friend;

	public GameListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Null until setGame runs; performLongClick checks it before showing the remove button.
	 */
	private GameOverview game;

	/**
	 * Runs once the subviews are injected and applies the app's regular and bold typefaces across
	 * this row.
	 */
	@AfterViews
	void init() {
		Utils.setTypeFace(this, app.getTypeFace(), app.getTypeFaceBold());
	}

	public void setTime(final String text) {
		this.time.setText(text);
	}

	public void setChatNotification(final String notify) {
		chatNotification.setVisibility(VISIBLE);
		chatNotification.setText(notify);
	}

	@Click(resName = "remove_game_button")
	void removeGame() {
		// Reached only from the remove button, which only performLongClick makes visible and only
		// after a game is bound.
		userDatabase.removeGame(game.id);
	}

	@Override
	public boolean performLongClick() {
		if (game != null && GameOverview.GameState.S != game.state) {
			time.setVisibility(GONE);
			removeButton.setVisibility(VISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * Styles the row as a pending invitation with a gray background and white text. Its elapsed
	 * time is already in seconds, and no game is stored, so long clicks do nothing.
	 */
	public void setInvitation(SentInvitation invitation) {
		viewContainer.setBackgroundColor(grayedColor);
		image.setImage(Utils.getModifiedPictureUrl(invitation.receiver.pic, image));

		final Context context = getContext();
		time.setTextColor(whiteColor);
		title.setTextColor(whiteColor);
		info.setTextColor(whiteColor);
		time.setText(getTimeFromSeconds(invitation.elapsedTime));
		title.setText(context.getString(R.string.waiting_for_XXX, invitation.receiver.name));
		info.setText(context.getString(R.string.waiting_for_XXX_to_accept_your_invitation, invitation.receiver.name));
	}

	public void setGame(GameOverview game) {
		this.game = game;

		image.setImage(Utils.getModifiedPictureUrl(game.opponent.pic, image));
		// Elapsed milliseconds since the game's timestamp, e.g. a timestamp 90,000 ms ago gives 90
		// s and then the one-minute string.
		time.setText(getTimeFromMilliseconds(System.currentTimeMillis() - game.ts));

		final Context context = getContext();
		// In state S, a lastCorrects of exactly 1 picks the singular text, 0 or more picks the
		// plural text, and a negative value hides the status line. isPlayer chooses between
		// describing the opponent's answers and the user's own.
		switch (game.state) {

		case S:
			title.setText(context.getString(R.string.playing_with, game.opponent.name));
			if (game.isPlayer) {
				if (game.lastCorrects == 1)
					info.setText(context.getString(R.string.opponent_answered_question_correct, game.opponent.name));
				else if (game.lastCorrects >= 0)
					info.setText(context.getString(R.string.opponent_answered_questions_correct,
							String.valueOf(game.opponent.name), String.valueOf(game.lastCorrects)));
				else
					info.setVisibility(View.GONE);
			} else {
				if (game.lastCorrects == 1)
					info.setText(context.getString(R.string.you_answered_question_correct));
				else if (game.lastCorrects >= 0)
					info.setText(context.getString(R.string.you_answered_questions_correct,
							String.valueOf(game.lastCorrects)));
				else
					info.setVisibility(View.GONE);
			}
			break;
		case P_WIN:
			title.setText(context.getString(R.string.you_won_against_PLAYER, game.opponent.name));
			info.setText(context.getString(R.string.you_won_against_PLAYER_with_NN_vs_NN, game.opponent.name,
					String.valueOf(game.pScr), String.valueOf(game.oScr)));
			break;
		case O_WIN:
			title.setText(context.getString(R.string.you_lost_against_PLAYER, game.opponent.name));
			info.setText(context.getString(R.string.you_lost_against_PLAYER_with_NN_vs_NN, game.opponent.name,
					String.valueOf(game.pScr), String.valueOf(game.oScr)));
			break;
		// A timeout by the opponent is shown like the opponent resigning, and a player timeout
		// like the user resigning.
		case O_RES:
		case O_TO:
			title.setText(context.getString(R.string.you_won_against_PLAYER, game.opponent.name));
			info.setText(context.getString(R.string.PLAYER_resigned, game.opponent.name));
			break;
		case P_RES:
		case P_TO:
			title.setText(context.getString(R.string.you_lost_against_PLAYER, game.opponent.name));
			info.setText(context.getString(R.string.you_resigned));
			break;
		case DRAW:
			title.setText(context.getString(R.string.game_against_PLAYER_ended_with_draw, game.opponent.name));
			info.setText(context.getString(R.string.the_game_ended_with_draw));
			break;
		}

		// Long-click support is turned on only for finished games, matching the check in
		// performLongClick.
		if (game != null && GameOverview.GameState.S != game.state)
			setLongClickable(true);
	}

	private String getTimeFromMilliseconds(final long millis) {
		return getTimeFromSeconds((millis) / 1000);
	}

	/**
	 * Each unit is truncated from the one below, and the checks run from largest to smallest.
	 * 200,000 s gives 55 hours (2 days is under the 3-day cut), and 260,000 s gives 3 days. A
	 * negative value, such as a timestamp in the future, reads as 0 seconds.
	 */
	private String getTimeFromSeconds(long seconds) {
		long minutes = (seconds / 60);
		long hours = (minutes / 60);
		long days = (hours / 24);
		if (seconds < 0) {
			return getContext().getString(R.string.n_seconds_ago, String.valueOf(0));
		} else if (days >= 3) {
			return getContext().getString(R.string.n_days_ago, String.valueOf(days));
		} else if (hours > 0) {
			return getContext().getString(R.string.n_hours_ago, String.valueOf(hours));
		} else if (minutes > 0) {
			return getContext().getString(R.string.n_minutes_ago, String.valueOf(minutes));
		} else {
			return getContext().getString(R.string.n_seconds_ago, String.valueOf(seconds));
		}
	}

	/**
	 * The time label shows the number of earlier games, with a separate singular string for
	 * exactly one.
	 */
	public void setFavorite(final FavoriteOpponent favOp) {
		info.setVisibility(View.GONE);
		image.setImage(Utils.getModifiedPictureUrl(favOp.pic, image));
		title.setText(favOp.name);
		time.setText(favOp.games == 1 ? getContext().getString(R.string.one_previous_game) : getContext().getString(
				R.string.X_previous_games, String.valueOf(favOp.games)));
	}

	/**
	 * The time label is made INVISIBLE, so it keeps its space, while the status line is removed.
	 * The forward arrow is shown only for opponents.
	 */
	public void setOpponent(final Opponent opp) {
		info.setVisibility(View.GONE);
		time.setVisibility(View.INVISIBLE);
		image.setImage(Utils.getModifiedPictureUrl(opp.pic, image));
		forwardArrow.setVisibility(View.VISIBLE);
		title.setText(opp.name);
	}

	/**
	 * The picture URL is built from the friend's id and the portrait's current pixel size.
	 */
	public void bind(GraphUser friend) {
		info.setVisibility(View.GONE);
		time.setVisibility(View.INVISIBLE);
		String facebookPictureUrl = Utils.getFacebookPictureUrl(null, friend.getId(), image.getWidth(),
				image.getHeight());
		image.setImage(facebookPictureUrl);
		title.setText(friend.getName());
	}

	/**
	 * Keeps the friend so the row's owner can read it back through getFriend.
	 */
	public void bind(final Friend friend) {
		this.friend = friend;
		info.setVisibility(View.GONE);
		time.setVisibility(View.INVISIBLE);
		String pictureUrl = friend.getImageUrl();
		image.setImage(pictureUrl);
		title.setText(friend.getDisplayName());
	}

	public Friend getFriend() {
		return friend;
	}

}
