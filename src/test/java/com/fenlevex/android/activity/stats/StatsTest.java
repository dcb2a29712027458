/*
 * Checks the stats screen opened from the games list. Without the personal stats feature it offers
 * the upgrade, and buying it ends unpaid. With the feature, the opponents list starts a new game
 * against an earlier opponent. The last test builds that history through the REST paths before the
 * app starts. It then follows the new game flow through question pack and board to the game screen
 * and compares the server's games list before and after.
 */
package com.fenlevex.android.activity.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevio.fenlevex.protocol.request.CreateGamesRequestDTO;
import com.evdevio.fenlevex.protocol.response.UserResponseDTO;
import com.evdevio.fenlevex.protocol.response.structs.GameOverviewDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.activity.game.GameActivity_;
import com.fenlevex.android.activity.newgame.ChooseBoardActivity_;
import com.fenlevex.android.activity.newgame.ChooseQuestionPackActivity_;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.settings.SignedInAppTest;
import com.fenlevex.common.android.R;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class StatsTest extends SignedInAppTest {

	/**
	 * Needs a signed-in games list; opens stats from its menu bar.
	 */
	private StatsActivity_ openStats(GamesListActivity_ games) {
		tapMenuIcon(games, "statsIcon");
		return follow(StatsActivity_.class);
	}

	@Test
	public void withoutTheStatsProductTheUpgradeIsOffered() throws IOException {
		StatsActivity_ stats = openStats(signIn());

		List<String> texts = texts(stats);
		// The whole list of screen texts is the failure message, so a missing title shows what was
		// on screen.
		assertTrue(texts.toString(), texts.contains(stats.getString(R.string.stats_upgrade_dialog_title)));
		assertTrue(texts.contains(stats.getString(R.string.upgrade)));
	}

	@Test
	public void buyingStatsEndsUnpaid() throws IOException {
		StatsActivity_ stats = openStats(signIn());
		// Yes starts the purchase, and runPurchaseScreen ends it unpaid: stats finishes, no toast
		// appears and the feature is not added.
		click(stats, R.id.on_yes_button);
		runPurchaseScreen(stats);

		assertTrue(stats.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(me().fs.contains(UserResponseDTO.PERSONAL_STATS_FEATURE));
	}

	@Test
	public void inviteAnOpponentFromStats() throws IOException {
		// Only registers the account; the app starts later, after the earlier game exists.
		register();
		// Earlier, on another device: a game against a player, given up, and personal stats bought.
		call("POST", "/games", account.accessToken, new CreateGamesRequestDTO(), ResponseDTO.class);
		// The newly created game is the only one, at index 0.
		GameOverviewDTO earlier = me().games.get(0);
		call("POST", "/games/" + earlier.id + "/currentTurn/resign", account.accessToken, null, ResponseDTO.class);
		// paid on that device: the test sets the stats product on the stand-in (its purchase check refuses every receipt)
		ReflectionHelpers.<Set<Integer>>getField(accountNamed(NAME), "features").add(UserResponseDTO.PERSONAL_STATS_FEATURE);
		// The count before the invite; the new game must add exactly one.
		int games = me().games.size();
		StatsActivity_ stats = openStats(startApp());

		click(stats, R.id.opponents_button);
		ListView opponents = (ListView) stats.findViewById(R.id.opponentList);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out its rows
		// The first row after the headers is the earlier game's opponent.
		View row = opponents.getChildAt(opponents.getHeaderViewsCount());
		assertEquals(earlier.opponent.name, ((TextView) row.findViewById(R.id.opponentName)).getText().toString());
		// Clicking the row asks whether to invite; yes opens the question pack chooser.
		row.performClick();
		settle();
		click(stats, R.id.on_yes_button);
		ChooseQuestionPackActivity_ packs = follow(ChooseQuestionPackActivity_.class);
		row(packs.getWindow().getDecorView(), "General knowledge").performClick();
		ChooseBoardActivity_ boards = follow(ChooseBoardActivity_.class);
		click(boards, R.id.select_board_button);
		follow(GameActivity_.class);

		List<GameOverviewDTO> after = me().games;
		// One more game than before, and the last one is against the earlier opponent.
		assertEquals(games + 1, after.size());
		assertEquals(earlier.opponent.id, after.get(after.size() - 1).opponent.id);
	}
}
