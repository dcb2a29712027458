// Stands in for the game's server: its in-memory state and what each request of the client does to it.
package standin.server;

import com.evdevio.fenlevex.protocol.request.AcknowledgeChatMessagesRequestDTO;
import com.evdevio.fenlevex.protocol.request.AnswerQuestionRequestDTO;
import com.evdevio.fenlevex.protocol.request.CreateGuestRequestDTO;
import com.evdevio.fenlevex.protocol.request.CreateUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.InviteParamsDTO;
import com.evdevio.fenlevex.protocol.request.LoginUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.MakeMoveRequestDTO;
import com.evdevio.fenlevex.protocol.request.MultiInviteRequestDTO;
import com.evdevio.fenlevex.protocol.request.UpdateUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.UseLifelineRequestDTO;
import com.evdevio.fenlevex.protocol.request.VerifyPurchaseRequestDTO;
import com.evdevio.fenlevex.protocol.response.BasicGameMapsResponseDTO;
import com.evdevio.fenlevex.protocol.response.ChatSessionResponseDTO;
import com.evdevio.fenlevex.protocol.response.FavoriteOpponentsResponseDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.evdevio.fenlevex.protocol.response.MatchMakingResponseDTO;
import com.evdevio.fenlevex.protocol.response.MultiInviteResponseDTO;
import com.evdevio.fenlevex.protocol.response.QuestionAnsweredResponseDTO;
import com.evdevio.fenlevex.protocol.response.QuestionLanguagesResponseDTO;
import com.evdevio.fenlevex.protocol.response.StatusResponseDTO;
import com.evdevio.fenlevex.protocol.response.TilePlacedResponseDTO;
import com.evdevio.fenlevex.protocol.response.UserResponseDTO;
import com.evdevio.fenlevex.protocol.response.UsersResponseDTO;
import com.evdevio.fenlevex.protocol.response.product.CoinzPackProductDTO;
import com.evdevio.fenlevex.protocol.response.product.CoinzPackProductsResponseDTO;
import com.evdevio.fenlevex.protocol.response.product.RealMoneyProductDTO;
import com.evdevio.fenlevex.protocol.response.product.RealMoneyProductsResponseDTO;
import com.evdevio.fenlevex.protocol.response.product.VirtualProductDTO;
import com.evdevio.fenlevex.protocol.response.product.VirtualProductsResponseDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.GetQuestionPackDetailsResponseDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackDetailsDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackOverviewDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackRatingDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackSectionOverviewDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackUsageDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPacksOverviewResponseDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPacksUsagesOverviewResponseDTO;
import com.evdevio.fenlevex.protocol.response.stats.CategoryStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.RecordStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserMatchesStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserOpponentStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserOpponentsStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserQuestionsStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserStatsResponseDTO;
import com.evdevio.fenlevex.protocol.response.structs.AdProfileDTO;
import com.evdevio.fenlevex.protocol.response.structs.BasicGameMapDTO;
import com.evdevio.fenlevex.protocol.response.structs.FavoriteOpponentDTO;
import com.evdevio.fenlevex.protocol.response.structs.GameOverviewDTO;
import com.evdevio.fenlevex.protocol.response.structs.MatchMakingCompletedMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.MessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.QuestionLanguageDTO;
import com.evdevio.fenlevex.protocol.response.structs.ReceivedInvitationMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.ResultDTO;
import com.evdevio.fenlevex.protocol.response.structs.SentInvitationMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.SystemMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.UserDTO;
import com.evdevio.fenlevex.protocol.response.structs.VirtualProductOfferDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Every method is called with the server's lock held. Failures are thrown as {@link Failure}.
 */
class Backend {

    static final int START_COINZ = 200;
    static final int MAX_GAMES = 20;
    static final long DEFAULT_MAP = 1;
    static final long DEFAULT_PACK = 1;
    private static final String[][] LIFELINE_PRICES = { { Match.FIFTY_FIFTY, "30" }, { Match.EXTRA_TIME, "20" } };
    private static final Object[][] COINZ_PACKS = { { "coinz_pack_small", "A few coinz", 100 },
            { "coinz_pack_medium", "A bag of coinz", 300 }, { "coinz_pack_large", "A chest of coinz", 700 },
            { "coinz_pack_huge", "A vault of coinz", 1500 } };
    private static final String NO_ADS = "no_ads";
    private static final String PERSONAL_STATS = "personal_statistics";

    /** An invitation not yet answered; its game exists already when it was started at once. */
    static class Invitation {
        final long id;
        final Account from;
        final Account to;
        final String toName;
        final InviteParamsDTO params;
        final long ts = System.currentTimeMillis();
        Match match;

        Invitation(long id, Account from, Account to, String toName, InviteParamsDTO params, Match match) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.toName = toName;
            this.params = params;
            this.match = match;
        }
    }

    final String root;
    final Content content;
    final Random random = new Random(1);
    final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    final Map<Long, Match> matches = new LinkedHashMap<Long, Match>();
    final List<Invitation> invitations = new ArrayList<Invitation>();
    final List<String> reports = new ArrayList<String>();
    final Date started = new Date();
    final Account bot;
    /** Message of the maintenance mode, or null when the server is open. */
    String maintenance;
    /** The environment name the status call reports (the app takes its brand from it), or null for none. */
    String environment;
    private long nextUserId = 1001;
    private long nextGameId = 5001;
    private long nextTileId = 1;
    private long nextMessageId = 1;
    private int nextPartner;

    Backend(String root, Content content) {
        this.root = root;
        this.content = content;
        bot = newAccount("Quizbot", null);
        bot.bot = true;
        bot.auto = true;
        for (Content.Person friend : content.playingFriends(content.facebook)) {
            newAccount(friend.name, null).facebookId = friend.id;
        }
        for (Content.Person friend : content.playingFriends(content.tango)) {
            Account account = byName(friend.name);
            (account != null ? account : newAccount(friend.name, null)).tangoId = friend.id;
        }
        for (Account account : accounts.values()) {
            account.auto = true;
        }
    }

    // ---------------------------------------------------------------- users and sessions

    private Account newAccount(String name, String password) {
        Account account = new Account(nextUserId++, UUID.randomUUID().toString().replace("-", ""), name);
        account.password = password;
        account.coinz = START_COINZ;
        account.systemMessages.add(new SystemMessageDTO(nextMessageId++, "Welcome", "Welcome to the game, " + name
                + "! Start a game from the games list and reach the goal first."));
        accounts.put(account.id, account);
        return account;
    }

    Account session(String accessToken) {
        for (Account account : accounts.values()) {
            if (account.accessToken.equals(accessToken)) {
                return account;
            }
        }
        return null;
    }

    Account auth(String accessToken) {
        Account account = accessToken == null ? null : session(accessToken);
        if (account == null) {
            throw new Failure(ResponseError.NOT_LOGGED_IN, "Not logged in");
        }
        return account;
    }

    private Account account(long id) {
        Account account = accounts.get(id);
        if (account == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such user");
        }
        return account;
    }

    private Account byName(String name) {
        for (Account account : accounts.values()) {
            if (name != null && name.equalsIgnoreCase(account.name)) {
                return account;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private Account byFacebookId(String facebookId) {
        for (Account account : accounts.values()) {
            if (facebookId != null && facebookId.equals(account.facebookId)) {
                return account;
            }
        }
        return null;
    }

    private Account byTangoId(String tangoId) {
        for (Account account : accounts.values()) {
            if (tangoId != null && tangoId.equals(account.tangoId)) {
                return account;
            }
        }
        return null;
    }

    private static LoginUserResponseDTO login(Account account) {
        if (account == null) {
            throw new Failure(ResponseError.ACCESS_FORBIDDEN, "Wrong login");
        }
        return new LoginUserResponseDTO(account.id, account.accessToken, new String[0]);
    }

    LoginUserResponseDTO login(LoginUserRequestDTO dto) {
        Account account = dto.email != null ? byEmail(dto.email) : byName(dto.username);
        boolean ok = account != null && !account.auto && account.password != null && account.password.equals(dto.password);
        return login(ok ? account : null);
    }

    LoginUserResponseDTO loginWithToken(String accessToken) {
        return login(accessToken == null ? null : session(accessToken));
    }

    LoginUserResponseDTO loginWithFacebook(String facebookToken) {
        String facebookId = content.facebookId(facebookToken);
        return login(facebookId == null ? null : byFacebookId(facebookId));
    }

    LoginUserResponseDTO loginWithTango(String tangoToken) {
        String tangoId = content.tangoId(tangoToken);
        return login(tangoId == null ? null : byTangoId(tangoId));
    }

    /** A guest starts with a game against the bot, the game the client opens first. */
    LoginUserResponseDTO createGuest(CreateGuestRequestDTO dto) {
        Account guest = newAccount("Guest" + nextUserId, dto.password);
        guest.guest = true;
        guest.lang = content.language(dto.lang) != null ? dto.lang : "en";
        Match match = newMatch(guest, bot, content.map(DEFAULT_MAP), DEFAULT_PACK, guest.lang, true);
        match.botWaits = true;
        return login(guest);
    }

    LoginUserResponseDTO createUser(CreateUserRequestDTO dto) {
        if (dto.username == null && dto.email == null) {
            throw new Failure(ResponseError.MISSING_USERNAME_OR_EMAIL, "A username or an email is needed");
        }
        if (dto.password == null) {
            throw new Failure(ResponseError.PASSWORD_MISSING, "A password is needed");
        }
        if (byName(dto.username) != null || byEmail(dto.email) != null) {
            throw new Failure(ResponseError.USER_EXISTS, "The user exists already");
        }
        Account account = newAccount(dto.username != null ? dto.username : dto.email, dto.password);
        account.email = dto.email;
        account.lang = content.language(dto.lang) != null ? dto.lang : "en";
        return login(account);
    }

    /** PUT /guests/{id}: upgrades a guest, or changes a user; the body is read as the wider UpdateUserRequestDTO. */
    void updateUser(Account me, long userId, UpdateUserRequestDTO dto) {
        if (userId != me.id) {
            throw new Failure(ResponseError.ACCESS_FORBIDDEN, "Not your account");
        }
        Account named = byName(dto.username);
        Account mailed = byEmail(dto.email);
        if ((named != null && named != me) || (mailed != null && mailed != me)) {
            throw new Failure(ResponseError.USER_EXISTS, "The username or email is taken");
        }
        if (dto.username != null) {
            me.name = dto.username;
        }
        if (dto.email != null) {
            me.email = dto.email;
        }
        if (dto.lang != null && content.language(dto.lang) != null) {
            me.lang = dto.lang;
        }
        me.guest = false;
        me.touch();
    }

    void resetPassword(String email) {
        if (byEmail(email) == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No user has this email");
        }
    }

    void emailExists(String email) {
        if (byEmail(email) == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "The email is free");
        }
    }

    void usernameExists(String username) {
        if (byName(username) == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "The username is free");
        }
    }

    void changeEmail(Account me, String email) {
        Account other = byEmail(email);
        if (other != null && other != me) {
            throw new Failure(ResponseError.USER_EXISTS, "The email is taken");
        }
        me.email = email;
        me.touch();
    }

    void changeLanguage(Account me, String lang) {
        if (content.language(lang) == null) {
            throw new Failure(ResponseError.INVALID_LANGUAGE, "Unknown language " + lang);
        }
        me.lang = lang;
        me.touch();
    }

    void associateFacebook(Account me, String facebookToken) {
        String facebookId = content.facebookId(facebookToken);
        if (facebookId == null) {
            throw new Failure(ResponseError.INVALID_FACEBOOK_ACCESS_CODE, "Unknown Facebook token");
        }
        Account other = byFacebookId(facebookId);
        if (other != null && other != me) {
            throw new Failure(ResponseError.USER_EXISTS, "This Facebook account belongs to another user");
        }
        me.facebookId = facebookId;
    }

    void associateTango(Account me, String tangoToken) {
        String tangoId = content.tangoId(tangoToken);
        if (tangoId == null) {
            throw new Failure(ResponseError.INVALID_TANGO_ACCESS_CODE, "Unknown Tango token");
        }
        Account other = byTangoId(tangoId);
        if (other != null && other != me) {
            throw new Failure(ResponseError.USER_EXISTS, "This Tango account belongs to another user");
        }
        me.tangoId = tangoId;
    }

    StatusResponseDTO status() {
        return new StatusResponseDTO("3.0", 1, started, environment);
    }

    // ---------------------------------------------------------------- the user resource

    UserResponseDTO me(Account me) {
        pairQueued(me);
        List<GameOverviewDTO> games = new ArrayList<GameOverviewDTO>();
        for (Match match : matches.values()) {
            int s = match.side(me);
            if (s >= 0 && (s == 0 || match.accepted) && !me.hiddenGames.contains(match.id)) {
                games.add(match.overview(s));
            }
        }
        List<SentInvitationMessageDTO> sent = new ArrayList<SentInvitationMessageDTO>();
        List<ReceivedInvitationMessageDTO> received = new ArrayList<ReceivedInvitationMessageDTO>();
        for (Invitation invitation : invitations) {
            if (invitation.from == me && invitation.match == null) {
                UserDTO receiver = invitation.to != null ? invitation.to.dto(root) : new UserDTO(0, invitation.toName, null, false);
                sent.add(new SentInvitationMessageDTO(invitation.id, receiver,
                        (int) ((System.currentTimeMillis() - invitation.ts) / 1000)));
            } else if (invitation.to == me) {
                InviteParamsDTO params = invitation.params;
                received.add(new ReceivedInvitationMessageDTO(invitation.id, mapDTO(content.map(params.gameMapId), me),
                        packDTO(content.pack(params.qpid), me), invitation.from.dto(root),
                        params.difficulty != null ? params.difficulty : InviteParamsDTO.RANDOM_DIFFICULTY_MODE,
                        invitation.from.lang, params.lla));
            }
        }
        return user(me, games, sent, received, me.matchings, me.systemMessages);
    }

    /** Another user as anyone may see it: no games, invitations or messages. */
    UserResponseDTO user(String idOrName) {
        Account account = idOrName.matches("\\d+") ? accounts.get(Long.parseLong(idOrName)) : byName(idOrName);
        if (account == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such user");
        }
        return user(account, null, Collections.<SentInvitationMessageDTO>emptyList(),
                Collections.<ReceivedInvitationMessageDTO>emptyList(), Collections.<MatchMakingCompletedMessageDTO>emptyList(),
                null);
    }

    private UserResponseDTO user(Account a, List<GameOverviewDTO> games, List<SentInvitationMessageDTO> sent,
            List<ReceivedInvitationMessageDTO> received, List<MatchMakingCompletedMessageDTO> matchings,
            List<SystemMessageDTO> messages) {
        boolean ads = !a.features.contains(UserResponseDTO.NO_ADS_FEATURE);
        Content.Language language = content.language(a.lang);
        return new UserResponseDTO(a.id, a.name, a.email, a.pic(root), games, sent, received,
                new ArrayList<MatchMakingCompletedMessageDTO>(matchings),
                messages == null ? null : new ArrayList<SystemMessageDTO>(messages), a.ts, a.lang,
                language != null ? language.name : null, a.coinz, a.features, new AdProfileDTO(ads, ads, ads, ads, true, false),
                Collections.singletonList(a.guest ? "guest" : "user"));
    }

    UsersResponseDTO search(String query) {
        List<UserDTO> users = new ArrayList<UserDTO>();
        if (query.startsWith("fbid:") || query.startsWith("tangoid:")) {
            String id = query.substring(query.indexOf(':') + 1);
            Account account = query.startsWith("fbid:") ? byFacebookId(id) : byTangoId(id);
            if (account != null) {
                users.add(account.dto(root));
            }
        } else {
            for (Account account : accounts.values()) {
                boolean match = account.name.toLowerCase().contains(query.toLowerCase());
                for (String email : query.split(",")) {
                    match |= email.trim().equalsIgnoreCase(account.email);
                }
                if (match && !account.guest && !account.bot && users.size() < 20) {
                    users.add(account.dto(root));
                }
            }
        }
        return new UsersResponseDTO(users);
    }

    FavoriteOpponentsResponseDTO favorites(Account me) {
        Map<Account, FavoriteOpponentDTO> byOpponent = new LinkedHashMap<Account, FavoriteOpponentDTO>();
        for (Match match : visibleMatches(me)) {
            Account other = match.other(me);
            FavoriteOpponentDTO favorite = byOpponent.get(other);
            if (favorite == null) {
                favorite = new FavoriteOpponentDTO(other.id, other.name, other.pic(root), 0, 0);
                byOpponent.put(other, favorite);
            }
            favorite.games++;
            favorite.ts = Math.max(favorite.ts, match.lastAction);
        }
        List<FavoriteOpponentDTO> favorites = new ArrayList<FavoriteOpponentDTO>(byOpponent.values());
        Collections.sort(favorites, new Comparator<FavoriteOpponentDTO>() {
            @Override
            public int compare(FavoriteOpponentDTO a, FavoriteOpponentDTO b) {
                return a.ts > b.ts ? -1 : a.ts < b.ts ? 1 : 0;
            }
        });
        return new FavoriteOpponentsResponseDTO(favorites);
    }

    /** Statistics of every answer and every finished game of the user. */
    UserStatsResponseDTO stats(long userId) {
        Account a = account(userId);
        List<Match.Answer> answers = new ArrayList<Match.Answer>();
        Map<Integer, CategoryStatsDTO> categories = new LinkedHashMap<Integer, CategoryStatsDTO>();
        // Every category has its figures, zero while nothing of it was answered.
        for (int cat = 0; cat < Content.CATEGORIES; cat++) {
            categories.put(cat, new CategoryStatsDTO(0, 0));
        }
        Map<Account, UserOpponentStatsDTO> opponents = new LinkedHashMap<Account, UserOpponentStatsDTO>();
        int played = 0, won = 0, lost = 0, drawn = 0, totalScore = 0;
        RecordStatsDTO fastestMatch = null, longestMatch = null, highestMatch = null;
        for (Match match : matches.values()) {
            int s = match.side(a);
            if (s < 0) {
                continue;
            }
            answers.addAll(match.sides[s].answers);
            if (!match.finished) {
                continue;
            }
            Account other = match.sides[1 - s].account;
            int score = match.sides[s].score;
            double seconds = (match.ended - match.started) / 1000.0;
            played++;
            totalScore += score;
            UserOpponentStatsDTO opponent = opponents.get(other);
            if (opponent == null) {
                opponent = new UserOpponentStatsDTO(other.id, other.name, other.pic(root), 0, 0, 0);
                opponents.put(other, opponent);
            }
            if (match.winner == s) {
                won++;
                opponent.w++;
            } else if (match.winner < 0) {
                drawn++;
                opponent.d++;
            } else {
                lost++;
                opponent.l++;
            }
            opponent.t++;
            if (fastestMatch == null || seconds < fastestMatch.n) {
                fastestMatch = new RecordStatsDTO(seconds, match.ended, match.id, other.name);
            }
            if (longestMatch == null || seconds > longestMatch.n) {
                longestMatch = new RecordStatsDTO(seconds, match.ended, match.id, other.name);
            }
            if (highestMatch == null || score > highestMatch.n) {
                highestMatch = new RecordStatsDTO(score, match.ended, match.id, other.name);
            }
        }
        Collections.sort(answers, new Comparator<Match.Answer>() {
            @Override
            public int compare(Match.Answer x, Match.Answer y) {
                return x.ts < y.ts ? -1 : x.ts > y.ts ? 1 : 0;
            }
        });
        double answerSeconds = 0;
        int correct = 0, streak = 0;
        RecordStatsDTO fastest = null, longestStreak = new RecordStatsDTO(0, 0, 0, null), highestQuestion = null;
        for (Match.Answer answer : answers) {
            CategoryStatsDTO category = categories.get(answer.question.cat);
            if (category == null) {
                category = new CategoryStatsDTO(0, 0);
                categories.put(answer.question.cat, category);
            }
            category.t++;
            answerSeconds += answer.millis / 1000.0;
            streak = answer.correct ? streak + 1 : 0;
            if (streak > longestStreak.n) {
                longestStreak = new RecordStatsDTO(streak, answer.ts, answer.question.id, answer.question.text);
            }
            if (answer.correct) {
                correct++;
                category.c++;
                if (fastest == null || answer.millis / 1000.0 < fastest.n) {
                    fastest = new RecordStatsDTO(answer.millis / 1000.0, answer.ts, answer.question.id, answer.question.text);
                }
                if (highestQuestion == null || answer.points > highestQuestion.n) {
                    highestQuestion = new RecordStatsDTO(answer.points, answer.ts, answer.question.id, answer.question.text);
                }
            }
        }
        for (CategoryStatsDTO category : categories.values()) {
            category.cr = category.t == 0 ? 0 : (double) category.c / category.t;
        }
        RecordStatsDTO none = new RecordStatsDTO(0, 0, 0, null);
        UserQuestionsStatsDTO questions = new UserQuestionsStatsDTO(answerSeconds, fastest != null ? fastest : none, categories);
        UserMatchesStatsDTO games = new UserMatchesStatsDTO(played, won, lost, drawn,
                answers.isEmpty() ? 0 : correct * 100.0 / answers.size(), played == 0 ? 0 : totalScore / played, longestStreak,
                fastestMatch != null ? fastestMatch : none, longestMatch != null ? longestMatch : none, highestMatch,
                highestQuestion);
        List<UserOpponentStatsDTO> opponentList = new ArrayList<UserOpponentStatsDTO>(opponents.values());
        return new UserStatsResponseDTO(questions, games, new UserOpponentsStatsDTO(opponentList.size(), opponentList));
    }

    // ---------------------------------------------------------------- new games: matchmaking, invitations

    private Match newMatch(Account creator, Account opponent, Content.GameMap map, long qpid, String lang, boolean lifelines) {
        Match match = new Match(this, nextGameId++, creator, opponent, map, qpid, lang, lifelines);
        matches.put(match.id, match);
        creator.touch();
        opponent.touch();
        return match;
    }

    private List<Match> visibleMatches(Account me) {
        List<Match> visible = new ArrayList<Match>();
        for (Match match : matches.values()) {
            int s = match.side(me);
            if (s >= 0 && (s == 0 || match.accepted)) {
                visible.add(match);
            }
        }
        return visible;
    }

    private void checkGameLimit(Account me) {
        int running = 0;
        for (Match match : visibleMatches(me)) {
            running += match.finished ? 0 : 1;
        }
        if (running >= MAX_GAMES) {
            throw new Failure(ResponseError.MAX_GAMES_REACHED, "You have too many games running");
        }
    }

    /** The users the stand-in plays, in turn; the bot when there are none. */
    private Account nextPartner() {
        List<Account> partners = new ArrayList<Account>();
        for (Account account : accounts.values()) {
            if (account.auto && !account.bot) {
                partners.add(account);
            }
        }
        return partners.isEmpty() ? bot : partners.get(nextPartner++ % partners.size());
    }

    /**
     * Another user waiting in the same language's queue is paired at once; otherwise the user waits, and is paired with
     * a user the stand-in plays when the client next asks for news (the game then arrives as a matching).
     */
    MatchMakingResponseDTO matchMaking(Account me, String lang) {
        checkGameLimit(me);
        if (me.queuedLang != null) {
            throw new Failure(ResponseError.ALREADY_QUEUED_FOR_MATCHMAKING, "You are waiting for an opponent already");
        }
        String language = content.language(lang) != null ? lang : me.lang;
        for (Account other : accounts.values()) {
            if (other != me && language.equals(other.queuedLang)) {
                other.queuedLang = null;
                Match match = newMatch(me, other, content.map(DEFAULT_MAP), DEFAULT_PACK, language, true);
                other.matchings.add(new MatchMakingCompletedMessageDTO(nextMessageId++, match.id));
                return new MatchMakingResponseDTO(match.overview(0));
            }
        }
        me.queuedLang = language;
        return new MatchMakingResponseDTO(null);
    }

    private void pairQueued(Account me) {
        if (me.queuedLang != null) {
            Match match = newMatch(me, nextPartner(), content.map(DEFAULT_MAP), DEFAULT_PACK, me.queuedLang, true);
            me.queuedLang = null;
            me.matchings.add(new MatchMakingCompletedMessageDTO(nextMessageId++, match.id));
        }
    }

    long notifications(Account me) {
        pairQueued(me);
        return me.ts;
    }

    /**
     * Invites each user named by id, Facebook id or Tango id. Started at once (or with a user the stand-in plays) the
     * game exists from now on; the invited user sees an invitation until accepting. Friends who are not users get an
     * invitation that stays open.
     */
    MultiInviteResponseDTO invite(Account me, MultiInviteRequestDTO dto) {
        InviteParamsDTO params = dto.params != null ? dto.params
                : new InviteParamsDTO(DEFAULT_MAP, InviteParamsDTO.RANDOM_DIFFICULTY_MODE, DEFAULT_PACK, true);
        if (params.gameMapId == 0) {
            params.gameMapId = DEFAULT_MAP;
        }
        if (params.qpid == 0) {
            params.qpid = DEFAULT_PACK;
        }
        Content.GameMap map = content.map(params.gameMapId);
        if (map == null || content.pack(params.qpid) == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such board or question pack");
        }
        List<Account> targets = new ArrayList<Account>();
        List<String> strangers = new ArrayList<String>();
        if (dto.userIds != null) {
            for (Long userId : dto.userIds) {
                targets.add(account(userId));
            }
        }
        if (dto.facebookIds != null) {
            for (String facebookId : dto.facebookIds) {
                addTarget(byFacebookId(facebookId), facebookId, targets, strangers);
            }
        }
        if (dto.tangoIds != null) {
            for (String tangoId : dto.tangoIds) {
                addTarget(byTangoId(tangoId), tangoId, targets, strangers);
            }
        }
        List<GameOverviewDTO> games = new ArrayList<GameOverviewDTO>();
        for (Account target : targets) {
            if (target == me) {
                throw new Failure(ResponseError.INVITE_SELF_NOT_POSSIBLE, "You cannot invite yourself");
            }
            for (Invitation invitation : invitations) {
                if (invitation.from == me && invitation.to == target) {
                    throw new Failure(ResponseError.INVITATION_EXISTS, "You have invited " + target.name + " already");
                }
            }
            checkGameLimit(me);
            Match match = null;
            if (dto.startGameImmediately || target.auto) {
                match = newMatch(me, target, map, params.qpid, me.lang, params.lla);
                games.add(match.overview(0));
            }
            if (!target.auto) {
                invitations.add(new Invitation(nextMessageId++, me, target, target.name, params, match));
                if (match != null) {
                    match.accepted = false;
                }
                target.touch();
            }
        }
        for (String socialId : strangers) {
            invitations.add(new Invitation(nextMessageId++, me, null, content.nameOf(socialId), params, null));
        }
        me.touch();
        return new MultiInviteResponseDTO(games);
    }

    private static void addTarget(Account account, String socialId, List<Account> targets, List<String> strangers) {
        if (account == null) {
            strangers.add(socialId);
        } else if (!targets.contains(account)) {
            targets.add(account);
        }
    }

    void respond(Account me, long invitationId, String action) {
        Invitation invitation = null;
        for (Invitation candidate : invitations) {
            if (candidate.id == invitationId && candidate.to == me) {
                invitation = candidate;
            }
        }
        if (invitation == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such invitation");
        }
        if ("accept".equals(action)) {
            if (invitation.match == null) {
                invitation.match = newMatch(invitation.from, me, content.map(invitation.params.gameMapId),
                        invitation.params.qpid, invitation.from.lang, invitation.params.lla);
            }
            invitation.match.accepted = true;
        } else if ("decline".equals(action)) {
            if (invitation.match != null) {
                matches.remove(invitation.match.id);
            }
            invitation.from.systemMessages.add(new SystemMessageDTO(nextMessageId++, "Invitation declined", me.name
                    + " declined your invitation."));
        } else {
            throw new Failure(ResponseError.INVALID_INVITE_ACTION_CODE, "Unknown action " + action);
        }
        invitations.remove(invitation);
        invitation.from.touch();
        me.touch();
    }

    /** Acknowledges a matching or a system message. */
    void deleteMessage(Account me, long messageId) {
        List<MessageDTO> messages = new ArrayList<MessageDTO>(me.matchings);
        messages.addAll(me.systemMessages);
        for (MessageDTO message : messages) {
            if (message.id == messageId) {
                me.matchings.remove(message);
                me.systemMessages.remove(message);
                return;
            }
        }
        throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such message");
    }

    /** Games with users the stand-in plays, one each, for a user who has just left the guest state. */
    void someGames(Account me) {
        Set<Account> playing = new HashSet<Account>();
        for (Match match : visibleMatches(me)) {
            if (!match.finished) {
                playing.add(match.other(me));
            }
        }
        for (Account account : new ArrayList<Account>(accounts.values())) {
            if (account.auto && !account.bot && !playing.contains(account) && playing.size() < 2) {
                playing.add(account);
                newMatch(me, account, content.map(DEFAULT_MAP), DEFAULT_PACK, me.lang, true);
            }
        }
    }

    // ---------------------------------------------------------------- playing

    Match match(Account me, long gameId) {
        Match match = matches.get(gameId);
        int s = match == null ? -1 : match.side(me);
        if (s < 0 || (s == 1 && !match.accepted)) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such game");
        }
        return match;
    }

    /** Opening a game where the waiting bot is to move lets it move first. */
    Match open(Account me, long gameId) {
        Match match = match(me, gameId);
        if (match.botWaits) {
            moveBot(me, gameId);
        }
        return match;
    }

    void moveBot(Account me, long gameId) {
        Match match = match(me, gameId);
        if (!match.finished && match.sides[match.turn].account.auto) {
            match.autoTurn();
        }
    }

    void removeGame(Account me, long gameId) {
        Match match = match(me, gameId);
        if (!match.finished) {
            throw new Failure(ResponseError.BAD_ARGUMENTS, "Only finished games can be removed");
        }
        me.hiddenGames.add(gameId);
    }

    Match.Tile newTile(Match match) {
        Set<Long> inGame = new HashSet<Long>();
        for (Match.Side side : match.sides) {
            if (side != null) {
                for (Match.Tile tile : side.hand) {
                    inGame.add(tile.question.id);
                }
                for (Match.Answer answer : side.answers) {
                    inGame.add(answer.question.id);
                }
            }
        }
        if (match.move != null) {
            inGame.add(match.move.tile.question.id);
        }
        int cat = random.nextInt(Content.CATEGORIES);
        return new Match.Tile(nextTileId++, cat, content.pick(cat, match.lang, match.qpid, inGame, random));
    }

    TilePlacedResponseDTO move(Account me, long gameId, MakeMoveRequestDTO dto) {
        Match match = match(me, gameId);
        int s = match.side(me);
        match.place(s, dto.tileId, dto.col, dto.row);
        List<Long> tileIds = new ArrayList<Long>();
        for (Match.Tile tile : match.sides[s].hand) {
            tileIds.add(tile.id);
        }
        return new TilePlacedResponseDTO(match.questionDTO(s), tileIds);
    }

    QuestionAnsweredResponseDTO answer(Account me, long gameId, AnswerQuestionRequestDTO dto) {
        Match match = match(me, gameId);
        int s = match.side(me);
        ResultDTO result = match.answer(s, dto.ansIndex, dto.t);
        boolean myTurn = match.myTurn(s);
        return new QuestionAnsweredResponseDTO(result.verdict, result.correctIndex, result.s, myTurn,
                myTurn ? match.movesLeft : 0, match.boardDTO(me.id), match.status(s), s == 0, match.sides[s].score);
    }

    void useLifeline(Account me, long gameId, UseLifelineRequestDTO dto) {
        Match match = match(me, gameId);
        match.useLifeline(match.side(me), dto.n, dto.p, lifelinePrice(dto.n));
    }

    private static int lifelinePrice(String name) {
        for (String[] price : LIFELINE_PRICES) {
            if (price[0].equals(name)) {
                return Integer.parseInt(price[1]);
            }
        }
        return 0;
    }

    ChatSessionResponseDTO chat(Account me, long gameId) {
        Match match = match(me, gameId);
        return new ChatSessionResponseDTO(Arrays.asList(match.sides[0].account.dto(root), match.sides[1].account.dto(root)),
                match.chat);
    }

    void postChat(Account me, long gameId, String text) {
        Match match = match(me, gameId);
        match.post(match.side(me), text);
    }

    void readChat(Account me, long gameId, AcknowledgeChatMessagesRequestDTO dto) {
        Match match = match(me, gameId);
        match.read(match.side(me), dto.n);
    }

    void report(Account me, long questionId, String text) {
        if (content.question(questionId) == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such question");
        }
        reports.add(me.id + " on " + questionId + ": " + text);
    }

    boolean answeredBefore(Account account, long questionId) {
        for (Match match : matches.values()) {
            int s = match.side(account);
            if (s >= 0) {
                for (Match.Answer answer : match.sides[s].answers) {
                    if (answer.question.id == questionId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    String pictureUrl(Content.Question question) {
        return question.picture == null ? null : root + "/img/q/" + question.id + ".png";
    }

    // ---------------------------------------------------------------- content and shop

    QuestionLanguagesResponseDTO languages() {
        List<QuestionLanguageDTO> languages = new ArrayList<QuestionLanguageDTO>();
        for (Content.Language language : content.languages) {
            languages.add(new QuestionLanguageDTO(language.code, language.name));
        }
        return new QuestionLanguagesResponseDTO(languages);
    }

    private BasicGameMapDTO mapDTO(Content.GameMap map, Account me) {
        boolean owned = map.price == 0 || (me != null && me.maps.contains(map.id));
        return new BasicGameMapDTO(map.id, map.name, map.desc, new VirtualProductOfferDTO(map.price, null), 1,
                owned ? BasicGameMapDTO.OWNED_STATUS : BasicGameMapDTO.FOR_SALE_STATUS, root + "/img/map/" + map.id + ".png");
    }

    BasicGameMapsResponseDTO maps(Account me) {
        List<BasicGameMapDTO> maps = new ArrayList<BasicGameMapDTO>();
        for (Content.GameMap map : content.maps) {
            maps.add(mapDTO(map, me));
        }
        return new BasicGameMapsResponseDTO(maps);
    }

    void buyMap(Account me, long mapId) {
        Content.GameMap map = content.map(mapId);
        if (map == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such board");
        }
        if (map.price == 0 || me.maps.contains(mapId)) {
            throw new Failure(ResponseError.ENTITY_EXISTS, "You own this board already");
        }
        pay(me, map.price);
        me.maps.add(mapId);
    }

    private QuestionPackOverviewDTO packDTO(Content.Pack pack, Account me) {
        boolean owned = pack.price == 0 || me.packs.contains(pack.id);
        return new QuestionPackOverviewDTO(pack.id, pack.name, pack.desc, new VirtualProductOfferDTO(pack.price, null),
                root + "/img/pack/" + pack.id + ".png", content.languagesOf(pack.id),
                owned ? QuestionPackOverviewDTO.OWNED_STATUS : QuestionPackOverviewDTO.FOR_SALE_STATUS,
                Arrays.asList(InviteParamsDTO.RANDOM_DIFFICULTY_MODE, InviteParamsDTO.INDIVIDUAL_DIFFICULTY_MODE),
                Content.CATEGORIES, true);
    }

    private List<QuestionPackSectionOverviewDTO> sections(Account me) {
        List<QuestionPackOverviewDTO> packs = new ArrayList<QuestionPackOverviewDTO>();
        for (Content.Pack pack : content.packs) {
            packs.add(packDTO(pack, me));
        }
        return Collections.singletonList(new QuestionPackSectionOverviewDTO("Question packs", packs));
    }

    QuestionPacksOverviewResponseDTO packs(Account me) {
        return new QuestionPacksOverviewResponseDTO(sections(me));
    }

    /** The packs, with how many of each pack's questions the user and the opponent have answered. */
    QuestionPacksUsagesOverviewResponseDTO packsWith(Account me, long opponentId) {
        Account opponent = account(opponentId);
        List<QuestionPackUsageDTO> usages = new ArrayList<QuestionPackUsageDTO>();
        for (Content.Pack pack : content.packs) {
            int size = 0;
            for (Content.Question question : content.questions) {
                size += question.packs.contains(pack.id) ? 1 : 0;
            }
            int mine = answeredIn(me, pack.id);
            int theirs = answeredIn(opponent, pack.id);
            int warnings = (content.languagesOf(pack.id).contains(opponent.lang) ? 0
                    : QuestionPackUsageDTO.INCOMPATIBLE_LANGUAGE_WARNING_MASK)
                    | (size > 0 && theirs >= size ? QuestionPackUsageDTO.OPPONENT_PLAYED_ALL_QUESTIONS_WARNING_MASK : 0);
            usages.add(new QuestionPackUsageDTO(pack.id, mine, theirs, warnings));
        }
        return new QuestionPacksUsagesOverviewResponseDTO(sections(me), usages);
    }

    private int answeredIn(Account account, long packId) {
        Set<Long> answered = new HashSet<Long>();
        for (Match match : matches.values()) {
            int s = match.side(account);
            if (s >= 0) {
                for (Match.Answer answer : match.sides[s].answers) {
                    if (answer.question.packs.contains(packId)) {
                        answered.add(answer.question.id);
                    }
                }
            }
        }
        return answered.size();
    }

    GetQuestionPackDetailsResponseDTO pack(Account me, long packId) {
        Content.Pack pack = content.pack(packId);
        if (pack == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such question pack");
        }
        int size = 0;
        for (Content.Question question : content.questions) {
            size += question.packs.contains(packId) ? 1 : 0;
        }
        return new GetQuestionPackDetailsResponseDTO(new QuestionPackDetailsDTO(packDTO(pack, me), pack.desc,
                size + " questions in " + content.languagesOf(packId).size() + " languages", new QuestionPackRatingDTO()));
    }

    void buyPack(Account me, long packId) {
        Content.Pack pack = content.pack(packId);
        if (pack == null) {
            throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such question pack");
        }
        if (pack.price == 0 || me.packs.contains(packId)) {
            throw new Failure(409, Failure.ALREADY_BOUGHT, "You own this question pack already");
        }
        pay(me, pack.price);
        me.packs.add(packId);
    }

    private static void pay(Account me, int price) {
        if (me.coinz < price) {
            throw new Failure(ResponseError.NOT_ENOUGH_COINZ, "Not enough coinz");
        }
        me.coinz -= price;
        me.touch();
    }

    VirtualProductsResponseDTO lifelineProducts() {
        List<VirtualProductDTO> products = new ArrayList<VirtualProductDTO>();
        for (String[] price : LIFELINE_PRICES) {
            products.add(new VirtualProductDTO(price[0], Integer.parseInt(price[1])));
        }
        return new VirtualProductsResponseDTO(products);
    }

    CoinzPackProductsResponseDTO coinzPacks() {
        List<CoinzPackProductDTO> products = new ArrayList<CoinzPackProductDTO>();
        for (Object[] pack : COINZ_PACKS) {
            products.add(new CoinzPackProductDTO((String) pack[0], (String) pack[1], (Integer) pack[2]));
        }
        return new CoinzPackProductsResponseDTO(products);
    }

    RealMoneyProductsResponseDTO realMoneyProducts() {
        List<RealMoneyProductDTO> products = new ArrayList<RealMoneyProductDTO>();
        products.add(new RealMoneyProductDTO(NO_ADS, "No ads"));
        products.add(new RealMoneyProductDTO(PERSONAL_STATS, "Personal statistics"));
        for (Object[] pack : COINZ_PACKS) {
            products.add(new RealMoneyProductDTO((String) pack[0], (String) pack[1]));
        }
        return new RealMoneyProductsResponseDTO(products);
    }

    /**
     * A store purchase is delivered only on a receipt whose store signature checks out; the stand-in holds no store
     * key, so it delivers none (like the billing stand-in, it answers unpaid).
     */
    void purchase(Account me, VerifyPurchaseRequestDTO dto) {
        throw new Failure(ResponseError.INVALID_PURCHASE_DATA, "The store's signature can't be checked here");
    }

    /** The rewarded video's coinz: the code is the amount. */
    void claimReward(long userId, String code) {
        Account account = account(userId);
        int amount;
        try {
            amount = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || amount > 1000) {
            throw new Failure(ResponseError.INVALID_REWARD_TOKEN, "Invalid reward");
        }
        account.coinz += amount;
        account.touch();
    }
}
