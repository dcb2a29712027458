package com.fenlevex.android.activity.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.start.SplashActivity_;
import com.fenlevex.android.activity.start.StarterActivity_;
import com.fenlevex.android.view.GameListItem;
import com.fenlevex.common.android.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

/** Base of the game board's job tests: a guest's game against the stand-in's bot, opened as the user opens it. */
public abstract class GuestGameTest extends StandInAppTest {

	protected GamesListActivity_ gamesList;

	/** A guest's way into their game against the stand-in's bot: splash, "Play now", games list, the game. */
	protected GameActivity_ openGuestGame() {
		start(SplashActivity_.class);
		StarterActivity_ starter = follow(StarterActivity_.class);
		click(starter, R.id.start);
		gamesList = follow(GamesListActivity_.class);
		return follow(GameActivity_.class);
	}

	/** Back from the game to the games list, and into the game again with a tap on its row. */
	protected GameActivity_ reopen(GameActivity_ game) {
		game.onBackPressed();
		assertTrue(game.isFinishing());
		returnResult(game, gamesList);
		first(gamesList.getWindow().getDecorView(), GameListItem.class).performClick();
		return follow(GameActivity_.class);
	}

	/** Resigns the game from its menu and confirms. */
	protected void resignFromTheMenu(GameActivity_ game) {
		click(game, R.id.openMenu);
		click(game, R.id.onResign);
		click(game, R.id.on_yes_button);
	}

	/** Lets time pass on the main looper (timers, animations), then lets the app's calls end. */
	protected void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		settle();
	}

	/** Lets the answered question's dialog close by itself, tapping away the tutorial bubbles it shows. */
	protected void waitForQuestionToClose(Activity game) {
		View bubble = game.findViewById(R.id.bubbleView);
		for (int i = 0; i < 3 && game.findViewById(R.id.question_dialog).isShown(); i++) {
			if (bubble.isShown()) {
				first(bubble, Button.class).performClick();
			}
			wait(3000);
		}
	}

	/** The stand-in's game (standin.server.Match) with that id, read for checks. */
	protected Object match(long gameId) {
		Map<Long, Object> matches = ReflectionHelpers.getField(backend(), "matches");
		return matches.get(gameId);
	}
}
