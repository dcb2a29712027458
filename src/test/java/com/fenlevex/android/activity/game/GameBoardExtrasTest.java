package com.fenlevex.android.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevex.android.activity.dialog.BuyCoinzActivity_;
import com.fenlevex.android.activity.dialog.ConvertUserDialogHandler;
import com.fenlevex.android.activity.game.chat.ChatActivity_;
import com.fenlevex.android.activity.game.settings.ReportBadQuestionActivity_;
import com.fenlevex.android.activity.newgame.ChooseBoardActivity_;
import com.fenlevex.android.activity.newgame.ChooseQuestionPackActivity_;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.start.SplashActivity_;
import com.fenlevex.android.domain.model.question.QuestionTile;
import com.fenlevex.common.android.R;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The board's side jobs: chat, report, rematch, share, tips, picture zoom, store, ads, guest naming. */
public class GameBoardExtrasTest extends GuestGameTest {

	/** The keyboard's send key on a text field. */
	protected void send(Activity activity, int id) {
		((TextView) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle();
	}

	protected List<String> chatTexts(long gameId) {
		List<String> texts = new ArrayList<String>();
		for (Object message : (List<?>) ReflectionHelpers.getField(match(gameId), "chat")) {
			texts.add((String) ReflectionHelpers.getField(message, "text"));
		}
		return texts;
	}

	/** The tile in the hand whose question has (or has not) a picture. */
	protected View tileView(GameActivity_ game, boolean withPicture) {
		for (int i = 0; i < game.tilesView.getChildCount(); i++) {
			View tile = game.tilesView.getChildAt(i);
			if (tile.getTag() instanceof QuestionDragDropHandler) {
				QuestionTile question = ReflectionHelpers.getField(tile.getTag(), "question");
				if ((question.getPictureUrl() != null) == withPicture) {
					return tile;
				}
			}
		}
		throw new AssertionError("no such tile in the hand");
	}

	/**
	 * Drags a tile from the hand over the board as a finger does, until the board hints a cell to drop it on, and
	 * lets go there.
	 */
	protected void dragToBoard(GameActivity_ game, View tile) {
		long now = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		int[] layer = new int[2];
		int[] board = new int[2];
		game.transferLayer.getLocationInWindow(layer);
		game.boardView.getLocationInWindow(board);
		float x = 0;
		float y = 0;
		search: for (int dy = 1; dy < game.boardView.getHeight(); dy += 4) {
			for (int dx = 1; dx < game.boardView.getWidth(); dx += 4) {
				x = board[0] - layer[0] + dx;
				y = board[1] - layer[1] + dy;
				game.transferLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
				if (ReflectionHelpers.getField(game.boardView, "hintIcon") != null) {
					break search;
				}
			}
		}
		game.transferLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/**
	 * Drags a tile without a picture onto the board, answers its question with the first alternative and closes the
	 * dialog with a tap, as after any answer. Returns the tile.
	 */
	protected QuestionTile playTile(GameActivity_ game) {
		View tile = tileView(game, false);
		dragToBoard(game, tile);
		click(game, R.id.on_question_answer_one);
		long now = SystemClock.uptimeMillis();
		game.questionsDialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		settle();
		return ReflectionHelpers.getField(tile.getTag(), "question");
	}

	protected int coinz() {
		return (Integer) ReflectionHelpers.getField(account(), "coinz");
	}

	@Test
	public void chatSendsAMessageToTheOpponent() {
		GameActivity_ game = openGuestGame();
		click(game, R.id.openChat);
		ChatActivity_ chat = follow(ChatActivity_.class);
		type(chat, R.id.chat_message, "Good luck!");
		send(chat, R.id.chat_message);

		assertEquals(java.util.Arrays.asList("Good luck!"), chatTexts(game.gameId));
		assertTrue(texts(chat).contains("Good luck!"));
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_message)).getText().toString());
	}

	@Test
	public void anEmptyChatMessageIsNotSent() {
		GameActivity_ game = openGuestGame();
		click(game, R.id.openChat);
		ChatActivity_ chat = follow(ChatActivity_.class);
		type(chat, R.id.chat_message, "   ");
		send(chat, R.id.chat_message);

		assertTrue(chatTexts(game.gameId).isEmpty());
	}

	@Test
	public void tipsAndTricksPageThroughTheTips() {
		GameActivity_ game = openGuestGame();
		click(game, R.id.openMenu);
		click(game, R.id.onTipsAndTricks);
		TipsAndTricksActivity_ tips = follow(TipsAndTricksActivity_.class);
		assertTrue(texts(tips).contains(tips.getString(R.string.tips_title_winning)));
		tips.viewPager.setCurrentItem(1);
		settle();
		click(tips, R.id.closeButton);
		returnResult(tips, game);
	}

	@Test
	public void buyCoinzEndsUnpaid() {
		GameActivity_ game = openGuestGame();
		click(game, R.id.menu_coinz_icon);
		BuyCoinzActivity_ store = follow(BuyCoinzActivity_.class);
		click(store, R.id.coinz_pack_item_button);
		runPurchaseScreen(store);
		assertEquals(200, coinz());
		assertEquals(View.GONE, store.findViewById(R.id.spinner_dialog).getVisibility());
	}

	@Test
	public void shareAFinishedGameOnFacebook() {
		GameActivity_ game = openGuestGame();
		resignFromTheMenu(game);
		click(game, R.id.share_fb_in_game_button);
		assertEquals(game.getString(R.string.fb_posted_story), ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- ads, remove ads, guest naming, rematch

	/** The same for a guest of a Tango build: the stand-in reports a Tango environment, which the app then takes on. */
	protected GameActivity_ openTangoGuestGame() {
		server.setEnvironment("qb2-tango-test");
		return openGuestGame();
	}

	/** Back from the game to the games list, which shows the games again. */
	protected void backToGamesList(GameActivity_ game) {
		click(game, R.id.layout_back_button);
		returnResult(game, gamesList);
	}

	/** Opens the first game of a list of the games list ("currentGamesList", "opponentsGamesList", ...). */
	protected GameActivity_ openFromGamesList(String list) {
		((ViewGroup) ReflectionHelpers.getField(gamesList, list)).getChildAt(0).performClick();
		return follow(GameActivity_.class);
	}

	/** Names the guest in the games list's convert dialog. */
	protected ConvertUserDialogHandler nameGuest(String name) {
		ConvertUserDialogHandler dialog = ReflectionHelpers.getField(gamesList, "convertUserDialog");
		type(gamesList, R.id.dialog_input, name);
		click(gamesList, R.id.next_button);
		return dialog;
	}

	protected Object account() {
		Map<Long, Object> accounts = ReflectionHelpers.getField(backend(), "accounts");
		return accounts.get(prefs.userid().get());
	}

	protected void endTurn(GameActivity_ game) {
		click(game, R.id.endTurn);
		click(game, R.id.on_yes_button);
	}

	@Test
	public void adsAreAskedForAndNeverLoad() {
		server.setShowAds(true);
		GameActivity_ game = openGuestGame();
		MoPubView banner = (MoPubView) game.findViewById(R.id.tiles_list_ad_banner);
		// A hand of four tiles leaves room for the banner under them.
		playTile(game);
		playTile(game);
		assertNotNull(banner.getAdUnitId());
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void removeAdsEndsUnpaid() {
		server.setShowAds(true);
		GameActivity_ game = openGuestGame();
		// The first turn's end shows the tutorial on bad questions in place of the offer.
		endTurn(game);
		backToGamesList(game);
		game = openFromGamesList("opponentsGamesList");
		endTurn(game);
		UpgradeRemoveAdsPromptActivity_ prompt = follow(UpgradeRemoveAdsPromptActivity_.class);
		click(prompt, R.id.upgrade);
		runPurchaseScreen(prompt);
		assertFalse(prompt.isFinishing());
		assertEquals(View.GONE, prompt.findViewById(R.id.spinner_dialog).getVisibility());
		assertTrue(((Set<?>) ReflectionHelpers.getField(account(), "features")).isEmpty());
		click(prompt, R.id.showAd);
		returnResult(prompt, game);
		assertFalse(game.isFinishing());
	}

	@Test
	public void nameAGuestInTheConvertDialog() {
		GameActivity_ game = openTangoGuestGame();
		backToGamesList(game);
		ConvertUserDialogHandler dialog = ReflectionHelpers.getField(gamesList, "convertUserDialog");
		assertEquals(View.VISIBLE, dialog.getVisibility());
		nameGuest("Quizzer");
		assertEquals("Quizzer", ReflectionHelpers.getField(account(), "name"));
		assertEquals(false, ReflectionHelpers.getField(account(), "guest"));
	}

	@Test
	public void aNameWithSpacesIsRefused() {
		GameActivity_ game = openTangoGuestGame();
		backToGamesList(game);
		ConvertUserDialogHandler dialog = nameGuest("Quiz master");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_error_text).getVisibility());
		assertEquals(true, ReflectionHelpers.getField(account(), "guest"));
	}

	/** Sam has a game with Robin Berg, a player whom the stand-in plays; Sam resigns it and asks for a rematch. */
	@Test
	public void rematchAFinishedGame() {
		signUp("Sam", "sam@example.com");
		samInvited("Robin Berg", true);
		prefs.loginMethod().put("username");
		prefs.username().put("Sam");
		prefs.password().put("secret");
		start(SplashActivity_.class);
		gamesList = follow(GamesListActivity_.class);
		GameActivity_ game = openFromGamesList("currentGamesList");
		resignFromTheMenu(game);
		// The game-over dialog offers the rematch.
		assertEquals(game.getString(R.string.rematch), ((TextView) game.findViewById(R.id.on_yes_button)).getText().toString());
		click(game, R.id.on_yes_button);
		ChooseQuestionPackActivity_ packs = follow(ChooseQuestionPackActivity_.class);
		row(packs.findViewById(R.id.question_packs_list), "General knowledge").performClick();
		ChooseBoardActivity_ board = follow(ChooseBoardActivity_.class);
		click(board, R.id.select_board_button);
		assertEquals(2, gamesWith("Robin Berg"));
	}

	@Test
	public void reportABadQuestion() {
		GameActivity_ game = openGuestGame();
		QuestionTile played = playTile(game);
		click(game, R.id.openMenu);
		click(game, R.id.onReportQuestion);
		ReportBadQuestionActivity_ report = follow(ReportBadQuestionActivity_.class);
		// The pager opens on the newest question, the one just played.
		ViewPager pager = (ViewPager) report.findViewById(R.id.viewPager);
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				page = pager.getChildAt(i);
			}
		}
		assertEquals(played.getTitle(), ((TextView) page.findViewById(R.id.bad_question_title)).getText().toString());
		EditText comment = (EditText) page.findViewById(R.id.bad_question_report);
		comment.setText("Two answers are right");
		comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle();

		Object answered = ((List<?>) ReflectionHelpers.getField(((Object[]) ReflectionHelpers.getField(match(game.gameId), "sides"))[0], "answers")).get(0);
		long questionId = ReflectionHelpers.getField(ReflectionHelpers.getField(answered, "question"), "id");
		assertEquals(Arrays.asList(prefs.userid().get() + " on " + questionId + ": Two answers are right"),
				ReflectionHelpers.getField(backend(), "reports"));
		assertTrue(texts(report).contains(report.getString(R.string.report_sent)));
		click(report, R.id.on_yes_button);
		returnResult(report, game);
	}

	@Test
	public void zoomAPictureQuestion() {
		GameActivity_ game = openGuestGame();
		// The stand-in deals the guest a picture question when the hand is refilled after this first turn.
		for (int moves = 0; moves < 4; moves++) {
			playTile(game);
			waitForQuestionToClose(game);
		}
		click(game, R.id.on_yes_button);
		// Back to the games list and into the game again: opening it lets the waiting bot move first.
		game = reopen(game);
		dragToBoard(game, tileView(game, true));
		ImageView picture = (ImageView) game.findViewById(R.id.question_image);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		picture.performClick();
		settle();
		assertEquals(View.VISIBLE, game.zoomedImage.getVisibility());
		assertEquals(((BitmapDrawable) picture.getDrawable()).getBitmap(), ((BitmapDrawable) game.zoomedImage.getDrawable()).getBitmap());
		click(game, R.id.zoomed_image);
		assertEquals(View.GONE, game.zoomedImage.getVisibility());
		assertEquals(View.VISIBLE, picture.getVisibility());
	}
}
