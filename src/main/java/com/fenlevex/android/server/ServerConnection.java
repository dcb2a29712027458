/*
 * Sends every client action to the game server as a Request object and routes each result to a
 * ResponseListener. Every call goes through execute, which runs requests one at a time on a single
 * serial background executor and posts success or failure back through onExecuteSuccess and
 * onExecuteError on the UI thread. Setup after injection configures the shared RestTemplate: a
 * client-version and timing interceptor, connect and read timeouts, an error handler that turns
 * non-2xx replies into ServerException, and a request factory that rebuilds the "at" access-token
 * cookie from preferences. Authenticated requests that get HTTP 401 trigger one re-login from
 * stored credentials and then one retry. Offline, maintenance and obsolete-protocol states are
 * reported to weakly held ConnectionListeners, and failure notices reach ServerConnectionListeners
 * through onFailure.
 */
package com.fenlevex.android.server;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.evdevio.fenlevex.protocol.request.ChangeEmailRequestDTO;
import com.evdevio.fenlevex.protocol.response.FailedResponseDTO;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.Utils;
import com.fenlevex.android.accountlist.FenlevexAccountList;
import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.domain.model.billing.Receipt;
import com.fenlevex.android.domain.model.billing.admin.ServerURLsResponse;
import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.chat.ChatSessionResponse;
import com.fenlevex.android.domain.model.config.ClientState;
import com.fenlevex.android.domain.model.config.StatusResponse;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.game.Lifelines;
import com.fenlevex.android.domain.model.invitation.InviteParams;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.question.QuestionLanguage;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.domain.model.questionpack.QuestionPacks;
import com.fenlevex.android.domain.model.stats.StatsData;
import com.fenlevex.android.domain.model.store.CoinzPackProduct;
import com.fenlevex.android.domain.model.user.EmailExistsResponse;
import com.fenlevex.android.domain.model.user.FavoriteOpponent;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.request.AcknowledgeChatMessagesRequest;
import com.fenlevex.android.server.request.AnswerQuestionRequest;
import com.fenlevex.android.server.request.AssociateWithFacebookRequest;
import com.fenlevex.android.server.request.AssociateWithTangoRequest;
import com.fenlevex.android.server.request.BuyGameBoardRequest;
import com.fenlevex.android.server.request.BuyQuestionPackRequest;
import com.fenlevex.android.server.request.ChangeEmailRequest;
import com.fenlevex.android.server.request.ChangeLanguageRequest;
import com.fenlevex.android.server.request.ChangePasswordRequest;
import com.fenlevex.android.server.request.ChangeProfileImageRequest;
import com.fenlevex.android.server.request.ChangeQuestionLanguageRequest;
import com.fenlevex.android.server.request.ClaimRewardRequest;
import com.fenlevex.android.server.request.CombineTilesRequest;
import com.fenlevex.android.server.request.CreateGuestUserRequest;
import com.fenlevex.android.server.request.CreateInvitesRequest;
import com.fenlevex.android.server.request.CreateUserRequest;
import com.fenlevex.android.server.request.DeleteMessageRequest;
import com.fenlevex.android.server.request.DisconnectFromFacebookRequest;
import com.fenlevex.android.server.request.DisconnectFromTangoRequest;
import com.fenlevex.android.server.request.EmailExistsRequest;
import com.fenlevex.android.server.request.EndTurnRequest;
import com.fenlevex.android.server.request.FetchLifelinePrices;
import com.fenlevex.android.server.request.FetchServerUrlsRequest;
import com.fenlevex.android.server.request.GetBasicGameMapsRequest;
import com.fenlevex.android.server.request.GetChatSessionRequest;
import com.fenlevex.android.server.request.GetClientStateRequest;
import com.fenlevex.android.server.request.GetFacebookIdRequest;
import com.fenlevex.android.server.request.GetFavoriteOpponentsRequest;
import com.fenlevex.android.server.request.GetGameRequest;
import com.fenlevex.android.server.request.GetMaintenanceModeRequest;
import com.fenlevex.android.server.request.GetMeRequest;
import com.fenlevex.android.server.request.GetNotificationsRequest;
import com.fenlevex.android.server.request.GetQuestionLanguagesRequest;
import com.fenlevex.android.server.request.GetQuestionPackDetailsRequest;
import com.fenlevex.android.server.request.GetQuestionPacksAndUsageForUserRequest;
import com.fenlevex.android.server.request.GetQuestionPacksRequest;
import com.fenlevex.android.server.request.GetRandomOpponentRequest;
import com.fenlevex.android.server.request.GetTangoIdRequest;
import com.fenlevex.android.server.request.GetUsersSearchResultRequest;
import com.fenlevex.android.server.request.JustGiveMeSomeGamesRequest;
import com.fenlevex.android.server.request.LoginUserRequest;
import com.fenlevex.android.server.request.LoginWithFacebookRequest;
import com.fenlevex.android.server.request.LoginWithKnowledgeNetworkRequest;
import com.fenlevex.android.server.request.LoginWithTangoRequest;
import com.fenlevex.android.server.request.MakeMoveRequest;
import com.fenlevex.android.server.request.MoveBotRequest;
import com.fenlevex.android.server.request.PasswordResetRequest;
import com.fenlevex.android.server.request.RealMoneyProductsRequest;
import com.fenlevex.android.server.request.RegisterDeviceTokenRequest;
import com.fenlevex.android.server.request.RemoveGameRequest;
import com.fenlevex.android.server.request.Request;
import com.fenlevex.android.server.request.ResignGameRequest;
import com.fenlevex.android.server.request.RespondToInvitationRequest;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.server.request.SendChatMessageRequest;
import com.fenlevex.android.server.request.SendQuestionReport;
import com.fenlevex.android.server.request.StatsRequest;
import com.fenlevex.android.server.request.StoreClientState;
import com.fenlevex.android.server.request.SwapTilesRequest;
import com.fenlevex.android.server.request.UnregisterDeviceTokenRequest;
import com.fenlevex.android.server.request.UpdateUserRequest;
import com.fenlevex.android.server.request.UpgradeGuestUser;
import com.fenlevex.android.server.request.UseLifelineRequest;
import com.fenlevex.android.server.request.UsernameExistsRequest;
import com.fenlevex.android.server.request.VerifyPurchaseRequest;
import com.fenlevex.common.android.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.io.IOUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * One shared instance exists per app (singleton bean), so the listener collections, the
 * RestTemplate setup and the cookie store of httpClient are shared by every caller. It also
 * registers itself for connectivity-change broadcasts in registerNetworkActivityReceiver.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ServerConnection extends BroadcastReceiver {

    /**
     * 8 * 1024 = 8192 bytes.
     */
    public static final int SOCKET_BUFFER_SIZE = 8 * 1024;

    //Timeout in milliseconds until a connection is established
    public static final int CONNECT_TIMEOUT = 5000;

    //Timeout in milliseconds until packets are received
    public static final int REQUEST_TIMEOUT = 10000;

    /**
     * Login-method names compared with prefs.loginMethod(). retryLogin only tests for
     * FACEBOOK_LOGIN_METHOD; any other stored value, unless an access token is stored, falls
     * through to the username/email/password login.
     */
    public static final String EMAIL_LOGIN_METHOD = "email";

    public static final String FACEBOOK_LOGIN_METHOD = "facebook";

    public static final String TANGO_LOGIN_METHOD = "tango";

    public static final String USERNAME_LOGIN_METHOD = "username";

    public static final String ACCESSTOKEN_LOGIN_METHOD = "accesstoken";

    public static final String GUEST_LOGIN_METHOD = "guest";

    private static final String TAG = "ServerConnection";

    /**
     * Client-side error codes. resolveErrorCode maps a server FailedResponseDTO.errorCode to the
     * first constant with the same number, so the numbers must stay unique; NETWORK_OFFLINE is
     * also produced locally when the device has no connection.
     */
    public enum FenlevexErrorCode {

        // Unknown
        UNKNOWN(0),
        // more specific generic error messages
        ACCESS_FORBIDDEN(100),
        // login errors
        USER_EXISTS(200),
        BAD_ARGUMENTS(201),
        FILE_NOT_FOUND(300),
        UNAUTHORIZED(401),
        PRODUCT_ALDREADY_DELIVERED(406),
        LOGIN_FAILED_CREATE(501),
        LOGOUT_FAILED(502),
        LOGIN_FAILED(503),
        NOT_LOGGED_IN(504),
        // matchmaking errors
        ALREADY_QUEUED_FOR_MATCHMAKING(601),
        INVITATION_EXISTS(602),
        MAX_GAMES_REACHED(603),

        PURCHASE_ERROR(700),

        NOT_ENOUGH_COINZ(801),
        INCONSISTENT_PRICE(802),
        // offline error
        NETWORK_OFFLINE(1000),
        /**
         * Lookup goes by number, not by declaration order, so this constant sitting after
         * NETWORK_OFFLINE changes nothing.
         */
        QUESTION_PACK_ALREADY_BOUGHT(901),
        // Maintenance mode error
        MAINTENANCE_MODE(420000),
        // Unknown communication error
        SERVER_COMMUNICATION_ERROR(420001),
        // Obsolete protocol version
        OBSOLETE_PROTOCOL(420002);

        /**
         * Numeric code compared with FailedResponseDTO.errorCode and used as the errorCode of the
         * locally built offline and timeout responses.
         */
        public final int errorCode;

        FenlevexErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

    }

    /**
     * Receives global failure notices from onFailure, on the UI thread, together with the response
     * that describes them.
     */
    public interface ServerConnectionListener {
        void onFailure(FenlevexErrorCode error, FailedResponseDTO response);
    }

    /**
     * Only the keys matter (values are always null). Keys are held weakly, so a listener that
     * nothing else references drops out without removeConnectionListener. Every access
     * synchronizes on the map itself.
     */
    private final WeakHashMap<ConnectionListener, Void> connectionListeners = new WeakHashMap<ConnectionListener, Void>();

    /**
     * Used both to parse error bodies in restErrorHandler and to serialize purchase receipts in
     * verifyPurchase.
     */
    private final Gson gson = new Gson();

    /**
     * Installed on the RestTemplate by initNewRestTemplate; it turns any non-successful HTTP reply
     * into a ServerException instead of letting the template return a body.
     */
    private final ResponseErrorHandler restErrorHandler = new ResponseErrorHandler() {

        @Override
        public boolean hasError(ClientHttpResponse response) throws IOException {
            try {
                HttpStatus statusCode = response.getStatusCode();
                // Only the 2xx series counts as success; a 304, for example, is in the REDIRECTION
                // series and goes to handleError.
                return statusCode.series() != HttpStatus.Series.SUCCESSFUL;
            } catch (SocketTimeoutException ste) {
                Log.i(TAG, "SocketTimeout!");
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // If the status cannot be read (a socket timeout or any other exception), the reply is
            // treated as an error.
            return true;
        }

        @Override
        public void handleError(ClientHttpResponse response) throws IOException {
            HttpStatus httpStatusCode = response.getStatusCode();

            InputStreamReader responseBody = new InputStreamReader(response.getBody());
            FailedResponseDTO failedResponseDTO;
            try {
                // The body is read as JSON into FailedResponseDTO. Gson returns null for an empty
                // body, so the DTO carried by ServerException may be null and later code checks
                // for that.
                failedResponseDTO = gson.fromJson(responseBody, FailedResponseDTO.class);
            } finally {
                // Closes the reader whether or not parsing succeeded.
                IOUtils.closeQuietly(responseBody);
            }
            // Carries both the parsed DTO and the HTTP status; executeAuthedRequest and
            // executeNoAuthedRequest branch on these two values.
            throw new ServerException(failedResponseDTO, httpStatusCode);
        }

    };

    /**
     * Copy-on-write list: onFailure iterates over a snapshot, so listeners added or removed during
     * a dispatch take effect only on the next one.
     */
    private final List<ServerConnectionListener> serverConnectionListeners = new CopyOnWriteArrayList<ServerConnectionListener>();

    @RootContext
    Context context;

    @App
    Fenlevex app;

    @RestService
    FenlevexClient fenlevexClient;

    @SystemService
    ActivityManager activityManager;

    @Bean
    ApacheHttpClient httpClient;

    @Bean
    FenlevexAnalytics analytics;

    @Bean
    ImageDownloadService downloadService;

    @Bean
    FenlevexAccountList accountList;

    @Pref
    UserPref_ prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * Registers this bean with the root context for CONNECTIVITY_ACTION broadcasts once injection
     * is done.
     */
    @AfterInject
    protected void registerNetworkActivityReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    /**
     * Runs after injection, when fenlevexClient and prefs are available, and must finish before
     * any request is sent because it sets the request factory, error handler and root URL that
     * execute relies on.
     */
    @AfterInject
    void initNewRestTemplate() {
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory() {

            @Override
            public HttpClient getHttpClient() {
                // Each time the factory hands out the client, the "at" cookie is rebuilt from
                // preferences, but only when both a token and a cookie domain are stored; the
                // domain and path come from persistAccessTokenCookieData.
                String accesstoken = prefs.accessToken().getOr(null);
                if (accesstoken != null) {
                    String cookieDomain = prefs.accessTokenCookieDomain().getOr(null);
                    if (cookieDomain != null) {
                        String cookiePath = prefs.accessTokenCookiePath().getOr(null);
                        BasicClientCookie cookie = new BasicClientCookie("at", accesstoken);
                        cookie.setDomain(cookieDomain);
                        cookie.setPath(cookiePath);
                        // Added to the store of the shared httpClient, the same store that logout,
                        // onLoggedOut, getAccessToken and persistAccessTokenCookieData read or
                        // clear.
                        httpClient.getCookieStore().addCookie(cookie);
                    }
                }
                return httpClient;
            }
        };
        RestTemplate template = fenlevexClient.getRestTemplate();
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        // Interceptors run in list order for every request: the client-version header first, then
        // timing.
        interceptors.add(new ClientVersionHeaderInterceptor(context));
        interceptors.add(new LogTimeInterceptor());
        template.setInterceptors(interceptors);
        // Connection setup may take up to CONNECT_TIMEOUT (5000 ms) and each read up to
        // REQUEST_TIMEOUT (10000 ms) before the call fails.
        requestFactory.setConnectTimeout(CONNECT_TIMEOUT);
        requestFactory.setReadTimeout(REQUEST_TIMEOUT);
        template.setRequestFactory(requestFactory);
        template.setErrorHandler(restErrorHandler);
        String prefsServerUrl = prefs.serverUrl().get();
        // A missing or empty stored URL falls back to the app's default server URL; otherwise the
        // stored one becomes the root URL.
        if (TextUtils.isEmpty(prefs.serverUrl().getOr(""))) {
            resetServerUrl();
        } else {
            setRootUrl(prefsServerUrl);
        }
    }

    /**
     * Tells every ConnectionListener about the network failure, then sends a NETWORK_OFFLINE
     * response with the localized could-not-connect text (as both error and user message) to the
     * ServerConnectionListeners.
     */
    private void onNetworkFailure() {
        synchronized (connectionListeners) {
            for (ConnectionListener listener : connectionListeners.keySet()) {
                listener.onNetworkFailure();
            }
        }
        FailedResponseDTO response = new FailedResponseDTO(FenlevexErrorCode.NETWORK_OFFLINE.errorCode, context.getResources()
                .getString(R.string.could_not_connect_to_the_server_message));
        response.userMessage = response.errorMessage;
        onFailure(FenlevexErrorCode.NETWORK_OFFLINE, response);
    }

    /**
     * Called from retryLogin when re-login with stored credentials fails with a server error.
     */
    private void onLoginRetryError() {
        synchronized (connectionListeners) {
            for (ConnectionListener listener : connectionListeners.keySet()) {
                listener.onLoginRetryError();
            }
        }
    }

    /**
     * Called on HTTP 410 (GONE) from either execution path.
     */
    private void onObsoleteProtocol() {
        synchronized (connectionListeners) {
            for (ConnectionListener listener : connectionListeners.keySet()) {
                listener.onObsoleteProtocol();
            }
        }
    }

    /**
     * Called on HTTP 503 or 502. Listeners get the server's errorMessage only when the DTO's
     * errorCode is 3; for any other code, or a null DTO, they get null.
     */
    private void onMaintenanceMode(FailedResponseDTO failedResponseDTO) {
        String errorMessage = null;
        if (failedResponseDTO != null) {
            if (failedResponseDTO.errorCode == 3) {
                errorMessage = failedResponseDTO.errorMessage;
            }
        }
        synchronized (connectionListeners) {
            for (ConnectionListener listener : connectionListeners.keySet()) {
                listener.onMaintenanceMode(errorMessage);
            }
        }
    }

    /**
     * Adding the same listener twice keeps one entry, since it is a map key. The map holds it
     * weakly, so the caller must keep its own reference for as long as it wants callbacks.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        synchronized (connectionListeners) {
            connectionListeners.put(connectionListener, null);
        }
    }

    public void removeConnectionListener(ConnectionListener connectionLister) {
        synchronized (connectionListeners) {
            connectionListeners.remove(connectionLister);
        }
    }

    public void resetPassword(String email, ResponseListener<Void> listener) {
        PasswordResetRequest request = new PasswordResetRequest(email);
        execute(request, listener);
    }

    public void getMaintenanceMode(ResponseListener<StatusResponse> failureListener) {
        GetMaintenanceModeRequest request = new GetMaintenanceModeRequest();
        execute(request, failureListener);
    }

    public void fetchLifelinePrices(Lifelines lifelines, ResponseListener<Void> failureListener) {
        FetchLifelinePrices request = new FetchLifelinePrices(lifelines);
        execute(request, failureListener);
    }

    public void useLifeline(long gameId, String lifeline, int expectedPrice, int secondsLeft, GameSetup gameSetup, ResponseListener<Void> listener) {
        // The timestamp is taken on the calling thread when the request is built, not when the
        // serial executor later sends it.
        UseLifelineRequest request = new UseLifelineRequest(gameId, lifeline, expectedPrice, getCurrentTimeStamp(), secondsLeft, gameSetup);
        execute(request, listener);
    }

    public void getQuestionPacksAndUsageForUser(Long questionPackId, QuestionPacks questionPacks, ResponseListener<Void> failureListener) {
        GetQuestionPacksAndUsageForUserRequest request = new GetQuestionPacksAndUsageForUserRequest(questionPackId, questionPacks);
        execute(request, failureListener);
    }

    public void getQuestionPacks(QuestionPacks questionPacks, ResponseListener<Void> failureListener) {
        GetQuestionPacksRequest request = new GetQuestionPacksRequest(questionPacks);
        execute(request, failureListener);
    }

    public void answerQuestion(long gameId, int questionIndex, int seconds, GameSetup gameSetup, ResponseListener<Void> listener) {
        AnswerQuestionRequest request = new AnswerQuestionRequest(questionIndex, getCurrentTimeStamp(), seconds, gameId, gameSetup);
        execute(request, listener);
    }

    public void makeMove(long gameId, int xPos, int yPos, long tileId, GameSetup gameSetup, ResponseListener<Void> listener) {
        // The request constructor takes yPos before xPos, the reverse of this method's parameter
        // order.
        MakeMoveRequest request = new MakeMoveRequest(tileId, yPos, xPos, getCurrentTimeStamp(), gameId, gameSetup);
        execute(request, listener);
    }

    public void associateWithFacebook(String accessToken, ResponseListener<Void> listener) {
        AssociateWithFacebookRequest request = new AssociateWithFacebookRequest(accessToken);
        execute(request, listener);
    }

    public void associateWithTango(String accessToken, ResponseListener<Void> listener) {
        AssociateWithTangoRequest request = new AssociateWithTangoRequest(accessToken);
        execute(request, listener);
    }

    public void disconnectFromFacebook(ResponseListener<Void> listener) {
        DisconnectFromFacebookRequest request = new DisconnectFromFacebookRequest();
        execute(request, listener);
    }

    public void disconnectFromTango(ResponseListener<Void> listener) {
        DisconnectFromTangoRequest request = new DisconnectFromTangoRequest();
        execute(request, listener);
    }

    public void getFacebookId(ResponseListener<String> listener) {
        GetFacebookIdRequest request = new GetFacebookIdRequest();
        execute(request, listener);
    }

    public void getTangoId(ResponseListener<String> listener) {
        GetTangoIdRequest request = new GetTangoIdRequest();
        execute(request, listener);
    }

    public void deleteMessage(long notificationId, ResponseListener<Void> listener) {
        DeleteMessageRequest request = new DeleteMessageRequest(notificationId);
        execute(request, listener);
    }

    public void acceptInvitation(long messageId, ResponseListener<Void> listener) {
        // The same request type serves both answers; only the "accept" or "decline" string differs
        // from declineInvitation.
        RespondToInvitationRequest request = new RespondToInvitationRequest("accept", messageId);
        execute(request, listener);
    }

    public void declineInvitation(long messageId, ResponseListener<Void> listener) {
        RespondToInvitationRequest request = new RespondToInvitationRequest("decline", messageId);
        execute(request, listener);
    }

    public void getNotifications(ResponseListener<Long> listener) {
        GetNotificationsRequest request = new GetNotificationsRequest();
        execute(request, listener);
    }

    /**
     * No request is sent: clearing the shared cookie store drops the "at" cookie, and the listener
     * is called at once on the calling thread, so it must not be null here.
     */
    public void logout(final ResponseListener<Void> listener) {
        httpClient.getCookieStore().clear();
        listener.onSuccess(null);
    }

    public void getCoinzPacksProducts(final ResponseListener<List<CoinzPackProduct>> responseListener) {
        // The products request is flagged from app.isTango().
        boolean forTouchMe = app.isTango();
        RealMoneyProductsRequest request = new RealMoneyProductsRequest(forTouchMe);
        execute(request, responseListener);
    }

    public void changeQuestionLanguage(final String code, final ResponseListener<Void> listener) {
        // On success the language is recorded in analytics before the caller is told; failures
        // pass straight through. A null listener is allowed.
        ResponseListener<Void> listenerWrapper = new ResponseListener<Void>() {

            @Override
            public void onSuccess(Void response) {
                analytics.setLanguage(code);
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage, userMessage, params);
                }
            }
        };
        ChangeQuestionLanguageRequest request = new ChangeQuestionLanguageRequest(code);
        execute(request, listenerWrapper);
    }

    public void changeProfileImage(byte[] bytes, ResponseListener<Void> listener) {
        ChangeProfileImageRequest request = new ChangeProfileImageRequest(bytes);
        execute(request, listener);
    }

    public void changePassword(final String password, final ResponseListener<Void> listener) {
        ChangePasswordRequest request = new ChangePasswordRequest(password);
        ResponseListener<Void> listenerWrapper = new ResponseListener<Void>() {

            @Override
            public void onSuccess(Void response) {
                // The new password is stored only after the server accepts it, because retryLogin
                // reads prefs.password() for its username/email login.
                prefs.password().put(password);
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage, userMessage, params);
                }
            }
        };
        execute(request, listenerWrapper);
    }

    public void getQuestionLanguages(ResponseListener<List<QuestionLanguage>> listener) {
        GetQuestionLanguagesRequest request = new GetQuestionLanguagesRequest();
        execute(request, listener);
    }

    public void getMe(User user, ResponseListener<Void> listener) {
        GetMeRequest request = new GetMeRequest(user);
        execute(request, listener);
    }

    public void changeEmail(final String email, final ResponseListener<Void> listener) {
        ChangeEmailRequest request = new ChangeEmailRequest(new ChangeEmailRequestDTO(email));
        ResponseListener<Void> listenerWrapper = new ResponseListener<Void>() {

            @Override
            public void onSuccess(Void response) {
                // The stored email is used by retryLogin for re-login and is also reported to
                // analytics, both only after the server accepts the change.
                prefs.email().put(email);
                analytics.setEmail(email);
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage, userMessage, params);
                }
            }
        };
        execute(request, listenerWrapper);
    }

    public void sendChatMessage(long gameId, String body, ResponseListener<Void> listener) {
        SendChatMessageRequest request = new SendChatMessageRequest(body, gameId);
        execute(request, listener);
    }

    public void getChat(long gameId, ResponseListener<ChatSessionResponse> listener) {
        GetChatSessionRequest request = new GetChatSessionRequest(gameId);
        execute(request, listener);
    }

    public void acknowledgeReadChatMessages(long gameId, int seenChatMessageCount, ResponseListener<Void> listener) {
        AcknowledgeChatMessagesRequest request = new AcknowledgeChatMessagesRequest(seenChatMessageCount, gameId);
        execute(request, listener);
    }

    public void verifyPurchase(Receipt purchaseReceipt, BigDecimal price, String currency, ResponseListener<Void> listener) {
        // The receipt object is sent as a JSON string together with price and currency.
        String jsonPayload = gson.toJson(purchaseReceipt);
        VerifyPurchaseRequest request = new VerifyPurchaseRequest(jsonPayload, price, currency);
        execute(request, listener);
    }

    public void sendQuestionReport(long questionIdentity, String report, ResponseListener<Void> listener) {
        SendQuestionReport request = new SendQuestionReport(report, questionIdentity);
        execute(request, listener);
    }

    public void buyQuestionPack(long questionIdentity, ResponseListener<Void> listener) {
        BuyQuestionPackRequest request = new BuyQuestionPackRequest(questionIdentity);
        execute(request, listener);
    }

    public void buyGameBoard(long questionPackIdentity, ResponseListener<Void> listener) {
        BuyGameBoardRequest request = new BuyGameBoardRequest(questionPackIdentity);
        execute(request, listener);
    }

    public void getQuestionPack(long questionId, QuestionPack questionPack, ResponseListener<Void> failureListener) {
        GetQuestionPackDetailsRequest request = new GetQuestionPackDetailsRequest(questionId, questionPack);
        execute(request, failureListener);
    }

    public void getBasicGameMaps(ResponseListener<List<BasicGameMap>> listener) {
        GetBasicGameMapsRequest request = new GetBasicGameMapsRequest();
        execute(request, listener);
    }

    public void getFavoriteOpponents(ResponseListener<List<FavoriteOpponent>> listener) {
        GetFavoriteOpponentsRequest request = new GetFavoriteOpponentsRequest();
        execute(request, listener);
    }

    public void getUsersSearchResult(String query, ResponseListener<List<Opponent>> listener) {
        GetUsersSearchResultRequest request = new GetUsersSearchResultRequest(query);
        execute(request, listener);
    }

    public void matchMaking(ResponseListener<GameOverview> listener, String selectedQuestionLangCode) {
        GetRandomOpponentRequest request = new GetRandomOpponentRequest(selectedQuestionLangCode);
        execute(request, listener);
    }

    public void getStats(long userId, ResponseListener<StatsData> listener) {
        StatsRequest request = new StatsRequest(userId);
        execute(request, listener);
    }

    public void getClientState(ResponseListener<ClientState> listener) {
        GetClientStateRequest request = new GetClientStateRequest();
        execute(request, listener);
    }

    public void storeClientState(boolean tutorialCompleted, ResponseListener<Void> listener) {
        // The state map holds exactly one entry, "tutorialProgress", with the boolean boxed as an
        // Object; singletonMap makes it immutable.
        Map<String, Object> state = Collections.singletonMap("tutorialProgress", (Object) tutorialCompleted);
        StoreClientState request = new StoreClientState(state);
        execute(request, listener);
    }

    public void justGiveMeSomeGames(ResponseListener<Void> listener) {
        JustGiveMeSomeGamesRequest request = new JustGiveMeSomeGamesRequest();
        execute(request, listener);
    }

    public void createInvites(List<String> facebookIds, List<Long> userIds, List<String> tangoContactIds, PendingInvitation.Origin origin, boolean facebookCanvas,
            InviteParams params, ResponseListener<List<GameOverview>> listener) {
        CreateInvitesRequest request = new CreateInvitesRequest(facebookIds, userIds, tangoContactIds, origin, facebookCanvas, params);
        execute(request, listener);
    }

    /**
     * Serial background execution: every call shares one executor named "singleThreadExecutor", so
     * requests run one after another in submission order and a slow request delays all later ones.
     * Results reach the listener on the UI thread.
     */
    @Background(serial = "singleThreadExecutor")
    <D> void execute(Request<D> request, ResponseListener<D> listener) {
        if (Utils.isDebugEnabled(app, fenlevexClient)) {
            Log.v(TAG + "_", request.toString());
        }
        // While offline, ServerConnectionListeners get a NETWORK_OFFLINE notice for every request
        // except GetNotificationsRequest; the request is still attempted afterwards, so its own
        // listener gets its own outcome.
        if (!isOnline() && !(request instanceof GetNotificationsRequest)) {
            FailedResponseDTO response = new FailedResponseDTO(FenlevexErrorCode.NETWORK_OFFLINE.errorCode, context.getResources().getString(
                    R.string.could_not_connect_to_the_server_message));
            response.userMessage = response.errorMessage;
            onFailure(FenlevexErrorCode.NETWORK_OFFLINE, response);
        }
        try {
            // The request decides its path: authenticated requests can re-login on 401,
            // unauthenticated ones cannot.
            if (request.requiresAuthentication()) {
                executeAuthedRequest(request, listener);
            } else {
                executeNoAuthedRequest(request, listener);
            }
        } catch (RuntimeException e) {
            // A RuntimeException that escapes either path gives the listener a generic
            // unknown-error failure and also raises the full network-failure notice.
            Log.e(TAG + "_", "A runtime exception was thrown while executing code in a runnable", e);
            onExecuteError(listener, null, null);
            onNetworkFailure();
        }
    }

    /**
     * Runs on the UI thread, directly if already there. With a DTO, its messages and params are
     * passed on; without one, both messages become the localized unknown-server-error text and
     * params are null. The code comes from resolveErrorCode in both cases.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onExecuteError(ResponseListener<?> listener, FailedResponseDTO failedResponseDTO, HttpStatus httpStatus) {
        if (listener != null) {
            if (failedResponseDTO != null) {
                listener.onFailed(resolveErrorCode(failedResponseDTO, httpStatus), failedResponseDTO.errorMessage, failedResponseDTO.userMessage,
                        failedResponseDTO.params);
            } else {
                listener.onFailed(resolveErrorCode(failedResponseDTO, httpStatus),
                        context.getString(R.string.unknown_server_error_dialog_text), context.getString(R.string.unknown_server_error_dialog_text), null);
            }
        }
    }

    /**
     * Delivers the result on the UI thread; a null listener means fire-and-forget.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    <D> void onExecuteSuccess(ResponseListener<D> listener, D response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Online needs an active network that is connected or connecting, and an injected REST
        // client.
        return netInfo != null && netInfo.isConnectedOrConnecting() && fenlevexClient != null;
    }

    /**
     * Success goes straight to the listener. On ServerException the branch order matters: an
     * offline DTO code comes first, then 401 (re-login and one retry), then 503/502 maintenance,
     * then 410 obsolete protocol; any other status is rethrown to the inner catch. In the offline,
     * maintenance and obsolete branches the listener gets no onFailed call. Failures reach the
     * listener only when a user id is stored in preferences.
     */
    private <D> void executeAuthedRequest(Request<D> request, ResponseListener<D> listener) {
        try {
            D response = request.execute(fenlevexClient);
            onExecuteSuccess(listener, response);
        } catch (ServerException se) {
            try {
                if (Utils.isDebugEnabled(app, fenlevexClient)) {
                    Log.w(TAG, se.getMessage(), se);
                }
                FailedResponseDTO failedResponseDTO = se.getFailedResponseDTO();
                // Checked before the status, so a server reply with errorCode 1000 is handled as a
                // network failure whatever its HTTP status.
                if (failedResponseDTO != null && FenlevexErrorCode.NETWORK_OFFLINE.errorCode == failedResponseDTO.errorCode) {
                    onNetworkFailure();
                } else if (se.getHttpStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // Stored credentials are used to log in again, then the same request is sent
                    // exactly once more; if that retry fails, the inner catches below handle it
                    // and no further retry happens.
                    retryLogin(se);
                    D response = request.execute(fenlevexClient);
                    onExecuteSuccess(listener, response);
                } else if (se.getHttpStatusCode() == HttpStatus.SERVICE_UNAVAILABLE || se.getHttpStatusCode() == HttpStatus.BAD_GATEWAY) {
                    onMaintenanceMode(se.getFailedResponseDTO());
                } else if (se.getHttpStatusCode() == HttpStatus.GONE) {
                    onObsoleteProtocol();
                } else {
                    // Rethrown so the inner ServerException catch reports it to the listener with
                    // its DTO and status.
                    throw se;
                }
            } catch (ServerException rce) {
                if (Utils.isDebugEnabled(app, fenlevexClient)) {
                    Log.w(TAG, rce.getMessage(), rce);
                }
                // Error callbacks are skipped when no user id is stored, so callers with no
                // logged-in user do not hear about failures.
                if (prefs.userid().exists()) {
                    onExecuteError(listener, rce.getFailedResponseDTO(), rce.getHttpStatusCode());
                }
                return;
            } catch (RestClientException rce) {
                if (Utils.isDebugEnabled(app, fenlevexClient)) {
                    Log.w(TAG, rce.getMessage(), rce);
                }
                if (prefs.userid().exists()) {
                    onExecuteError(listener, null, null);
                }
                return;
            }
        } catch (RestClientException rce) {
            if (Utils.isDebugEnabled(app, fenlevexClient)) {
                Log.w(TAG, rce.getMessage(), rce);
            }
            if (prefs.userid().exists()) {
                onExecuteError(listener, null, null);
            }
            return;
        }
    }

    /**
     * Re-login order: a stored access token wins; otherwise a stored Facebook login method uses
     * the stored Facebook token; otherwise the stored username, email and password are used. A
     * successful result with a non-blank token updates the stored token and user id and saves the
     * account list. On failure, the original 401 exception or the client exception is rethrown
     * only when a user id is stored; otherwise it returns normally and the caller retries anyway.
     */
    private void retryLogin(ServerException se) {
        try {
            LoginUserResponse loginResponse;
            if (prefs.accessToken().exists()) {
                LoginWithKnowledgeNetworkRequest loginUserRequest = new LoginWithKnowledgeNetworkRequest(prefs.accessToken().get());
                loginResponse = loginUserRequest.execute(fenlevexClient);
            } else {
                if (prefs.loginMethod().get().equals(FACEBOOK_LOGIN_METHOD)) {
                    String facebookAccessToken = prefs.facebookAccesstoken().get();
                    LoginWithFacebookRequest loginUserRequest = new LoginWithFacebookRequest(facebookAccessToken);
                    loginResponse = loginUserRequest.execute(fenlevexClient);
                } else {
                    String username = prefs.username().get();
                    String email = prefs.email().get();
                    String password = prefs.password().get();
                    LoginUserRequest loginUserRequest = new LoginUserRequest(username, email, password);
                    loginResponse = loginUserRequest.execute(fenlevexClient);
                }
            }
            // A null or whitespace-only token leaves preferences and the account list untouched,
            // for example a reply with accessToken " ".
            if (loginResponse != null && loginResponse.accessToken != null && loginResponse.accessToken.trim().length() > 0) {
                prefs.accessToken().put(loginResponse.accessToken);
                prefs.userid().put(loginResponse.id);
                accountList.saveAccount();
            }
        } catch (ServerException lse) {
            // Only ever called with a 401 exception, so listeners are always told that the login
            // retry failed.
            if (se.getHttpStatusCode() == HttpStatus.UNAUTHORIZED) {
                onLoginRetryError();
            }
            if (prefs.userid().exists()) {
                // The original 401 exception is rethrown, not the login failure, so the request
                // listener sees the first error's DTO.
                throw se;
            }
        } catch (RestClientException rce) {
            if (prefs.userid().exists()) {
                throw rce;
            }
        }
    }

    /**
     * Without authentication there is no re-login. Client exceptions give the listener a generic
     * error. Server exceptions trigger maintenance (503/502) or obsolete-protocol (410) handling
     * with no listener callback; any other status goes to the listener, and an offline DTO code
     * also raises the network-failure notice first.
     */
    private <D> void executeNoAuthedRequest(Request<D> request, ResponseListener<D> listener) {
        try {
            D response = request.execute(fenlevexClient);
            onExecuteSuccess(listener, response);
        } catch (RestClientException rce) {
            if (Utils.isDebugEnabled(app, fenlevexClient)) {
                Log.w(TAG, rce.getMessage(), rce);
            }
            onExecuteError(listener, null, null);
        } catch (ServerException se) {
            if (Utils.isDebugEnabled(app, fenlevexClient)) {
                Log.w(TAG, se.getMessage(), se);
            }
            FailedResponseDTO failedResponseDTO = se.getFailedResponseDTO();
            if (se.getHttpStatusCode() == HttpStatus.SERVICE_UNAVAILABLE || se.getHttpStatusCode() == HttpStatus.BAD_GATEWAY) {
                onMaintenanceMode(failedResponseDTO);
            } else if (se.getHttpStatusCode() == HttpStatus.GONE) {
                onObsoleteProtocol();
            } else {
                if (failedResponseDTO != null && FenlevexErrorCode.NETWORK_OFFLINE.errorCode == failedResponseDTO.errorCode) {
                    onNetworkFailure();
                }
                // Unlike the authenticated path, this error is delivered even when no user id is
                // stored.
                onExecuteError(listener, failedResponseDTO, se.getHttpStatusCode());
            }
        }
    }

    /**
     * Sends the given code with the localized lost-connection text, as both error and user
     * message, to ServerConnectionListeners only; ConnectionListeners are not told.
     */
    public void onServerTimeout(FenlevexErrorCode error) {
        Log.i(TAG, "Server timeout: " + error);
        FailedResponseDTO response = new FailedResponseDTO(error.errorCode, context.getString(R.string.lost_connection_dialog_text));
        response.userMessage = response.errorMessage;
        onFailure(error, response);
    }

    public void login(String username, String password, ResponseListener<LoginUserResponse> listener) {
        // Username login: the email is sent as null, the reverse of loginWithEmail.
        login(username, null, password, listener);
    }

    public void loginWithEmail(String email, String password, ResponseListener<LoginUserResponse> listener) {
        login(null, email, password, listener);
    }

    /**
     * Logs in with a stored access token through the same request type retryLogin uses.
     */
    public void login(String accessToken, ResponseListener<LoginUserResponse> listener) {
        LoginWithKnowledgeNetworkRequest loginUserRequest = new LoginWithKnowledgeNetworkRequest(accessToken);
        execute(loginUserRequest, listener);
    }

    public void login(String username, String email, String password, ResponseListener<LoginUserResponse> listener) {
        LoginUserRequest loginUserRequest = new LoginUserRequest(username, email, password);
        execute(loginUserRequest, listener);
    }

    public void loginWithFacebook(String facebookAccessToken, ResponseListener<LoginUserResponse> listener) {
        LoginWithFacebookRequest loginUserRequest = new LoginWithFacebookRequest(facebookAccessToken);
        execute(loginUserRequest, listener);
    }

    public void loginWithTango(String tangoAccessToken, ResponseListener<LoginUserResponse> listener) {
        LoginWithTangoRequest loginUserRequest = new LoginWithTangoRequest(tangoAccessToken);
        execute(loginUserRequest, listener);
    }

    public void endTurn(long gameId, GameSetup gameSetup, ResponseListener<Void> listener) {
        EndTurnRequest request = new EndTurnRequest(gameId, gameSetup);
        execute(request, listener);
    }

    public void getGame(long gameId, GameSetup gameSetup, ResponseListener<Void> listener) {
        GetGameRequest getGameRequest = new GetGameRequest(gameId, gameSetup);
        execute(getGameRequest, listener);
    }

    public void emailExists(String email, ResponseListener<EmailExistsResponse> listener) {
        EmailExistsRequest request = new EmailExistsRequest(email);
        execute(request, listener);
    }

    /**
     * Same notice as the second half of onNetworkFailure, NETWORK_OFFLINE with the
     * could-not-connect text, but without notifying ConnectionListeners.
     */
    public void onServerTimeout() {
        FailedResponseDTO response = new FailedResponseDTO(FenlevexErrorCode.NETWORK_OFFLINE.errorCode, context.getResources().getString(
                R.string.could_not_connect_to_the_server_message));
        response.userMessage = response.errorMessage;
        onFailure(FenlevexErrorCode.NETWORK_OFFLINE, response);
    }

    public void usernameExists(String username, boolean appRestriction, ResponseListener<Void> listener) {
        UsernameExistsRequest request = new UsernameExistsRequest(username, appRestriction);
        execute(request, listener);
    }

    public void combineTiles(long gameId, long tileId, long otherTileId, GameSetup gameSetup, ResponseListener<Void> listener) {
        CombineTilesRequest request = new CombineTilesRequest(gameId, tileId, otherTileId, gameSetup);
        execute(request, listener);
    }

    public void swapTiles(long gameId, List<Long> changedTileIds, GameSetup gameSetup, ResponseListener<Void> listener) {
        SwapTilesRequest request = new SwapTilesRequest(gameId, changedTileIds, gameSetup);
        execute(request, listener);
    }

    public void updateQuestionLanguage(String languageCode, ResponseListener<Void> listener) {
        ChangeLanguageRequest request = new ChangeLanguageRequest(languageCode);
        execute(request, listener);
    }

    public void resign(long gameId, GameSetup gameSetup, ResponseListener<Void> responseListener) {
        ResignGameRequest request = new ResignGameRequest(gameId, gameSetup);
        execute(request, responseListener);
    }

    public void create(String username, String password, boolean spam, ResponseListener<LoginUserResponse> listener) {
        // The short form sends an empty email and "en" as the question language.
        create(username, "", password, "en", spam, listener);
    }

    public void create(String username, String email, String password, String questionLangCode, boolean spam, ResponseListener<LoginUserResponse> listener) {
        CreateUserRequest req = new CreateUserRequest(username, email, password, questionLangCode, spam);
        execute(req, listener);
    }

    public void createGuestUser(String password, String questionLangCode, ResponseListener<LoginUserResponse> responseListener) {
        CreateGuestUserRequest req = new CreateGuestUserRequest(password, questionLangCode);
        execute(req, responseListener);
    }

    public void upgradeGuestUser(long userId, String username, String email, boolean spam, ResponseListener<Void> responseListener) {
        UpgradeGuestUser req = new UpgradeGuestUser(userId, username, email, spam);
        execute(req, responseListener);
    }

    public void updateUser(long id, String username, String email, String questionlangCode, boolean newsletter, ResponseListener<Void> responseListener) {
        UpdateUserRequest req = new UpdateUserRequest(id, username, email, questionlangCode, newsletter);
        execute(req, responseListener);
    }

    public void moveBot(long gameId, ResponseListener<Void> responseListener) {
        MoveBotRequest req = new MoveBotRequest(gameId);
        execute(req, responseListener);
    }

    public void addServerConnectionListener(ServerConnectionListener serverConnectionListener) {
        serverConnectionListeners.add(serverConnectionListener);
    }

    public void removeServerConnectionListener(ServerConnectionListener serverConnectionListener) {
        serverConnectionListeners.remove(serverConnectionListener);
    }

    /**
     * Runs on the UI thread, directly if already there, and tells every registered
     * ServerConnectionListener in list order.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onFailure(FenlevexErrorCode error, FailedResponseDTO response) {
        for (ServerConnectionListener serverConnectionListener : serverConnectionListeners) {
            serverConnectionListener.onFailure(error, response);
        }
    }

    /**
     * Wall-clock milliseconds, taken when each game request is built.
     */
    private long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    public void registerDeviceToken(String registrationId, ResponseListener<Void> listener) {
        // Whether this is a test server is judged from the current root URL, so after setRootUrl
        // the flag follows the new server.
        RegisterDeviceTokenRequest request = new RegisterDeviceTokenRequest(registrationId, isTestServer());
        execute(request, listener);
    }

    public void unregisterDeviceToken(String registrationId, ResponseListener<Void> listener) {
        UnregisterDeviceTokenRequest request = new UnregisterDeviceTokenRequest(registrationId);
        execute(request, listener);
    }

    public void removeGame(long gameId, ResponseListener<Void> listener) {
        RemoveGameRequest request = new RemoveGameRequest(gameId);
        execute(request, listener);
    }

    public void fetchServerUrls(ResponseListener<ServerURLsResponse> listener) {
        // Server URLs are fetched from the app's admin API URL instead of the current root URL.
        String fetchUrl = app.getAdminApiUrl();
        FetchServerUrlsRequest request = new FetchServerUrlsRequest(fetchUrl);
        execute(request, listener);
    }

    public void claimReward(String rewardCode, long userId, ResponseListener<Void> listener) {
        ClaimRewardRequest request = new ClaimRewardRequest(rewardCode, userId);
        execute(request, listener);
    }

    /**
     * Only the REST client's root URL changes; nothing here writes it back to prefs.serverUrl(),
     * so a restart uses the stored value again.
     */
    public void setRootUrl(String prefsServerUrl) {
        fenlevexClient.setRootUrl(prefsServerUrl);
    }

    public void resetServerUrl() {
        setRootUrl(app.getServerURL());
    }

    public String getRootUrl() {
        return fenlevexClient.getRootUrl();
    }

    /**
     * HTTP 503 always gives MAINTENANCE_MODE. Otherwise the DTO's errorCode is matched against the
     * enum; no match, or no DTO, gives UNKNOWN. For example, errorCode 603 gives
     * MAX_GAMES_REACHED, while errorCode 3 with status 400 gives UNKNOWN.
     */
    private FenlevexErrorCode resolveErrorCode(FailedResponseDTO failedResponseDTO, HttpStatus httpStatus) {
        if (httpStatus == HttpStatus.SERVICE_UNAVAILABLE) {
            return FenlevexErrorCode.MAINTENANCE_MODE;
        }
        int serverErrorCode;
        FenlevexErrorCode foundError;
        if (failedResponseDTO != null) {
            serverErrorCode = failedResponseDTO.errorCode;
            foundError = FenlevexErrorCode.UNKNOWN;
            for (FenlevexErrorCode error : FenlevexErrorCode.values()) {
                if (error.errorCode == serverErrorCode) {
                    foundError = error;
                    break;
                }
            }
        } else {
            foundError = FenlevexErrorCode.UNKNOWN;
        }
        return foundError;
    }

    /**
     * Clears all cookies in the shared store, including "at", with no server call.
     */
    public void onLoggedOut() {
        httpClient.getCookieStore().clear();
    }

    /**
     * Returns the value of the first cookie named "at" in the shared store, or null if there is
     * none.
     */
    public String getAccessToken() {
        String accessToken = null;
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                Cookie c = cookies.get(i);
                if (c.getName().equals("at")) {
                    accessToken = c.getValue();
                    break;
                }
            }
        }
        return accessToken;
    }

    /**
     * Stores the domain and path of the first "at" cookie so the request factory in
     * initNewRestTemplate can rebuild it; the token value is not stored here and must already be
     * in prefs.accessToken() for the rebuild to happen.
     */
    public void persistAccessTokenCookieData() {
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                Cookie c = cookies.get(i);
                if (c.getName().equals("at")) {
                    prefs.accessTokenCookieDomain().put(c.getDomain());
                    prefs.accessTokenCookiePath().put(c.getPath());
                    break;
                }
            }
        }
    }

    public boolean isTestServer() {
        // Asks the app whether the current root URL is a test server.
        return app.isTestServer(fenlevexClient.getRootUrl());
    }

}
