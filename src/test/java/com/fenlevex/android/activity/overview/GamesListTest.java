/*
 * Tests the games list by building its state through the server's HTTP API as other clients would,
 * with Gson for the bodies. It then logs in through the splash screen with a saved access token.
 * Checks cover both the rendered rows and dialogs and the server state fetched fresh from
 * /users/me. Each helper step is one request that must succeed: user creates accounts, invite
 * creates invitations or games, and logIn deletes system messages first unless a test needs them.
 */
package com.fenlevex.android.activity.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdevio.fenlevex.protocol.request.InviteParamsDTO;
import com.evdevio.fenlevex.protocol.request.MultiInviteRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.evdevio.fenlevex.protocol.response.UserResponseDTO;
import com.evdevio.fenlevex.protocol.response.structs.GameOverviewDTO;
import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.activity.dialog.ReceivedInvitationActivity_;
import com.fenlevex.android.activity.game.GameActivity_;
import com.fenlevex.android.activity.start.SplashActivity_;
import com.fenlevex.common.android.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mopub.mobileads.MoPubInterstitial;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The games list: the user's games, messages, invitations, matchings, the rewarded video and the guest tutorial. */
public class GamesListTest extends StandInAppTest {

	/**
	 * These are user ids of accounts the server already holds; tests invite them without creating
	 * them.
	 */
	private static final long ROBIN = 1002, KIM = 1003;

	/**
	 * One Gson instance writes request DTOs as JSON and reads replies back into response DTOs.
	 */
	private final Gson gson = new Gson();

	@Test
	public void seeMyGamesByTurnFinishedAndSentInvitations() {
		LoginUserResponseDTO me = user("ann");
		LoginUserResponseDTO bob = user("bob");
		LoginUserResponseDTO cid = user("cid");
		// Expected lists: the invite to ROBIN shows as the player's turn, and the game whose turn
		// was ended shows under the opponent. The resigned game counts as lost, and the pending
		// invite to the third account shows as waiting.
		invite(me, ROBIN, false);
		long theirs = invite(me, bob.id, true);
		post(me, "/games/" + theirs + "/currentTurn/end", "");
		long lost = invite(me, KIM, false);
		post(me, "/games/" + lost + "/currentTurn/resign", "");
		invite(me, cid.id, false);

		GamesListActivity_ games = logIn(me);

		// titles reads only each row's list_item_title text, so rows without one are skipped and a
		// hidden list yields an empty list.
		assertEquals(Arrays.asList("Playing with Robin Berg"), titles(games, R.id.currentGamesList));
		assertEquals(Arrays.asList("Playing with bob", "Waiting for cid"), titles(games, R.id.opponentsGamesList));
		assertEquals(Arrays.asList("You lost against Kim Lund"), titles(games, R.id.finishedGamesList));
	}

	@Test
	public void openAGame() {
		LoginUserResponseDTO me = user("ann");
		long game = invite(me, ROBIN, false);
		GamesListActivity_ games = logIn(me);

		// The first current row opens the game screen, with that game's id as its gameId extra.
		row(games, R.id.currentGamesList, 0).performClick();
		GameActivity_ screen = follow(GameActivity_.class);

		assertEquals(game, screen.getIntent().getLongExtra("gameId", 0));
		assertTrue(texts(screen).toString(), texts(screen).contains("Robin Berg"));
	}

	@Test
	public void removeAFinishedGame() {
		LoginUserResponseDTO me = user("ann");
		long lost = invite(me, KIM, false);
		post(me, "/games/" + lost + "/currentTurn/resign", "");
		GamesListActivity_ games = logIn(me);

		View row = row(games, R.id.finishedGamesList, 0);
		// A long click on a finished row returns true and reveals its remove button; the next test
		// shows that running games refuse it.
		assertTrue(row.performLongClick());
		click(games, row.findViewById(R.id.remove_game_button));

		assertTrue(me(me).games.isEmpty());
		// Removing the only finished game hides the whole finished list.
		assertEquals(View.GONE, games.findViewById(R.id.finishedGamesList).getVisibility());
	}

	@Test
	public void aRunningGameOffersNoRemoval() {
		LoginUserResponseDTO me = user("ann");
		invite(me, ROBIN, false);
		GamesListActivity_ games = logIn(me);

		View row = row(games, R.id.currentGamesList, 0);
		assertFalse(row.performLongClick());
		assertEquals(View.GONE, row.findViewById(R.id.remove_game_button).getVisibility());
	}

	@Test
	public void readASystemMessage() {
		LoginUserResponseDTO me = user("ann");
		// Passing true keeps the server's welcome message, so its dialog shows at login.
		GamesListActivity_ games = logIn(me, true);

		View dialog = games.findViewById(R.id.dialog);
		assertTrue(texts(games).toString(), texts(dialog).contains("Welcome"));
		click(games, dialog.findViewById(R.id.on_yes_button));

		assertTrue(me(me).sysMsgs.isEmpty());
	}

	@Test
	public void acceptOneInvitationAndDeclineTheNext() {
		LoginUserResponseDTO me = user("ann");
		LoginUserResponseDTO bob = user("bob");
		LoginUserResponseDTO cid = user("cid");
		// With two invitations received, the list shows them one at a time, each in its own
		// screen.
		invite(bob, me.id, false);
		invite(cid, me.id, false);
		GamesListActivity_ games = logIn(me);

		ReceivedInvitationActivity_ first = follow(ReceivedInvitationActivity_.class);
		assertTrue(texts(first).toString(), texts(first).contains("bob invited you to play"));
		click(first, R.id.received_invitation_accept);
		// Handing the result back to the games list makes it open the next invitation. Accepting
		// creates the game; declining leaves none.
		returnResult(first, games);
		ReceivedInvitationActivity_ second = follow(ReceivedInvitationActivity_.class);
		assertTrue(texts(second).toString(), texts(second).contains("cid invited you to play"));
		click(second, R.id.received_invitation_decline);
		returnResult(second, games);

		UserResponseDTO state = me(me);
		assertTrue(state.recInv.isEmpty());
		assertEquals(1, state.games.size());
		assertEquals("bob", state.games.get(0).opponent.name);
	}

	@Test
	public void anInvitationLeftWithBackStaysOpen() {
		LoginUserResponseDTO me = user("ann");
		LoginUserResponseDTO bob = user("bob");
		invite(bob, me.id, false);
		GamesListActivity_ games = logIn(me);

		ReceivedInvitationActivity_ invitation = follow(ReceivedInvitationActivity_.class);
		invitation.onBackPressed();
		// Back sends a result that neither accepts nor declines, so the invitation stays with the
		// server.
		returnResult(invitation, games);

		assertEquals(1, me(me).recInv.size());
		assertTrue(me(me).games.isEmpty());
	}

	@Test
	public void acknowledgeACompletedMatchmaking() {
		LoginUserResponseDTO me = user("ann");
		// A matching request for English is posted before login, and the list shows the completed
		// match as a dialog.
		post(me, "/users/me/matchings", "{\"lang\":\"en\"}");
		GamesListActivity_ games = logIn(me);

		View dialog = games.findViewById(R.id.dialog);
		assertTrue(texts(dialog).toString(), texts(dialog).contains("Match found"));
		click(games, dialog.findViewById(R.id.on_yes_button));

		UserResponseDTO state = me(me);
		assertTrue(state.matchings.isEmpty());
		assertEquals(1, state.games.size());
	}

	@Test
	public void watchTheRewardedVideoForCoinz() {
		// The server must show ads for the rewarded-video button to request a video.
		server.setShowAds(true);
		LoginUserResponseDTO me = user("ann");
		GamesListActivity_ games = logIn(me);

		click(games, R.id.games_list_rewarded_video);

		// A new account holds 200 coinz, as anInvalidRewardIsReported checks, so the balance
		// expected is 200 plus the library's reward, shown through NN_coinz.
		int coinz = 200 + MoPubInterstitial.REWARD_COINZ;
		assertEquals(coinz, me(me).c);
		assertTrue(texts(games).toString(), texts(games).contains(games.getString(R.string.NN_coinz, coinz)));
	}

	@Test
	public void anInvalidRewardIsReported() {
		server.setShowAds(true);
		LoginUserResponseDTO me = user("ann");
		GamesListActivity_ games = logIn(me);

		// A reward of 0 brings the error dialog and leaves the balance at 200.
		reward(games, 0);

		assertTrue(texts(games.findViewById(R.id.dialog)).toString(),
				texts(games.findViewById(R.id.dialog)).contains(games.getString(R.string.claim_reward_error_title)));
		assertEquals(200, me(me).c);
	}

	@Test
	public void theGuestTutorialLetsTheBotMove() {
		// A guest (made by the call "Play now" makes) who has played a turn against the bot comes back to the app.
		LoginUserResponseDTO guest = gson.fromJson(request("POST", null, "/guests", "{\"password\":\"secret\",\"lang\":\"en\"}"),
				LoginUserResponseDTO.class);
		// Ending the guest's first turn hands the game to the bot, so isPlayer stays false until
		// the bubble's button lets the bot move.
		post(guest, "/games/" + me(guest).games.get(0).id + "/currentTurn/end", "");
		GamesListActivity_ games = logIn(guest);
		// Two seconds of looper time let the tutorial bubble appear before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();

		View bubble = games.findViewById(R.id.bubbleView);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertTrue(texts(bubble).contains(games.getString(R.string.tutorial_opponent_playing_a_turn)));
		assertFalse(me(guest).games.get(0).isPlayer);
		click(games, first(bubble, Button.class));

		assertTrue(me(guest).games.get(0).isPlayer);
	}

	// ---------------------------------------------------------------- the user's part and the server's state

	/** Logs the user in as the app does with a saved access token, from the launcher to the games list. */
	private GamesListActivity_ logIn(LoginUserResponseDTO user) {
		return logIn(user, false);
	}

	private GamesListActivity_ logIn(LoginUserResponseDTO user, boolean keepMessages) {
		if (!keepMessages) {
			// Deletes every system message through the API first, since its dialog would otherwise
			// open over the list at login.
			for (com.evdevio.fenlevex.protocol.response.structs.SystemMessageDTO message : me(user).sysMsgs) {
				request("DELETE", user, "/users/me/messages/" + message.id, null);
			}
		}
		// These three prefs make the splash screen log in with the saved token and go on to the
		// games list.
		prefs.userid().put(user.id);
		prefs.accessToken().put(user.accessToken);
		prefs.loginMethod().put("accesstoken");
		start(SplashActivity_.class);
		return follow(GamesListActivity_.class);
	}

	/** The ad network reports a watched video with its reward, as it does for a loaded rewarded ad. */
	private void reward(GamesListActivity_ games, int reward) {
		// Reads the list's private interstitial and asserts that a video was requested. It then
		// calls the completion callback directly with a Bundle whose reward key holds the amount.
		Object interstitial = ReflectionHelpers.getField(games, "interstitial");
		assertNotNull("no rewarded video was requested", interstitial);
		Bundle data = new Bundle();
		data.putInt("reward", reward);
		((MoPubInterstitial.RewardedInterstitialAdListener) interstitial).onRewardedInterstitialCompleted(null, data);
		settle();
	}

	private void click(Activity activity, View view) {
		// Fails plainly on a missing view rather than throwing on the click.
		assertNotNull(view);
		view.performClick();
		settle();
	}

	private static View row(Activity activity, int list, int index) {
		// Returns null when index is past the last row, and does not idle first.
		return ((ViewGroup) activity.findViewById(list)).getChildAt(index);
	}

	private static List<String> titles(Activity activity, int list) {
		ViewGroup rows = (ViewGroup) activity.findViewById(list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; rows.getVisibility() == View.VISIBLE && i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.list_item_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	private LoginUserResponseDTO user(String name) {
		// Creates an account with password secret and English. The name is spliced into the JSON
		// unescaped, so it must not contain quotes.
		return gson.fromJson(request("POST", null, "/users", "{\"username\":\"" + name + "\",\"password\":\"secret\",\"lang\":\"en\"}"),
				LoginUserResponseDTO.class);
	}

	/** Invites a user; returns the id of the game started at once, or 0. */
	private long invite(LoginUserResponseDTO from, long userId, boolean startAtOnce) {
		// Every invite uses the same parameters; only the single recipient and startAtOnce vary.
		MultiInviteRequestDTO dto = new MultiInviteRequestDTO("test", new InviteParamsDTO(1, InviteParamsDTO.RANDOM_DIFFICULTY_MODE, 1,
				true), startAtOnce);
		dto.userIds = Collections.singletonList(userId);
		JsonObject reply = post(from, "/users/me/invites", gson.toJson(dto));
		GameOverviewDTO[] games = gson.fromJson(reply.get("games"), GameOverviewDTO[].class);
		// Returns 0 when the reply's games array is missing or empty, which is when no game
		// started; otherwise returns the first game's id.
		return games == null || games.length == 0 ? 0 : games[0].id;
	}

	private UserResponseDTO me(LoginUserResponseDTO user) {
		// A fresh GET on each call, so it reflects the server state after the UI's calls.
		return gson.fromJson(request("GET", user, "/users/me", null), UserResponseDTO.class);
	}

	private JsonObject post(LoginUserResponseDTO user, String path, String body) {
		return request("POST", user, path, body);
	}

	/** One call to the server stand-in's API as another client makes it; it must succeed. */
	private JsonObject request(String method, LoginUserResponseDTO user, String path, String body) {
		// A null user sends no token, as sign-up needs; a null answer fails with the method and
		// path.
		JsonObject answer = call(method, path, user == null ? null : user.accessToken, body, JsonObject.class);
		assertNotNull(method + " " + path + " failed", answer);
		return answer;
	}
}
