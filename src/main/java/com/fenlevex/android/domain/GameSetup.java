/*
 * Keeps the state of the one game chosen through setGameId and turns server response DTOs into
 * Game, Player and QuestionAnswer models, which it passes to the registered GameDatabaseListeners.
 * Player actions such as placing a tile, answering, using lifelines, combining, swapping,
 * resigning and ending a turn go through ServerConnection with this object passed along.
 * Unresolved questions and the user's stored answer are kept in DatabaseRepository by game id, so
 * a refresh can rebuild them into a QuestionUnresolvedMeta. The GameState field records the
 * pending step, and handleError uses it to route network failures to the matching timeout handler,
 * which moves the state on and notifies GameErrorHandlers.
 */
package com.fenlevex.android.domain;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.evdevio.fenlevex.protocol.board.Board;
import com.evdevio.fenlevex.protocol.response.CombineTilesResponseDTO;
import com.evdevio.fenlevex.protocol.response.FailedResponseDTO;
import com.evdevio.fenlevex.protocol.response.GameResponseDTO;
import com.evdevio.fenlevex.protocol.response.QuestionAnsweredResponseDTO;
import com.evdevio.fenlevex.protocol.response.TilePlacedResponseDTO;
import com.evdevio.fenlevex.protocol.response.structs.BoardDTO;
import com.evdevio.fenlevex.protocol.response.structs.PlayerDTO;
import com.evdevio.fenlevex.protocol.response.structs.QuestionTileDTO;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.DatabaseRepository;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.board.BoardUtils;
import com.fenlevex.android.domain.model.board.Coordinate;
import com.fenlevex.android.domain.model.game.Game;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.game.Lifeline;
import com.fenlevex.android.domain.model.game.Move;
import com.fenlevex.android.domain.model.game.Result;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.domain.model.question.QuestionAnswer;
import com.fenlevex.android.domain.model.question.QuestionCategory;
import com.fenlevex.android.domain.model.question.QuestionInformation;
import com.fenlevex.android.domain.model.question.QuestionTile;
import com.fenlevex.android.domain.model.question.QuestionUnresolvedMeta;
import com.fenlevex.android.domain.model.question.QuestionUserAnswer;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.Player;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.Downloader;
import com.fenlevex.android.server.ImageDownloadService;
import com.fenlevex.android.server.ResponseFactory;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.view.LanguageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The layer is responsible of merging network responses into a comprehensive game object
 * and stores it from there on. It is not responsible to organize and cache the data.
 */
@EBean(scope = EBean.Scope.Default)
public class GameSetup implements User.UserLoginListener, ModelListener {

    private static final String TAG = "GameSetup";

    @App
    Fenlevex app;
    @RootContext
    Context context;

    @Bean
    ServerConnection serverConnection;
    @Bean
    UserDatabase userDatabase;
    @Bean
    FenlevexAnalytics analytics;

    @Bean
    DatabaseRepository databaseRepository;

    @SystemService
    NotificationManager notificationManager;

    @Bean
    ImageDownloadService downloadService;

    @Pref
    UserPref_ userPref;

    /**
     * Read by handleError to decide which timeout handler a network failure triggers, so each
     * request sets it before it is sent.
     */
    private GameState gameState = GameState.WAIT_GAME;
    /**
     * Long.MIN_VALUE marks that no game is selected: updateGame sends no request while it holds,
     * and onLoggedOut puts it back.
     */
    private long gameId = Long.MIN_VALUE;
    private User user;
    private Game game;
    /**
     * Rebuilt from scratch by every setGame, then narrowed by setQuestionInformation to the tiles
     * named in a tile-placed response.
     */
    private List<QuestionTile> currentQuestionTiles = new ArrayList<QuestionTile>();
    /**
     * True from setGameId until the first setGame dispatch, and it decides whether listeners get
     * onNewGame or onUpdatedGame.
     */
    private boolean newGame = true;
    /**
     * The list itself is the lock for adding, removing and dispatching, because setGame dispatches
     * from a background thread.
     */
    private final List<GameDatabaseListener> gameDatabaseListeners = new ArrayList<GameDatabaseListener>();
    /**
     * Handlers are notified in the order they were added by the timeout methods at the bottom.
     */
    private final List<GameErrorHandler> gameErrorHandlers = new ArrayList<GameErrorHandler>();
    /**
     * Reloaded from the repository for gameId on each setUnresolvedQuestionMeta call and cleared
     * by setQuestionResolved, and hasUnresolvedQuestion reports on it.
     */
    private Question unresolvedQuestion;
    private QuestionUnresolvedMeta questionUnresolvedMeta;
    /**
     * Loaded from the repository by game id in setGame; a non-negative answerIndex is one of the
     * conditions for building questionUnresolvedMeta.
     */
    private QuestionUserAnswer questionUserAnswer;

    public void setGameState(GameState gameState) {
        Log.d("GameState", "GameState: " + gameState.toString());
        this.gameState = gameState;
    }

    public void setGameErrorHandler(GameErrorHandler handler) {
        Log.d(TAG, "setGameErrorHandler: " + handler);
        // A handler added twice is notified twice, and a single remove drops only one of its
        // entries.
        gameErrorHandlers.add(handler);
    }

    public void removeGameErrorHandler(GameErrorHandler handler) {
        Log.d(TAG, "removeGameErrorHandler: " + handler);
        gameErrorHandlers.remove(handler);
    }

    public QuestionUnresolvedMeta getQuestionUnresolvedMeta() {
        return questionUnresolvedMeta;
    }

    /**
     * Callbacks through which the parsed game, moves, questions and answers reach the rest of the
     * app. Each dispatch holds the lock on the listener list.
     */
    public interface GameDatabaseListener {

        void onQuestionAnswer(QuestionAnswer answer);

        void onNewGame(Game game);

        void onUpdatedGame(Game game, QuestionUserAnswer currentMove);

        void onMoveUpdated(Move move, int leftCoinz);

        void onQuestion(QuestionInformation question);

        void onQuestionsCombined(Player player);

        void onQuestionResolved();

        void onGetGame(Game game);

    }

    /**
     * Called from the timeout methods. doGetGameTimeout serves both the WAIT_GAME and the
     * WAIT_GAME_2 failure.
     */
    public interface GameErrorHandler {

        void doGetGameTimeout();

        void doMoveTimeout();

        void doAnswerTimeout();
    }

    /**
     * Pending step of the current game. handleError has no case for ANSWER_QUESTION or
     * WAIT_RESOLVE, so failures in those states only get logged.
     */
    public enum GameState {
        CANCEL_WAIT,
        MAKE_MOVE,
        WAIT_FOR_QUESTION,
        WAIT_GAME,
        WAIT_GAME_2,
        ANSWER_QUESTION,
        WAIT_ANSWER,
        WAIT_RESOLVE
    }

    public void initGameState() {
        setGameState(GameState.WAIT_GAME);
    }

    /**
     * Runs once injection is done. It registers for the current user's login and model events and
     * for every failure that ServerConnection reports, which then goes through handleError.
     */
    @AfterInject
    void init() {
        user = userDatabase.getCurrentUser();
        user.addLoginListener(this);
        user.addModelListener(this);
        serverConnection.addServerConnectionListener(new ServerConnection.ServerConnectionListener() {
            @Override
            public void onFailure(final ServerConnection.FenlevexErrorCode errorCode,
                                  final FailedResponseDTO responseDTO) {
                handleError(errorCode, responseDTO.errorMessage);
            }
        });
    }

    private void handleError(final ServerConnection.FenlevexErrorCode errorCode, final String errorMessage) {
        Log.d(TAG, "GameSetup.onFailure: " + errorMessage);
        Log.d(TAG, "GameSetup.gamestate: " + gameState.toString());

        // Only offline, communication and unknown errors are treated as timeouts, and any other
        // code is ignored here.
        switch (errorCode) {
            case NETWORK_OFFLINE:
            case SERVER_COMMUNICATION_ERROR:
            case UNKNOWN:
                // Repeated failures form a chain. A failure in MAKE_MOVE or WAIT_FOR_QUESTION goes
                // to onMoveTimeout, which moves to WAIT_GAME_2. The next failure goes to
                // onGetGameTimeout2, which moves to CANCEL_WAIT, where further failures are only
                // logged. A failure in WAIT_GAME returns to MAKE_MOVE, and one in WAIT_ANSWER
                // moves to WAIT_RESOLVE.
                switch (gameState) {
                    case WAIT_GAME:
                        Log.i(TAG, "TIMEOUT_GAME");
                        onGetGameTimeout();
                        break;
                    case WAIT_GAME_2:
                        Log.i(TAG, "TIMEOUT_GAME_2");
                        onGetGameTimeout2();
                        break;
                    case WAIT_FOR_QUESTION:
                        Log.i(TAG, "TIMEOUT_MOVE");
                        onMoveTimeout();
                        break;
                    case MAKE_MOVE:
                        Log.i(TAG, "TIMEOUT_GET_GAME");
                        onMoveTimeout();
                        break;
                    case WAIT_ANSWER:
                        Log.i(TAG, "TIMEOUT_ANSWER");
                        onAnswerTimeout();
                        break;
                    case CANCEL_WAIT:
                        Log.i(TAG, "TIMEOUT_ANSWER");
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the player's tiles and s on the current game with those from a combine response,
     * then gives listeners a new Player built from the same DTO. A null response does nothing;
     * otherwise game must already be set.
     */
    public void setQuestionCombined(final CombineTilesResponseDTO response) {
        if (response != null) {
            final PlayerDTO meDTO = response.me;
            final List<QuestionTile> freshTiles = new ArrayList<QuestionTile>();

            for (final QuestionTileDTO tileDTO : meDTO.tiles) {
                final QuestionCategory category = QuestionCategory.categoryFromId(tileDTO.cat);
                final QuestionTile questionTile = new QuestionTile(category, tileDTO.topic, Long.valueOf(tileDTO.id),
                        tileDTO.eta, tileDTO.mul, tileDTO.pu, tileDTO.o);
                freshTiles.add(questionTile);
            }

            // Written into the existing game so later reads of game.me see the combined tiles
            // without waiting for a refresh.
            game.me.tiles = freshTiles;
            game.me.s = meDTO.s;

            final Player newShinyPlayer = new Player(meDTO.id, meDTO.name, meDTO.pic, meDTO.s, freshTiles, meDTO
                    .lls, false);

            synchronized (gameDatabaseListeners) {
                for (final GameDatabaseListener gameDatabaseListener : gameDatabaseListeners) {
                    gameDatabaseListener.onQuestionsCombined(newShinyPlayer);
                }
            }
        }
    }

    /**
     * Builds a QuestionAnswer from the board, verdict, turn and score in the response and passes
     * it to listeners. It then removes the stored unresolved question, so it won't come back as
     * pending on the next load.
     */
    public void setQuestionAnswered(final QuestionAnsweredResponseDTO response) {
        if (response != null) {
            final BoardDTO boardDTO = response.board;
            final Board board = BoardUtils.getBoard(boardDTO, app.getCategorySet());
            final Result result = new Result(response.verdict, response.correctIndex, response.s);
            // A verdict of "C" is counted as a correct answer in analytics, and any other verdict
            // as incorrect.
            analytics.answeredQuestion("C".equals(response.verdict));
            final QuestionAnswer questionAnswer = new QuestionAnswer(result, response.myTurn, response.movesLeft,
                    board, overviewState(response.status), response.amICreator, response.totalS);

            synchronized (gameDatabaseListeners) {
                for (GameDatabaseListener gameDatabaseListener : gameDatabaseListeners) {
                    gameDatabaseListener.onQuestionAnswer(questionAnswer);
                }
            }

            // Done only after every listener has received the answer.
            getRepository().deleteQuestionUnresolved(gameId);
        }
    }


    /**
     * unresolvedQuestion is reloaded even when game is null. A new meta is built only when a
     * stored question exists and the stored user answer has an index of 0 or more; otherwise
     * questionUnresolvedMeta keeps its earlier value.
     */
    public void setUnresolvedQuestionMeta(final Game game) {

        unresolvedQuestion = getRepository().getQuestionUnresolved(gameId);

        if (game != null) {
            if ((unresolvedQuestion != null) && (questionUserAnswer != null) && questionUserAnswer.answerIndex > -1) {
                Result result = null;
                // Stays null when the game carries no result, and it is passed to QuestionAnswer
                // that way.
                if (game.result != null) {
                    result = new Result(game.result.verdict, game.result.correctIndex, game.result.s);
                }
                final QuestionAnswer questionAnswer = new QuestionAnswer(result, game.myTurn, game.movesLeft, game
                        .board, game.status, game.amICreator, game.me.s);
                Question question = getRepository().getQuestionUnresolved(gameId);
                questionUnresolvedMeta = new QuestionUnresolvedMeta(question, questionAnswer, questionUserAnswer);
            }
        }
    }

    /**
     * Goes back to MAKE_MOVE, deletes both stored records for this game and clears the three
     * cached fields, so hasUnresolvedQuestion returns false before listeners are told.
     */
    public void setQuestionResolved() {
        setGameState(GameState.MAKE_MOVE);
        getRepository().deleteQuestionUnresolved(gameId);
        getRepository().deleteQuestionUserAnswer(gameId);
        questionUnresolvedMeta = null;
        questionUserAnswer = null;
        unresolvedQuestion = null;
        synchronized (gameDatabaseListeners) {
            for (GameDatabaseListener gameDatabaseListener : gameDatabaseListeners) {
                gameDatabaseListener.onQuestionResolved();
            }
        }
    }

    public boolean hasUnresolvedQuestion() {
        return unresolvedQuestion != null;
    }


    /**
     * Runs on a background thread, so every listener callback fired from here runs on that thread
     * too.
     */
    @Background
    public void setGame(final GameResponseDTO response) {

        // On a null response no rebuild happens, but the meta step and both dispatches still run
        // with the existing game, which is null right after setGameId.
        if (response != null) {
            final long qpid = response.game.qpid;

            final Opponent opp = new Opponent(response.game.opp.id, response.game.opp.name, response.game.opp.pic,
                    response.game.opp.s, response.game.opp.bot);
            final PlayerDTO playerDTO = response.game.me;
            // A new list, so any narrowing done by an earlier setQuestionInformation is dropped.
            currentQuestionTiles = new ArrayList<QuestionTile>();

            for (final QuestionTileDTO tileDTO : playerDTO.tiles) {
                final QuestionCategory category = QuestionCategory.categoryFromId(tileDTO.cat);
                final QuestionTile questionTile = new QuestionTile(category, tileDTO.topic, tileDTO.id, tileDTO
                        .eta, tileDTO.mul, tileDTO.pu, tileDTO.o);
                currentQuestionTiles.add(questionTile);
            }

            final Player player = new Player(playerDTO.id, playerDTO.name, playerDTO.pic, playerDTO.s,
                    currentQuestionTiles, playerDTO.lls, false);

            userDatabase.getLifelines().updateFreeUses(playerDTO.lls);

            Move move = null;
            // A move pending in the response is stored as the unresolved question under the gameId
            // field, not under the response's game id.
            if (response.game.move != null) {
                final Question question = ResponseFactory.assembleQuestion(response.game.move.q);
                move = new Move(question);
                getRepository().addQuestionUnresolved(gameId, (move.q));
            }
            Result result = null;
            if (response.game.result != null) {
                result = new Result(response.game.result.verdict, response.game.result.correctIndex,
                        response.game.result.s);
            }


            final BoardDTO boardDTO = response.game.board;
            final Board board = BoardUtils.getBoard(boardDTO, app.getCategorySet());


            this.game = new Game(response.game.id, player, opp, response.game.myTurn,
                    response.game.movesLeft, move, result, board, response.game.amICreator, response.game.newMsgs,
                    overviewState(response.game.status), response.game.lla, response.game.evts,
                    qpid);

            //We got updated from the server, merge the new game with local data
            mergeGameWithLocalData();

            questionUserAnswer = getRepository().getQuestionUserAnswer(game.id);
        }
        // Comes after questionUserAnswer is loaded, since the meta can only be built once that
        // answer is available.
        setUnresolvedQuestionMeta(game);

        // Every listener receives onGetGame before any listener receives onNewGame or
        // onUpdatedGame.
        synchronized (gameDatabaseListeners) {
            for (GameDatabaseListener database : gameDatabaseListeners) {
                database.onGetGame(game);
            }
        }
        synchronized (gameDatabaseListeners) {
            for (final GameDatabaseListener gameDatabaseListener : gameDatabaseListeners) {
                if (newGame) {
                    gameDatabaseListener.onNewGame(game);
                } else {
                    gameDatabaseListener.onUpdatedGame(game, questionUserAnswer);
                }
            }
        }
        // Later refreshes reach listeners as updates until setGameId sets this back to true.
        newGame = false;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException when the status string names no
     * GameOverview.GameState constant, and NullPointerException when it is null.
     */
    private GameOverview.GameState overviewState(final String status) {
        final GameOverview.GameState gameState = GameOverview.GameState.valueOf(status);
        return gameState;
    }

    private void mergeGameWithLocalData() {
        final Game gameFromDatabase = getRepository().getGame(game.id);

        if (gameFromDatabase != null) {
            game.isDisplayed = gameFromDatabase.isDisplayed;
            game.qts = gameFromDatabase.qts;
        }
    }


    /**
     * On a successful placement it enters ANSWER_QUESTION, stores the question twice (for later
     * reporting and as unresolved), narrows the tiles and notifies listeners. On a null or
     * unsuccessful response it asks the server for the game again, which needs game to be set.
     */
    public void setQuestionInformation(final TilePlacedResponseDTO response) {
        if ((response != null) && response.success) {
            setGameState(GameState.ANSWER_QUESTION);
            final Question question = ResponseFactory.assembleQuestion(response.q);
            final QuestionInformation questionInformation = new QuestionInformation(question, new ArrayList<Long>
                    (response.tileIds));


            // addQuestion runs in the background, so it returns before the question is written.
            addQuestion(question);

            getRepository().addQuestionUnresolved(gameId, question);

            final List<QuestionTile> patchedTiles = new ArrayList<QuestionTile>();
            // Keeps only tiles whose id is in the response's tileIds.
            for (final QuestionTile currentQuestionTile : currentQuestionTiles) {
                // With current tile ids 4, 7 and 9 and response tileIds [9, 4], tiles 4 and 9 are
                // kept in their current order of 4 then 9.
                if (questionInformation.tileIds.contains(currentQuestionTile.getId())) {
                    patchedTiles.add(currentQuestionTile);
                }
            }
            currentQuestionTiles = patchedTiles;

            synchronized (gameDatabaseListeners) {
                for (final GameDatabaseListener gameDatabaseListener : gameDatabaseListeners) {
                    gameDatabaseListener.onQuestion(questionInformation);
                }
            }
        } else {
            serverConnection.getGame(game.id, this, null);
        }
    }

    public List<Question> getLatestQuestions() {
        return getRepository().getQuestions();
    }

    /**
     * State is set to WAIT_FOR_QUESTION first, so a failed move request becomes a move timeout.
     * The game is marked as not displayed and saved before the request goes out.
     */
    public void questionDropped(final QuestionTile questionTile, final Coordinate coordinate) {
        setGameState(GameState.WAIT_FOR_QUESTION);
        game.isDisplayed = false;
        getRepository().updateGame(game);

        final ResponseListener<Void> responseListener = new ResponseListener<Void>() {
            @Override
            public void onFailed(final ServerConnection.FenlevexErrorCode errorCode, final String requestError,
                    final String internalError, final Map<String, Object> meta) {
                handleError(errorCode, requestError);
            }

            @Override
            public void onSuccess(final Void response) {
            }
        };

        // The makeMove request is sent from the callback given to the picture download, not
        // straight away.
        downloadService.download(questionTile.getPictureUrl(), new LanguageDialog.Function<Downloader>() {
            @Override
            public void run(final Downloader unused) {
                serverConnection.makeMove(gameId, coordinate.x, coordinate.y, questionTile.getId(), GameSetup.this,
                        responseListener);
            }
        }, false);
    }

    /**
     * Replaces the current game's move, refreshes the lifeline free-use counts and passes the new
     * move and coin balance to listeners. game must be set.
     */
    public void setMove(final Move move, final Map<String, Integer> lifelineUsages, final int leftCoinz) {
        game.move = move;
        userDatabase.getLifelines().updateFreeUses(lifelineUsages);
        synchronized (gameDatabaseListeners) {
            for (GameDatabaseListener gameDatabaseListener : gameDatabaseListeners) {
                gameDatabaseListener.onMoveUpdated(game.move, leftCoinz);
            }
        }
    }

    /**
     * Sends the lifeline with the price the client holds. An INCONSISTENT_PRICE failure stores the
     * server's price from meta, any other failure asks the lifeline to refresh, and success is
     * reported to analytics.
     */
    public void useLifeline(final Lifeline lifeline, final int elapsedTime) {
        serverConnection.useLifeline(game.id, lifeline.getIdentifier(), lifeline.getPrice(), elapsedTime, this, new
                        ResponseListener<Void>() {
                            @Override
                            public void onFailed(final ServerConnection.FenlevexErrorCode errorCode,
                                                 final String requestError,
                                                 final String internalError, final Map<String, Object> meta) {
                                if (errorCode == ServerConnection.FenlevexErrorCode.INCONSISTENT_PRICE) {
                                    //Our lifeline prices were out of date, take the current one from the response
                                    Log.d("Lifelines", "Prices on client were out of date, refetching");
                                    if (meta != null) {
                                        Object maybePrize = meta.get("p");
                                        // Only a Double under "p" is used. intValue truncates, so
                                        // 12.0 gives 12 and 12.7 also gives 12.
                                        if ((maybePrize != null) && (maybePrize instanceof Double)) {
                                            final int realPrize = ((Double) maybePrize).intValue();
                                            userDatabase.getLifelines().updatePrize(realPrize, lifeline.getIdentifier());
                                        }
                                    }
                                } else {
                                    lifeline.notifyRefresh();
                                }
                            }

                            @Override
                            public void onSuccess(final Void response) {
                                analytics.usedLifeline(lifeline);
                            }
                        }
        );

    }

    /**
     * State moves to WAIT_ANSWER before sending, so a failure here ends in onAnswerTimeout and
     * WAIT_RESOLVE.
     */
    public void onAnswerQuestion(final int answerIndex, final int timeToAnswer) {
        setGameState(GameState.WAIT_ANSWER);
        serverConnection.answerQuestion(gameId, answerIndex, timeToAnswer, this, new ResponseListener<Void>() {
            @Override
            public void onFailed(final ServerConnection.FenlevexErrorCode errorCode, final String requestError,
                    final String internalError, final Map<String, Object> meta) {
                handleError(errorCode, requestError);
            }

            @Override
            public void onSuccess(final Void response) {

            }
        });

    }

    /**
     * No response listener is passed, and analytics is recorded at once, whatever the request's
     * outcome.
     */
    public void onQuestionCombined(final QuestionTile target, final QuestionTile dropped) {
        serverConnection.combineTiles(gameId, target.getId(), dropped.getId(), GameSetup.this, null);
        analytics.tankedTiles(target, dropped);
    }

    public void resign() {
        serverConnection.resign(gameId, this, null);
        // The notification id is the hash of the opponent's name; endTurn cancels with the same
        // key.
        notificationManager.cancel(game.opp.name.hashCode());
    }

    public void swapQuestion(final List<QuestionTile> tiles) {
        final List<Long> tileIdsToSwap = new ArrayList<Long>();
        for (final QuestionTile tile : tiles) {
            tileIdsToSwap.add(tile.getId());
        }
        // An empty tile list sends no request. Analytics is recorded only on success, and failures
        // are ignored.
        if (!tileIdsToSwap.isEmpty()) {
            serverConnection.swapTiles(gameId, tileIdsToSwap, this, new ResponseListener<Void>() {
                @Override
                public void onSuccess(final Void response) {
                    analytics.swappedTiles(tiles);
                }

                @Override
                public void onFailed(final ServerConnection.FenlevexErrorCode errorCode, final String requestError,
                        final String internalError, final Map<String, Object> meta) {

                }
            });
        }
    }

    public void endTurn() {
        notificationManager.cancel(game.opp.name.hashCode());
        serverConnection.endTurn(gameId, this, null);
        // Cleared locally right after the request is issued, without waiting for a server reply.
        game.myTurn = false;

        // For a guest user the bot-game round counter goes up by one, for example from 2 to 3.
        if (user != null && user.isGuest()) {
            userPref.roundsPlayedInBotGame().put(userPref.roundsPlayedInBotGame().get() + 1);
        }
    }

    /**
     * Resets newGame and game before requesting, so the first setGame that follows sends
     * onNewGame. Passing Long.MIN_VALUE clears the selection without sending a request.
     */
    public void setGameId(final long gameId) {
        newGame = true;
        game = null;
        this.gameId = gameId;
        updateGame();
    }

    public long getGameId() {
        return gameId;
    }

    /**
     * A listener added after a game has loaded gets onNewGame at once. Doing this under the list
     * lock keeps it from interleaving with a setGame dispatch.
     */
    public void addGameDatabaseListener(final GameDatabaseListener gameDatabaseListener) {
        synchronized (gameDatabaseListeners) {
            gameDatabaseListeners.add(gameDatabaseListener);
            if (game != null) {
                gameDatabaseListener.onNewGame(game);
            }
        }
    }

    public void updateGame() {
        if (gameId != Long.MIN_VALUE) {
            serverConnection.getGame(gameId, GameSetup.this, null);
        }
    }

    public void removeGameDatabaseListener(final GameDatabaseListener gameDatabaseListener) {
        synchronized (gameDatabaseListeners) {
            gameDatabaseListeners.remove(gameDatabaseListener);
        }
    }

    @Override
    public void onLoggedIn() {

    }

    /**
     * Clears the selection, so later updateGame calls send nothing until setGameId is called
     * again.
     */
    @Override
    @Background
    public void onLoggedOut() {
        game = null;
        gameId = Long.MIN_VALUE;
    }

    @Override
    public void onModelRefresh(final AbstractModel<?> model) {
        // Only a refresh of the current user's model triggers a new game request.
        if (model == user) {
            updateGame();
        }
    }

    @Override
    public void onGetMeError() {

    }

    @Background
    void addQuestion(final Question question) {
        // The question is date-stamped before it is stored for later reporting.
        question.setDate();
        getRepository().addQuestionForLaterReporting(question);
    }

    /**
     * WAIT_GAME failure: goes back to MAKE_MOVE and notifies handlers.
     */
    void onGetGameTimeout() {
        setGameState(GameState.MAKE_MOVE);
        for (final GameErrorHandler gameErrorHandler : gameErrorHandlers) {
            gameErrorHandler.doGetGameTimeout();
        }
    }

    /**
     * WAIT_GAME_2 failure: moves to CANCEL_WAIT, which ends the chain of timeouts, while handlers
     * get the same doGetGameTimeout callback.
     */
    void onGetGameTimeout2() {
        setGameState(GameState.CANCEL_WAIT);
        for (final GameErrorHandler gameErrorHandler : gameErrorHandlers) {
            gameErrorHandler.doGetGameTimeout();
        }
    }

    /**
     * Used for failures in both MAKE_MOVE and WAIT_FOR_QUESTION. It moves to WAIT_GAME_2, so one
     * more failure reaches onGetGameTimeout2.
     */
    void onMoveTimeout() {
        setGameState(GameState.WAIT_GAME_2);
        for (final GameErrorHandler gameErrorHandler : gameErrorHandlers) {
            gameErrorHandler.doMoveTimeout();
        }
    }

    /**
     * WAIT_ANSWER failure: moves to WAIT_RESOLVE, which handleError does not handle, so later
     * failures only get logged.
     */
    void onAnswerTimeout() {
        setGameState(GameState.WAIT_RESOLVE);
        for (final GameErrorHandler gameErrorHandler : gameErrorHandlers) {
            gameErrorHandler.doAnswerTimeout();
        }
    }

    private DatabaseRepository getRepository() {
        return databaseRepository;
    }

}
