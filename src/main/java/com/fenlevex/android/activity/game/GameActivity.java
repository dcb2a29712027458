/*
 * Drives the in-game screen. onCreate hands the game id to GameSetup, onStart registers this
 * activity for game and answer callbacks, and onStop removes them again. The callbacks (onNewGame,
 * onUpdatedGame, onQuestion, onQuestionAnswer, onQuestionsCombined) redraw the board, tiles,
 * scores and menu through updateUi, and updateGameState then decides the next step. A tile dropped
 * on the board goes through onQuestionDropped to gameSetup.questionDropped, and the question
 * dialog sends the chosen answer back through gameSetup.onAnswerQuestion. The question in progress
 * lives in questionUserAnswer, which is written to UserDatabase after each change so it can be
 * resumed or replayed later. Bot games also show tutorial bubbles whose seen-flags persist in the
 * LocalClientState, and interstitial and banner ads are created, shown and destroyed around turn
 * ends.
 */
package com.fenlevex.android.activity.game;

import static org.androidannotations.annotations.UiThread.Propagation.REUSE;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevio.fenlevex.protocol.board.Board;
import com.evdevio.fenlevex.protocol.board.Category;
import com.evdevio.fenlevex.protocol.board.Cell;
import com.evdevio.fenlevex.protocol.board.CellType;
import com.fenlevex.android.AnimateUtils;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.BuyCoinzActivity_;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.dialog.StandardDialogHandler.DialogListenerAdapter;
import com.fenlevex.android.activity.dialog.StandardDialogHandler.NoChoiceDialogListener;
import com.fenlevex.android.activity.game.QuestionDialogHandler.QuestionDialogListener;
import com.fenlevex.android.activity.game.QuestionDragDropHandler.QuestionDragDropListener;
import com.fenlevex.android.activity.game.chat.ChatActivity_;
import com.fenlevex.android.activity.game.settings.ReportBadQuestionActivity_;
import com.fenlevex.android.activity.game.settings.SwapQuestionsView;
import com.fenlevex.android.activity.game.settings.SwapQuestionsView.SwapQuestionListener;
import com.fenlevex.android.activity.newgame.ChooseBoardActivity_;
import com.fenlevex.android.activity.newgame.ChooseQuestionPackActivity;
import com.fenlevex.android.activity.newgame.ChooseQuestionPackActivity_;
import com.fenlevex.android.ads.MopubFenlevexAdsManager;
import com.fenlevex.android.ads.FenlevexAdView;
import com.fenlevex.android.ads.FenlevexAdsListener;
import com.fenlevex.android.ads.FenlevexAdsListenerAdapter;
import com.fenlevex.android.ads.FenlevexInterstitial;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.domain.GameSetup.GameDatabaseListener;
import com.fenlevex.android.domain.GameSetup.GameErrorHandler;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.UserDatabase.CurrentGameListener;
import com.fenlevex.android.domain.UserDatabase.QuestionUserAnsweredListener;
import com.fenlevex.android.domain.model.ad.AdType;
import com.fenlevex.android.domain.model.board.BoardUtils;
import com.fenlevex.android.domain.model.board.Coordinate;
import com.fenlevex.android.domain.model.config.LocalClientState;
import com.fenlevex.android.domain.model.game.Game;
import com.fenlevex.android.domain.model.game.GameOverview.GameState;
import com.fenlevex.android.domain.model.game.Lifeline;
import com.fenlevex.android.domain.model.game.Move;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.invitation.PendingInvitation.Origin;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.domain.model.question.Question.QuestionSubtitle;
import com.fenlevex.android.domain.model.question.QuestionAnswer;
import com.fenlevex.android.domain.model.question.QuestionCategory;
import com.fenlevex.android.domain.model.question.QuestionInformation;
import com.fenlevex.android.domain.model.question.QuestionTile;
import com.fenlevex.android.domain.model.question.QuestionUnresolvedMeta;
import com.fenlevex.android.domain.model.question.QuestionUserAnswer;
import com.fenlevex.android.domain.model.user.Player;
import com.fenlevex.android.domain.model.user.SystemMessage;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.fb.FacebookHelper;
import com.fenlevex.android.server.ServerConfigDownloadService;
import com.fenlevex.android.view.BoardView;
import com.fenlevex.android.view.BoardView.BoardViewListener;
import com.fenlevex.android.view.DropTarget;
import com.fenlevex.android.view.GameBoardScoreBubble;
import com.fenlevex.android.view.Portrait;
import com.fenlevex.android.view.TransferLayer;
import com.fenlevex.android.view.TransferLayer.TransferListener;
import com.fenlevex.common.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.IntegerRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "game_screen")
public class GameActivity extends FenlevexActivity implements
		BoardViewListener, QuestionDragDropListener, GameDatabaseListener,
		QuestionUserAnsweredListener, GameErrorHandler, ImageZoom {

	private static final String TAG = "GameActivity";

	/**
	 * Carries dragged tiles from the tile list to drop targets; the start and end callbacks set in
	 * initViews drive fading, zooming and the drag/drop tutorials.
	 */
	@ViewById
	TransferLayer transferLayer;

	@ViewById(resName = "game_views")
	View gameViews;

	@ViewById
	BoardView boardView;

	/**
	 * Latest answer result from the server in this turn. Where set, it is read for movesLeft,
	 * totalS and myTurn ahead of the game's own fields, and it is cleared whenever the turn is
	 * ended.
	 */
	private QuestionAnswer answer;

	@Bean
	UserDatabase userDatabase;

	/**
	 * Comes in through the launching intent and is forwarded to gameSetup in onCreate; if
	 * gameSetup then reports Long.MIN_VALUE, forceUpdateGameState closes the screen.
	 */
	@Extra
	long gameId;

	@Bean
	GameSetup gameSetup;

	/**
	 * Current game snapshot, replaced by onUpdatedGame and updateUi. Many methods dereference it
	 * without a null check, so they expect a game to have been delivered before they run.
	 */
	private Game game;

	@ViewById(resName = "game_screen_my_image")
	Portrait meImage;

	@ViewById(resName = "onResign")
	TextView menuItemResign;

	@Pref
	UserPref_ userPref;

	@ViewById(resName = "game_screen_opponent_image")
	Portrait opponentImage;

	@ViewById(resName = "opponent_image_container")
	View opponentImageContainer;

	@ViewById(resName = "my_image_container")
	View myImageContainer;

	@ViewById(resName = "my_score")
	LinearLayout myScore;

	@ViewById(resName = "opponent_score")
	LinearLayout opponentScore;

	@ColorRes(resName = "theme_green_score_bouble")
	int greenBoubleColor;

	@ViewById(resName = "my_score_bouble")
	GameBoardScoreBubble myScoreBouble;

	@ColorRes(resName = "theme_blue_score_bouble")
	int blueBoubleColor;

	@ViewById(resName = "opponent_score_bouble")
	GameBoardScoreBubble opponentScoreBouble;

	@ViewById(resName = "my_name_text")
	TextView myName;

	@ViewById(resName = "opponent_name_text")
	TextView opponentName;

	@ViewById(resName = "question_dialog")
	QuestionDialogHandler questionsDialog;

	@ViewById(resName = "menu")
	LinearLayout tilesView;

	@ViewById
	GameMenu gameMenu;

	@ViewById(resName = "game_screen_dimmer")
	FrameLayout dimmer;

	@SystemService
	LayoutInflater inflater;

	@ViewById(resName = "dialog")
	StandardDialogHandler standardDialog;

	@ViewById(resName = "gameFinishedButtons")
	LinearLayout gameFinishedButtons;

	@ViewById(resName = "menu_button_container")
	LinearLayout menuButtonContainer;

	@ViewById
	View openMenu;

	@ViewById(resName = "bubbleView")
	TextBubbleView bubbleView;

	@InstanceState
	PendingInvitation invitation;

	@ViewById(resName = "menu_container")
	View tilesViewContainer;

	@ViewById(resName = "menuSpinner_container")
	View menuSpinner;

	@IntegerRes(android.R.integer.config_longAnimTime)
	int shortAnimationDuration;

	@ViewById(resName = "rematch_in_game_button")
	View rematchButton;

	@ColorRes(resName = "theme_green_button")
	int rematchButtonColor;

	@ColorRes(resName = "theme_fb_button")
	int fbButtonColor;

	@Bean
	ClientStateHandler clientStateHandler;

	/**
	 * When true, the next tile lift or board interaction closes the bubble and clears the flag;
	 * the bot's multiplier and tank messages set it.
	 */
	private boolean hideTutorialOnTileLift = false;
	/**
	 * Set to false by WELL_DONE_TANK so that one transfer end does not hide the bubble; that
	 * transfer end then sets it back to true.
	 */
	private boolean hideTutorialOnTransferLayerEnd = true;

	private FenlevexInterstitial interstitial;

	@Bean
	MopubFenlevexAdsManager adManager;

	@Bean
	FacebookHelper facebookHelper;

	@ViewById(resName = "share_fb_in_game_button")
	Button shareOnFacebookTilesViewButton;

	@ViewById(resName = "onSettingsMenu")
	RelativeLayout settingsMenu;

	@ViewById(resName = "swap_view")
	SwapQuestionsView swapView;

	@SystemService
	NotificationManager notificationManager;

	/**
	 * True from an automatic turn end until the next onUpdatedGame or onNewGame; while set,
	 * onQuestionDropped refuses drops with the opponent's-turn message.
	 */
	private boolean endingTurn;

	private LocalClientState stateForUser;

	/**
	 * Id of the game whose lifeline notice was last shown, so maybeShowLifelinesDialog shows it at
	 * most once per game. Showing a question, confirming a turn end and onDestroy reset it to 0.
	 */
	private long lifelineDialogHasbeenShownForGameWithId;

	/**
	 * Answer held back while the sponsored interstitial is on screen; onGetGame feeds it through
	 * onQuestionAnswer again once the refresh requested on dismissal arrives.
	 */
	private QuestionAnswer questionAnswerToCallOnGameRefresh;

	@Bean
	ServerConfigDownloadService serverConfigService;

	/**
	 * While true, onQuestionAnswer ignores incoming answers; the sponsored ad's dismiss listener
	 * clears it.
	 */
	private boolean sponseredInterstitialBeeingShown;
	private FenlevexInterstitial sponsoredInterstitial;

	/**
	 * Local record of the question in progress: game, question id, start timestamp, chosen index,
	 * time taken, shown and answered. It starts with Long.MIN_VALUE as its game, every change is
	 * saved through updateQuestionUserAnswer, and onQuestionUserAnswerUpdated reloads it from the
	 * database.
	 */
	private QuestionUserAnswer questionUserAnswer = new QuestionUserAnswer(
			Long.MIN_VALUE);

	private FenlevexAdView tilesBanner;

	/**
	 * Set while the out-of-moves dialog is up. Back press and updateUi treat that visible dialog
	 * as still pending, and back press finishes it through startNextActivity.
	 */
	private boolean turnJustEnded = false;

	/**
	 * After a resign, holds back updateUi calls from onUpdatedGame for a running game until
	 * showGameFinishedDialog clears it.
	 */
	private boolean justResigned = false;

	/**
	 * True while an answer from an earlier session is being replayed; the dialog's answer callback
	 * then resends the stored answer index instead of the tapped choice.
	 */
	private boolean resolvingQuestion = false;

	/**
	 * Raised when a lifeline could not be bought; maybeShowOutOfCoinzDialog uses it up on the next
	 * own-turn updateGameState.
	 */
	private boolean showOutOfCoinzDialog = false;

	@ViewById(resName = "zoomed_image")
	ImageView zoomedImage;

	/**
	 * Current zoom animation. The initial empty set lets zoomImage cancel it without a null check
	 * before starting a new one.
	 */
	private Animation animation = new AnimationSet(true);

	/**
	 * Run after the zoomed image has been tapped away; may be null.
	 */
	private Runnable onClickZoomedImage;

	/**
	 * Latches once the tile container has a non-zero left edge, so MyOnGlobalLayoutListener
	 * positions the DRAG bubble only after a real layout.
	 */
	private boolean tilesViewContainerHasBeenMeasured = false;

	/**
	 * Set by a drop on a FREE_COINZ cell. While set, updateUi keeps the spinner up and
	 * updateGameState shows unseen system messages on my turn. It is cleared when a message is
	 * dismissed or when an answer's verdict is not "C".
	 */
	private boolean showSystemMessageIfCoinzCell = false;

	/**
	 * Tutorial bubbles, dispatched by showTutorial; none of them show unless the opponent is a
	 * bot.
	 */
	enum Tutorial {
		ANNA_SPEAKING, DROP, DRAG, SCORE, GOAL, ACTIONS_LEFT, BAD_QUESTIONS, BACK
	}

	/**
	 * Messages the bot shows through the ANNA_SPEAKING tutorial.
	 */
	enum BotMessage {
		WELCOME, WELL_DONE_MULTIPLIER_CORRECT, EXPLAIN_MULTIPLIER, EXPLAIN_TANK, WELL_DONE_TANK
	}

	/**
	 * These three are filled in by onQuestionDropped for the drop in progress and read by
	 * showTutorialAfterAnswer to choose a multiplier message; each drop resets them first.
	 */
	private boolean tileOfCorrectColorAvailable = false;
	private int currentMultiplier = 0;
	private boolean correctCategoryPutOnMultiplier = false;
	/**
	 * Tiles last rendered by updateTilesView, handed to the swap view; swapping does nothing while
	 * this is null.
	 */
	private List<QuestionTile> currentQuestionTiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds gameSetup to this game and routes its timeout callbacks (doMoveTimeout and the
		// others) here before any loading starts in onStart.
		gameSetup.setGameId(gameId);
		gameSetup.setGameErrorHandler(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads on every start, which pairs with the listener removal in onStop.
		forceUpdateGameState();

	}

	/**
	 * Shows a loading spinner only when online, registers for game and answer callbacks, then asks
	 * gameSetup to load. Results arrive later through onNewGame or onUpdatedGame. hideSpinner
	 * before showSpinner replaces any spinner already showing.
	 */
	private void forceUpdateGameState() {

		if (serverConnection.isOnline()) {
			standardDialog.hideSpinner();
			standardDialog.showSpinner(getString(R.string.loading_map));
		}

		gameSetup.addGameDatabaseListener(this);
		gameSetup.initGameState();

		userDatabase.addQuestionUserAnswerListener(this);
		// No valid game id was set, so there is nothing to show.
		if (gameSetup.getGameId() == Long.MIN_VALUE) {
			finish();
		}

		gameMenu.showCoinzView(this, userDatabase.getCurrentUser());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reverses the registration from forceUpdateGameState so callbacks stop while the screen
		// is stopped; setBoard turns the arrow animation back on.
		boardView.setArrowAnimationEnabled(false);
		gameSetup.removeGameDatabaseListener(this);
		userDatabase.removeQuestionUserAnswerListener();

	}

	void initInterstitial(String keywords) {

		// Creates and starts loading the end-of-turn interstitial at most once at a time, only
		// when ads are due, the game is in state S and it is my turn. On later calls an existing
		// ad only retries a failed load. The keywords carry the question pack id (qpid) passed
		// from updateUi.
		if (interstitial == null && userDatabase.shouldShowAd(AdType.INTERSTITIAL)
				&& game != null && game.status == GameState.S && game.myTurn) {
			String zoneId = app.getGameBoardInterstitialZoneId();
			interstitial = adManager.createInterstitial(zoneId, keywords);
			interstitial.load();

			FenlevexAdsListener listener = new FenlevexAdsListenerAdapter() {
				@Override
				public void onDismissFullscreen() {
					// When the config does not put the ad last, the upgrade prompt follows the ad.
					// When it does, showAdOrUpgradeNoRemoveAd opens the prompt first and
					// removeAdsResult shows the ad afterwards.
					if (!serverConfigService.getConfig().showAdLast) {
						promptUpgradeToRemoveAds();
					}
					// The ad is thrown away after one showing, so the next initInterstitial call
					// builds a fresh one.
					destroyInterstitial(false);
				}
			};

			interstitial.addListener(listener);
		} else if (interstitial != null) {
			interstitial.reloadIfFailed();
		}
	}

	void initSponsoredInterstitial(String questionId) {
		// Prepares an ad tied to a sponsored question, using its id as the keyword.
		// onQuestionAnswer shows it in place of processing the answer when it is ready.
		if (userDatabase.shouldShowAd(AdType.QUIZVERTIZING_AD)) {
			String zoneId = app.getGameBoardSponseredInterstitialZoneId();
			String kw = "questionID:" + questionId;
			sponsoredInterstitial = adManager.createInterstitial(zoneId, kw);

			FenlevexAdsListener listener = new FenlevexAdsListenerAdapter() {
				@Override
				public void onDismissFullscreen() {
					// On dismissal the guard is cleared and the game refreshed; onGetGame then
					// feeds the held answer back into onQuestionAnswer.
					sponseredInterstitialBeeingShown = false;
					destroyInterstitial(true);
					gameSetup.updateGame();
				}
			};

			sponsoredInterstitial.addListener(listener);
			sponsoredInterstitial.load();
		}
	}

	@Override
	public void onNetworkFailure() {
	}

	private void showAdOrUpgradeNoRemoveAd() {
		// Reached at turn end through startNextActivity, and does nothing for users with no-ads.
		// With showAdLast the upgrade prompt opens first, and removeAdsResult shows the
		// interstitial if the user declines.
		if (!userDatabase.hasNoads() && userDatabase.adsEnabled()) {
			if (serverConfigService.getConfig().showAdLast) {
				promptUpgradeToRemoveAds();
			} else if (interstitial != null) {
				analytics.trackAdView(false);
				showEndTurnInterstitial();
			}
		}
	}

	private void showEndTurnInterstitial() {
		interstitial.show();
	}

	private void showSponseredInterstitial() {
		if (!userDatabase.hasNoads() && userDatabase.adsEnabled()
				&& sponsoredInterstitial != null) {
			analytics.trackAdView(false);
			sponsoredInterstitial.show();
		}
	}

	private void promptUpgradeToRemoveAds() {
		UpgradeRemoveAdsPromptActivity_.intent(this)
				.startForResult(REQUEST_CODE_UPGRADE_TO_REMOVE_ADS);
	}

	@UiThread(propagation = REUSE)
	@Override
	public void doMoveTimeout() {
		// A move request timed out. The question is closed, a reconnecting spinner is shown and
		// the game is fetched again with gameSetup as receiver, so a fresh update follows.
		questionsDialog.hide();
		standardDialog.hideSpinner();
		standardDialog
				.showSpinner(getString(R.string.no_connection_updating_game_dialog_text));
		if (game != null) {
			serverConnection.getGame(game.id, gameSetup, null);
		}

	}

	@UiThread(propagation = REUSE)
	@Override
	public void doGetGameTimeout() {
		// Loading the game timed out; the only way out of this dialog is its OK button, which
		// closes the screen.
		questionsDialog.hide();
		standardDialog.hideSpinner();
		standardDialog.showOKDialog(
				getString(R.string.lost_connection_during_question_dialog_text),
				new NoChoiceDialogListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
	}

	@UiThread(propagation = REUSE)
	@Override
	public void doAnswerTimeout() {
		// An answer timeout is handled exactly like a failed game load.
		doGetGameTimeout();
	}

	@Click(resName = "onTipsAndTricks")
	public void onTipsAndTricks() {
		settingsMenu.setVisibility(View.GONE);
		TipsAndTricksActivity_.intent(this).startForResult(0);

	}

	@UiThread(propagation = REUSE)
	void updateGameState() {
		// Central decision after each game or answer change, taken in priority order: replay an
		// unresolved answer from an earlier session, reopen a question that was assigned but not
		// answered, show the finish dialog, end the turn automatically, or otherwise show pending
		// coinz and system dialogs. Menu actions are re-enabled first because showQuestionDialog
		// turns them off.
		if (!isFinishing()) {
			gameMenu.enableEndTurn(true);
			gameMenu.enableChat(true);
			gameMenu.enableMenu(true);
			// Makes the current move's question the one in progress before the branches below test
			// questionUserAnswer.
			initiateUndisplayedQuestion();
			// Only a backup that belongs to this game is replayed; a backup for another game is
			// left alone.
			if (gameSetup.getQuestionUnresolvedMeta() != null
					&& gameSetup.getQuestionUnresolvedMeta()
							.getUnresolvedQuestionUserAnswer().gameId == game.id) {
				Log.d(TAG, "Syncing answered question........");
				resolvingQuestion = true;
				onQuestionAnswerSync(gameSetup.getQuestionUnresolvedMeta());
			} else if (game.move != null
					&& game.move.q != null
					&& (!questionUserAnswer.answered && gameSetup
							.hasUnresolvedQuestion())) {
				// The game has a move whose question was not answered locally and gameSetup still
				// reports it unresolved, so the game is reloaded from the database before the
				// dialog reopens.
				Log.d(TAG, "Checking unprocessed question........");
				standardDialog.hideSpinner();
				getUnprocessedQuestionForGame();
			} else if (game.status != GameState.S) {
				Log.d(TAG, "Finishing game........");
				gameMenu.gameFinished();
				showGameFinishedDialog(game);
			} else if (game.myTurn && (noAvailableQuestions()||game.movesLeft==0)
						|| (answer != null && answer.movesLeft == 0)) {
				// Automatic turn end. It happens when it is my turn and either no tile has eta <=
				// 0 or movesLeft is 0, or when the latest answer left 0 moves. answer is cleared
				// so the next turn starts from the game's own counters.
				Log.d(TAG, "Ending turn........");
				endingTurn = true;
				gameSetup.endTurn();
				menuSpinner.setVisibility(View.VISIBLE);
				gameMenu.turnEnded();
				// The out-of-moves dialog appears only while the game is still running.
				if (game.status == GameState.S) {
					showNoMoreTurnsLeftDialog();
				}
				answer = null;
			} else if (game.myTurn) {

				// A normal own turn: show a pending out-of-coinz dialog, and unseen system
				// messages when the last drop was on a coinz cell.
				maybeShowOutOfCoinzDialog();
				if(showSystemMessageIfCoinzCell){
					showMessages();
				}
			}else {
				// Opponent's turn: show any unseen system messages.
				showMessages();
			}

		}
	}

	private void showMessages() {
		// Shows unseen system messages one by one. Dismissing one deletes it on the server and
		// calls this method again, which stops once getNextUnseenSystemMessage returns null.
		final SystemMessage unseenMessage = userDatabase.getCurrentUser().getNextUnseenSystemMessage();
		if (unseenMessage != null) {
			standardDialog.showOKDialog(
					unseenMessage.title, unseenMessage.text,
					new NoChoiceDialogListener() {

						@Override
						public void onClick() {
							serverConnection.deleteMessage(unseenMessage.messageId, null);
							showMessages();
							showSystemMessageIfCoinzCell =  false;
						}
					});
		}
	}

	void getUnprocessedQuestionForGame() {
		// Reloads the game from the local database, and only then reopens the pending question in
		// resumeGame.
		userDatabase.getGame(game.id, new CurrentGameListener() {

			@Override
			public void onGameLoaded() {
				resumeGame();
			}
		});
	}

	private void updateQuestionUserAnswer() {
		// Every change to the in-progress record passes through here so the database copy matches
		// the in-memory one.
		userDatabase.updateQuestionUserAnswer(questionUserAnswer);
	}

	@UiThread(propagation = REUSE)
	public void resumeGame() {
		// A question already on screen keeps the stored qts from the database as its start time,
		// so its clock keeps running from the first display. Otherwise the clock starts now, on
		// the same AnimationUtils clock that onQuestionAnswered subtracts from.
		if (game.isDisplayed) {
			game.qts = userDatabase.getCurrentGame().qts;
			questionUserAnswer.timestamp = game.qts;
			updateQuestionUserAnswer();
		} else {
			questionUserAnswer.timestamp = AnimationUtils
					.currentAnimationTimeMillis();
			updateQuestionUserAnswer();
		}

		if (game.move != null) {
			onUnansweredQuestion(game.move.q);
		}

	}

	void initiateUndisplayedQuestion() {
		// Starts a fresh record for the move's question in two cases. The first is when the local
		// record is empty or for this same question and the question is not yet processed. The
		// second is when the game says the question was never displayed. Because && binds tighter
		// than ||, the second case resets even a record for another question.
		if (game.move != null
				&& game.move.q != null
				&& ((questionUserAnswer.questionId == Long.MIN_VALUE ||
                        questionUserAnswer.questionId == game.move.q.id)
						&& !userDatabase.isProcessedQuestion(
                        game.move.q.id, game.id) || !game.isDisplayed)) {

			questionUserAnswer = new QuestionUserAnswer(game.id);
			questionUserAnswer.questionId = game.move.q.id;
			updateQuestionUserAnswer();
		}
	}

    @Override
    @UiThread(propagation = REUSE)
    public void onUpdatedGame(Game game, QuestionUserAnswer questionUserAnswer) {

        // Receives each refreshed game together with the stored answer record.
        if (isFinishing() || game == null) {
            return;
        }

        this.questionUserAnswer = questionUserAnswer;
        Game oldGame = this.game;
        boolean dismiss = true;

        // dismiss decides whether updateUi hides the spinner. It stays up when it was my turn
        // before and still is; the block below also keeps it up when the turn has just come back
        // to me.
        if (oldGame == null || !oldGame.myTurn || !game.myTurn) {
            dismiss = true;
        } else {
            dismiss = false;
        }

        if (game != null) {
            this.game = game;
            if (this.game.opp.bot) {
                questionsDialog.setTutorialsOn();
            }
        }
        endingTurn = false;

        // The turn passed from the opponent to me. This is announced, and acknowledging it may
        // bring up the lifeline notice.
        if (oldGame != null && !oldGame.myTurn && game.myTurn) {

            standardDialog.showOKDialog(getString(R.string.it_is_your_turn),
                    new NoChoiceDialogListener() {

                        @Override
                        public void onClick() {
                            maybeShowLifelinesDialog();
                        }
                    });
            dismiss = false;

            updateGameState();
        }

        // The game is still running. If a question is already displayed, its dialog is up, so only
        // the UI is refreshed and updateGameState is not run again. After a resign even that
        // refresh is skipped until the finish dialog appears.
        if (game == null || game.status == GameState.S) {
            if (game == null || !game.isDisplayed) {
                updateUi(game, dismiss);
                updateGameState();
            } else {
                if (!justResigned) {
                    updateUi(game, dismiss);
                }
            }
        } else {
            // The game has finished: the result dialog and end-of-game buttons are shown and the
            // spinner is left as it is.
            dismiss = false;
            showGameFinishedDialog(game);
            showGameFinishedButtons(game.id);
            updateUi(game, dismiss);
        }
    }

	private void showGameFinishedButtons(long gameId) {
		// Replaces the tile list with share, rematch and remove buttons. Rematch is hidden for the
		// stored bot game id and for any bot opponent, and the board is marked finished.
		shareOnFacebookTilesViewButton.setText(getString(R.string.share_on_)
				+ " Facebook");
		gameFinishedButtons.setVisibility(View.VISIBLE);

		long botGameId = userPref.botGameId().get();
		if (botGameId == gameId || game.opp.bot) {
			rematchButton.setVisibility(View.GONE);
		}
		tilesViewContainer.setVisibility(View.GONE);

		boardView.setFinished(true);
	}

	@Override
	@UiThread(propagation = REUSE)
	public void onNewGame(Game game) {
		// First load of a game. A new in-progress record for this game is saved, the UI is drawn
		// with the spinner hidden, and then either the lifeline notice or the finish dialog
		// follows.
		if(gameSetup.getQuestionUnresolvedMeta()!=null){
			this.questionUserAnswer = gameSetup.getQuestionUnresolvedMeta().getUnresolvedQuestionUserAnswer();
		}
		this.questionUserAnswer = new QuestionUserAnswer(game.id);
		updateQuestionUserAnswer();

		endingTurn = false;
		updateUi(game, true);
		updateGameState();
		if (game == null || game.status == GameState.S) {
			maybeShowLifelinesDialog();
		} else {
			showGameFinishedDialog(game);
		}

	}

	@Override
	@UiThread(propagation = REUSE)
	public void onQuestion(QuestionInformation q) {
		// The server assigned a question for a dropped tile: the bubble is hidden, the tile list
		// narrowed and the dialog opened. Sponsored questions also start loading their ad now, so
		// it can be ready when the answer comes back.
		hideTutorial();
		updateQuestionInformation(q);
		if (q.q.subtitleCategory == QuestionSubtitle.SPONSORED_QUESTION) {
			String questionId = "" + q.q.id;
			initSponsoredInterstitial(questionId);
		}
	}
	
	public void onQuestionAnswerSync(QuestionUnresolvedMeta backup){
		// Replays a question answered in an earlier session. With no stored result the question is
		// marked resolved at once. Otherwise the dialog shows the stored answer index and time.
		if(backup.getUnresolvedQuestionAnswer().result == null){
		  resetQuestionResolving();
		}else{
		  standardDialog.hideSpinner();
		  boolean gameMoveActive = game.move != null;

		  questionsDialog.showQuestionDialogSync(backup.getUnresolvedQuestion(),
                  backup.getUnresolvedQuestionUserAnswer().answerIndex, backup.getUnresolvedQuestionUserAnswer().timeToAnswer,
                  gameMoveActive,  this);

		  // With no active move the stored result is applied at once; with an active move, the
		  // dialog's answer callback resends the stored index instead, because resolvingQuestion
		  // is set.
		  if(gameMoveActive){}else{
			  questionsDialog.setAnswerResult(backup.getUnresolvedQuestionAnswer());
		  }
		}
	}

	@Override
	@UiThread(propagation = REUSE)
	public void onQuestionAnswer(QuestionAnswer a) {
		// If the sponsored ad is ready, the answer is parked and the ad shown; onGetGame brings
		// the answer back here after the ad's refresh. With no game yet, an answer that is already
		// parked is replaced and another refresh requested. Otherwise board, scores, status and
		// tutorial counters are updated from the answer.
		if(!sponseredInterstitialBeeingShown){
			if(sponsoredInterstitial != null && sponsoredInterstitial.isReady()){
				sponseredInterstitialBeeingShown = true;
				questionAnswerToCallOnGameRefresh = a;
				showSponseredInterstitial();
			}else if(game == null){
				if(questionAnswerToCallOnGameRefresh != null){
					questionAnswerToCallOnGameRefresh = a;
					gameSetup.updateGame();
				}
			}else {
				answer = a;
				questionAnswerToCallOnGameRefresh = null;
				answer = a;
				questionUserAnswer.answered = true;
				updateQuestionUserAnswer();
				// Marking the question processed stops initiateUndisplayedQuestion from restarting
				// it.
				userDatabase.storeProcessedQuestion(questionUserAnswer.questionId, game.id);
				game.board = a.board;
				setBoard(game.board, game.amICreator);

				gameMenu.updateAnswer(game, a, userDatabase.getCurrentUser());
				setTurn();
				game.me.s = a.totalS;
				updateScores();
				// A coinz-cell drop answered with verdict "C" refreshes the user, presumably to
				// pick up the new balance; any other verdict drops the coinz-cell message state.
				if (showSystemMessageIfCoinzCell  && a.result.verdict.equals("C")) {
					userDatabase.getCurrentUser().refresh();
				}else {
					showSystemMessageIfCoinzCell = false;
				}
				game.status = a.status;
				// Counts answers for the tutorials: from the third answer on, drag/drop counts as
				// learned, and EXPLAIN_TANK needs more than 20.
				stateForUser.answers++;
				updateQuestionDialog(a);
			if (stateForUser.answers > 2) {
				stateForUser.shownDragDropTutorial = true;
			}
			stateForUser.shownFirstDragTutorial = true;
			stateForUser.shownFirstDropTutorial = true;
			clientStateHandler.storeClientState();
		
			showTutorialAfterAnswer(a);
			}
		}
	}

	private void showTutorialAfterAnswer(QuestionAnswer a) {
		// Picks at most one follow-up tutorial, and the first match wins. A "C" verdict with the
		// score tutorial unseen shows SCORE only while moves remain, and otherwise ends the chain.
		// The drag tutorial follows until drag/drop is learned, then a moves-left warning at 1 or
		// 2 moves. After that come praise for the right category on a multiplier with a "C"
		// verdict, the multiplier explanation when a matching playable tile was held but not used,
		// and the tank explanation late in play.
		if (a.result.verdict.equals("C")
				&& !stateForUser.shownScoreTutorial) {

			if (a.movesLeft > 0) {
				showTutorial(Tutorial.SCORE, null);
			}
		} else if (!stateForUser.shownDragDropTutorial) {
			showTutorial(Tutorial.DRAG, null);
		} else if (!stateForUser.shownActionsLeftTutorial && a.movesLeft <= 2
				&& a.movesLeft > 0 ) {
			showTutorial(Tutorial.ACTIONS_LEFT, null);
		} else if (a.movesLeft > 0
				&& currentMultiplier > 1 && correctCategoryPutOnMultiplier
				&& (a.result.verdict.equals("C"))) {
			showTutorial(Tutorial.ANNA_SPEAKING,
					BotMessage.WELL_DONE_MULTIPLIER_CORRECT);
		} else if (tileOfCorrectColorAvailable && a.movesLeft > 0 && currentMultiplier>1 && !correctCategoryPutOnMultiplier
				&& !stateForUser.shownBotMultiplierIncorrect) {
			showTutorial(Tutorial.ANNA_SPEAKING,
					BotMessage.EXPLAIN_MULTIPLIER);
		} else if (a.movesLeft > 3
				&& !stateForUser.shownBotTankExplained
				&& stateForUser.answers > 20
				&& stateForUser.shownBotMultiplierCorrect) {
			showTutorial(Tutorial.ANNA_SPEAKING,
					BotMessage.EXPLAIN_TANK);
		}
	}

	private void showTutorial(Tutorial tutorial, BotMessage botMessage) {
		// Single entry point for every tutorial; nothing shows unless the opponent is a bot. The
		// question dialog view is brought to the front of its siblings before the bubble is set
		// up.
		if (game != null && game.opp.bot) {
			questionsDialog.bringToFront();
			if (tutorial == Tutorial.ACTIONS_LEFT) {
				showTutorialActionsLeft();
			} else if (tutorial == Tutorial.ANNA_SPEAKING) {
				showTutorialAnnaSpeaking(botMessage);
			} else if (tutorial == Tutorial.BACK) {
				showTutorialTapBack();
			} else if (tutorial == Tutorial.BAD_QUESTIONS) {
				showTutorialBadQuestion();
			} else if (tutorial == Tutorial.DRAG) {
				showTutorialDragQuestion();
			} else if (tutorial == Tutorial.DROP) {
				showTutorialDropQuestion();
			} else if (tutorial == Tutorial.GOAL) {
				showTutorialGoal();
			} else if (tutorial == Tutorial.SCORE) {
				showTutorialScore();
			}
		}
	}

	@UiThread(propagation = REUSE)
	public void updateQuestionDialog(QuestionAnswer a) {
		questionsDialog.setAnswerResult(a);
	}

	@Override
	@UiThread(propagation = REUSE)
	public void onQuestionsCombined(Player me) {
		// Result of combining two tiles. Tiles and score come from the returned player, and the
		// spinner opened in onQuestionCombined closes.
		standardDialog.hideSpinner();
        game.me.tiles = me.tiles;
		game.me.s = me.s;
		updateScores();
		updateTilesView(me.tiles);
		updateGameState();
	}

	@AfterViews
	public void initViews() {

		// Runs once the views are bound. It loads the tutorial state, connects the question
		// dialog's callbacks to gameSetup and questionUserAnswer, and hooks tile drag events to
		// the tutorials.
		if (isFinishing()) {
			return;
		}

		stateForUser = clientStateHandler.getStateForUser();

		questionsDialog.setTextBubbleView(bubbleView);
		questionsDialog.setQuestionDialogListener(new QuestionDialogListener() {

			// Stores the question start time both in the game as qts and in the answer record, so
			// resumeGame and the leave dialog can restore it.
			@Override
			public void setStartTime(long startTime) {
				game.qts = startTime;
				userDatabase.updateGame(game);
				questionUserAnswer.timestamp = startTime;
				updateQuestionUserAnswer();
			}

			@Override
			public void onQuestionAnswered(int questionChoice, int timeElapsed) {
				analytics.onPageView("QuestionAnswered");
                // For a normal answer, the time sent is now minus the stored start timestamp
                // rather than the dialog's timeElapsed, so a reopened question keeps counting from
                // its first start. For example, a start of 10000 ms and an answer at 17500 ms
                // sends 7500. A timestamp of 0 falls back to game.qts.
                if(!resolvingQuestion){
					questionUserAnswer.answerIndex = questionChoice;
					questionUserAnswer.timeToAnswer = timeElapsed;
					updateQuestionUserAnswer();
					if(questionUserAnswer.timestamp == 0){
						questionUserAnswer.timestamp = game.qts;
					}
					gameSetup.onAnswerQuestion(questionChoice, (int) (AnimationUtils.currentAnimationTimeMillis() - questionUserAnswer.timestamp));
				}else{
					gameSetup.onAnswerQuestion(gameSetup.getQuestionUnresolvedMeta().
							getUnresolvedQuestionUserAnswer().answerIndex, timeElapsed);
				}
			}

			@Override
			public void onQuestionShown() {
				if (game != null) {
					questionUserAnswer.shown = true;
					updateQuestionUserAnswer();
					game.isDisplayed = true;
					userDatabase.updateGame(game);

					analytics.onPageView("QuestionDialog");
				}
			}

            @Override
            public void onDialogCancel(){
                // Cancelling the dialog ends question resolving the same way a replay without a
                // result does.
                resetQuestionResolving();
            }

			@Override
			public void onLifelineUsed(Lifeline lifeline, int choice) {
				analytics.onPageView("UsedLifeline");
				gameSetup.useLifeline(lifeline, choice);
			}

			@Override
			public void onVisibilityChanged(boolean visible) {
			}

			@Override
			public void onLifeLineNotUsed() {
				showOutOfCoinzDialog = true;
			}
			
		});

		boardView.setListener(this);
		transferLayer.setTransferListener(new TransferListener() {

			@Override
			public void onTransferStart() {
				onTileLifted();
				boolean firstQuestion = stateForUser.shownDragDropTutorial;
				if (game.myTurn && !firstQuestion) {
					showTutorial(Tutorial.DROP, null);
				}
			}

			@Override
			public void onTransferEnd(boolean success, DropTarget oldDropTarget) {
				onTileBackToStash();
				if (!success || (oldDropTarget instanceof QuestionDragDropHandler)) {
					boolean firstQuestion = stateForUser.shownDragDropTutorial;
					if (game.myTurn && !firstQuestion) {
						showTutorial(Tutorial.DRAG, null);
					} else if(hideTutorialOnTransferLayerEnd){
						hideTutorial();
					}else{
						hideTutorialOnTransferLayerEnd = true;
					}

				}
			}
		});

		dimmer.setOnClickListener(new View.OnClickListener() {

			/* swallows clicks on the dimmer */
			@Override
			public void onClick(View v) {
			}
		});

		swapView.setOnTouchListener(new View.OnTouchListener() {

			/* consumes all touches on the swap view */
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		// On a first game the DRAG tutorial has to wait for the tile container's layout, because
		// its bubble is placed from that container's left edge and height.
		final boolean firstQuestion = !stateForUser.shownFirstDragTutorial;
		if (!stateForUser.shownDragDropTutorial && firstQuestion) {
			ViewTreeObserver vto = tilesViewContainer
					.getViewTreeObserver();
			OnGlobalLayoutListener onGlobalLayoutListener = new MyOnGlobalLayoutListener();
			vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
		}
	}

	@UiThread(propagation = REUSE)
	void updateQuestionInformation(QuestionInformation questionInformation) {
		// Starts a new in-progress record for the assigned question, then keeps only the player's
		// tiles whose ids are in tileIds. For example, tiles 1, 2 and 3 with tileIds {1, 3} leave
		// 1 and 3.
		questionUserAnswer = new QuestionUserAnswer(game.id);
		questionUserAnswer.questionId = questionInformation.q.id;
		updateQuestionUserAnswer();
		if (questionInformation != null) {

			List<QuestionTile> tiles = new ArrayList<QuestionTile>();
			for (QuestionTile questionTile : game.me.tiles) {
				if(questionInformation.tileIds.contains(questionTile.getId())){
					tiles.add(questionTile);
				}
			}

			game.me.tiles = tiles;
			updateTilesView(game.me.tiles);
			showQuestionDialog(questionInformation.q);

		}
	}

	private boolean noAvailableQuestions() {
		// True when no tile is playable, meaning every tile has eta > 0; an empty tile list also
		// counts as none available.
		int result = 0;
		for (QuestionTile tile : game.me.tiles) {
			if (tile.getEta() <= 0) {
				result++;
			}
		}
		return result == 0 ? true : false;
	}

	@UiThread(propagation = REUSE)
	void updateTilesView(List<QuestionTile> qts) {
		// Rebuilds the tile list from scratch for a running game; a finished game gets the
		// end-of-game buttons instead. The spinner shows during the rebuild and hides at the end.
		if (game != null && game.status != GameState.S) {
			showGameFinishedButtons(game.id);
		} else {
			tilesViewContainer.setVisibility(View.VISIBLE);
			gameFinishedButtons.setVisibility(View.GONE);
			menuSpinner.setVisibility(View.VISIBLE);

			tilesView.removeAllViews();

			String keyWords = "";

			if (game != null) {
				keyWords = "" + game.qpid;
			}

			showTilesViewAd(qts, keyWords);

			for (int i = 0; i < qts.size(); i++) {
				final QuestionTile question = qts.get(i);
				View questionView = LayoutInflater.from(this).inflate(
						R.layout.question, null);
				Utils.setTypeFace(questionView, app.getTypeFace(),
						app.getTypeFaceBold());

				int eta = question.getEta();
				// Only tiles with eta <= 0 get a QuestionDragDropHandler on the transfer layer.
				// Waiting tiles are drawn disabled with an eta text, for example "done in 1 round"
				// for 1 and the rounds form for 3, plus their category icon, a sponsored label and
				// a multiplier label when it is above 1.
				if (eta <= 0) {
					questionView
							.setTag(new QuestionDragDropHandler(transferLayer,
									question, this, questionView, getResources()));
				} else {
					final TextView text = (TextView) questionView
							.findViewById(R.id.text);
					text.setText(question.getTitle().replace("- ", ""));
					text.setLines(1);
					text.setEllipsize(TruncateAt.END);
					text.setSingleLine();
					final TextView status = (TextView) questionView
							.findViewById(R.id.question_status);
					status.setVisibility(View.VISIBLE);
					status.setText(eta == 1 ? getString(R.string.done_in_1_round)
							: getString(R.string.done_in_rounds,
									String.valueOf(question.getEta())));
					final ImageView icon = (ImageView) questionView
							.findViewById(R.id.icon);

					icon.setImageResource(question.getQuestionCategory()
							.getCategoryIcon());

					if (question.isSponsored()) {
						((TextView) questionView
								.findViewById(R.id.sponsoredText))
								.setVisibility(View.VISIBLE);
					}

					questionView.findViewById(R.id.question_disabled)
							.setVisibility(View.VISIBLE);

					if (question.getMultiplier() > 1) {
						TextView multiplierText = (TextView) questionView
								.findViewById(R.id.multiplierText);
						multiplierText.setVisibility(View.VISIBLE);
						String mulString = getString(R.string.multiplier,
								String.valueOf(question.getMultiplier()));
						multiplierText.setText(mulString);
					}

				}

				// The last row hides its divider.
				if (i == qts.size() - 1) {
					questionView.findViewById(R.id.question_divider)
							.setVisibility(View.INVISIBLE);
				}

				tilesView.addView(questionView);

			}
			// Remembered for the swap dialog in onSwapTiles.
			currentQuestionTiles = qts;
			menuSpinner.setVisibility(View.GONE);
		}
	}

	private void showTilesViewAd(List<QuestionTile> qts, String keywords) {
		// A banner under the tile list shows only with 4 or fewer tiles and when ads are due. It
		// is created once and destroyed as soon as that no longer holds.
		boolean shouldShowTilesAd = qts.size() <= 4
				&& userDatabase.shouldShowAd(AdType.TILEVIEWAD) ? true : false;

		if (tilesBanner == null && shouldShowTilesAd) {
			tilesBanner = adManager.setupBanner(R.id.tiles_list_ad_banner,
					app.getTilesListBannerZoneId(), null, keywords);
			tilesBanner.showAds();
		} else if (tilesBanner != null && !shouldShowTilesAd) {
			tilesBanner.stopShowingAds();
			tilesBanner.destroy();
			tilesBanner = null;
		}
	}

	@UiThread(propagation = REUSE)
	void updateUi(Game game, boolean disableSpinner) {
		
		// Redraws everything from a game: tutorial mode for bots, interstitial preload, lifelines,
		// board, tiles, the move's question id, menu and portraits. A null game only reaches the
		// spinner check at the end.
		if(game!=null){
		this.game = game;
		if(isFinishing()){return;}
		if (this.game.opp.bot) {
			questionsDialog.setTutorialsOn();
		}

		initInterstitial("" + this.game.qpid);

		questionsDialog.setLifeLinesEnabled(game.lifelinesAllowed);
		setBoard(game.board,game.amICreator);
		updateTilesView(game.me.tiles);
		
		if(game.move!=null){
			if(questionUserAnswer==null){
				questionUserAnswer = new QuestionUserAnswer(game.id);
			}
			questionUserAnswer.questionId = game.move.q.id;
			updateQuestionUserAnswer();
		}

		gameMenu.updateGame(game, answer, userDatabase.getCurrentUser());
		
		setTurn();
		gameMenu.setChat(game.newMsgs);
		gameMenu.enableEndTurn(true);
		gameMenu.enableChat(true);
		gameMenu.enableMenu(true);
		if(game.status!=GameState.S){
			gameMenu.gameFinished();
		}
		// The spinner is kept while the out-of-moves dialog is still visible or while a coinz-cell
		// drop is pending.
		if (turnJustEnded && standardDialog.getVisibility() == View.VISIBLE) {
			disableSpinner = false;
		}
		if (game.myTurn && !stateForUser.shownDragDropTutorial) {
			showTutorial(Tutorial.DRAG, null);
		}
		
		setUserImagesAndScoreAndName();

		}
		if (disableSpinner && !isFinishing() && !showSystemMessageIfCoinzCell) {
			standardDialog.hideSpinner();
		}

	}

	private void setTurn() {
		// The board is in my-turn mode if either the game or the latest answer says it is my turn.
		if((game!=null&&game.myTurn) || (answer!=null&&answer.myTurn)){
			boardView.setMyTurn(true);
		}else{
			boardView.setMyTurn(false);
		}

	}

	private void setUserImagesAndScoreAndName() {
		opponentImage.setImage(Utils.getModifiedPictureUrl(game.opp.pic,
				opponentImage));
		opponentImage.setDrawOverlay(false);

		meImage.setImage(Utils.getModifiedPictureUrl(game.me.pic, meImage));
		meImage.setDrawOverlay(false);

		User user = userDatabase.getCurrentUser();
		// Guests see the "you" label instead of their name.
		if (user.isGuest()) {
			myName.setText(getString(R.string.username_you));
		} else {
			myName.setText(game.me.name);
		}

		opponentName.setText(game.opp.name);

		opponentScoreBouble.setBackgroundColor(blueBoubleColor);
		opponentScoreBouble.setScore(game.opp.s);

		myScoreBouble.setBackgroundColor(greenBoubleColor);
		myScoreBouble.setScore(game.me.s);
		opponentScore.setVisibility(View.VISIBLE);
		myScore.setVisibility(View.VISIBLE);
	}

	@UiThread(propagation = REUSE)
	public void updateScores() {
		opponentScoreBouble.setScore(game.opp.s);
		myScoreBouble.setScore(game.me.s);
	}

	/* CALLBACKS FROM QUESTION AND UI */

	private void onUnansweredQuestion(Question question) {
		// Reopens a question that was assigned but not answered, using the stored start time and
		// choice.
		showQuestionDialog(question);
	}

	@Override
	public void onQuestionDropped(Board board, QuestionTile question,
			Coordinate location) {

        // The multiplier tracking is reset first, so a rejected drop leaves no stale values for
        // the tutorial.
        currentMultiplier = 0;
        correctCategoryPutOnMultiplier = false;
        tileOfCorrectColorAvailable = false;

		// Drops are accepted only on my turn and while no automatic turn end is pending.
		if (game.myTurn && !endingTurn) {
			Cell cellAtDropLocation = board.getCell(location.x, location.y);
			/* can the dragged tile be placed on this cell? */
			if (BoardUtils.isPossible(cellAtDropLocation, question
					.getQuestionCategory().asCategory())) {
                // The dialog opens with no question yet and the drop goes to gameSetup; the
                // question itself arrives later through onQuestion.
                showQuestionDialog(null);
            	gameSetup.questionDropped(question, location);
				if (cellAtDropLocation.getType() == CellType.FREE_COINZ) {
					showSystemMessageIfCoinzCell = true;
				}
                // For a multiplier cell and a tile of a concrete category (not ANY), records the
                // multiplier, whether the tile matched the cell's category, and whether a playable
                // tile of the cell's category was held.
                if(cellAtDropLocation.getType().getMultiplier()>1 && question.getQuestionCategory() != QuestionCategory.ANY){
                    currentMultiplier = cellAtDropLocation.getType().getMultiplier();
                    correctCategoryPutOnMultiplier = question.getQuestionCategory().sameAs(cellAtDropLocation.getCategory());
                    tileOfCorrectColorAvailable = userHasCategory(cellAtDropLocation.getCategory());
                }

            } else {
				// The cell forces a different category, so a warning names that category's color
				// and name.
				QuestionCategory category = QuestionCategory.valueOf(cellAtDropLocation.getCategory());
				CharSequence dialogText = getString(
								R.string.place_on_forced_category_tile_warning_dialog_body, 
								category.colorAsString(this),
								category.nameAsString(this));
				standardDialog
						.showOKDialog(
								getText(R.string.place_on_forced_category_tile_warning_dialog_title),
								dialogText, null);
			}

		} else {
			standardDialog.showOKDialog(getString(R.string.cant_place_tile_when_opponents_turn), null);
		}
	}

	private boolean userHasCategory(Category category) {
		// True when a playable tile (eta <= 0) of the category is held; false when there is no
		// game.
		boolean result = false;
		if(game!=null){
			for(QuestionTile qt : game.me.tiles){
				if(qt.getQuestionCategory().sameAs(category)&&qt.getEta()<=0){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private void showQuestionDialog(Question q) {
		// Opens the dialog only on my turn, resuming from the stored timestamp, answer index and
		// time. Menu actions stay off until updateGameState or updateUi turns them on again, and
		// the lifeline-notice guard is cleared.
		if (game.myTurn) {
			lifelineDialogHasbeenShownForGameWithId = 0L;
			
			/* disable menu actions while the question is shown */
			gameMenu.enableEndTurn(false);
			gameMenu.enableChat(false);
			gameMenu.enableMenu(false);

            if(questionUserAnswer == null){
                questionUserAnswer = new QuestionUserAnswer(game.id);

            }
            questionsDialog.showQuestionDialog(q,
                    questionUserAnswer.timestamp, questionUserAnswer.answerIndex, questionUserAnswer.timeToAnswer, this);
		}
	}

	@Override
	public void onQuestionCombined(QuestionTile targetLocation,
			QuestionTile questionToPickUp) {
		// Only in a running game; a spinner waits for onQuestionsCombined. Combining marks the
		// tank explained. The well-done bubble shows only if tap-back was seen and well-done was
		// not, and afterwards both flags are stored so it does not repeat.
		if (game.status == GameState.S) {
			gameSetup.onQuestionCombined(targetLocation, questionToPickUp);
			standardDialog.showSpinner("");

			if (stateForUser != null) {
				stateForUser.shownBotTankExplained = true;

				clientStateHandler.storeClientState();
			}
			if (stateForUser.shownTapBackTutorial
					&& !stateForUser.shownWellDoneForTank) {
				showTutorial(Tutorial.ANNA_SPEAKING, BotMessage.WELL_DONE_TANK);
			}
			if (!stateForUser.shownBotTankExplained
					|| !stateForUser.shownWellDoneForTank) {
				stateForUser.shownBotTankExplained = true;
				stateForUser.shownWellDoneForTank = true;
				clientStateHandler.storeClientState();
			}
		}
	}

	@UiThread(propagation = REUSE)
	protected void showNoMoreTurnsLeftDialog() {
		// Flags the dialog as pending so a back press can complete it; OK runs the after-turn
		// step, which is a tutorial or an ad.
		turnJustEnded = true;
		standardDialog.showOKDialog(getString(R.string.out_of_moves_header),
				getString(R.string.out_of_moves_body),
				new NoChoiceDialogListener() {

					@Override
					public void onClick() {
						turnJustEnded = false;
						startNextActivity();
					}
				});
	}

	@UiThread(propagation = REUSE)
	protected void showReallyResignDialog() {
		// On confirm, the resign request is sent, the UI switches to finished mode, and
		// justResigned holds back refreshes until the finish dialog. Guests also have their
		// games-list tutorials marked as seen.
		standardDialog.showDialog(
				getString(R.string.do_you_really_want_to_resign),
				getString(R.string.resign), getString(R.string.cancel),
				new DialogListenerAdapter() {

					@Override
					public void onYes() {
						hideTutorial();
						gameSetup.resign();
						showResignUI();
						justResigned = true;
						User user = userDatabase.getCurrentUser();
						if (user.isGuest()) {
							stateForUser.shownGamesListOpponentPlayingTutorial = true;
							stateForUser.shownGamesListYourTurnTutorial = true;
							clientStateHandler.storeClientState();
						}
						userDatabase.getCurrentUser().refresh();
					}
				});
	}

	@UiThread(propagation = REUSE)
	protected void showResignUI() {
		gameMenu.gameFinished();
		menuSpinner.setVisibility(View.VISIBLE);
		menuItemResign.setVisibility(View.GONE);
	}

	@UiThread(propagation = REUSE)
	protected void showReallyEndTurnDialog() {

		// A confirmed end of turn asks gameSetup to end it, clears the answer, shows the loading
		// spinner and runs the after-turn step.
		standardDialog.showDialog(
				getString(R.string.do_you_really_want_to_end_your_turn_etc),
				getString(R.string.yes), getString(R.string.no),
				new DialogListenerAdapter() {

					@Override
					public void onYes() {
						gameSetup.endTurn();
						answer = null;

						menuSpinner.setVisibility(View.VISIBLE);
						gameMenu.turnEnded();
						standardDialog.hideSpinner();
						standardDialog
								.showSpinner(getString(R.string.loading_map));
						turnJustEnded = false;
						startNextActivity();
						hideTutorial();
						lifelineDialogHasbeenShownForGameWithId = 0L;
					}
				});
	}

	@UiThread(propagation = REUSE)
	protected void showReallyLeaveGameDialog() {
		// Before leaving mid-turn, the question start time is saved into the game so a later visit
		// resumes the same clock.
		standardDialog
				.showDialog(
						getString(R.string.do_you_really_want_to_leave_this_game_you_havent_ended_your_turn),
						getString(R.string.yes_leave_game),
						getString(R.string.no_stay), new DialogListenerAdapter() {

							@Override
							public void onYes() {
								game.qts = questionUserAnswer.timestamp;
								userDatabase.updateGame(game);
								finish();
							}
						});
	}

	@UiThread(propagation = REUSE)
	protected void showGameFinishedDialog(Game game) {
		// Shows the result once per game state: user.isNewState filters out states already seen,
		// and updateSavedGames records the new one. The score shown is the last answer's totalS
		// when there is one.
		menuSpinner.setVisibility(View.GONE);
		justResigned = false;
		User user = userDatabase.getCurrentUser();
		GameState newState = game.status;

		boolean isNewState = user.isNewState(game.id, newState);

		String title = "";
		String message = "";

		if (!isNewState) {
			return;
		} else {
			userDatabase.updateSavedGames(newState, game.id);
		}

		String myScore = answer != null?String.valueOf(answer.totalS) : String.valueOf(game.me.s);

		// P_RES and O_WIN use the lose header, O_RES and P_WIN the win header, and DRAW the draw
		// header. Any other state gets no title, so the method stops after analytics.
		switch (newState) {
		case P_RES:
			title = getString(R.string.game_finished_dialog_lose_header);
			message = getString(
					R.string.you_lost_against_PLAYER_with_NN_vs_NN,
					game.opp.name, myScore,
					String.valueOf(game.opp.s));
			break;
		case O_RES:
			title = getString(R.string.game_finished_dialog_win_header);
			message = getString(R.string.PLAYER_resigned,
					game.opp.name);
			break;
		case O_WIN:
			title = getString(R.string.game_finished_dialog_lose_header);
			message = getString(
					R.string.you_lost_against_PLAYER_with_NN_vs_NN,
					game.opp.name, myScore,
					String.valueOf(game.opp.s));
			break;
		case P_WIN:
			title = getString(R.string.game_finished_dialog_win_header);
			message = getString(
					R.string.you_won_against_PLAYER_with_NN_vs_NN,
					game.opp.name, myScore,
					String.valueOf(game.opp.s));
			break;
		case DRAW:
			title = getString(R.string.game_finished_dialog_draw_header);
			message = getString(R.string.game_against_PLAYER_ended_with_draw,
					game.opp.name);
			break;
		default:

		}

		analytics.finishedGame(game, userDatabase.getLifelines().getLifelines());

		if (TextUtils.isEmpty(title)) {
			return;
		}

		String leftButton = getString(R.string.share_on_facebook);
		String rightButton = getString(R.string.rematch);

		// Bot games offer only sharing; other games offer rematch and sharing. Either button
		// clears the notification whose id is the hashCode of the opponent's name.
		if (game.opp.bot) {
			standardDialog.showTitleDialog(title, message, leftButton, null,
					fbButtonColor, 0, new DialogListenerAdapter() {
						@Override
						public void onYes() {
							postToWall();
							standardDialog.resetDefaultButtonColors();
							notificationManager
									.cancel(game.opp.name.hashCode());
						}

						@Override
						public void onNo() {
						}
					});
		} else {
			standardDialog.showTitleDialog(title, message, rightButton,
					leftButton, rematchButtonColor, fbButtonColor,
					new DialogListenerAdapter() {
						@Override
						public void onYes() {
							doRematch();
							standardDialog.resetDefaultButtonColors();
							notificationManager
									.cancel(game.opp.name.hashCode());
						}

						@Override
						public void onNo() {
							postToWall();
							standardDialog.resetDefaultButtonColors();
							notificationManager
									.cancel(game.opp.name.hashCode());
						}
					});
		}
	}

	@UiThread(propagation = REUSE)
	void maybeShowLifelinesDialog() {
		// At the start of my turn (movesLeft == 5), and once per game id, tells the player the
		// opponent used lifelines when countEvents reports "B1" or "B2". freeLifelines picks the
		// singular or plural text, and 0 shows nothing.
		if (game != null && (game.movesLeft == 5) && game.myTurn
				&& lifelineDialogHasbeenShownForGameWithId != game.id) {

			boolean found = game.countEvents(new String[] { "B1", "B2" });

			if (found) {
				lifelineDialogHasbeenShownForGameWithId = game.id;
				if (game.me.freeLifelines == 1) {
					standardDialog
							.showOKDialog(
									getString(R.string.lifeline_used_by_opponent_title),
									getString(
											R.string.lifeline_used_by_opponent_body,
											game.me.freeLifelines), null);
				} else if (game.me.freeLifelines > 1) {
					standardDialog
							.showOKDialog(
									getString(R.string.lifeline_used_by_opponent_title),
									getString(
											R.string.lifelines_used_by_opponent_body,
											game.me.freeLifelines), null);
				}
			}
		}
	}

	@UiThread(propagation = REUSE)
	protected void maybeShowOutOfCoinzDialog() {
		// Shows the pending out-of-coinz dialog once; accepting opens BuyCoinzActivity.
		if (showOutOfCoinzDialog) {

			showOutOfCoinzDialog = false;

			standardDialog
					.showTitleDialog(
							getString(R.string.lifeline_not_enough_coinz_title),
							getString(R.string.lifeline_not_enough_coinz_body),
							getString(R.string.lifeline_not_enough_coinz_ok),
							getString(R.string.lifeline_not_enough_coinz_cancel),
							new DialogListenerAdapter() {

								@Override
								public void onYes() {
									BuyCoinzActivity_.intent(GameActivity.this)
											.start();
								}
							});
		}
	}

	private String getFacebookPostMessage() {
		String string;
		// Picks the share text by final status. Wins (P_WIN, O_RES) include both scores, losses
		// (O_WIN, P_RES) and draws only the opponent's name, and any other status uses the invite
		// text.
		String myScore = answer != null ? String.valueOf(answer.totalS) : String.valueOf(game.me.s);
		switch (game.status) {
		case P_WIN:
			string = getString(R.string.share_on_facebook_own_wall_link_name_won,
					game.opp.name, myScore,
					String.valueOf(game.opp.s));
			break;
		case O_WIN:
			string = getString(R.string.share_on_facebook_own_wall_link_name_lost,
					game.opp.name);
			break;
		case DRAW:
			string = getString(R.string.share_on_facebook_own_wall_link_name_draw,
					game.opp.name);
			break;
		case O_RES:
			string = getString(R.string.share_on_facebook_own_wall_link_name_won,
					game.opp.name, myScore,
					String.valueOf(game.opp.s));
			break;
		case P_RES:
			string = getString(R.string.share_on_facebook_own_wall_link_name_lost,
					game.opp.name);
			break;
		default:
			string = getString(R.string.invite_facebook_own_wall_link_name);
		}
		return string;
	}

	@Click(resName = "rematch_in_game_button")
	public void rematchInGameButton() {
		doRematch();
	}

	protected void doRematch() {
		// Starts a rematch invitation against the same opponent. Request code 1005 lets
		// handleOnActivityResult skip ahead to board choice when only one question pack exists.
		invitation = new PendingInvitation();
		invitation.selectOpponent(game.opp, Origin.REMATCH);
		ChooseQuestionPackActivity_.intent(GameActivity.this)
				.invitation(invitation)
				.startForResult(1005);
	}

	@Click(resName = "share_fb_in_game_button")
	public void shareFbInGameButton() {
		postToWall();
	}

	@Click(resName = "remove_game_in_game_button")
	public void removeGameInGameButton() {
		// Removes the game from the local database and leaves the screen.
		userDatabase.removeGame(game.id);
		finish();
	}

	/* BOARD VIEW LISTENER */

	@Override
	public void onInteractionStart() {
		// Panning or zooming the board turns off tile dragging until onInteractionEnd, and closes
		// a bubble armed with hideTutorialOnTileLift.
		transferLayer.setTransferringEnabled(false);
		if (hideTutorialOnTileLift) {
			hideTutorialOnTileLift = false;
			hideTutorial();
		}
	}

	@Override
	public void onInteractionEnd() {
		transferLayer.setTransferringEnabled(true);
	}

	@UiThread(propagation = REUSE)
	void setBoard(Board board, boolean isCreator) {
		// Also turns back on the arrow animation that onStop switches off.
		boardView.setBoard(board,isCreator);
		boardView.setArrowAnimationEnabled(true);
	}


	@UiThread(propagation = REUSE)
	public void hideTutorial() {
		bubbleView.hideTutorial();
	}

	@UiThread(propagation = REUSE)
	public void showTutorialDragQuestion() {
		// The bot's welcome comes first, and its button then re-enters this tutorial. Otherwise
		// the bubble points at the tile list: x is the container's left edge and y is half its
		// height below the menu bar. For example, a 600 px container under a 100 px menu gives y =
		// 400.
		boolean firstQuestion = stateForUser.shownFirstDragTutorial ? false
				: true;
		if (!stateForUser.shownBotWelcome) {
			showTutorial(Tutorial.ANNA_SPEAKING, BotMessage.WELCOME);
		} else {

			bubbleView.updateUI(false, true, getString(firstQuestion ?
                    R.string.tutorial_drag_frist_question : R.string.tutorial_drag_second_question));
			boardView.zoomOut();

			int xPos = tilesViewContainer.getLeft();
			int yPos = (int) (tilesViewContainer.getHeight() * 0.5f)
					+ menuButtonContainer.getHeight();

			bubbleView.setOrigin(xPos, yPos, 3);
		}
	}

	@UiThread(propagation = REUSE)
	public void showTutorialAnnaSpeaking(BotMessage message) {

		int yPos;
		int xPos;

		int bubbleArrowPosition;

		/*
		 * figure out the absolute pos of the bottom line of the opponent
		 * picture
		 */

		int height_opponent_picture = opponentImageContainer.getHeight();
		// Shows one bot message and stores it as seen; every message except WELCOME closes on the
		// next tile lift. The bubble sits beside the opponent picture.
		int width_opponent_picture = opponentImageContainer.getWidth();

		ViewGroup.LayoutParams layoutParams = opponentScore.getLayoutParams();
		// Despite its name, this variable holds the score's bottom margin.
		int rightMarginToOpponentScore = ((RelativeLayout.LayoutParams) layoutParams).bottomMargin;
		int leftMarginToOpponentScore = ((RelativeLayout.LayoutParams) layoutParams).leftMargin;

		if (message == BotMessage.WELCOME) {

			bubbleView.updateUI(true, true,
					getString(R.string.bot_welcome_text));

			/* the bot says hello */
			bubbleView.setButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideTutorial();
					stateForUser.shownBotWelcome = true;
					clientStateHandler.storeClientState();
					showTutorial(Tutorial.DRAG, null);
				}
			});

		} else if (message == BotMessage.WELL_DONE_MULTIPLIER_CORRECT) {
			bubbleView.updateUI(false, true,
					getString(R.string.tutorial_well_done_multiplier));
			stateForUser.shownBotMultiplierCorrect = true;
			stateForUser.shownBotMultiplierIncorrect = true;
			clientStateHandler.storeClientState();
			hideTutorialOnTileLift = true;
		} else if (message == BotMessage.EXPLAIN_MULTIPLIER) {
			bubbleView.updateUI(false, true,
					getString(R.string.tutorial_multiplier_explain));
			stateForUser.shownBotMultiplierIncorrect = true;
			clientStateHandler.storeClientState();

			hideTutorialOnTileLift = true;
		} else if (message == BotMessage.EXPLAIN_TANK) {
			bubbleView.updateUI(false, true,
					getString(R.string.tutorial_tank_explain));
			stateForUser.shownBotTankExplained = true;

			clientStateHandler.storeClientState();
			hideTutorialOnTileLift = true;
		} else if (message == BotMessage.WELL_DONE_TANK) {
			bubbleView.updateUI(false, true,
					getString(R.string.tutorial_tank_well_done));
			hideTutorialOnTileLift = true;
			hideTutorialOnTransferLayerEnd = false;
			stateForUser.shownBotTankExplained = true;
			stateForUser.shownWellDoneForTank = true;
			clientStateHandler.storeClientState();

		}

		// x is the score's left margin plus the picture width; for example 10 + 120 = 130. y
		// starts at the tile container's bottom, subtracts the picture height and the bottom
		// margin, then adds the menu height.
		xPos = leftMarginToOpponentScore + width_opponent_picture;
		yPos = tilesViewContainer.getBottom() - height_opponent_picture
				- rightMarginToOpponentScore + menuButtonContainer.getHeight();
		bubbleArrowPosition = 8;

		bubbleView.setOrigin(xPos, yPos, bubbleArrowPosition);

	}

	@UiThread(propagation = REUSE)
	public void showTutorialDropQuestion() {
		// Points at the worm head where the next tile goes, after animating the board to it. The
		// offset unit is 2.6 times the approximate cell height; for example, a 20 px cell gives
		// 52, and 1.4 of that is about 72.
		questionsDialog.hide();

		boolean started = boardView.isStarted();

		bubbleView.updateUI(false, true,
				getString(started ? R.string.tutorial_second_drop : R.string.tutorial_start_drop));

		Point pos = boardView.animateToWormHead();
		float cellHeight = 2.6f * boardView.getApproximateCellHeight();
		int bubbleArrowPosition = 0;
		int xPos = pos.x;
		int yPos = pos.y;

		yPos += menuButtonContainer.getHeight();
		Coordinate head = boardView.getWormHeadCoordinate();
		// Before the first drop the bubble sits next to the start cell and at least half a bubble
		// width from the left edge, plus 3 dp. A start cell in the top two rows puts it half a
		// unit to the right; otherwise it goes 0.4 of a unit up.
		if (!started) {
			Coordinate start = boardView.getStartCoordinate();
			if (xPos < bubbleView.getBubbleWidth() / 2) {
				xPos = bubbleView.getBubbleWidth() / 2 + Utils
						.convertDpToPixel(3f, getApplicationContext());
			}

			if (start.y <= 1) {
				bubbleArrowPosition = 9;
				xPos += cellHeight / 2f;
			} else {
				bubbleArrowPosition = 6;
				yPos -= cellHeight * 0.4f;
			}
		} else {
			// Later drops offset the bubble 1.4 units away from the nearest edge: upward near the
			// bottom rows, downward near the top rows, left near the right columns (shifted
			// vertically in corner rows), or to the right otherwise.
			if (head != null && head.y > boardView.getBoardSizeHeight() - 3) {
				bubbleArrowPosition = 6;

				yPos -= cellHeight * 1.4f;

				if (xPos < bubbleView.getBubbleWidth() / 2) {
					xPos += bubbleView.getBubbleWidth() / 2 - xPos;
				}
			} else if (head != null && head.y < 2) {
				bubbleArrowPosition = 0;
				yPos += cellHeight * 1.4f;
				if (xPos < bubbleView.getBubbleWidth() / 2) {
					xPos += bubbleView.getBubbleWidth() / 2 - xPos;
				}
			} else if (head != null && head.x > boardView.getBoardSizeWidth() - 3) {
				bubbleArrowPosition = 3;
				xPos -= cellHeight * 1.4f;

				if (head.y == 0) {
					yPos -= cellHeight * 1.4f;
				} else if (head.y > boardView.getBoardSizeHeight() - 3) {
					yPos += cellHeight * 1.4f;
				}

				if (xPos < bubbleView.getBubbleWidth()) {
					xPos += bubbleView.getBubbleWidth() - xPos;
				}
			} else {
				bubbleArrowPosition = 9;
				xPos = (int) (xPos + cellHeight * 1.4f);
			}

		}

		bubbleView.setOrigin(xPos, yPos, bubbleArrowPosition);
	}

	@UiThread(propagation = REUSE)
	public void showTutorialScore() {
		// Anchors the bubble under my score. x is the tile container's left edge minus the score's
		// right margin minus half the bubble's width. y counts up from the container bottom past
		// 1.5 bubble heights, my picture and the bubble's bottom margin. Its button leads to the
		// goal tutorial the first time.
		bubbleView.updateUI(true, true, R.string.tutorial_score);

		ViewGroup.LayoutParams layoutParams = myScoreBouble.getLayoutParams();
		int belowMyScore = ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
		int rightToMyScoreBouble = 0;

		layoutParams = myScore.getLayoutParams();
		rightToMyScoreBouble = ((RelativeLayout.LayoutParams) layoutParams).rightMargin;

		int yPos = (int) (myScoreBouble.getHeight() * 1.5f)
				+ myImageContainer.getHeight() + belowMyScore;

		int xPos = tilesViewContainer.getLeft() - rightToMyScoreBouble
				- (myScoreBouble.getWidth()) / 2;

		bubbleView.setOrigin(xPos, tilesViewContainer.getBottom() - yPos
				+ menuButtonContainer.getHeight(),6);

		bubbleView.setButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!stateForUser.shownGoalTutorial) {
					showTutorial(Tutorial.GOAL, null);
				} else {
					hideTutorial();
				}
			}
		});

		stateForUser.shownScoreTutorial = true;
		clientStateHandler.storeClientState();
	}

	@UiThread(propagation = REUSE)
	public void showTutorialGoal() {
		// Uses the same placement rules as the drop tutorial, with a 0.6 offset, aimed at the goal
		// cell. Its button continues with the drag tutorial if the last answer left moves and
		// drag/drop is not yet learned; otherwise it closes and zooms out.
		bubbleView.updateUI(true, true, R.string.tutorial_goal_click);

		Point pos = boardView.animateToGoal();

		Coordinate goal = boardView.getGoalCoordinate();

		float cellHeight = 2.6f * boardView.getApproximateCellHeight();

		int xPos = pos.x;
		int yPos = pos.y;

		int bubbleArrowPosition;

		if (goal != null && goal.y > boardView.getBoardSizeHeight() - 3) {
			bubbleArrowPosition = 6;

			yPos -= cellHeight * 0.6f;

			if (xPos < bubbleView.getBubbleWidth() / 2) {
				xPos += bubbleView.getBubbleWidth() / 2 - xPos;
			}
		} else if (goal != null && goal.y < 2) {
			bubbleArrowPosition = 0;

			yPos += cellHeight * 0.6f;

			if (xPos < bubbleView.getBubbleWidth() / 2) {
				xPos += bubbleView.getBubbleWidth() / 2 - xPos;
			}
		} else if (goal != null && goal.x > boardView.getBoardSizeWidth() - 3) {
			bubbleArrowPosition = 3;

			xPos -= cellHeight * 0.6f;

			if (goal.y == 0) {
				yPos -= cellHeight * 0.6f;
			} else if (goal.y > boardView.getBoardSizeHeight() - 3) {
				yPos += cellHeight * 0.6f;
			}

			if (xPos < bubbleView.getBubbleWidth()) {
				xPos += bubbleView.getBubbleWidth() - xPos;
			}

		} else {
			bubbleArrowPosition = 9;

			xPos = (int) (xPos + cellHeight * 0.6f);
		}

		bubbleView.setOrigin(xPos, yPos + menuButtonContainer.getHeight(),
				bubbleArrowPosition);

		bubbleView.setButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((answer != null && answer.movesLeft > 0)
						&& !stateForUser.shownDragDropTutorial) {
					showTutorial(Tutorial.DRAG, null);
				} else {
					hideTutorial();
					boardView.zoomOut();
				}
			}
		});

		bubbleView.setWide(true);

		stateForUser.shownGoalTutorial = true;
		clientStateHandler.storeClientState();

	}

	@UiThread(propagation = REUSE)
	public void showTutorialActionsLeft() {
		// Reads answer.movesLeft, so it is only reached from showTutorialAfterAnswer with an
		// answer set.
		bubbleView.updateUI(true, true,
				getString(R.string.tutorial_N_actions_left, answer.movesLeft));

		bubbleView.setOrigin(tilesViewContainer.getLeft()
				+ tilesViewContainer.getWidth() / 3,
				menuButtonContainer.getHeight(), 1);
		bubbleView.setButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bubbleView.setVisibility(View.GONE);
			}
		});
		stateForUser.shownActionsLeftTutorial = true;
		clientStateHandler.storeClientState();

	}

	@UiThread(propagation = REUSE)
	public void showTutorialBadQuestion() {

		// Points at the menu button; its button continues with the tap-back tutorial.
		bubbleView.updateUI(true, true, R.string.tutorial_menu);

		bubbleView.setOrigin(openMenu.getLeft(),
				menuButtonContainer.getHeight(), 11);
		bubbleView.setButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideTutorial();
				showTutorial(Tutorial.BACK, null);
			}
		});
		stateForUser.shownBadQuestionTutorial = true;
		clientStateHandler.storeClientState();

	}

	@UiThread(propagation = REUSE)
	public void showTutorialTapBack() {
		// Points at the top-left corner, above the back button.
		bubbleView.updateUI(false, true, R.string.tutorial_back_to_games_list);

		bubbleView.setOrigin(0, menuButtonContainer.getHeight(), 11);

		stateForUser.shownTapBackTutorial = true;
		clientStateHandler.storeClientState();

	}

	/* CLICK EVENTS FROM UI */

	@Click(resName = "endTurn")
	void endTurn() {
		// Ending a turn always goes through the confirmation dialog.
		analytics.clickedEndTurn();
		showReallyEndTurnDialog();
	}

	@Click(resName = "layout_back_button")
	void back() {
		// The board's memory is freed on a background thread after finish().
		finish();
        Thread t = new Thread() {	
                @Override
                public void run() {
                     boardView.freeBoardFromMemory();
                }
        };
        t.start();
	}

	@Click(resName = "layout_chat_notification_button")
	void openNewMessageChat() {
		openChat();
	}

	@Click(resName = "openChat")
	void openChat() {
		// Needs a connection and a loaded game. Opening chat clears the unread count on the menu.
		if (!serverConnection.isOnline() || gameSetup == null || game == null) {
			Toast.makeText(getApplication(),
					getString(R.string.could_not_connect_to_the_server_message),
					Toast.LENGTH_SHORT).show();
		} else {
			settingsMenu.setVisibility(View.GONE);
			gameMenu.setChat(0);
			ChatActivity_.intent(this).gameId(gameSetup.getGameId())
					.opponent(game.opp.name).startForResult(0);

		}
	}

	@Click(resName = { "onSettingsMenu", "openMenu" })
	void onSettingsMenu() {
		hideTutorial();
		// The same handler opens and closes the menu from either button.
		settingsMenu
				.setVisibility(settingsMenu.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
	}

	@Click(resName = "onResign")
	void onResign() {
		// Resigning is allowed only on my turn; otherwise a dialog explains why.
		if (!serverConnection.isOnline() || game == null) {
			Toast.makeText(getApplication(),
					getString(R.string.could_not_connect_to_the_server_message),
					Toast.LENGTH_SHORT).show();
		} else {
			analytics.clickedResignGame();
			settingsMenu.setVisibility(View.GONE);
			if (game.myTurn) {
				showReallyResignDialog();
			} else {
				standardDialog
						.showOKDialog(
								getString(R.string.you_can_only_resign_when_its_your_turn_etc),
								null);
			}

		}
	}

	@Click(resName = "onSwapTiles")
	void onSwapTiles() {
		// Opens the swap view over the dimmer with the last rendered tiles and the current score
		// (the answer's totalS when set); a requested swap goes to gameSetup. Does nothing before
		// the first tile render.
		settingsMenu.setVisibility(View.GONE);
		if (currentQuestionTiles!=null) {
			analytics.onPageView("SwapTiles");
			swapView.addSwapSwapQuestionListener(new SwapQuestionListener() {

				@Override
				public void onSwapRequested(List<QuestionTile> lockedTile) {
					analytics.onPageView("SwapTilesDismiss");
					dimmer.setVisibility(View.INVISIBLE);
					gameSetup.swapQuestion(lockedTile);
				}

				@Override
				public void onCancel() {
					analytics.onPageView("SwapTilesDismiss");
					dimmer.setVisibility(View.INVISIBLE);
				}
			});
			swapView.setCurrentQuestionTiles(currentQuestionTiles,answer!=null?answer.totalS:game.me.s);
			dimmer.setVisibility(View.VISIBLE);
			hideTutorial();
		}
	}

	@Click(resName = "onReportQuestion")
	void onReportQuestion() {
		settingsMenu.setVisibility(View.GONE);
		ReportBadQuestionActivity_.intent(this).startForResult(0);
	}

	/* CALLS THAT BELONG TO THE UI THREAD */

	@UiThread(propagation = REUSE)
	protected void showToast(String text) {
		Toast.makeText(getApplication(), text, Toast.LENGTH_LONG).show();
	}

	@UiThread(propagation = REUSE)
	protected void showToastShort(String text) {
		Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Request code matched by removeAdsResult.
	 */
	private static final int REQUEST_CODE_UPGRADE_TO_REMOVE_ADS = 596;

	@UiThread(propagation = REUSE)
	public void startNextActivity() {
		// After my turn has ended this shows the bad-question tutorial the first time, and the ad
		// or upgrade prompt after that; while game.myTurn is still true nothing happens.
		if (!game.myTurn) {
			if (!stateForUser.shownBadQuestionTutorial) {
				showTutorial(Tutorial.BAD_QUESTIONS, null);
			} else {
				showAdOrUpgradeNoRemoveAd();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ads and the error handler registered in onCreate are released before the content view is
		// cleared.
		destroyAds();
		lifelineDialogHasbeenShownForGameWithId = 0L;
		gameSetup.removeGameErrorHandler(this);

		clearContentView();

		super.onDestroy();
	}

	@Override
	protected void handleOnBackPressed() {
		// Back closes layered UI in order. It is ignored while the question dialog is open, then
		// it closes the swap view, then the settings menu.
		if (questionsDialog.getVisibility() == View.VISIBLE) {
			return;
		}
		if (swapView.getVisibility() == View.VISIBLE) {
			swapView.setVisibility(View.INVISIBLE);
			dimmer.setVisibility(View.INVISIBLE);
			return;
		}
		if (settingsMenu.getVisibility() == View.VISIBLE) {
			settingsMenu.setVisibility(View.GONE);
			return;
		}
		// In a running game, leaving with 1 to 4 moves left asks for confirmation. Those moves
		// come either from the game on my turn with a playable tile, or from the last answer. A
		// visible out-of-moves dialog is completed as if OK had been tapped.
		if (game != null && game.status == GameState.S) {
			if (game.myTurn && !noAvailableQuestions()
					&& (game.movesLeft > 0 && game.movesLeft < 5)) {
				showReallyLeaveGameDialog();
				return;
			} else if (answer != null
					&& (answer.movesLeft > 0 && answer.movesLeft < 5)) {
				showReallyLeaveGameDialog();
				return;
			} else if (turnJustEnded && standardDialog.getVisibility() == View.VISIBLE) {
				turnJustEnded = false;
				this.startNextActivity();
				return;
			}
		}
		finish();
        boardView.freeBoardFromMemory();
	}

	@OnActivityResult(REQUEST_CODE_UPGRADE_TO_REMOVE_ADS)
	public void removeAdsResult(int resultCode) {
		// After the upgrade prompt, a purchase destroys all ads, and a refusal shows the
		// interstitial when the config shows ads last. Either way the bad-question tutorial
		// follows once.
		if (resultCode == Activity.RESULT_OK) {
			Log.d("NoAds", "Upgraded to NoAds");
			destroyAds();

			if (!stateForUser.shownBadQuestionTutorial) {
				showTutorial(Tutorial.BAD_QUESTIONS, null);
			}
		} else {
			if (serverConfigService.getConfig().showAdLast) {
				if (interstitial != null) {
					analytics.trackAdView(true);
					showEndTurnInterstitial();
				}
				if (!stateForUser.shownBadQuestionTutorial) {
					showTutorial(Tutorial.BAD_QUESTIONS, null);
				}
			} else {
				if (!stateForUser.shownBadQuestionTutorial) {
					showTutorial(Tutorial.BAD_QUESTIONS, null);
				}
			}

		}
	}

	private void postToWall() {
		// Guests post under the guest label instead of their name.
		User user = userDatabase.getCurrentUser();

		String userName;

		if (user.isGuest()) {
			userName = getString(R.string.username_guest);
		} else {
			userName = user.name;
		}

		facebookHelper.postToOwnWall(getFacebookPostMessage(),
				Uri.parse(getString(R.string.facebook_post_link_url)), getString(
				R.string.invite_facebook_link_text, userName),
				FacebookHelper.NULL_CLOSURE);
	}

	@Override
	public void onQuestionUserAnswerUpdated() {
		// Keeps the in-memory record in step whenever the database copy changes.
		questionUserAnswer = userDatabase.getCurrentQuestionUserAnswer();
	}

    @Override
    @UiThread(propagation = REUSE)
    public void onQuestionResolved() {
        // Once gameSetup reports the question resolved, a blank record is started for the next
        // one.
        if (game != null && game.id != Long.MIN_VALUE){
            questionUserAnswer = new QuestionUserAnswer(game.id);
            updateQuestionUserAnswer();
        }
    }

    @Override
    @UiThread(propagation = REUSE)
    public void onMoveUpdated(Move move, int coinz) {
        // Reopens the dialog with the move's updated question and shows the new coinz count.
        showQuestionDialog(move.q);
        gameMenu.coinzView.setCoinzText(coinz);
        // The user's balance follows the coinz left, which the bar and isAffordedBy read.
        User user = userDatabase.getCurrentUser();
        // For example, a balance of 120 with 90 coinz left withdraws 30.
        user.withdraw(user.getCoinz() - coinz);
    }

    private void resetQuestionResolving(){
        // Ends a replayed or cancelled question: the flag is cleared, gameSetup is told it is
        // resolved, the question is stored as processed and answered, and updateGameState runs
        // again.
        resolvingQuestion = false;
        gameSetup.setQuestionResolved();
        userDatabase.storeProcessedQuestion(questionUserAnswer.questionId, game.id);
        questionUserAnswer.answered = true;
        updateQuestionUserAnswer();
        updateGameState();
    }
	/* ADS SETUP */

	private void destroyAds() {
		// With no banner object, the ad manager is still asked to destroy the banner slot by its
		// id; both interstitials are then destroyed.
		if (tilesBanner != null) {
			tilesBanner.stopShowingAds();
			tilesBanner.destroy();
			tilesBanner = null;
		}else{
			adManager.destroyAd(R.id.tiles_list_ad_banner);
		}
		destroyInterstitial(true);
		destroyInterstitial(false);
	}

	private void destroyInterstitial(boolean isSponsored) {

		// isSponsored picks which of the two interstitials to destroy.
		if (interstitial != null && !isSponsored) {
			interstitial.destroy();
			interstitial = null;
		}

		if (sponsoredInterstitial != null && isSponsored) {
			sponsoredInterstitial.destroy();
			sponsoredInterstitial = null;
		}
	}

	public Animation zoom(View viewToZoom, Rect thumbBounds,
			Rect largeBounds, int duration) {
		// Builds the zoom from thumbnail to large bounds: it scales by the width ratio about the
		// view's own centre and translates by the centre difference divided by that ratio. For
		// example, a 100 px thumb centered at 50 and a 400 px target centered at 200 give a scale
		// of 4 and a shift of 150 / 4 = 37.5.
		float newOriginX = (largeBounds.exactCenterX() - thumbBounds
				.exactCenterX());
		float newOriginY = (largeBounds.exactCenterY() - thumbBounds
				.exactCenterY());
		float scaleRate = (float) largeBounds.width() / thumbBounds.width();

		TranslateAnimation translateAnimation = new TranslateAnimation(0, newOriginX / scaleRate, 0, newOriginY / scaleRate);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, scaleRate, 1, scaleRate,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translateAnimation);
		set.addAnimation(scaleAnimation);
		translateAnimation.setDuration(duration);
		scaleAnimation.setDuration(duration);
		set.setDuration(duration);
		return set;
	}

	@Click(resName = "zoomed_image")
	void unzoomImage() {
		zoomedImage.setVisibility(View.GONE);
		// The callback runs only if zoomImage supplied one.
		if (this.onClickZoomedImage!=null){
			onClickZoomedImage.run();
		}
			zoomedImage.invalidate();
	}

	@Override
	public void zoomImage(Bitmap bmp, Rect absoluteStartPosition, Runnable onClick) {
		// Shows bmp over the game views, starting exactly on the thumbnail.
		this.onClickZoomedImage = onClick;

		animation.cancel();
		Rect finalBounds = new Rect();
		Point point = new Point();
		gameViews.getGlobalVisibleRect(finalBounds, point);
		Rect startBounds = new Rect(absoluteStartPosition);
		// absoluteStartPosition is shifted in place into the game views' coordinates to size and
		// place the image. The unshifted copy is used with the global final bounds to build the
		// animation.
		absoluteStartPosition.offset(-point.x, -point.y);

		zoomedImage.setImageBitmap(bmp);
		zoomedImage.setVisibility(View.VISIBLE);

		LayoutParams layoutParams = (LayoutParams) zoomedImage.getLayoutParams();
		layoutParams.width = absoluteStartPosition.width();
		layoutParams.height = absoluteStartPosition.height();
		layoutParams.leftMargin = absoluteStartPosition.left;
		layoutParams.topMargin = absoluteStartPosition.top;

		zoomedImage.requestLayout();

		animation = zoom(zoomedImage, startBounds, finalBounds, 300);

		AnimationListener listener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (animation instanceof TranslateAnimation) {
					TranslateAnimation anim = (TranslateAnimation) animation;
					Transformation trans = new Transformation();
					long time = System.currentTimeMillis()+100L;
					anim.getTransformation(time, trans);
					System.err.println(trans);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the animation ends, the image switches to MATCH_PARENT (-1) with zero
				// margins, so it keeps filling the game views without the animation.
				LayoutParams layoutParams = (LayoutParams) zoomedImage.getLayoutParams();
				layoutParams.width=-1;
				layoutParams.height=-1;
				layoutParams.leftMargin=0;
				layoutParams.topMargin=0;
				zoomedImage.requestLayout();
			}
		};
		animation.setAnimationListener(listener);
		zoomedImage.startAnimation(animation);
	}

	public void onTileLifted() {
		// Called from the transfer start, so a lifted tile hides the score panels and zooms to
		// where it can be placed.
		fadeOutUsers();
		if (hideTutorialOnTileLift) {
			hideTutorialOnTileLift = false;
			hideTutorial();
		}
		if (game != null && game.myTurn) {
			boardView.animateToWormHead();
		}
	}

	private void fadeOutUsers() {
		// Score panels fade out in 200 ms and fade back in over 400 ms in fadeInUsers.
		AnimateUtils.fadeOutViews(200, opponentScore, myScore);
	}

	public void onTileBackToStash() {

		
		// The reverse of onTileLifted: the panels come back and, on my turn, the board zooms out.
		fadeInUsers();
		if (game != null && game.myTurn) {
			boardView.zoomOut();
		}
	}

	private void fadeInUsers() {
		AnimateUtils.fadeInViews(400, opponentScore, myScore);

	}


	@Click(resName = "menu_coinz_icon")
	void onBuyCoinz() {
		// Tapping the coinz icon opens BuyCoinzActivity directly.
		BuyCoinzActivity_.intent(this).start();
		
	}

	/**
	 * Single taps on the board fade the score panels the same way a tile lift does.
	 */
	@Override
	public void onNonDoubleTapStart() {
		fadeOutUsers();
	}

	@Override
	public void onNonDoubleTapEnd() {
		fadeInUsers();
	}

    /**
     * A rematch with a single question pack sends the returned invitation straight to
     * ChooseBoardActivity; without a pack id or invitation the screen closes. Every result then
     * refreshes the game.
     */
    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleOnActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005 && resultCode == ChooseQuestionPackActivity.USER_HAVE_ONLY_ONE_QP) {
            long qpId = data.getLongExtra("questionPackId", -1);
            if (qpId != -1 && invitation != null) {
                invitation = (PendingInvitation) data.getExtras().get(
                        "INVIATION_EXTRA");
                ChooseBoardActivity_.intent(GameActivity.this)
                        .invitation(invitation).startForResult(1002);
            } else {
                finish();
            }

        }
        gameSetup.updateGame();
    }

	@Override
	public void onGetGame(Game game) {
		// Feeds an answer parked while the sponsored ad was shown back into onQuestionAnswer.
		if (questionAnswerToCallOnGameRefresh != null) {
			onQuestionAnswer(questionAnswerToCallOnGameRefresh);
		}
	}

	/**
	 * Keeps requesting layouts while the tile container's left edge is 0. Once it is non-zero, it
	 * shows DRAG if it is my turn in a running game, latches the measured flag and removes itself.
	 */
	private class MyOnGlobalLayoutListener implements
			OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			if (tilesViewContainer.getLeft() == 0
					|| tilesViewContainerHasBeenMeasured) {
				if (!tilesViewContainerHasBeenMeasured) {
					tilesViewContainer.requestLayout();
				}
			} else {
				if((game!=null && game.myTurn && game.status == GameState.S)){
					showTutorial(Tutorial.DRAG, null);
				}
				tilesViewContainerHasBeenMeasured = true;
				tilesViewContainer.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		}
	}

}
