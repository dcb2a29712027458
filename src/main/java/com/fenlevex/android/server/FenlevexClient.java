/*
 * Declares the game server's HTTP endpoints as annotated interface methods, and AndroidAnnotations
 * generates a client for them backed by Spring's RestTemplate. Each call appends its annotated
 * path to the root URL and fills each {placeholder} from the method parameter of the same name.
 * For POST and PUT, the remaining parameter, if any, is sent as the request body. JSON DTOs go
 * through the Gson-based converter and form maps go through FormHttpMessageConverter, and every
 * request accepts application/json. Because @Rest names no root URL, call setRootUrl first, and
 * call setHeader for Content-Type before the login calls that require it.
 */
package com.fenlevex.android.server;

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

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Delete;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Put;
import org.androidannotations.annotations.rest.RequiresHeader;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Rest client for server communication.
 */
@Rest(converters = { GsonHttpMessageConverterWithFailureHandling.class,
        FormHttpMessageConverter.class })
@Accept(value = "application/json")
public interface FenlevexClient {
    // All four login methods post to the same path and differ only in the DTO type that Gson
    // serializes as the body. This one also attaches the Content-Type value stored earlier through
    // setHeader.
    @Post("/qb/3/users/login")
    @RequiresHeader("Content-Type")
    ResponseEntity<LoginUserResponseDTO> loginWithFacebook(LoginUserWithFacebookRequestDTO dto);

    // Uses the same login endpoint with a Tango-specific DTO and, like the Facebook variant, sends
    // the stored Content-Type header.
    @Post("/qb/3/users/login")
    @RequiresHeader("Content-Type")
    ResponseEntity<LoginUserResponseDTO> loginWithTango(LoginUserWithTangoRequestDTO dto);

    // This GET takes no parameters, and the returned ResponseEntity exposes both the HTTP status
    // and the parsed StatusResponseDTO.
    @Get("/qb/3/gamestatus")
    ResponseEntity<StatusResponseDTO> getMaintenanceMode();

    // Java picks between the two login overloads at compile time from the argument type. This one
    // carries the required Content-Type header.
    @Post("/qb/3/users/login")
    @RequiresHeader("Content-Type")
    ResponseEntity<LoginUserResponseDTO> login(LoginUserWithKnowledgeNetworkRequestDTO dto);

    // Has no @RequiresHeader, so a Content-Type stored with setHeader is not attached to this
    // request.
    @Post("/qb/3/users/login")
    ResponseEntity<LoginUserResponseDTO> login(LoginUserRequestDTO dto);

    // Guest creation and full account creation use different paths, but both reply with the same
    // LoginUserResponseDTO type as the login calls.
    @Post("/qb/3/guests")
    ResponseEntity<LoginUserResponseDTO> createGuestUser(CreateGuestRequestDTO dto);

    @Post("/qb/3/users")
    ResponseEntity<LoginUserResponseDTO> createUser(CreateUserRequestDTO dto);

    @Post("/qb/3/passwordresets")
    ResponseEntity<ResponseDTO> resetPassword(PasswordResetRequestDTO dto);

    // The DTO becomes the JSON body and gameId fills the path segment, so makeMove(dto, 42) posts
    // to /qb/3/games/42/currentTurn/move.
    @Post("/qb/3/games/{gameId}/currentTurn/move")
    ResponseEntity<TilePlacedResponseDTO> makeMove(MakeMoveRequestDTO request, long gameId);

    // Posts with no body, so the game id in the path is the only input. The same holds for resign.
    @Post("/qb/3/games/{gameId}/currentTurn/end")
    ResponseEntity<GameResponseDTO> endTurn(long gameId);

    @Post("/qb/3/games/{gameId}/currentTurn/resign")
    ResponseEntity<GameResponseDTO> resign(long gameId);

    // combine and swap take different request DTOs but share CombineTilesResponseDTO as their
    // reply type.
    @Post("/qb/3/games/{gameId}/player/me/combine")
    ResponseEntity<CombineTilesResponseDTO> combineTiles(CombineTilesRequestDTO request, long gameId);

    @Post("/qb/3/games/{gameId}/player/me/swap")
    ResponseEntity<CombineTilesResponseDTO> swapTiles(SwapTilesRequestDTO request, long gameId);

    // Only the HTTP method separates this GET from postChat on the same chat path: this one reads
    // the session and postChat adds a message.
    @Get("/qb/3/games/{gameId}/chat")
    ResponseEntity<ChatSessionResponseDTO> getChat(long gameId);

    @Post("/qb/3/games/{gameId}/chat/msgsRead")
    ResponseEntity<ResponseDTO> acknowledgeChatMessages(AcknowledgeChatMessagesRequestDTO dto, long gameId);

    @Post("/qb/3/games/{gameId}/chat")
    ResponseEntity<ResponseDTO> postChat(AddChatMessageRequestDTO message, long gameId);

    // Paths under users/me carry no id placeholder, so these methods take only the DTO body.
    @Post("/qb/3/users/me/email")
    ResponseEntity<ResponseDTO> changeEmail(ChangeEmailRequestDTO dto);

    @Post("/qb/3/users/me/password")
    ResponseEntity<ResponseDTO> changePassword(ChangePasswordRequestDTO dto);

    @Post("/qb/3/users/me/game/questionLanguage")
    ResponseEntity<ResponseDTO> changeLanguage(ChangeLanguageRequestDTO dto);

    // The pattern is expanded into the query string as a URI template variable, so characters such
    // as spaces are percent-encoded rather than splitting the URL.
    @Get("/qb/3/users?q={pattern}")
    ResponseEntity<UsersResponseDTO> searchUser(String pattern);

    @Get("/qb/3/questionpackusages/{userId}")
    ResponseEntity<QuestionPacksUsagesOverviewResponseDTO> getQuestionPacksAndUsageForUser(long userId);

    @Get("/qb/3/users/me")
    ResponseEntity<MyUserResponseDTO> getMe();

    // The String is placed into the {user} segment as given, after encoding, so callers decide
    // whether it holds a name or a numeric id.
    @Get("/qb/3/users/{user}")
    ResponseEntity<MyUserResponseDTO> getUser(String user);

    @Get("/qb/3/users/me/opponents")
    ResponseEntity<FavoriteOpponentsResponseDTO> getFavoritOpponents();

    @Get("/qb/3/games/{gameId}")
    ResponseEntity<GameResponseDTO> getGame(long gameId);

    // Returns nothing, so the generated call gives the caller neither the status nor any body.
    @Delete("/qb/3/users/me/games/{gameId}")
    void removeGame(long gameId);

    @Delete("/qb/3/users/me/messages/{messageId}")
    void deleteMessage(long messageId);

    // Uses the same PUT path as updateUser; the two differ only in the DTO serialized as the body.
    // Both take the target from userId instead of using me.
    @Put("/qb/3/guests/{userId}")
    void upgradeGuestUser(UpgradeGuestRequestDTO dto, long userId);

    @Put("/qb/3/guests/{userId}")
    void updateUser(UpdateUserRequestDTO dto, long userId);

    @Post("/qb/3/users/me/matchings")
    ResponseEntity<MatchMakingResponseDTO> matchMaking(
            MatchMakingRequestDTO request);

    @Get("/qb/3/emails/{email}")
    ResponseEntity<ResponseDTO> emailExists(String email);

    // The boolean is written in its string form, so usernameExists("abc", true) requests
    // /qb/3/usernames/abc?ar=true.
    @Get("/qb/3/usernames/{username}?ar={appRestriction}")
    ResponseEntity<ResponseDTO> usernameExists(String username, boolean appRestriction);

    // Virtual, real-money and coinz-pack prices come from three separate product paths, each
    // parsed into its own response type.
    @Get("/qb/3/products/lifelines")
    ResponseEntity<VirtualProductsResponseDTO> fetchProductPrices();

    @Get("/qb/3/products/realMoney")
    ResponseEntity<RealMoneyProductsResponseDTO> fetchRealProductPrices();

    @Get("/qb/3/products/coinzpacks")
    ResponseEntity<CoinzPackProductsResponseDTO> fetchCoinzPacks();

    @Get("/qb/3/users/{userId}/stats")
    ResponseEntity<UserStatsResponseDTO> getStats(long userId);

    // Posts with no body and no parameters.
    @Post("/qb/3/users/logout")
    ResponseEntity<ResponseDTO> logout();

    @Post("/qb/3/guests/moveBot")
    ResponseEntity<ResponseDTO> moveBot(MoveBotRequestDTO moveBot);

    // Parameters come in gameId-first order, unlike the other game calls. This still works because
    // placeholders are bound by parameter name and the parameter that matches no placeholder
    // becomes the body.
    @Post("/qb/3/games/{gameId}/currentTurn/currentMove/lifelines")
    ResponseEntity<UseLifelineResponseDTO> useLifeline(long gameId, UseLifelineRequestDTO dto);

    // Pairs with getClientState on the same path: it writes with PUT what that call reads with
    // GET, and it returns nothing.
    @Put("/qb/3/users/me/state")
    void storeClientState(StoreClientStateRequestDTO storeClientState);

    @Get("/qb/3/users/me/state")
    ResponseEntity<GetClientStateResponseDTO> getClientState();

    @Post("/qb/3/games/{gameId}/currentTurn/currentMove/answer")
    ResponseEntity<QuestionAnsweredResponseDTO> answerQuestion(AnswerQuestionRequestDTO dto, long gameId);

    @Get("/qb/3/questions/languages")
    ResponseEntity<QuestionLanguagesResponseDTO> getQuestionsLanguages();

    // id fills the {id} segment. The DTO's parameter name has no effect on the URL, because only
    // names that match placeholders are substituted.
    @Post("/qb/3/questions/{id}/report")
    ResponseEntity<ResponseDTO> sendBadQuestionReport(AddQuestionReportRequestDTO jsonObject, long id);

    // GET, DELETE and POST on the facebookAssociation path read, remove and create the link, and
    // the tangoAssociation methods mirror this set.
    @Get("/qb/3/users/me/facebookAssociation")
    ResponseEntity<FacebookAssociationResponseDTO> getFacebookId();

    @Delete("/qb/3/users/me/facebookAssociation")
    void disconnectFromFacebook();

    @Get("/qb/3/users/me/tangoAssociation")
    ResponseEntity<TangoAssociationResponseDTO> getTangoId();

    @Delete("/qb/3/users/me/tangoAssociation")
    void disconnectFromTango();

    @Post("/qb/3/users/me/facebookAssociation")
    ResponseEntity<ResponseDTO> associateWithFacebook(AssociateWithFacebookRequestDTO dto);

    @Post("/qb/3/users/me/tangoAssociation")
    ResponseEntity<ResponseDTO> associateWithTango(AssociateWithTangoRequestDTO dto);

    @Get("/qb/3/users/me/notifications")
    ResponseEntity<NotificationsResponseDTO> getNotification();

    // Unregistering names the device id in the path, while registerDeviceToken sends the token
    // inside a JSON body.
    @Delete("/qb/3/devices/tokens/{deviceId}")
    void unregisterDeviceToken(String deviceId);

    @Post("/qb/3/devices/tokens")
    ResponseEntity<ResponseDTO> registerDeviceToken(RegisterDeviceTokenRequestDTO requestDTO);

    // The path keeps a trailing slash after the user id, so claimRewards(dto, 7) posts to
    // /qb/3/claimrewards/7/.
    @Post("/qb/3/claimrewards/{userId}/")
    ResponseEntity<ResponseDTO> claimRewards(ClaimRewardRequestDTO claimRewardRequestDTO, long userId);

    @Post("/qb/3/users/me/invitations/{invitationId}")
    ResponseEntity<ResponseDTO> respondToInvitation(RespondToInvitationRequestDTO invitationDTO, long invitationId);

    // Posts the CreateGamesRequestDTO to the games collection and reads back only a generic
    // ResponseDTO.
    @Post("/qb/3/games")
    ResponseEntity<ResponseDTO> justGiveMeSomGames(CreateGamesRequestDTO dto);

    @Post("/qb/3/users/me/invites")
    ResponseEntity<MultiInviteResponseDTO> createInvites(MultiInviteRequestDTO dto);

    @Post("/qb/3/users/me/gamemaps")
    ResponseEntity<ResponseDTO> buyGameBoard(BuyGameMapRequestDTO dto);

    // getQuestionPack fills {identity}, while getQuestionPacks uses the bare collection path,
    // which ends with a slash.
    @Get("/qb/3/questionpacks/{identity}")
    ResponseEntity<GetQuestionPackDetailsResponseDTO> getQuestionPack(long identity);

    @Get("/qb/3/questionpacks/")
    ResponseEntity<QuestionPacksOverviewResponseDTO> getQuestionPacks();

    // FormHttpMessageConverter writes this map instead of Gson. When the map holds non-String
    // values such as file resources, Spring sends it as multipart/form-data.
    @Post("/qb/3/users/me/picture")
    ResponseEntity<ResponseDTO> changeProfileImage(MultiValueMap<String, ?> multipartForm);

    @Post("/qb/3/users/me/questionpacks")
    ResponseEntity<ResponseDTO> buyQuestionPack(BuyQuestionPackRequestDTO buyQuestionPackRequest);

    // Posts the purchase DTO to the user's purchase path and reads back only a generic
    // ResponseDTO.
    @Post("/qb/3/users/me/purchase")
    ResponseEntity<ResponseDTO> addPurchase(VerifyPurchaseRequestDTO dto);

    @Get("/qb/3/maps")
    ResponseEntity<BasicGameMapsResponseDTO> getGameMaps();

    // Stores a header value inside the generated client. The value is sent only on methods marked
    // @RequiresHeader with that header name, such as the three login calls that need Content-Type.
    void setHeader(String headerName, String headerValue);

    // Returns the prefix currently placed before every annotated path.
    String getRootUrl();

    // Changes take effect for later calls, so one client instance can be pointed at a different
    // server without rebuilding it.
    void setRootUrl(String rootUrl);

    // Exposes the underlying RestTemplate, through which callers can change the converters, error
    // handling or request factory used by every endpoint method.
    RestTemplate getRestTemplate();
}
