/*
 * Keeps the app's shared client-side models for the one current user: each model is created lazily
 * on first request, wired to the same ServerConnection, and cached until the process ends. Game
 * and answer changes are first written through DatabaseRepository and then kept in memory as the
 * current game or answer. Processed questions live as JSON in the user prefs, and ad decisions
 * combine the server config with flags on the current user. Everything depends on the injected
 * beans, which initUser uses once they are set.
 */
package com.fenlevex.android.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.domain.model.DatabaseRepository;
import com.fenlevex.android.domain.model.ad.AdType;
import com.fenlevex.android.domain.model.board.BasicGameMaps;
import com.fenlevex.android.domain.model.chat.ChatSession;
import com.fenlevex.android.domain.model.game.Game;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.game.Lifelines;
import com.fenlevex.android.domain.model.question.QuestionLanguages;
import com.fenlevex.android.domain.model.question.QuestionUserAnswer;
import com.fenlevex.android.domain.model.questionreport.QuestionReport;
import com.fenlevex.android.domain.model.stats.Stats;
import com.fenlevex.android.domain.model.store.FenlevexInventory;
import com.fenlevex.android.domain.model.user.FavoriteOpponents;
import com.fenlevex.android.domain.model.user.OpponentSearchResults;
import com.fenlevex.android.domain.model.user.ProcessedQuestions;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConfigDownloadService;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The in-memory registry of the app's models: the one current User and the models built around it.
 * Local game data is kept through the DatabaseRepository.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserDatabase {

    /**
     * Called by getGame on the caller's thread right after currentGame is replaced, so
     * getCurrentGame inside the callback already returns the loaded game.
     */
    public interface CurrentGameListener {
        void onGameLoaded();
    }

    /**
     * Called by updateQuestionUserAnswer after the answer is stored and made current.
     */
    public interface QuestionUserAnsweredListener {
        void onQuestionUserAnswerUpdated();
    }

    @RootContext
    Context context;

    @App
    Fenlevex app;

    @Bean
    ServerConnection serverConnection;

    @Bean
    DatabaseRepository databaseRepository;

    @Bean
    ServerConfigDownloadService serverConfigService;

    /**
     * Holds the processed-questions JSON and is also handed to Lifelines.
     */
    @Pref
    UserPref_ userPref;

    /**
     * Used only to turn ProcessedQuestions to and from the pref string.
     */
    private final Gson gson = new Gson();

    /**
     * Created with the database, so it is never null and always the same instance.
     */
    private final User currentUser = new User();

    /**
     * These models stay null until their synchronized getter first builds them. After that the
     * same instance is returned every time, and only stats can be dropped again (removeStats).
     */
    private FenlevexInventory storeInventory;
    private Lifelines lifelines;
    private Stats stats;
    private ChatSession chatSession;
    private QuestionReport questionReport;
    private QuestionLanguages questionLanguages;
    private OpponentSearchResults opponentSearchResults;
    private FavoriteOpponents favoriteOpponents;
    private BasicGameMaps basicGameMaps;

    /**
     * Null until getGame or updateGame sets it.
     */
    private Game currentGame;
    private QuestionUserAnswer currentQuestionUserAnswer;
    /**
     * A single slot: only the last listener added is called.
     */
    private QuestionUserAnsweredListener questionUserAnsweredListener;

    /**
     * Runs after the injected beans are set, so serverConnection and databaseRepository are
     * non-null here. The saved games are read from the local database before any caller gets the
     * user.
     */
    @AfterInject
    void initUser() {
        currentUser.setDependencies(serverConnection, databaseRepository);
        currentUser.setSavedGames(databaseRepository.getGameOverViews());
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * The synchronized check keeps two threads from building two inventories. The app's products
     * are read only on this first call.
     */
    public synchronized FenlevexInventory getStoreInventory() {
        if (storeInventory == null) {
            storeInventory = new FenlevexInventory(app.getNoAdsProduct(), app.getPersonalStatsProduct(),
                    app.getCoinzPackProducts(), serverConnection);
        }
        return storeInventory;
    }

    public synchronized Lifelines getLifelines() {
        if (lifelines == null) {
            lifelines = new Lifelines(serverConnection, userPref);
        }
        return lifelines;
    }

    /**
     * The connection passed in is used only when stats is built. Later calls return the cached
     * Stats whatever connection they pass, and it keeps the user id it was built with until
     * removeStats.
     */
    public synchronized Stats getStats(ServerConnection serverConnection) {
        if (stats == null) {
            stats = new Stats(currentUser.id, serverConnection);
        }
        return stats;
    }

    /**
     * The next getStats call builds a fresh Stats from the current user id.
     */
    public synchronized void removeStats() {
        stats = null;
    }

    public synchronized ChatSession getChatSession() {
        if (chatSession == null) {
            chatSession = new ChatSession(currentUser, serverConnection, context);
        }
        return chatSession;
    }

    public synchronized QuestionReport getQuestionReport() {
        if (questionReport == null) {
            questionReport = new QuestionReport(serverConnection);
        }
        return questionReport;
    }

    public synchronized QuestionLanguages getQuestionLanguages() {
        if (questionLanguages == null) {
            questionLanguages = new QuestionLanguages(serverConnection);
        }
        return questionLanguages;
    }

    public synchronized OpponentSearchResults getOpponentSearchResults() {
        if (opponentSearchResults == null) {
            opponentSearchResults = new OpponentSearchResults(serverConnection);
        }
        return opponentSearchResults;
    }

    public synchronized FavoriteOpponents getFavoriteOpponents() {
        if (favoriteOpponents == null) {
            favoriteOpponents = new FavoriteOpponents(serverConnection);
        }
        return favoriteOpponents;
    }

    public synchronized BasicGameMaps getBasicGameMaps() {
        if (basicGameMaps == null) {
            basicGameMaps = new BasicGameMaps(currentUser, serverConnection);
        }
        return basicGameMaps;
    }

    /* ADS */

    /**
     * The server config's switch for ads in this app.
     */
    public boolean adsEnabled() {
        return serverConfigService.getConfig().showAds;
    }

    public boolean hasNoads() {
        return currentUser.hasNoAds();
    }

    /**
     * An ad shows when the server config allows ads and the user's ad profile allows that type. The
     * no-ads upgrade removes every ad except the rewarded video, which the user asks for.
     */
    public boolean shouldShowAd(AdType adType) {
        // The server switch is checked first, so when ads are disabled every type returns false,
        // including the rewarded ad.
        if (!adsEnabled()) {
            return false;
        }
        // Checked before hasNoads so that no-ads buyers can still get rewarded video. For example,
        // with ads enabled and no-ads bought, BANNER gives false while REWARDED_AD gives
        // allowRewardedVideoAd.
        if (adType == AdType.REWARDED_AD) {
            return currentUser.allowRewardedVideoAd;
        }
        if (hasNoads()) {
            return false;
        }
        switch (adType) {
        case BANNER:
            return currentUser.showBannerAd;
        case INTERSTITIAL:
            return currentUser.showInterstitialAd;
        case TILEVIEWAD:
            return currentUser.showInGameAd;
        case QUIZVERTIZING_AD:
            return currentUser.showQuizvertizingAd;
        case BOOTUP_AD:
            return currentUser.showBootupAd;
        // Any AdType not listed is never shown.
        default:
            return false;
        }
    }

    /* GAME AND ANSWER PERSISTENCE */

    /**
     * Loads the stored game, makes it the current one and tells the listener.
     */
    public void getGame(long gameId, CurrentGameListener listener) {
        // The load is synchronous, so the listener below runs only after it finishes.
        currentGame = databaseRepository.getGame(gameId);
        if (listener != null) {
            listener.onGameLoaded();
        }
    }

    public Game getCurrentGame() {
        return currentGame;
    }

    public void updateGame(Game game) {
        // Stored before it becomes current, so the in-memory game never runs ahead of the
        // database.
        databaseRepository.updateGame(game);
        currentGame = game;
    }

    public QuestionUserAnswer getCurrentQuestionUserAnswer() {
        return currentQuestionUserAnswer;
    }

    public void updateQuestionUserAnswer(QuestionUserAnswer questionUserAnswer) {
        // The order is store, set current, notify, so a listener that calls
        // getCurrentQuestionUserAnswer sees the new answer.
        databaseRepository.updateQuestionUserAnswered(questionUserAnswer);
        currentQuestionUserAnswer = questionUserAnswer;
        if (questionUserAnsweredListener != null) {
            questionUserAnsweredListener.onQuestionUserAnswerUpdated();
        }
    }

    /**
     * One listener at a time: a new one replaces the previous one.
     */
    public void addQuestionUserAnswerListener(QuestionUserAnsweredListener listener) {
        questionUserAnsweredListener = listener;
    }

    public void removeQuestionUserAnswerListener() {
        // Clears the slot whichever listener was registered.
        questionUserAnsweredListener = null;
    }

    /* PROCESSED QUESTIONS */

    /**
     * The latest processed questions, read from the processedQuestions pref each time, so clearing
     * the pref clears them.
     */
    private ProcessedQuestions getProcessedQuestions() {
        String json = userPref.processedQuestions().get();
        ProcessedQuestions processedQuestions = null;
        // A null or empty pref skips parsing. Together with the pq check below, callers always get
        // an object with a non-null pq.
        if (json != null && json.length() > 0) {
            processedQuestions = gson.fromJson(json, ProcessedQuestions.class);
        }
        return processedQuestions != null && processedQuestions.pq != null ? processedQuestions : new ProcessedQuestions();
    }

    public synchronized void storeProcessedQuestion(long questionId, long gameId) {
        // A read-modify-write of the whole pref. The synchronized lock keeps two concurrent stores
        // from overwriting each other's entry.
        ProcessedQuestions processedQuestions = getProcessedQuestions();
        processedQuestions.add(questionId, gameId);
        userPref.processedQuestions().put(gson.toJson(processedQuestions));
    }

    public synchronized boolean isProcessedQuestion(long questionId, long gameId) {
        return getProcessedQuestions().contains(questionId, gameId);
    }

    /* SAVED GAMES */

    /**
     * Stores the new state of the saved game, so the user no longer sees it as a new state.
     */
    public void updateSavedGames(GameOverview.GameState newState, long gameId) {
        GameOverview savedGame = databaseRepository.getGameOverview(gameId);
        // A missing overview is not written, but the user's saved games are still reloaded below.
        if (savedGame != null) {
            savedGame.state = newState;
            databaseRepository.updateGameOverview(savedGame);
        }
        // Reloads the whole list from the database, so the user sees the changed state.
        currentUser.setSavedGames(databaseRepository.getGameOverViews());
    }

    /**
     * Removes the game on the server, then reloads the user so the game leaves its list.
     */
    public void removeGame(long gameId) {
        serverConnection.removeGame(gameId, new ResponseListener<Void>() {

            @Override
            public void onSuccess(Void data) {
                // Runs only after the server confirms, so the local list changes only for a game
                // the server has removed.
                currentUser.refresh();
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage,
                    String userMessage, Map<String, Object> params) {
            }
        });
    }
}
