/*
 * Drives the game activity as a guest would, by sending real touch sequences to the window and
 * tapping buttons, then checks two things: what the screen shows, and the game record that match
 * returns. Helpers turn board cells and views into window coordinates, and field follows dotted
 * paths of private fields through that record. Tests open a fresh guest game with openGuestGame,
 * then place tiles, answer questions, use lifelines, combine, swap, end the turn, resign or leave,
 * in the order the game allows. Waits and settle let timers and posted work run before each
 * assertion.
 */
package com.fenlevex.android.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevex.android.activity.dialog.BuyCoinzActivity_;
import com.fenlevex.android.view.BoardView;
import com.fenlevex.common.android.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game board as a guest plays it against the stand-in's bot: "Play now" opens the guest's game, tiles are dragged
 * onto the board with the finger, questions answered, lifelines used, tiles combined and swapped, the turn ended.
 * The guest's board is the stand-in's "Classic" map: start at (3, 10), a cell for category 0 tiles at (2, 8).
 */
public class GameBoardTest extends GuestGameTest {

	/** The tile at this place in the player's hand. */
	protected View tile(Activity game, int index) {
		// Each child of the R.id.menu container is one tile, in hand order.
		return ((ViewGroup) game.findViewById(R.id.menu)).getChildAt(index);
	}

	protected int tilesInHand(Activity game) {
		return ((ViewGroup) game.findViewById(R.id.menu)).getChildCount();
	}

	/** Where the board shows the cell (x, y) in the window now. */
	protected float[] cellOnScreen(Activity game, int x, int y) {
		// The board point is the cell's centre plus the board offset; for example, offset 10 and
		// cell size 20 turn cell (3, 10) into (80, 220). The matrix then maps that point to
		// pixels, and adding the parent's place in the window gives window coordinates.
		BoardView board = (BoardView) game.findViewById(R.id.boardView);
		Matrix toPixels = ReflectionHelpers.getField(board, "boardToPixelsMatrix");
		float cell = ReflectionHelpers.getField(board, "cellSize");
		int offset = ReflectionHelpers.getField(board, "boardOffset");
		float[] point = { offset + (x + 0.5f) * cell, offset + (y + 0.5f) * cell };
		toPixels.mapPoints(point);
		int[] parent = new int[2];
		((View) board.getParent()).getLocationInWindow(parent);
		return new float[] { parent[0] + point[0], parent[1] + point[1] };
	}

	/**
	 * For example, a view at (40, 100) in the window, 80 wide and 60 high, gives (80, 130).
	 */
	protected static float[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
	}

	/** Drags the tile with a finger onto the cell (x, y) as the board shows it once the tile is lifted. */
	protected void drag(Activity game, View tile, int x, int y) {
		drag(game, tile, null, x, y);
	}

	/** Drags the tile with a finger onto another tile of the hand. */
	protected void drag(Activity game, View tile, View target) {
		drag(game, tile, target, 0, 0);
	}

	/**
	 * Touches go to the decor view so they pass through the whole view tree, as a finger's would.
	 * The target is measured only after the 500 ms hold, so cellOnScreen reads the board matrix as
	 * it stands once the tile is lifted.
	 */
	private void drag(Activity game, View tile, View target, int x, int y) {
		float[] from = centre(tile);
		View window = game.getWindow().getDecorView();
		touch(window, MotionEvent.ACTION_DOWN, from);
		wait(500);
		float[] to = target != null ? centre(target) : cellOnScreen(game, x, y);
		// Five evenly spaced moves end exactly on the target; for example, from x 100 to x 300
		// they pass 140, 180, 220, 260 and 300.
		for (int i = 1; i <= 5; i++) {
			touch(window, MotionEvent.ACTION_MOVE, new float[] { from[0] + (to[0] - from[0]) * i / 5,
					from[1] + (to[1] - from[1]) * i / 5 });
		}
		touch(window, MotionEvent.ACTION_UP, to);
		settle();
	}

	/**
	 * Down and event time are both now. Each event is recycled after dispatch, returning it to
	 * MotionEvent's pool.
	 */
	private static void touch(View window, int action, float[] at) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Indexes 0 to 3 map to the four answer buttons; right returns an index into this array.
	 */
	private static final int[] ANSWERS = { R.id.on_question_answer_one, R.id.on_question_answer_two,
			R.id.on_question_answer_three, R.id.on_question_answer_four };

	protected void answer(Activity game, int index) {
		click(game, ANSWERS[index]);
	}

	/** Answers the open question and waits until its dialog has closed, tapping away the tutorial bubbles. */
	protected void answerAndClose(Activity game, int index) {
		// The 3 s wait matches the delay after which answerRightThenWrong finds the question
		// dialog gone.
		answer(game, index);
		wait(3000);
		waitForQuestionToClose(game);
	}

	/** A cell next to the worm's head (or a start) where the board shows an arrow, not one kept for a category. */
	protected int[] aFreeMove(Activity game) {
		// Cells are tried in the order getPossibleMoveCoordinates gives them; the first one that
		// is not a wall is returned.
		com.evdevio.fenlevex.protocol.board.Board board = ReflectionHelpers.getField(game.findViewById(R.id.boardView), "board");
		for (com.fenlevex.android.domain.model.board.Coordinate cell
				: com.fenlevex.android.domain.model.board.BoardUtils.getPossibleMoveCoordinates(board)) {
			if (board.getCell(cell.x, cell.y).getType() != com.evdevio.fenlevex.protocol.board.CellType.WALL) {
				return new int[] { cell.x, cell.y };
			}
		}
		throw new AssertionError("no move on the board");
	}

	/**
	 * Names are lifeline identifiers such as "ff" and "xt". Every child of the container is cast
	 * to LifeLineHandler.
	 */
	protected LifeLineHandler lifeline(Activity game, String name) {
		ViewGroup lifelines = (ViewGroup) game.findViewById(R.id.life_lines_container);
		for (int i = 0; i < lifelines.getChildCount(); i++) {
			LifeLineHandler lifeline = (LifeLineHandler) lifelines.getChildAt(i);
			if (lifeline.lifeline.getIdentifier().equals(name)) {
				return lifeline;
			}
		}
		throw new AssertionError("no lifeline " + name);
	}

	protected void useLifeline(Activity game, String name) {
		lifeline(game, name).performClick();
		settle();
	}

	protected String text(Activity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/** The text of the open question. */
	protected String question(Activity game) {
		ViewGroup questionFrame = (ViewGroup) game.findViewById(R.id.question);
		// The frame and the text view inside its first child share the id R.id.question, so the
		// search starts from that child.
		return ((TextView) questionFrame.getChildAt(0).findViewById(R.id.question)).getText().toString();
	}

	protected boolean shown(Activity game, int id) {
		return game.findViewById(id).isShown();
	}

	/**
	 * Reads the bubble view's private score field.
	 */
	protected int score(Activity game, int bubble) {
		return ReflectionHelpers.getField(game.findViewById(bubble), "score");
	}

	// ---- the stand-in's state of the game (read only)

	protected Object match(GameActivity_ game) {
		return match(game.gameId);
	}

	/**
	 * Each dotted step is one reflective field read; for example, "move.tile.question.right" reads
	 * move, then tile, question and right. The cast to T is unchecked, so a wrong type fails only
	 * where the caller uses the value.
	 */
	protected static <T> T field(Object object, String path) {
		Object value = object;
		for (String name : path.split("\\.")) {
			value = ReflectionHelpers.getField(value, name);
		}
		@SuppressWarnings("unchecked")
		T t = (T) value;
		return t;
	}

	/** The guest's side of the game (the guest created it). */
	protected Object me(GameActivity_ game) {
		return ((Object[]) field(match(game), "sides"))[0];
	}

	protected List<Object> hand(GameActivity_ game) {
		return field(me(game), "hand");
	}

	/** The right answer of the open question. */
	protected int right(GameActivity_ game) {
		// Because it is a 0 to 3 index, (right + 1) % 4 always picks a wrong answer; for example,
		// 3 becomes 0.
		return field(match(game), "move.tile.question.right");
	}

	// ---- the jobs

	@Test
	public void seeTheGame() {
		GameActivity_ game = openGuestGame();
		assertNotNull(((BoardView) game.findViewById(R.id.boardView)).getStartCoordinate());
		// A new game deals six tiles.
		assertEquals(6, tilesInHand(game));
		List<String> texts = texts(game);
		String firstTopic = field(hand(game).get(0), "question.topic");
		// A tile shows its topic with "- " broken onto a new line.
		assertTrue(texts.toString(), texts.contains(firstTopic.replace("- ", "\n")));
		assertEquals("4", text(game, R.id.moves_left_text));
		assertEquals("You", text(game, R.id.my_name_text));
		assertEquals("Quizbot", text(game, R.id.opponent_name_text));
		assertEquals("200", text(game, R.id.menu_coinz_text));
		assertEquals(0, score(game, R.id.my_score_bouble));
		assertEquals(0, score(game, R.id.opponent_score_bouble));
	}

	@Test
	public void placeATileByDraggingItOntoTheBoard() {
		GameActivity_ game = openGuestGame();
		long tileId = field(hand(game).get(0), "id");
		// (3, 10) is the start cell, the only legal first move.
		drag(game, tile(game, 0), 3, 10);
		Object move = field(match(game), "move");
		assertEquals(tileId, (long) (Long) field(move, "tile.id"));
		assertEquals(3, (int) (Integer) field(move, "x"));
		assertEquals(10, (int) (Integer) field(move, "y"));
		assertTrue(shown(game, R.id.question_dialog));
		assertEquals(field(move, "tile.question.text"), question(game));
		assertEquals(5, tilesInHand(game));
	}

	@Test
	public void answerRightThenWrong() {
		GameActivity_ game = openGuestGame();
		drag(game, tile(game, 0), 3, 10);
		answer(game, right(game));
		assertEquals(" 100p ", text(game, R.id.points_frame));
		wait(3000);
		assertFalse(shown(game, R.id.question_dialog));
		assertEquals(100, score(game, R.id.my_score_bouble));
		// Each placed tile uses one of the four moves.
		assertEquals("3", text(game, R.id.moves_left_text));
		assertEquals(100, (int) (Integer) field(me(game), "score"));

		drag(game, tile(game, 0), 3, 9);
		// A wrong answer gets verdict "I" and leaves the score at 100.
		answerAndClose(game, (right(game) + 1) % 4);
		assertEquals("I", field(me(game), "result.verdict"));
		assertEquals(100, score(game, R.id.my_score_bouble));
		assertEquals("2", text(game, R.id.moves_left_text));
	}

	@Test
	public void timeRunsOutBeforeTheAnswer() {
		GameActivity_ game = openGuestGame();
		drag(game, tile(game, 0), 3, 10);
		int right = right(game);
		// 31 s passes the answer time, so even the right answer gets verdict "O" and no points.
		wait(31000);
		answer(game, right);
		assertEquals("O", field(me(game), "result.verdict"));
		assertEquals(game.getString(R.string.too_late), question(game));
		assertEquals(0, (int) (Integer) field(me(game), "score"));
	}

	@Test
	public void fiftyFiftyFreeThenForCoinz() {
		GameActivity_ game = openGuestGame();
		drag(game, tile(game, 0), 3, 10);
		int right = right(game);
		// The first use is free; it sets the remaining free count to 0 and disables two of the
		// four answers, never the right one.
		useLifeline(game, "ff");
		int disabled = 0;
		for (int id : ANSWERS) {
			disabled += game.findViewById(id).isEnabled() ? 0 : 1;
		}
		assertEquals(2, disabled);
		assertTrue(game.findViewById(ANSWERS[right]).isEnabled());
		assertEquals(0, (int) (Integer) ((Map<?, ?>) field(me(game), "lifelines")).get("ff"));
		answerAndClose(game, right);

		drag(game, tile(game, 0), 3, 9);
		useLifeline(game, "ff");
		// The paid use costs 30 coinz, taking 200 down to 170.
		assertEquals(170, (int) (Integer) field(me(game), "account.coinz"));
		assertEquals("170", text(game, R.id.menu_coinz_text));
	}

	@Test
	public void extraTimeLetsALateAnswerCount() {
		GameActivity_ game = openGuestGame();
		drag(game, tile(game, 0), 3, 10);
		int right = right(game);
		useLifeline(game, "xt");
		// With extra time, an answer after 35 s still counts, giving verdict "C".
		wait(35000);
		answer(game, right);
		assertEquals("C", field(me(game), "result.verdict"));
	}

	@Test
	public void aLifelineWithoutEnoughCoinzOffersToBuyCoinz() {
		GameActivity_ game = openGuestGame();
		// 200 coinz: the first question's free uses, then 50 for both lifelines on each of the other three
		for (int q = 0; q < 4; q++) {
			drag(game, tile(game, 0), 3, 10);
			useLifeline(game, "ff");
			useLifeline(game, "xt");
			answerAndClose(game, (right(game) + 1) % 4);
		}
		assertEquals("50", text(game, R.id.menu_coinz_text));
		click(game, R.id.on_yes_button);
		// Reopening starts the guest's next turn; aFreeMove is used because the start cell no
		// longer applies.
		game = reopen(game);
		int[] cell = aFreeMove(game);
		drag(game, tile(game, 0), cell[0], cell[1]);
		// This ff costs 30, taking 50 down to 20. The next use is refused, leaving 20 coinz and no
		// lifeline on the move.
		useLifeline(game, "ff");
		answerAndClose(game, (right(game) + 1) % 4);
		drag(game, tile(game, 0), cell[0], cell[1]);
		useLifeline(game, "ff");
		assertTrue(shown(game, R.id.lifeline_not_enough_coinz));
		assertEquals(0, ((List<?>) field(match(game), "move.lifelines")).size());
		assertEquals(20, (int) (Integer) field(me(game), "account.coinz"));
		answerAndClose(game, right(game));
		assertEquals(game.getString(R.string.lifeline_not_enough_coinz_title), text(game, R.id.dialog_title));
		click(game, R.id.on_yes_button);
		// Yes in the not-enough-coinz dialog starts the coin store.
		assertEquals(BuyCoinzActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void combineTwoTilesOfACategory() {
		GameActivity_ game = openGuestGame();
		List<Object> hand = hand(game);
		int first = -1;
		int second = -1;
		// The outer loop stops after the first j that has an earlier tile of the same cat; first
		// is that earlier tile and second is j.
		for (int j = 1; j < hand.size() && second < 0; j++) {
			for (int i = 0; i < j; i++) {
				if (field(hand.get(i), "cat").equals(field(hand.get(j), "cat"))) {
					first = i;
					second = j;
				}
			}
		}
		Object base = hand.get(second);
		// Dragging the first tile onto the second merges them: the second tile's multiplier
		// becomes 2 and the hand shrinks from six to five.
		drag(game, tile(game, first), tile(game, second));
		assertEquals(5, hand(game).size());
		assertEquals(2, (int) (Integer) field(base, "mul"));
		assertEquals(5, tilesInHand(game));
		assertTrue(texts(game).toString(), texts(game).contains(game.getString(R.string.multiplier, "2")));
	}

	@Test
	public void swapATileForPoints() {
		GameActivity_ game = openGuestGame();
		drag(game, tile(game, 0), 3, 10);
		answerAndClose(game, right(game));
		// The first tile of the hand after one answered move is the one that gets swapped.
		Object swapped = hand(game).get(0);
		click(game, R.id.openMenu);
		click(game, R.id.onSwapTiles);
		((ViewGroup) game.findViewById(R.id.swap_questions_menu)).getChildAt(0).performClick();
		// The swap costs 100 points, which is exactly the score earned, so the score drops to 0.
		assertEquals("100p", text(game, R.id.swap_questions_cost));
		click(game, R.id.doSwapQuestions);
		assertEquals(0, (int) (Integer) field(me(game), "score"));
		assertFalse(hand(game).contains(swapped));
		assertEquals(0, score(game, R.id.my_score_bouble));
	}

	@Test
	public void swapWithoutPointsIsRefused() {
		GameActivity_ game = openGuestGame();
		// A copy keeps the hand as it was, so the final comparison is against that snapshot.
		List<Object> before = new java.util.ArrayList<Object>(hand(game));
		click(game, R.id.openMenu);
		click(game, R.id.onSwapTiles);
		((ViewGroup) game.findViewById(R.id.swap_questions_menu)).getChildAt(0).performClick();
		assertEquals(game.getString(R.string.you_need_more_points_to_swap_more_questions), text(game, R.id.swap_questions_error));
		click(game, R.id.doSwapQuestions);
		assertEquals(before, hand(game));
	}

	@Test
	public void endTheTurn() {
		GameActivity_ game = openGuestGame();
		click(game, R.id.endTurn);
		assertEquals(game.getString(R.string.do_you_really_want_to_end_your_turn_etc), text(game, R.id.dialog_message));
		click(game, R.id.on_yes_button);
		// Ending the turn passes it to the other side, index 1, and hides the end turn button.
		assertEquals(1, (int) (Integer) field(match(game), "turn"));
		assertFalse(shown(game, R.id.endTurn));
	}

	@Test
	public void aTileDroppedWhenItIsNotMyTurnIsRefused() {
		GameActivity_ game = openGuestGame();
		click(game, R.id.endTurn);
		click(game, R.id.on_yes_button);
		drag(game, tile(game, 0), 3, 10);
		assertEquals(game.getString(R.string.cant_place_tile_when_opponents_turn), text(game, R.id.dialog_message));
		// A refused drop records no move.
		assertNull(field(match(game), "move"));
	}

	@Test
	public void aTileOfAnotherCategoryOnAForcedCellIsRefused() {
		GameActivity_ game = openGuestGame();
		// Plays (3, 10), (3, 9) and (3, 8), so the head lies next to (2, 8), the cell kept for
		// category 0.
		for (int y = 10; y >= 8; y--) {
			drag(game, tile(game, 0), 3, y);
			answerAndClose(game, right(game));
		}
		List<Object> hand = hand(game);
		int other = 0;
		// Finds the first tile whose cat is not 0.
		while ((Integer) field(hand.get(other), "cat") == 0) {
			other++;
		}
		drag(game, tile(game, other), 2, 8);
		assertEquals(game.getString(R.string.place_on_forced_category_tile_warning_dialog_title), text(game, R.id.dialog_title));
		assertNull(field(match(game), "move"));
	}

	@Test
	public void resign() {
		GameActivity_ game = openGuestGame();
		resignFromTheMenu(game);
		assertTrue((Boolean) field(match(game), "finished"));
		// 0 is the index of the guest's side in sides, as read by me.
		assertEquals(0, (int) (Integer) field(match(game), "resigned"));
		assertTrue(text(game, R.id.dialog_message), text(game, R.id.dialog_message).startsWith("You lost against Quizbot"));
	}

	@Test
	public void leaveMidTurn() {
		GameActivity_ game = openGuestGame();
		drag(game, tile(game, 0), 3, 10);
		answerAndClose(game, right(game));
		game.onBackPressed();
		settle();
		assertEquals(game.getString(R.string.do_you_really_want_to_leave_this_game_you_havent_ended_your_turn),
				text(game, R.id.dialog_message));
		click(game, R.id.on_yes_button);
		assertTrue(game.isFinishing());
		// Leaving does not end the turn: it stays 0, with 3 of the 4 moves left after one play.
		assertEquals(0, (int) (Integer) field(match(game), "turn"));
		assertEquals(3, (int) (Integer) field(match(game), "movesLeft"));
	}
}
