package com.fenlevex.android.activity.stats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdevio.fenlevex.protocol.response.UserResponseDTO;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.settings.SignedInAppTest;
import com.fenlevex.common.android.R;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StatsTest extends SignedInAppTest {

	private StatsActivity_ openStats(GamesListActivity_ games) {
		tapMenuIcon(games, "statsIcon");
		return follow(StatsActivity_.class);
	}

	@Test
	public void withoutTheStatsProductTheUpgradeIsOffered() throws IOException {
		StatsActivity_ stats = openStats(signIn());

		List<String> texts = texts(stats);
		assertTrue(texts.toString(), texts.contains(stats.getString(R.string.stats_upgrade_dialog_title)));
		assertTrue(texts.contains(stats.getString(R.string.upgrade)));
	}

	@Test
	public void buyingStatsEndsUnpaid() throws IOException {
		StatsActivity_ stats = openStats(signIn());
		click(stats, R.id.on_yes_button);
		runPurchaseScreen(stats);

		assertTrue(stats.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(me().fs.contains(UserResponseDTO.PERSONAL_STATS_FEATURE));
	}
}
