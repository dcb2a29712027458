/*
 * Drives the new-game screens end to end under Robolectric. Each test signs accounts up on the
 * server object that backend() returns, then starts the app at the splash screen. It walks through
 * the opponent, question pack and board screens with click, follow and returnResult. It then reads
 * that server's fields by reflection to check the invitation or game it stored. Each assertStarted
 * takes the next started intent off a queue, so screens must be checked in the order the app
 * started them; the nested provider feeds the contact picker, and slowNetwork delays server
 * answers.
 */
package com.fenlevex.android.activity.newgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Gallery;
import android.widget.TextView;

import com.evdevio.fenlevex.protocol.request.InviteParamsDTO;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.activity.dialog.BuyCoinzActivity_;
import com.fenlevex.android.activity.game.GameActivity_;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.start.SplashActivity_;
import com.fenlevex.android.fb.FacebookInviteActivity_;
import com.fenlevex.android.tango.TangoInviteActivity_;
import com.fenlevex.common.android.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The new-game jobs, from the games list's "new game" entry to the game or invitation that the server then holds. Sam
 * plays; Jo is another user; Robin Berg is a Facebook and Tango friend whom the stand-in plays.
 */
public class NewGameTest extends StandInAppTest {

	// ---------------------------------------------------------------- opponents

	@Test
	public void randomOpponentQueuesForAMatch() {
		NewGameActivity_ newGame = newGame();
		click(newGame, R.id.inviteRandomOpponent);
		// Success is checked in two places: the dialog body on screen, and the language that the
		// server account recorded for its queue.
		assertTrue(texts(newGame).contains(newGame.getString(R.string.matchmaking_success_body)));
		assertEquals("en", ReflectionHelpers.getField(accountNamed("Sam"), "queuedLang"));
	}

	@Test
	public void userFoundByNameIsInvited() {
		NewGameActivity_ newGame = newGame();
		// search fires the field's IME search action, so the results land in the username list
		// that row reads next.
		search(newGame, "Jo");
		inviteWithFirstPackAndBoard(newGame, row(newGame, R.id.searchByUsernameList, "Jo"));
		// The server's first invitation record must name the searched account as its recipient.
		assertEquals(accountNamed("Jo"), ReflectionHelpers.getField(invitations().get(0), "to"));
	}

	@Test
	public void unknownNameFindsNobody() {
		NewGameActivity_ newGame = newGame();
		search(newGame, "Nobody");
		assertTrue(texts(newGame).contains(newGame.getString(R.string.cannot_find_a_user_with_that_name)));
	}

	@Test
	public void unknownEmailOffersAnEmailInvite() {
		NewGameActivity_ newGame = newGame();
		// An address that matches no account makes the app offer an email in place of an
		// invitation.
		search(newGame, "kim@example.com");
		assertTrue(texts(newGame).contains(newGame.getString(R.string.no_player_with_that_email_send_email_instead)));
		click(newGame, R.id.on_yes_button);
		// The yes button starts a chooser, and the actual send intent is wrapped inside it under
		// EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
	}

	@Test
	public void earlierOpponentIsInvitedAgain() {
		// The earlier game made by samInvited puts the opponent in the favourites list, and the
		// new invite then makes two games with them.
		signUp("Sam", "sam@example.com");
		samInvited("Robin Berg", true);
		NewGameActivity_ newGame = newGame();
		// The favourites list fills in after it loads, so idle lets its rows appear before row
		// looks for one.
		idle();
		inviteWithFirstPackAndBoard(newGame, row(newGame, R.id.favorite_opponent_list, "Robin Berg"));
		assertEquals(2, gamesWith("Robin Berg"));
	}

	@Test
	public void contactIsInvitedByEmail() {
		NewGameActivity_ newGame = newGame();
		// The provider below supplies the contact's two addresses, and the search list then shows
		// the account that plays under one of them.
		pickContact(newGame, Contacts.JO);
		inviteWithFirstPackAndBoard(newGame, row(newGame, R.id.searchByUsernameList, "Jo"));
		assertEquals(accountNamed("Jo"), ReflectionHelpers.getField(invitations().get(0), "to"));
	}

	@Test
	public void contactWithoutEmailIsReported() {
		NewGameActivity_ newGame = newGame();
		pickContact(newGame, Contacts.NO_EMAIL);
		// The provider answers NO_EMAIL with an empty cursor, and the app shows it as a contact
		// without an address.
		assertTrue(texts(newGame).contains(newGame.getString(R.string.no_email_adress_found_for_contact)));
	}

	@Test
	public void facebookFriendIsInvited() {
		NewGameActivity_ newGame = newGame();
		click(newGame, R.id.inviteFacebookFriends);
		FacebookInviteActivity_ friends = follow(FacebookInviteActivity_.class);
		// The friend's row leads straight to the pack screen; picking a pack and the board shown
		// first then starts the game.
		tap(row(friends, R.id.friends_playing_list, "Robin Berg"));
		ChooseQuestionPackActivity_ packs = follow(ChooseQuestionPackActivity_.class);
		tap(row(packs, R.id.question_packs_list, "General knowledge"));
		ChooseBoardActivity_ board = follow(ChooseBoardActivity_.class);
		click(board, R.id.select_board_button);
		assertStarted(GameActivity_.class);
		assertEquals(1, gamesWith("Robin Berg"));
	}

	/** Kim has the game on Facebook but has disconnected Facebook from her account. */
	@Test
	public void facebookFriendWhoDoesNotPlayCannotBeInvited() {
		// With facebookId cleared on the server account, tapping that row brings the cannot-invite
		// dialog and starts no screen.
		ReflectionHelpers.setField(accountNamed("Kim Lund"), "facebookId", null);
		NewGameActivity_ newGame = newGame();
		click(newGame, R.id.inviteFacebookFriends);
		FacebookInviteActivity_ friends = follow(FacebookInviteActivity_.class);
		tap(row(friends, R.id.friends_playing_list, "Kim Lund"));
		assertTrue(texts(friends).contains(friends.getString(R.string.cannot_invite_user_title)));
		assertNotStarted();
	}

	/** A Tango build, signed in with Tango, on a server that offers one question pack: the pack screen picks it itself. */
	@Test
	public void tangoFriendIsInvited() {
		((Fenlevex) app).setEnvironment("qb2-tango-test");
		prefs.facebookAssociationAsked().put(true);
		signUp("Sam", "sam@example.com");
		// Calls the backend's own associateTango method by reflection, passing the account object
		// and a token.
		backend("associateTango", ClassParameter.from(accountNamed("Sam").getClass(), accountNamed("Sam")),
				ClassParameter.from(String.class, "tango-token-t1001"));
		// Removing the entry at index 1 of the server's content packs leaves the single pack that
		// this test relies on.
		List<?> packs = ReflectionHelpers.getField(ReflectionHelpers.getField(backend(), "content"), "packs");
		packs.remove(1);
		// openNewGame, not newGame, keeps the account set up above and skips the saved username
		// login.
		NewGameActivity_ newGame = openNewGame();
		click(newGame, R.id.invite_tango_friends);
		TangoInviteActivity_ friends = follow(TangoInviteActivity_.class);
		clickItem(friends, R.id.friends_list, "Robin Berg");
		ChooseQuestionPackActivity_ pack = follow(ChooseQuestionPackActivity_.class);
		// The pack screen returns its result to the friends screen without a tap, and that result
		// is what opens the board screen.
		returnResult(pack, friends);
		ChooseBoardActivity_ board = follow(ChooseBoardActivity_.class);
		// Even with the pack chosen automatically, the board screen must stay open for the player
		// to choose.
		assertFalse(board.isFinishing());
		click(board, R.id.select_board_button);
		assertStarted(GameActivity_.class);
		assertEquals(1, gamesWith("Robin Berg"));
		// Handing back the board's result closes the friends screen as well.
		returnResult(board, friends);
		assertTrue(friends.isFinishing());
	}

	// ---------------------------------------------------------------- question pack and board

	@Test
	public void packNotOwnedIsBoughtAndUsed() {
		NewGameActivity_ newGame = newGame();
		// packsFor delays the server, so the pack list is drawn before its data arrive.
		ChooseQuestionPackActivity_ packs = packsFor(newGame, "Jo");
		// This pack's row opens the info screen in place of the board screen, because the account
		// does not own it yet.
		tap(row(packs, R.id.question_packs_list, "Pictures"));
		ShowQuestionPackInfoActivity_ info = follow(ShowQuestionPackInfoActivity_.class);
		// Buying asks for confirmation. After yes, the info screen's result goes back to the pack
		// screen, which then opens the board.
		click(info, R.id.pack_buy_button);
		click(info, R.id.on_yes_button);
		returnResult(info, packs);
		ChooseBoardActivity_ board = follow(ChooseBoardActivity_.class);
		click(board, R.id.select_board_button);
		assertStarted(GameActivity_.class);
		// The purchase leaves 50 coinz on the server, and the invite carries the bought pack's id,
		// 2.
		assertEquals(50, coinz("Sam"));
		assertEquals(2L, ReflectionHelpers.<InviteParamsDTO>getField(invitations().get(0), "params").qpid);
	}

	@Test
	public void userInvitedAlreadyIsNotInvitedAgain() {
		// Both accounts must exist before samInvited, so that the earlier invitation can point at
		// the other user.
		signUp("Jo", "jo@example.com");
		signUp("Sam", "sam@example.com");
		samInvited("Jo", false);
		ChooseBoardActivity_ board = boardFor("Jo");
		click(board, R.id.select_board_button);
		// Choosing the board a second time shows the already-invited dialog. Confirming it closes
		// the board screen, and the server keeps only the first invitation.
		assertTrue(texts(board).contains(board.getString(R.string.user_already_invited_title)));
		click(board, R.id.on_yes_button);
		assertTrue(board.isFinishing());
		assertEquals(1, invitations().size());
	}

	@Test
	public void boardModeAndLifelinesAreSentWithTheInvite() {
		ChooseBoardActivity_ board = boardFor("Jo");
		// Difficulty and lifelines are set before the board is tapped; tapping gallery position 1
		// then asks to confirm the invite.
		click(board, R.id.random_questions_button);
		click(board, R.id.lifelines_off_button);
		tapBoard(board, 1);
		assertTrue(texts(board).toString(), texts(board).contains(board.getString(R.string.invite_user)));
		click(board, R.id.on_yes_button);
		assertStarted(GameActivity_.class);
		InviteParamsDTO params = ReflectionHelpers.getField(invitations().get(0), "params");
		// Gallery position 1 reaches the server as map id 2, together with the random difficulty
		// mode and lla false from the lifelines-off button.
		assertEquals(2, params.gameMapId);
		assertEquals(InviteParamsDTO.RANDOM_DIFFICULTY_MODE, params.difficulty);
		assertFalse(params.lla);
	}

	@Test
	public void boardIsBoughtWithCoinz() {
		ChooseBoardActivity_ board = boardFor("Jo");
		// Position 2 is a board that costs coinz; confirming the purchase leaves 100 coinz and
		// shows the play button.
		tapBoard(board, 2);
		click(board, R.id.on_yes_button);
		assertEquals(100, coinz("Sam"));
		assertEquals(View.VISIBLE, board.findViewById(R.id.select_board_button).getVisibility());
	}

	@Test
	public void boardBeyondTheCoinzLeadsToBuyingCoinz() {
		signUp("Sam", "sam@example.com");
		// Sets the server account's coinz to 60 before the board screen reads them.
		ReflectionHelpers.setField(accountNamed("Sam"), "coinz", 60);
		ChooseBoardActivity_ board = boardFor("Jo");
		tapBoard(board, 2);
		click(board, R.id.on_yes_button);
		// The body is formatted with 40, the shortfall the app reports for this board at 60 coinz,
		// and its yes button opens the coinz shop.
		assertTrue(texts(board).toString(), texts(board).contains(board.getString(R.string.select_game_board_not_enough_coinz_body, 40)));
		click(board, R.id.on_yes_button);
		assertStarted(BuyCoinzActivity_.class);
	}

	// ---------------------------------------------------------------- driving the screens

	/** Signs Sam up on the server (and Jo, to be invited), then starts the app with Sam's saved login and opens "new game". */
	private NewGameActivity_ newGame() {
		// The sign-ups come before the prefs, so the saved username and password match an account
		// when the splash screen logs in.
		signUp("Jo", "jo@example.com");
		signUp("Sam", "sam@example.com");
		prefs.loginMethod().put("username");
		prefs.username().put("Sam");
		prefs.password().put("secret");
		return openNewGame();
	}

	private NewGameActivity_ openNewGame() {
		// With a saved login the splash screen leads to the games list, and that list's new-game
		// button opens this screen.
		start(SplashActivity_.class);
		GamesListActivity_ games = follow(GamesListActivity_.class);
		click(games, R.id.startNewGame);
		return follow(NewGameActivity_.class);
	}

	private void search(NewGameActivity_ newGame, String query) {
		// Typing alone does not search; the IME action starts it, settle lets the server call end,
		// and idle lets the result rows appear.
		type(newGame, R.id.searchByUsername, query);
		((TextView) newGame.findViewById(R.id.searchByUsername)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		idle();
	}

	private ChooseQuestionPackActivity_ packsFor(NewGameActivity_ newGame, String name) {
		search(newGame, name);
		tap(row(newGame, R.id.searchByUsernameList, name));
		// Runs after the tap and before follow, so the server is held while the pack screen is
		// created.
		slowNetwork();
		return follow(ChooseQuestionPackActivity_.class);
	}

	/** The server answers a moment later, as over a phone's network: the next screen is drawn before its data come. */
	private void slowNetwork() {
		// The thread locks the server object's monitor for 300 ms. Server calls that lock the same
		// monitor wait until it is released, so the screen is drawn before its data.
		final Object backend = backend();
		// The latch makes the caller wait until the thread holds the lock; without it the test
		// could run ahead before the lock is taken and see no delay.
		final CountDownLatch held = new CountDownLatch(1);
		new Thread() {
			@Override
			public void run() {
				synchronized (backend) {
					held.countDown();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						// On interrupt the thread returns at once and releases the lock early.
						return;
					}
				}
			}
		}.start();
		try {
			held.await();
		} catch (InterruptedException e) {
			// An interrupted wait fails the test, so it never carries on without the delay in
			// place.
			throw new AssertionError(e);
		}
	}

	private ChooseBoardActivity_ boardFor(String name) {
		// Signs up, searches by name and picks the owned first pack, returning the board screen
		// ready for clicks.
		ChooseQuestionPackActivity_ packs = packsFor(newGame(), name);
		tap(row(packs, R.id.question_packs_list, "General knowledge"));
		return follow(ChooseBoardActivity_.class);
	}

	/** Picks the opponent's row, the first (owned) pack and the board shown first, then plays; the game opens. */
	private void inviteWithFirstPackAndBoard(NewGameActivity_ newGame, View opponentRow) {
		tap(opponentRow);
		ChooseQuestionPackActivity_ packs = follow(ChooseQuestionPackActivity_.class);
		tap(row(packs, R.id.question_packs_list, "General knowledge"));
		ChooseBoardActivity_ board = follow(ChooseBoardActivity_.class);
		// The game screen must be the next intent started after the play button.
		click(board, R.id.select_board_button);
		assertStarted(GameActivity_.class);
		// Results go back from board to packs to the new-game screen, which must be finishing once
		// the chain is done.
		returnResult(board, packs);
		returnResult(packs, newGame);
		assertTrue(newGame.isFinishing());
	}

	/** Swipes the gallery to the board and taps it. */
	private void tapBoard(ChooseBoardActivity_ board, int position) {
		Gallery gallery = (Gallery) board.findViewById(R.id.boardGallery);
		// idle lets the gallery lay out the new selection, so getSelectedView returns the view at
		// that position for the item click.
		gallery.setSelection(position);
		idle();
		gallery.performItemClick(gallery.getSelectedView(), position, gallery.getItemIdAtPosition(position));
		settle();
	}

	/** Opens the phone's contact picker, where the user picks the contact. */
	private void pickContact(NewGameActivity_ newGame, long contactId) {
		// Registers the provider below under the contacts authority, so the app's address query
		// reaches it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.android.contacts";
		picker.activityInfo.name = "ContactPicker";
		// Gives the package manager an activity for ACTION_PICK on contacts, so the pick intent
		// resolves in the test.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, picker);
		click(newGame, R.id.inviteFromContactList);
		// Takes the intent that the app started for a result and answers it with RESULT_OK and the
		// contact's URI built from contactId, as a picker returns it.
		IntentForResult asked = shadowOf(newGame).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		shadowOf(newGame).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
		settle();
	}

	private void tap(View view) {
		// Every tap settles the app's calls before the test reads anything.
		view.performClick();
		settle();
	}

	private void clickItem(Activity activity, int listId, String text) {
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
		// Only the list's attached children are searched, so the item must be on screen. The first
		// child whose texts contain the text is clicked with its position and id.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				settle();
				return;
			}
		}
		// When no row matches, the failure lists all of the screen's texts.
		throw new AssertionError("no item " + text + " in " + texts(activity));
	}

	private void assertStarted(Class<? extends Activity> type) {
		// Each call takes the next started intent off the application's queue, so screens must be
		// asserted in the order they started.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
	}

	private void assertNotStarted() {
		// Passes only when nothing is queued, including intents that earlier asserts left
		// unconsumed.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** Lets the rows that a screen adds one by one appear. */
	private void idle() {
		// Two seconds of main-looper time run posted and delayed tasks; settle then lets any calls
		// they started finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
	}

	/** The outermost clickable row in the list with this id that shows the text. */
	private View row(Activity activity, int listId, String text) {
		// idle comes before the lookup so that rows added one by one are present, and a missing
		// row fails with the screen's texts.
		idle();
		View row = row(activity.findViewById(listId), text);
		assertNotNull("no row " + text + " in " + texts(activity), row);
		return row;
	}

	// ---------------------------------------------------------------- the server's state

	private int coinz(String name) {
		return ReflectionHelpers.getField(accountNamed(name), "coinz");
	}

	private List<Object> invitations() {
		// These are the server's invitation records in order; tests read the first record's to and
		// params fields.
		return ReflectionHelpers.getField(backend(), "invitations");
	}

	/** The phone's contacts: Jo, with an old address and the one Jo plays under, and one contact without. */
	public static class Contacts extends ContentProvider {
		/**
		 * These are contact ids that the pick result carries. JO matches the selection argument
		 * that query checks; NO_EMAIL never does.
		 */
		static final long JO = 7;
		static final long NO_EMAIL = 8;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Every query gets a cursor with contact-id and address columns. Only an
			// Email.CONTENT_URI query whose first selection argument is JO's id as a string gets
			// rows: JO's two addresses, the old one first. Any other query gets an empty cursor.
			MatrixCursor emails = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
					ContactsContract.CommonDataKinds.Email.DATA1 });
			// A query on Email.CONTENT_URI must pass selection arguments; for other URIs the &&
			// stops before selectionArgs is read.
			if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) && selectionArgs[0].equals("" + JO)) {
				emails.addRow(new Object[] { JO, "jo.old@example.org" });
				emails.addRow(new Object[] { JO, "jo@example.com" });
			}
			return emails;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
