package com.fenlevex.android.activity.game;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.game.Game;
import com.fenlevex.android.domain.model.game.GameOverview.GameState;
import com.fenlevex.android.domain.model.question.QuestionAnswer;
import com.fenlevex.android.domain.model.user.User;

import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

/**
 * The game screen's bar: end turn, chat with the unread count, the menu button, the user's coinz
 * and the moves left this turn. The clicks themselves are handled by GameActivity; this view keeps
 * the buttons' states and the numbers.
 */
@EView
public class GameMenu extends RelativeLayout implements ModelListener {

	/**
	 * Alpha of a disabled button.
	 */
	private static final float DISABLED_ALPHA = 0.4f;

	@ViewById(resName = "endTurn")
	View endTurnButton;

	@ViewById(resName = "openChat")
	View chatButton;

	@ViewById(resName = "layout_chat_notification_button")
	TextView chatNotification;

	@ViewById(resName = "openMenu")
	View menuButton;

	@ViewById(resName = "menu_coinz_icon")
	View coinzIcon;

	@ViewById(resName = "menu_coinz_text")
	TextView coinzText;

	@ViewById(resName = "moves_left_text")
	TextView movesLeftText;

	/**
	 * The coin count shown in the bar.
	 */
	public final CoinzView coinzView = new CoinzView();

	private Activity activity;
	private User user;

	public GameMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public class CoinzView {

		public void setCoinzText(int coinz) {
			coinzText.setText(String.valueOf(coinz));
		}
	}

	/**
	 * Shows the user's coinz and keeps them up to date while the user model changes.
	 */
	public void showCoinzView(Activity activity, User user) {
		this.activity = activity;
		this.user = user;
		coinzIcon.setVisibility(VISIBLE);
		coinzText.setVisibility(VISIBLE);
		coinzView.setCoinzText(user.getCoinz());
		user.addModelListener(this);
	}

	@Override
	public void onModelRefresh(AbstractModel<?> model) {
		if (model == user && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					coinzView.setCoinzText(user.getCoinz());
				}
			});
		}
	}

	public void enableEndTurn(boolean enabled) {
		setButtonEnabled(endTurnButton, enabled);
	}

	public void enableChat(boolean enabled) {
		setButtonEnabled(chatButton, enabled);
		setButtonEnabled(chatNotification, enabled);
	}

	public void enableMenu(boolean enabled) {
		setButtonEnabled(menuButton, enabled);
	}

	private void setButtonEnabled(View button, boolean enabled) {
		button.setEnabled(enabled);
		button.setAlpha(enabled ? 1f : DISABLED_ALPHA);
	}

	/**
	 * The number of unread chat messages; none hides the badge.
	 */
	public void setChat(int newMsgs) {
		if (newMsgs > 0) {
			chatNotification.setText(String.valueOf(newMsgs));
			chatNotification.setVisibility(VISIBLE);
		} else {
			chatNotification.setVisibility(GONE);
		}
	}

	/**
	 * The game over: no turn to end and no moves left to show.
	 */
	public void gameFinished() {
		turnEnded();
	}

	/**
	 * My turn is over: the end turn button and the moves left go until the next update shows my
	 * turn again.
	 */
	public void turnEnded() {
		endTurnButton.setVisibility(INVISIBLE);
		movesLeftText.setVisibility(INVISIBLE);
	}

	/**
	 * answer may be null; when given it is the later state (its moves left), otherwise the game's
	 * own.
	 */
	public void updateGame(Game game, QuestionAnswer answer, User user) {
		int movesLeft = answer != null ? answer.movesLeft : game.movesLeft;
		showState(game.myTurn && game.status == GameState.S, movesLeft, user);
	}

	/**
	 * After an answer: the answer tells whose turn it is and the moves left.
	 */
	public void updateAnswer(Game game, QuestionAnswer answer, User user) {
		showState(answer.myTurn && answer.status == GameState.S, answer.movesLeft, user);
	}

	private void showState(boolean myTurnInRunningGame, int movesLeft, User user) {
		if (myTurnInRunningGame) {
			endTurnButton.setVisibility(VISIBLE);
			movesLeftText.setText(String.valueOf(movesLeft));
			movesLeftText.setVisibility(VISIBLE);
		} else {
			turnEnded();
		}
		coinzView.setCoinzText(user.getCoinz());
	}
}
