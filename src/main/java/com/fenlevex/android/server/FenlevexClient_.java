/*
 * Sends the game client's HTTP calls to a REST server through one Spring RestTemplate, with one
 * method per endpoint under the /qb/3 path. Each method builds fresh headers that ask for a JSON
 * reply and wraps an optional request body in an HttpEntity. It then joins rootUrl with a fixed
 * path template, fills any {placeholders} from a map, and hands everything to
 * restTemplate.exchange, returning the ResponseEntity or, for the PUT and DELETE methods, nothing.
 * The only state shared between calls is rootUrl, the header map filled by setHeader, and the
 * RestTemplate with its converters. So setRootUrl must run before any request, and
 * setHeader("Content-Type", …) before the three login variants that copy that header.
 */
package com.fenlevex.android.server;

import android.content.Context;

import com.evdevio.fenlevex.protocol.request.AcknowledgeChatMessagesRequestDTO;
import com.evdevio.fenlevex.protocol.request.AddChatMessageRequestDTO;
import com.evdevio.fenlevex.protocol.request.AddQuestionReportRequestDTO;
import com.evdevio.fenlevex.protocol.request.AnswerQuestionRequestDTO;
import com.evdevio.fenlevex.protocol.request.AssociateWithFacebookRequestDTO;
import com.evdevio.fenlevex.protocol.request.AssociateWithTangoRequestDTO;
import com.evdevio.fenlevex.protocol.request.BuyGameMapRequestDTO;
import com.evdevio.fenlevex.protocol.request.BuyQuestionPackRequestDTO;
import com.evdevio.fenlevex.protocol.request.ChangeEmailRequestDTO;
import com.evdevio.fenlevex.protocol.request.ChangeLanguageRequestDTO;
import com.evdevio.fenlevex.protocol.request.ChangePasswordRequestDTO;
import com.evdevio.fenlevex.protocol.request.ClaimRewardRequestDTO;
import com.evdevio.fenlevex.protocol.request.CombineTilesRequestDTO;
import com.evdevio.fenlevex.protocol.request.CreateGamesRequestDTO;
import com.evdevio.fenlevex.protocol.request.CreateGuestRequestDTO;
import com.evdevio.fenlevex.protocol.request.CreateUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.LoginUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.LoginUserWithFacebookRequestDTO;
import com.evdevio.fenlevex.protocol.request.LoginUserWithKnowledgeNetworkRequestDTO;
import com.evdevio.fenlevex.protocol.request.LoginUserWithTangoRequestDTO;
import com.evdevio.fenlevex.protocol.request.MakeMoveRequestDTO;
import com.evdevio.fenlevex.protocol.request.MatchMakingRequestDTO;
import com.evdevio.fenlevex.protocol.request.MoveBotRequestDTO;
import com.evdevio.fenlevex.protocol.request.MultiInviteRequestDTO;
import com.evdevio.fenlevex.protocol.request.PasswordResetRequestDTO;
import com.evdevio.fenlevex.protocol.request.RegisterDeviceTokenRequestDTO;
import com.evdevio.fenlevex.protocol.request.RespondToInvitationRequestDTO;
import com.evdevio.fenlevex.protocol.request.StoreClientStateRequestDTO;
import com.evdevio.fenlevex.protocol.request.SwapTilesRequestDTO;
import com.evdevio.fenlevex.protocol.request.UpdateUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.UpgradeGuestRequestDTO;
import com.evdevio.fenlevex.protocol.request.UseLifelineRequestDTO;
import com.evdevio.fenlevex.protocol.request.VerifyPurchaseRequestDTO;
import com.evdevio.fenlevex.protocol.response.BasicGameMapsResponseDTO;
import com.evdevio.fenlevex.protocol.response.ChatSessionResponseDTO;
import com.evdevio.fenlevex.protocol.response.CombineTilesResponseDTO;
import com.evdevio.fenlevex.protocol.response.FacebookAssociationResponseDTO;
import com.evdevio.fenlevex.protocol.response.FavoriteOpponentsResponseDTO;
import com.evdevio.fenlevex.protocol.response.GameResponseDTO;
import com.evdevio.fenlevex.protocol.response.GetClientStateResponseDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.evdevio.fenlevex.protocol.response.MatchMakingResponseDTO;
import com.evdevio.fenlevex.protocol.response.MultiInviteResponseDTO;
import com.evdevio.fenlevex.protocol.response.NotificationsResponseDTO;
import com.evdevio.fenlevex.protocol.response.QuestionAnsweredResponseDTO;
import com.evdevio.fenlevex.protocol.response.QuestionLanguagesResponseDTO;
import com.evdevio.fenlevex.protocol.response.StatusResponseDTO;
import com.evdevio.fenlevex.protocol.response.TangoAssociationResponseDTO;
import com.evdevio.fenlevex.protocol.response.TilePlacedResponseDTO;
import com.evdevio.fenlevex.protocol.response.UseLifelineResponseDTO;
import com.evdevio.fenlevex.protocol.response.UsersResponseDTO;
import com.evdevio.fenlevex.protocol.response.product.CoinzPackProductsResponseDTO;
import com.evdevio.fenlevex.protocol.response.product.RealMoneyProductsResponseDTO;
import com.evdevio.fenlevex.protocol.response.product.VirtualProductsResponseDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.GetQuestionPackDetailsResponseDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPacksOverviewResponseDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPacksUsagesOverviewResponseDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserStatsResponseDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.response.MyUserResponseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Implements FenlevexClient with hand-built exchange calls that all follow the same steps, so a
 * change that should affect every request, such as an extra header, has to be made in each method
 * or on the shared RestTemplate. No method here catches, retries or caches anything. Exceptions
 * thrown by exchange, including the ones the default error handler raises for 4xx and 5xx replies,
 * go straight to the caller.
 */
public final class FenlevexClient_ implements FenlevexClient {

    /**
     * The single RestTemplate used by every request. Its converter list decides how request bodies
     * are written and how replies are read. getRestTemplate hands out this same instance, so
     * anything changed through it applies to all later calls.
     */
    private RestTemplate  restTemplate;
    /**
     * Headers stored by setHeader, keyed by exact name. Only the Content-Type entry is ever read,
     * and only by loginWithFacebook, loginWithTango and
     * login(LoginUserWithKnowledgeNetworkRequestDTO). Other entries are stored but no method here
     * sends them.
     */
    private HashMap<String, String> availableHeaders;
    /**
     * Prefix joined in front of each path with String.concat, with no slash added or removed. A
     * root of R gives R/qb/3/maps for getGameMaps, and a root ending in a slash gives a double
     * slash before qb. If it is set to null, every later request throws NullPointerException at
     * the concat call.
     */
    private String rootUrl;

    /**
     * Creates the RestTemplate with its default converters, then appends two more at the end of
     * that list. RestTemplate asks converters in list order and uses the first one that can handle
     * the body or reply type. So the appended converters only act where none of the defaults can.
     */
    public FenlevexClient_(Context context) {
        restTemplate = new RestTemplate();
        availableHeaders = new HashMap<String, String>();
        // Empty until setRootUrl is called, so a request made before then carries only the bare
        // path, for example /qb/3/gamestatus, with no scheme or host.
        rootUrl = "";
        // Appended after the default converters. For any DTO body or reply type, it is consulted
        // only once every default converter has declined that type.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverterWithFailureHandling());
        // Writes MultiValueMap bodies, such as the parts that changeProfileImage passes, as form
        // data.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    }

    /**
     * Returns the shared instance itself, not a copy. Interceptors, converters or an error handler
     * that a caller sets on it apply to every method of this client from then on.
     */
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Returns the prefix currently joined in front of each path. It is the empty string until
     * setRootUrl has been called.
     */
    public String getRootUrl() {
        return rootUrl;
    }

    /**
     * Takes effect on the next request built, because every method reads the field when it forms
     * its URL. A call already past its concat keeps the URL it started with.
     */
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    /**
     * Stores a value under the given name, replacing any earlier value for that name. HashMap keys
     * are case sensitive, so the login methods find the value only if it is stored under exactly
     * Content-Type.
     */
    public void setHeader(String name, String value) {
        this.availableHeaders.put(name, value);
    }

    /**
     * GETs the current user's association record from /users/me/tangoAssociation. The same path is
     * POSTed to by associateWithTango and DELETEd by disconnectFromTango, so the HTTP method alone
     * picks the action.
     */
    public ResponseEntity<TangoAssociationResponseDTO> getTangoId() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        // parseMediaType builds the media type from text on each call. setAccept then sends
        // Accept: application/json so the server answers in a form the converters can read.
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        // The entity holds headers and no body, so this GET sends only the Accept header.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        // With the default error handler, a 4xx or 5xx status makes exchange throw instead of
        // return. A returned entity therefore never has such a status unless the handler was
        // replaced through getRestTemplate.
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/tangoAssociation"), HttpMethod.GET, requestEntity, TangoAssociationResponseDTO.class);
    }

    /**
     * Reads the lifeline product list from /qb/3/products/lifelines into
     * VirtualProductsResponseDTO. With no parameters, the URL depends on nothing but rootUrl.
     */
    public ResponseEntity<VirtualProductsResponseDTO> fetchProductPrices() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/products/lifelines"), HttpMethod.GET, requestEntity, VirtualProductsResponseDTO.class);
    }

    /**
     * Looks a user up by a string rather than a numeric id. The value fills {user}, so
     * getUser("me") requests /qb/3/users/me, the same path getMe uses, and both read the reply as
     * MyUserResponseDTO.
     */
    public ResponseEntity<MyUserResponseDTO> getUser(String gameboardId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        // The map key must match the placeholder name in the template. RestTemplate throws
        // IllegalArgumentException when a template variable has no value in the map.
        uriMap.put("user", gameboardId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/{user}"), HttpMethod.GET, requestEntity, MyUserResponseDTO.class, uriMap);
    }

    /**
     * Reads the coin pack list from /qb/3/products/coinzpacks. It differs from fetchProductPrices
     * and fetchRealProductPrices only in path and reply type.
     */
    public ResponseEntity<CoinzPackProductsResponseDTO> fetchCoinzPacks() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/products/coinzpacks"), HttpMethod.GET, requestEntity, CoinzPackProductsResponseDTO.class);
    }

    /**
     * Reads the map list from /qb/3/maps into BasicGameMapsResponseDTO. The request has no
     * parameters and no body.
     */
    public ResponseEntity<BasicGameMapsResponseDTO> getGameMaps() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/maps"), HttpMethod.GET, requestEntity, BasicGameMapsResponseDTO.class);
    }

    /**
     * Puts the name in the path and the flag in the query string. Name player1 with appRestriction
     * true expands to /qb/3/usernames/player1?ar=true. The reply is read only as the generic
     * ResponseDTO, with no typed result of its own.
     */
    public ResponseEntity<ResponseDTO> usernameExists(String name, boolean appRestriction) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("username", name);
        // The boolean is boxed and expanded through its string form, so the query value is the
        // text true or false.
        uriMap.put("appRestriction", appRestriction);
        return restTemplate.exchange(rootUrl.concat("/qb/3/usernames/{username}?ar={appRestriction}"), HttpMethod.GET, requestEntity, ResponseDTO.class, uriMap);
    }

    /**
     * Reads the chat of one game. The long gameId is boxed into the map and expanded as decimal
     * text, so 42 gives /qb/3/games/42/chat. postChat writes to this same path with POST.
     */
    public ResponseEntity<ChatSessionResponseDTO> getChat(long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/chat"), HttpMethod.GET, requestEntity, ChatSessionResponseDTO.class, uriMap);
    }

    /**
     * GETs /qb/3/users/me/notifications. The user is chosen by the me segment, not by any
     * argument.
     */
    public ResponseEntity<NotificationsResponseDTO> getNotification() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/notifications"), HttpMethod.GET, requestEntity, NotificationsResponseDTO.class);
    }

    /**
     * Sends the search text as the q query parameter through the {pattern} variable. An empty
     * string expands to /qb/3/users?q= with nothing after the equals sign.
     */
    public ResponseEntity<UsersResponseDTO> searchUser(String searchQuery) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("pattern", searchQuery);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users?q={pattern}"), HttpMethod.GET, requestEntity, UsersResponseDTO.class, uriMap);
    }

    /**
     * Fetches statistics for whichever user id is passed, since the id goes into the path as
     * given. For example, 15 gives /qb/3/users/15/stats.
     */
    public ResponseEntity<UserStatsResponseDTO> getStats(long userId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("userId", userId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/{userId}/stats"), HttpMethod.GET, requestEntity, UserStatsResponseDTO.class, uriMap);
    }

    /**
     * The path ends in a slash, and that slash is sent as part of the URL. getQuestionPack adds
     * the pack identity after the same questionpacks segment.
     */
    public ResponseEntity<QuestionPacksOverviewResponseDTO> getQuestionPacks() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/questionpacks/"), HttpMethod.GET, requestEntity, QuestionPacksOverviewResponseDTO.class);
    }

    /**
     * GETs /qb/3/users/me/opponents into FavoriteOpponentsResponseDTO. The method name is used as
     * it stands.
     */
    public ResponseEntity<FavoriteOpponentsResponseDTO> getFavoritOpponents() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/opponents"), HttpMethod.GET, requestEntity, FavoriteOpponentsResponseDTO.class);
    }

    /**
     * Reads the list from /qb/3/products/realMoney into RealMoneyProductsResponseDTO. It is one of
     * the three product fetches, each with its own path and reply type.
     */
    public ResponseEntity<RealMoneyProductsResponseDTO> fetchRealProductPrices() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/products/realMoney"), HttpMethod.GET, requestEntity, RealMoneyProductsResponseDTO.class);
    }

    /**
     * Reads the current user's record from /users/me/facebookAssociation. associateWithFacebook
     * POSTs to that same path and disconnectFromFacebook DELETEs it.
     */
    public ResponseEntity<FacebookAssociationResponseDTO> getFacebookId() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/facebookAssociation"), HttpMethod.GET, requestEntity, FacebookAssociationResponseDTO.class);
    }

    /**
     * Reads back the state written by storeClientState, which PUTs to the same /users/me/state
     * path.
     */
    public ResponseEntity<GetClientStateResponseDTO> getClientState() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/state"), HttpMethod.GET, requestEntity, GetClientStateResponseDTO.class);
    }

    /**
     * The user id fills {userId} under questionpackusages, so 3 gives /qb/3/questionpackusages/3.
     */
    public ResponseEntity<QuestionPacksUsagesOverviewResponseDTO> getQuestionPacksAndUsageForUser(long userId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("userId", userId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/questionpackusages/{userId}"), HttpMethod.GET, requestEntity, QuestionPacksUsagesOverviewResponseDTO.class, uriMap);
    }

    /**
     * Reads one game by id. resign, endTurn and the other currentTurn calls post to paths under
     * this same /games/{gameId} prefix.
     */
    public ResponseEntity<GameResponseDTO> getGame(long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}"), HttpMethod.GET, requestEntity, GameResponseDTO.class, uriMap);
    }

    /**
     * packIdentity is stored under the key identity, which differs from the parameter name. The
     * key, not the parameter name, must match {identity} in the template.
     */
    public ResponseEntity<GetQuestionPackDetailsResponseDTO> getQuestionPack(long packIdentity) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("identity", packIdentity);
        return restTemplate.exchange(rootUrl.concat("/qb/3/questionpacks/{identity}"), HttpMethod.GET, requestEntity, GetQuestionPackDetailsResponseDTO.class, uriMap);
    }

    /**
     * GETs /qb/3/questions/languages into QuestionLanguagesResponseDTO. The request has no
     * parameters.
     */
    public ResponseEntity<QuestionLanguagesResponseDTO> getQuestionsLanguages() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/questions/languages"), HttpMethod.GET, requestEntity, QuestionLanguagesResponseDTO.class);
    }

    /**
     * Requests /qb/3/users/me. getUser("me") produces the same URL and reply type.
     */
    public ResponseEntity<MyUserResponseDTO> getMe() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me"), HttpMethod.GET, requestEntity, MyUserResponseDTO.class);
    }

    /**
     * Checks an e-mail by placing it in the path as the {email} variable. Like usernameExists, it
     * reads back only the generic ResponseDTO.
     */
    public ResponseEntity<ResponseDTO> emailExists(String searchEmail) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("email", searchEmail);
        return restTemplate.exchange(rootUrl.concat("/qb/3/emails/{email}"), HttpMethod.GET, requestEntity, ResponseDTO.class, uriMap);
    }

    /**
     * Reads /qb/3/gamestatus into StatusResponseDTO. It takes no arguments and sends only the
     * Accept header.
     */
    public ResponseEntity<StatusResponseDTO> getMaintenanceMode() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/gamestatus"), HttpMethod.GET, requestEntity, StatusResponseDTO.class);
    }

    /**
     * POSTs the token DTO as the body. No Content-Type is set here, so the converter that writes
     * the DTO supplies it. unregisterDeviceToken removes a token by id under the same
     * /devices/tokens path.
     */
    public ResponseEntity<ResponseDTO> registerDeviceToken(RegisterDeviceTokenRequestDTO registerDeviceTokenRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        // Body and headers travel together in one entity. RestTemplate hands the body to the first
        // converter that can write its class.
        HttpEntity<RegisterDeviceTokenRequestDTO> requestEntity = new HttpEntity<RegisterDeviceTokenRequestDTO>(registerDeviceTokenRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/devices/tokens"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * POSTs the purchase DTO to /qb/3/users/me/purchase and reads a generic ResponseDTO back.
     */
    public ResponseEntity<ResponseDTO> addPurchase(VerifyPurchaseRequestDTO purchaseRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<VerifyPurchaseRequestDTO> requestEntity = new HttpEntity<VerifyPurchaseRequestDTO>(purchaseRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/purchase"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * POSTs to /qb/3/guests/moveBot. The path carries no game id, so whatever identifies the game
     * has to travel in the MoveBotRequestDTO body.
     */
    public ResponseEntity<ResponseDTO> moveBot(MoveBotRequestDTO moveBotRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<MoveBotRequestDTO> requestEntity = new HttpEntity<MoveBotRequestDTO>(moveBotRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/guests/moveBot"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * POSTs to /qb/3/passwordresets with the reset DTO as the body. The path carries no user.
     */
    public ResponseEntity<ResponseDTO> resetPassword(PasswordResetRequestDTO passwordResetRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<PasswordResetRequestDTO> requestEntity = new HttpEntity<PasswordResetRequestDTO>(passwordResetRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/passwordresets"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * One of four login methods that all POST to /qb/3/users/login. They differ only in the body
     * DTO type and in whether the stored Content-Type is copied.
     */
    public ResponseEntity<LoginUserResponseDTO> loginWithFacebook(LoginUserWithFacebookRequestDTO loginWithFacebookRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        // Copies the Content-Type stored through setHeader. When none was stored, HashMap.get
        // returns null and that null is what is passed here, so setHeader has to run first.
        requestHeaders.set("Content-Type",availableHeaders.get("Content-Type"));
        HttpEntity<LoginUserWithFacebookRequestDTO> requestEntity = new HttpEntity<LoginUserWithFacebookRequestDTO>(loginWithFacebookRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/login"), HttpMethod.POST, requestEntity, LoginUserResponseDTO.class);
    }

    /**
     * POSTs a LoginUserWithTangoRequestDTO to the shared login path and reads
     * LoginUserResponseDTO, like the other login variants.
     */
    public ResponseEntity<LoginUserResponseDTO> loginWithTango(LoginUserWithTangoRequestDTO loginWithTangoRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        // Same copy of the stored Content-Type as in loginWithFacebook, with the same need for
        // setHeader to have run.
        requestHeaders.set("Content-Type",availableHeaders.get("Content-Type"));
        HttpEntity<LoginUserWithTangoRequestDTO> requestEntity = new HttpEntity<LoginUserWithTangoRequestDTO>(loginWithTangoRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/login"), HttpMethod.POST, requestEntity, LoginUserResponseDTO.class);
    }

    /**
     * POSTs to /users/me/game/questionLanguage. The change applies to the user named by me, not to
     * a game id passed in.
     */
    public ResponseEntity<ResponseDTO> changeLanguage(ChangeLanguageRequestDTO changeLanguageRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<ChangeLanguageRequestDTO> requestEntity = new HttpEntity<ChangeLanguageRequestDTO>(changeLanguageRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/game/questionLanguage"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * POSTs with no body, so the game is chosen only by the path: 7 gives
     * /qb/3/games/7/currentTurn/resign. The reply is read as GameResponseDTO.
     */
    public ResponseEntity<GameResponseDTO> resign(long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/currentTurn/resign"), HttpMethod.POST, requestEntity, GameResponseDTO.class, uriMap);
    }

    /**
     * POSTs the DTO to the same path that getTangoId reads and disconnectFromTango deletes.
     */
    public ResponseEntity<ResponseDTO> associateWithTango(AssociateWithTangoRequestDTO associateWithTangoRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<AssociateWithTangoRequestDTO> requestEntity = new HttpEntity<AssociateWithTangoRequestDTO>(associateWithTangoRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/tangoAssociation"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * Uploads the given parts as the body. A MultiValueMap is written by a form converter such as
     * the FormHttpMessageConverter added in the constructor. No Content-Type is set here, so that
     * converter picks the encoding from the parts it is given.
     */
    public ResponseEntity<ResponseDTO> changeProfileImage(MultiValueMap<String, ?> parts) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<MultiValueMap<String, ?>> requestEntity = new HttpEntity<MultiValueMap<String, ?>>(parts, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/picture"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * Takes the body first and the game id second, and fills {gameId} from the id. The reply is
     * read as TilePlacedResponseDTO rather than a full game.
     */
    public ResponseEntity<TilePlacedResponseDTO> makeMove(MakeMoveRequestDTO makeMoveRequest, long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<MakeMoveRequestDTO> requestEntity = new HttpEntity<MakeMoveRequestDTO>(makeMoveRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/currentTurn/move"), HttpMethod.POST, requestEntity, TilePlacedResponseDTO.class, uriMap);
    }

    /**
     * POSTs a chat message to /games/{gameId}/chat, the path getChat reads.
     * acknowledgeChatMessages posts to the msgsRead path below it.
     */
    public ResponseEntity<ResponseDTO> postChat(AddChatMessageRequestDTO addChatMessageRequest, long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<AddChatMessageRequestDTO> requestEntity = new HttpEntity<AddChatMessageRequestDTO>(addChatMessageRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/chat"), HttpMethod.POST, requestEntity, ResponseDTO.class, uriMap);
    }

    /**
     * POSTs with no body, so the game is chosen only by the path. 12 gives
     * /qb/3/games/12/currentTurn/end, and the reply is read as GameResponseDTO.
     */
    public ResponseEntity<GameResponseDTO> endTurn(long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/currentTurn/end"), HttpMethod.POST, requestEntity, GameResponseDTO.class, uriMap);
    }

    /**
     * POSTs a BuyQuestionPackRequestDTO to /users/me/questionpacks. That path differs from the
     * /questionpacks/ listing read by getQuestionPacks.
     */
    public ResponseEntity<ResponseDTO> buyQuestionPack(BuyQuestionPackRequestDTO buyQuestionPackRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<BuyQuestionPackRequestDTO> requestEntity = new HttpEntity<BuyQuestionPackRequestDTO>(buyQuestionPackRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/questionpacks"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * Overload of login told apart only by its parameter type. This one copies the stored
     * Content-Type, while login(LoginUserRequestDTO) does not.
     */
    public ResponseEntity<LoginUserResponseDTO> login(LoginUserWithKnowledgeNetworkRequestDTO loginWithKnowledgeNetworkRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        // The same Content-Type copy as in the other two copying login variants.
        requestHeaders.set("Content-Type",availableHeaders.get("Content-Type"));
        HttpEntity<LoginUserWithKnowledgeNetworkRequestDTO> requestEntity = new HttpEntity<LoginUserWithKnowledgeNetworkRequestDTO>(loginWithKnowledgeNetworkRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/login"), HttpMethod.POST, requestEntity, LoginUserResponseDTO.class);
    }

    /**
     * POSTs the change DTO to /qb/3/users/me/email and reads a generic ResponseDTO back.
     */
    public ResponseEntity<ResponseDTO> changeEmail(ChangeEmailRequestDTO changeEmailRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<ChangeEmailRequestDTO> requestEntity = new HttpEntity<ChangeEmailRequestDTO>(changeEmailRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/email"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * POSTs with no body to /qb/3/users/logout. Nothing in this class clears rootUrl or the stored
     * headers afterwards, so the same values apply to the next request.
     */
    public ResponseEntity<ResponseDTO> logout() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/logout"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * Unlike makeMove and answerQuestion, the game id comes first here and the body second.
     * Because the two parameter types differ, passing them in the other order does not compile.
     */
    public ResponseEntity<UseLifelineResponseDTO> useLifeline(long gameId, UseLifelineRequestDTO useLifelineRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<UseLifelineRequestDTO> requestEntity = new HttpEntity<UseLifelineRequestDTO>(useLifelineRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/currentTurn/currentMove/lifelines"), HttpMethod.POST, requestEntity, UseLifelineResponseDTO.class, uriMap);
    }

    /**
     * Takes a BuyGameMapRequestDTO despite the method name and POSTs it to
     * /qb/3/users/me/gamemaps.
     */
    public ResponseEntity<ResponseDTO> buyGameBoard(BuyGameMapRequestDTO buyGameBoardRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<BuyGameMapRequestDTO> requestEntity = new HttpEntity<BuyGameMapRequestDTO>(buyGameBoardRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/gamemaps"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * The invitation id goes into the path and the response DTO into the body. For example, 21
     * gives /qb/3/users/me/invitations/21.
     */
    public ResponseEntity<ResponseDTO> respondToInvitation(RespondToInvitationRequestDTO respondToInvitationRequest, long invitationId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<RespondToInvitationRequestDTO> requestEntity = new HttpEntity<RespondToInvitationRequestDTO>(respondToInvitationRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("invitationId", invitationId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/invitations/{invitationId}"), HttpMethod.POST, requestEntity, ResponseDTO.class, uriMap);
    }

    /**
     * POSTs the password change DTO to /qb/3/users/me/password and reads a generic ResponseDTO
     * back.
     */
    public ResponseEntity<ResponseDTO> changePassword(ChangePasswordRequestDTO changePasswordRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<ChangePasswordRequestDTO> requestEntity = new HttpEntity<ChangePasswordRequestDTO>(changePasswordRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/password"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * POSTs to the shared login path without copying the stored Content-Type. Here only the
     * converter that writes LoginUserRequestDTO sets that header.
     */
    public ResponseEntity<LoginUserResponseDTO> login(LoginUserRequestDTO loginRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<LoginUserRequestDTO> requestEntity = new HttpEntity<LoginUserRequestDTO>(loginRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/login"), HttpMethod.POST, requestEntity, LoginUserResponseDTO.class);
    }

    /**
     * POSTs to /qb/3/guests. The reply is read as LoginUserResponseDTO, the same type that
     * createUser and the login methods return.
     */
    public ResponseEntity<LoginUserResponseDTO> createGuestUser(CreateGuestRequestDTO createGuestRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<CreateGuestRequestDTO> requestEntity = new HttpEntity<CreateGuestRequestDTO>(createGuestRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/guests"), HttpMethod.POST, requestEntity, LoginUserResponseDTO.class);
    }

    /**
     * The reply type is CombineTilesResponseDTO, the same as for combineTiles. The two calls
     * differ in the path segment under /player/me (swap versus combine) and in the body DTO.
     */
    public ResponseEntity<CombineTilesResponseDTO> swapTiles(SwapTilesRequestDTO swapPlayerTilesRequest, long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<SwapTilesRequestDTO> requestEntity = new HttpEntity<SwapTilesRequestDTO>(swapPlayerTilesRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/player/me/swap"), HttpMethod.POST, requestEntity, CombineTilesResponseDTO.class, uriMap);
    }

    /**
     * The template ends in a slash after {userId}, and that slash is sent, so 5 gives
     * /qb/3/claimrewards/5/.
     */
    public ResponseEntity<ResponseDTO> claimRewards(ClaimRewardRequestDTO claimRewardRequest, long userId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<ClaimRewardRequestDTO> requestEntity = new HttpEntity<ClaimRewardRequestDTO>(claimRewardRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("userId", userId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/claimrewards/{userId}/"), HttpMethod.POST, requestEntity, ResponseDTO.class, uriMap);
    }

    /**
     * POSTs the acknowledgement DTO to /games/{gameId}/chat/msgsRead, a path below the chat path
     * used by getChat and postChat.
     */
    public ResponseEntity<ResponseDTO> acknowledgeChatMessages(AcknowledgeChatMessagesRequestDTO acknowledgeChatMessagesRequest, long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<AcknowledgeChatMessagesRequestDTO> requestEntity = new HttpEntity<AcknowledgeChatMessagesRequestDTO>(acknowledgeChatMessagesRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/chat/msgsRead"), HttpMethod.POST, requestEntity, ResponseDTO.class, uriMap);
    }

    /**
     * Body first, game id second. The id fills the path
     * /games/{gameId}/currentTurn/currentMove/answer, the same currentMove prefix that useLifeline
     * posts to.
     */
    public ResponseEntity<QuestionAnsweredResponseDTO> answerQuestion(AnswerQuestionRequestDTO answerQuestionRequest, long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<AnswerQuestionRequestDTO> requestEntity = new HttpEntity<AnswerQuestionRequestDTO>(answerQuestionRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/currentTurn/currentMove/answer"), HttpMethod.POST, requestEntity, QuestionAnsweredResponseDTO.class, uriMap);
    }

    /**
     * POSTs the DTO to /qb/3/users/me/matchings and reads MatchMakingResponseDTO. No path
     * variables are filled.
     */
    public ResponseEntity<MatchMakingResponseDTO> matchMaking(MatchMakingRequestDTO matchMakingRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<MatchMakingRequestDTO> requestEntity = new HttpEntity<MatchMakingRequestDTO>(matchMakingRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/matchings"), HttpMethod.POST, requestEntity, MatchMakingResponseDTO.class);
    }

    /**
     * POSTs to the same path that getFacebookId reads and disconnectFromFacebook deletes.
     */
    public ResponseEntity<ResponseDTO> associateWithFacebook(AssociateWithFacebookRequestDTO associateWithFacebookRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<AssociateWithFacebookRequestDTO> requestEntity = new HttpEntity<AssociateWithFacebookRequestDTO>(associateWithFacebookRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/facebookAssociation"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * POSTs a CreateGamesRequestDTO to the /qb/3/games collection and reads only a generic
     * ResponseDTO back. The reply type holds no GameResponseDTO for the games.
     */
    public ResponseEntity<ResponseDTO> justGiveMeSomGames(CreateGamesRequestDTO createGamesRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<CreateGamesRequestDTO> requestEntity = new HttpEntity<CreateGamesRequestDTO>(createGamesRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games"), HttpMethod.POST, requestEntity, ResponseDTO.class);
    }

    /**
     * Body first, game id second. The id fills /games/{gameId}/player/me/combine, next to the swap
     * path used by swapTiles.
     */
    public ResponseEntity<CombineTilesResponseDTO> combineTiles(CombineTilesRequestDTO combineTilesRequest, long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<CombineTilesRequestDTO> requestEntity = new HttpEntity<CombineTilesRequestDTO>(combineTilesRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        return restTemplate.exchange(rootUrl.concat("/qb/3/games/{gameId}/player/me/combine"), HttpMethod.POST, requestEntity, CombineTilesResponseDTO.class, uriMap);
    }

    /**
     * The id fills the questions path, so 88 gives /qb/3/questions/88/report. No game id is part
     * of this request.
     */
    public ResponseEntity<ResponseDTO> sendBadQuestionReport(AddQuestionReportRequestDTO addQuestionReportRequest, long id) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<AddQuestionReportRequestDTO> requestEntity = new HttpEntity<AddQuestionReportRequestDTO>(addQuestionReportRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("id", id);
        return restTemplate.exchange(rootUrl.concat("/qb/3/questions/{id}/report"), HttpMethod.POST, requestEntity, ResponseDTO.class, uriMap);
    }

    /**
     * POSTs to /qb/3/users and reads the reply as LoginUserResponseDTO, the type the login methods
     * return.
     */
    public ResponseEntity<LoginUserResponseDTO> createUser(CreateUserRequestDTO createUserRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<CreateUserRequestDTO> requestEntity = new HttpEntity<CreateUserRequestDTO>(createUserRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users"), HttpMethod.POST, requestEntity, LoginUserResponseDTO.class);
    }

    /**
     * POSTs one MultiInviteRequestDTO to /qb/3/users/me/invites and reads MultiInviteResponseDTO
     * back.
     */
    public ResponseEntity<MultiInviteResponseDTO> createInvites(MultiInviteRequestDTO multiInviteRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<MultiInviteRequestDTO> requestEntity = new HttpEntity<MultiInviteRequestDTO>(multiInviteRequest, requestHeaders);
        return restTemplate.exchange(rootUrl.concat("/qb/3/users/me/invites"), HttpMethod.POST, requestEntity, MultiInviteResponseDTO.class);
    }

    /**
     * PUTs to /qb/3/guests/{userId}, the same URL and method as upgradeGuestUser, so only the body
     * DTO type tells the two requests apart. A null response type asks for no reply body.
     */
    public void updateUser(UpdateUserRequestDTO updateUserRequest, long userId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<UpdateUserRequestDTO> requestEntity = new HttpEntity<UpdateUserRequestDTO>(updateUserRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("userId", userId);
        // The returned entity is dropped. With the default error handler, a 4xx or 5xx reply
        // surfaces only as an exception thrown from this call.
        restTemplate.exchange(rootUrl.concat("/qb/3/guests/{userId}"), HttpMethod.PUT, requestEntity, null, uriMap);
    }

    /**
     * PUTs the state to /users/me/state, which getClientState later reads. Nothing is returned, so
     * a caller learns of failure only through an exception.
     */
    public void storeClientState(StoreClientStateRequestDTO storeClientStateRequest) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<StoreClientStateRequestDTO> requestEntity = new HttpEntity<StoreClientStateRequestDTO>(storeClientStateRequest, requestHeaders);
        restTemplate.exchange(rootUrl.concat("/qb/3/users/me/state"), HttpMethod.PUT, requestEntity, null);
    }

    /**
     * Same URL and method as updateUser, but with an UpgradeGuestRequestDTO body. The id 30 gives
     * /qb/3/guests/30.
     */
    public void upgradeGuestUser(UpgradeGuestRequestDTO upgradeRequest, long userId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<UpgradeGuestRequestDTO> requestEntity = new HttpEntity<UpgradeGuestRequestDTO>(upgradeRequest, requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("userId", userId);
        restTemplate.exchange(rootUrl.concat("/qb/3/guests/{userId}"), HttpMethod.PUT, requestEntity, null, uriMap);
    }

    /**
     * DELETEs the association path that getFacebookId reads. The entity carries only the Accept
     * header.
     */
    public void disconnectFromFacebook() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        restTemplate.exchange(rootUrl.concat("/qb/3/users/me/facebookAssociation"), HttpMethod.DELETE, requestEntity, null);
    }

    /**
     * Deletes under /users/me/games rather than /games, so 9 gives /qb/3/users/me/games/9. Nothing
     * is returned.
     */
    public void removeGame(long gameId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("gameId", gameId);
        restTemplate.exchange(rootUrl.concat("/qb/3/users/me/games/{gameId}"), HttpMethod.DELETE, requestEntity, null, uriMap);
    }

    /**
     * Takes the device id as a String, while registerDeviceToken sends a whole DTO. The id becomes
     * the last path segment, so a given id D gives /qb/3/devices/tokens/D.
     */
    public void unregisterDeviceToken(String deviceId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("deviceId", deviceId);
        restTemplate.exchange(rootUrl.concat("/qb/3/devices/tokens/{deviceId}"), HttpMethod.DELETE, requestEntity, null, uriMap);
    }

    /**
     * The message id fills /users/me/messages/{messageId}. The reply is not read, and nothing is
     * returned.
     */
    public void deleteMessage(long messageId) {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        HashMap<String,Object> uriMap = new HashMap<String,Object>();
        uriMap.put("messageId", messageId);
        restTemplate.exchange(rootUrl.concat("/qb/3/users/me/messages/{messageId}"), HttpMethod.DELETE, requestEntity, null, uriMap);
    }

    /**
     * DELETEs the association path that getTangoId reads and associateWithTango posts to. With no
     * path variables, this call uses the exchange overload without a map.
     */
    public void disconnectFromTango() {
        HttpHeaders requestHeaders = new HttpHeaders();
        List<MediaType> mediavalues = new ArrayList<MediaType>();
        mediavalues.add(MediaType.parseMediaType("application/json"));
        requestHeaders.setAccept(mediavalues);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        restTemplate.exchange(rootUrl.concat("/qb/3/users/me/tangoAssociation"), HttpMethod.DELETE, requestEntity, null);
    }

}
