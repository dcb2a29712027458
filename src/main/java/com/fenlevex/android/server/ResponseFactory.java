/*
 * Converts protocol DTOs received from the server into the app's domain model objects: question
 * pack sections, game maps, opponents, invitations, chat, game overviews, languages, statistics,
 * questions, system messages and status. Every method is static, and the only shared data are two
 * constants. List methods loop over the DTOs and build one domain object per element, so the
 * output keeps input order except for game overviews (newest first) and languages (sorted by
 * name). Methods that build QuestionPack or MatchMakingCompleted pass the given ServerConnection
 * into each model object. Nested user and map records are turned into Opponent and BasicGameMap
 * with the same constructors in several methods.
 */
package com.fenlevex.android.server;

import com.evdevio.fenlevex.protocol.response.ChatSessionResponseDTO;
import com.evdevio.fenlevex.protocol.response.GetClientStateResponseDTO;
import com.evdevio.fenlevex.protocol.response.StatusResponseDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackOverviewDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackSectionOverviewDTO;
import com.evdevio.fenlevex.protocol.response.stats.CategoryStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserMatchesStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserOpponentStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserOpponentsStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserQuestionsStatsDTO;
import com.evdevio.fenlevex.protocol.response.stats.UserStatsResponseDTO;
import com.evdevio.fenlevex.protocol.response.structs.BasicGameMapDTO;
import com.evdevio.fenlevex.protocol.response.structs.ChatMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.FavoriteOpponentDTO;
import com.evdevio.fenlevex.protocol.response.structs.GameOverviewDTO;
import com.evdevio.fenlevex.protocol.response.structs.MatchMakingCompletedMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.QuestionDTO;
import com.evdevio.fenlevex.protocol.response.structs.QuestionLanguageDTO;
import com.evdevio.fenlevex.protocol.response.structs.ReceivedInvitationMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.SentInvitationMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.SystemMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.UsedLifelineDTO;
import com.evdevio.fenlevex.protocol.response.structs.UserDTO;
import com.fenlevex.android.Utils;
import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.chat.ChatMessage;
import com.fenlevex.android.domain.model.chat.ChatSessionResponse;
import com.fenlevex.android.domain.model.config.ClientState;
import com.fenlevex.android.domain.model.config.StatusResponse;
import com.fenlevex.android.domain.model.game.ActiveLifeline;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.messages.MatchMakingCompleted;
import com.fenlevex.android.domain.model.messages.ReceivedInvitation;
import com.fenlevex.android.domain.model.messages.SentInvitation;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.domain.model.question.QuestionAlternative;
import com.fenlevex.android.domain.model.question.QuestionLanguage;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.domain.model.questionpack.QuestionPackSectionOverview;
import com.fenlevex.android.domain.model.stats.CategoryStats;
import com.fenlevex.android.domain.model.stats.OpponentData;
import com.fenlevex.android.domain.model.stats.StatsData;
import com.fenlevex.android.domain.model.user.FavoriteOpponent;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.SystemMessage;
import com.fenlevex.android.domain.model.virtualproducts.ProductOffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResponseFactory {

    /**
     * Only section DTOs whose c field equals this marker become sections; all other DTOs are
     * dropped.
     */
    private static final String QP_SECTION = "S";
    /**
     * Compared against a DTO's s field; a match sets the free flag on the resulting pack or map.
     */
    private static final int QP_OWNED_STATUS = 1;

    /**
     * Produces one QuestionPackSectionOverview per DTO whose c equals QP_SECTION, keeping input
     * order, and assembles each entry of that DTO's s list through assembleQuestionPack. For DTOs
     * with c values "X" and "S", where the "S" one holds three packs, the result is one section
     * with three packs. An empty input list gives an empty result.
     */
    public static List<QuestionPackSectionOverview> assembleQuestionPackSectionOverview(List<QuestionPackSectionOverviewDTO> dtos, ServerConnection connection) {
        List<QuestionPackSectionOverview> sections = new ArrayList<QuestionPackSectionOverview>();

        for (QuestionPackSectionOverviewDTO dto : dtos) {
            // equals is called on dto.c, so a DTO whose c is null throws NullPointerException
            // instead of being skipped.
            if (dto.c.equals(QP_SECTION)) {
                List<QuestionPack> qps = new ArrayList<QuestionPack>();
                for (QuestionPackOverviewDTO qpDto : dto.s) {
                    QuestionPack questionPack = assembleQuestionPack(qpDto, connection);
                    qps.add(questionPack);
                }

                // The section is built from dto.t and the assembled packs in the order they appear
                // in the DTO.
                QuestionPackSectionOverview section = new QuestionPackSectionOverview(dto.t, qps);
                sections.add(section);
            }
        }

        return sections;
    }

    /**
     * Maps one pack overview. free is true only when s equals QP_OWNED_STATUS, and price stays 0
     * when o is absent. Each key in qsa is converted with QuestionSelectionMode.valueOfKey, and a
     * null qsa gives an empty mode list. The connection is handed to the QuestionPack unchanged.
     */
    public static QuestionPack assembleQuestionPack(QuestionPackOverviewDTO dto, ServerConnection connection) {
        long id = dto.id;
        String name = dto.nm;
        String img = dto.iu;
        // Example: s = 1 gives free = true; any other value, such as 0 or 2, gives false.
        boolean free = dto.s == QP_OWNED_STATUS;

        int price = 0;
        if (dto.o != null) {
            price = dto.o.p;
        }

        int categories = dto.c;

        List<ReceivedInvitation.QuestionSelectionMode> allowedModes = new ArrayList<ReceivedInvitation.QuestionSelectionMode>();

        if (dto.qsa != null) {
            for (String modeString : dto.qsa) {
                // Whatever valueOfKey returns is added in key order, so duplicate keys produce
                // duplicate entries.
                ReceivedInvitation.QuestionSelectionMode mode = ReceivedInvitation.QuestionSelectionMode.valueOfKey(modeString);
                allowedModes.add(mode);
            }
        }

        String shortDescription = dto.d;

        return new QuestionPack(id, name, img, free, price, categories, allowedModes, shortDescription, connection);
    }

    /**
     * Converts each map DTO in order through assembleBasicGameMap; an empty list yields an empty
     * list.
     */
    public static List<BasicGameMap> assembleBasicGameMaps(List<BasicGameMapDTO> dtos) {
        List<BasicGameMap> maps = new ArrayList<BasicGameMap>();

        for (BasicGameMapDTO dto : dtos) {
            BasicGameMap basicGameMap = assembleBasicGameMap(dto);
            maps.add(basicGameMap);
        }

        return maps;
    }

    /**
     * A map gets a ProductOffer only when both o and o.s are present, and the offer is built from
     * o.s.ets, o.s.t and o.p. The price is o.p when o exists and 0 otherwise, so a map with o but
     * no o.s has a price but a null offer.
     */
    private static BasicGameMap assembleBasicGameMap(BasicGameMapDTO dto) {
        boolean free = dto.s == QP_OWNED_STATUS;

        ProductOffer offer = null;
        if (dto.o != null) {
            if (dto.o.s != null) {
                offer = new ProductOffer(dto.o.s.ets, dto.o.s.t, dto.o.p);
            }
        }
        return new BasicGameMap(dto.id, dto.name, dto.desc, dto.o != null ? dto.o.p : 0, offer, free, dto.v, dto.pu);
    }

    /**
     * Returns one FavoriteOpponent per DTO, in input order.
     */
    public static List<FavoriteOpponent> assembleFavoriteOpponents(List<FavoriteOpponentDTO> dtos) {
        List<FavoriteOpponent> favoriteOpponents = new ArrayList<FavoriteOpponent>();

        for (FavoriteOpponentDTO dto : dtos) {
            FavoriteOpponent favoriteOpponent = assembleFavoriteOpponent(dto);
            favoriteOpponents.add(favoriteOpponent);
        }

        return favoriteOpponents;
    }

    private static FavoriteOpponent assembleFavoriteOpponent(FavoriteOpponentDTO dto) {
        return new FavoriteOpponent(dto.id, dto.name, dto.pic, dto.games, dto.ts);
    }

    /**
     * Accepts any Collection, so the output follows that collection's iteration order.
     */
    public static List<Opponent> assembleOpponents(Collection<UserDTO> users) {
        List<Opponent> opponents = new ArrayList<Opponent>();

        for (UserDTO dto : users) {
            Opponent opponent = assembleOpponent(dto);
            opponents.add(opponent);
        }

        return opponents;
    }

    private static Opponent assembleOpponent(UserDTO dto) {
        // The fourth Opponent argument is 0 here and in both invitation methods; only
        // assembleGameOverview passes a real value there, dto.oScr.
        return new Opponent(dto.id, dto.name, dto.pic, 0, dto.bot);
    }

    /**
     * Maps chat DTOs one to one, keeping their order.
     */
    public static List<ChatMessage> assembleChatMessages(List<ChatMessageDTO> dtos) {
        List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

        for (ChatMessageDTO dto : dtos) {
            ChatMessage chatMessage = assmbleChatMessage(dto);
            chatMessages.add(chatMessage);
        }

        return chatMessages;
    }

    private static ChatMessage assmbleChatMessage(ChatMessageDTO dto) {
        return new ChatMessage(dto.from, dto.ts, dto.text);
    }

    /**
     * Each invitation builds its Opponent inline from receiver, with the fourth argument set to 0
     * as in assembleOpponent.
     */
    public static List<SentInvitation> assembleSentInvitations(Collection<SentInvitationMessageDTO> dtos) {
        List<SentInvitation> sentInvitations = new ArrayList<SentInvitation>();

        for (SentInvitationMessageDTO dto : dtos) {

            Opponent opponent = new Opponent(dto.receiver.id, dto.receiver.name, dto.receiver.pic, 0, dto.receiver.bot);

            SentInvitation invitation = new SentInvitation(dto.id, opponent, dto.elapsedTime);
            sentInvitations.add(invitation);
        }

        return sentInvitations;
    }

    /**
     * Returns a LinkedList. Each entry gets an Opponent built from sender, a BasicGameMap and a
     * QuestionPack assembled with the given connection.
     */
    public static LinkedList<ReceivedInvitation> assembleReceivedInvitations(Collection<ReceivedInvitationMessageDTO> dtos, ServerConnection serverConnection) {
        LinkedList<ReceivedInvitation> receivedInvitations = new LinkedList<ReceivedInvitation>();

        for (ReceivedInvitationMessageDTO dto : dtos) {

            Opponent opponent = new Opponent(dto.sender.id, dto.sender.name, dto.sender.pic, 0, dto.sender.bot);

            // The map is built with a null offer and free set to true whatever gameMap.s holds,
            // unlike assembleBasicGameMap. The price still falls back to 0 when o is absent.
            BasicGameMap gameMap = new BasicGameMap(dto.gameMap.id, dto.gameMap.name, dto.gameMap.desc, dto.gameMap.o != null ? dto.gameMap.o.p : 0, null, true, dto.gameMap.v, dto.gameMap.pu);

            QuestionPack questionPack = assembleQuestionPack(dto.qp, serverConnection);

            ReceivedInvitation invitation = new ReceivedInvitation(dto.id, gameMap, opponent, questionPack, dto.l, dto.qSelMode, dto.lla);
            receivedInvitations.add(invitation);
        }

        return receivedInvitations;
    }

    /**
     * Creates one MatchMakingCompleted per DTO, each carrying its id, its game id and the same
     * connection.
     */
    public static List<MatchMakingCompleted> assembleCompletedMatchMakings(Collection<MatchMakingCompletedMessageDTO> dtos, ServerConnection serverConnection) {
        List<MatchMakingCompleted> completedMatchMakings = new ArrayList<MatchMakingCompleted>();

        for (MatchMakingCompletedMessageDTO dto : dtos) {
            completedMatchMakings.add(new MatchMakingCompleted(dto.id, dto.gameId, serverConnection));
        }

        return completedMatchMakings;
    }

    /**
     * A null list is treated as empty, so the method returns an empty list rather than throwing.
     */
    public static List<GameOverview> assembleGameOverviews(List<GameOverviewDTO> dtos) {
        List<GameOverview> gameOverviews = new ArrayList<GameOverview>();
        if (dtos != null) {
            for (GameOverviewDTO gameDTO : dtos) {
                GameOverview gameOverview = assembleGameOverview(gameDTO);
                gameOverviews.add(gameOverview);
            }
        }

        // Sorts by ts in descending order, so timestamps 5, 9, 7 end up as 9, 7, 5. The comparator
        // compares with > and < instead of subtracting, so large long values cannot overflow an
        // int result. Equal timestamps compare as 0, and because Collections.sort is stable they
        // keep their input order.
        Collections.sort(gameOverviews, new Comparator<GameOverview>() {
            @Override
            public int compare(GameOverview g1, GameOverview g2) {
                // newest first
                return g1.ts > g2.ts ? -1 : (g1.ts < g2.ts ? 1 : 0);
            }
        });

        return gameOverviews;
    }

    public static GameOverview assembleGameOverview(GameOverviewDTO dto) {
        Opponent gameOpponent = new Opponent(dto.opponent.id, dto.opponent.name, dto.opponent.pic, dto.oScr, dto.opponent.bot);
        // dto.oScr is used twice, once for the Opponent and once as the last GameOverview argument
        // next to pScr. The state string is converted with GameState.valueOf.
        GameOverview gameOverview = new GameOverview(dto.id, gameOpponent, dto.isPlayer, dto.ts, dto.lastCorrects, dto.newMsgs, GameOverview.GameState.valueOf(dto.state), dto.pScr, dto.oScr);
        return gameOverview;
    }

    /**
     * Converts each language DTO, then sorts the result by name in ascending order; an empty list
     * stays empty.
     */
    public static List<QuestionLanguage> assembleQuestionLanguages(List<QuestionLanguageDTO> dtos) {
        List<QuestionLanguage> languages = new ArrayList<QuestionLanguage>();

        for (QuestionLanguageDTO dto : dtos) {
            QuestionLanguage language = assembleQuestionLanguage(dto);
            languages.add(language);
        }

        Collections.sort(languages, new Comparator<QuestionLanguage>() {
            @Override
            public int compare(QuestionLanguage lhs, QuestionLanguage rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });

        return languages;
    }

    private static QuestionLanguage assembleQuestionLanguage(QuestionLanguageDTO dto) {
        return new QuestionLanguage(dto.code, dto.name);
    }

    /**
     * Builds StatsData from the dto's m, q and o parts. It then adds category stats from q.cs and
     * opponents from o.os. The hsm and hsq parts may be null and fall back to 0 or null, and a
     * missing or empty opponent list adds no opponents.
     */
    public static StatsData assembleStats(UserStatsResponseDTO dto) {
        UserMatchesStatsDTO m = dto.m;
        UserQuestionsStatsDTO q = dto.q;
        UserOpponentsStatsDTO o = dto.o;

        // Example: a null hsm gives a score of 0 and a null opponent name; an hsm.n of 1234 gives
        // 1234 as a long.
        long highestTotalScoreInMatch = m.hsm == null ? 0 : (long) m.hsm.n;
        String highestTotalScoreInMatchOpponent = m.hsm == null ? null : m.hsm.t;
        // hsq.n is narrowed with an int cast before it reaches StatsData.
        int highestScoreForOneQuestion = m.hsq == null ? 0 : (int) m.hsq.n;
        StatsData stats = new StatsData(
                q.getTotalAnsweredQuestionsCount(),
                q.getCorrectAnsweredQuestionsCount(),
                q.getAverageQuestionAnswerSeconds(),
                q.f.n,
                m.p,
                m.w,
                m.l,
                m.d,
                m.as,
                m.acr,
                m.ls.n,
                m.fm.n,
                m.lm.n,
                highestTotalScoreInMatch,
                highestTotalScoreInMatchOpponent,
                highestScoreForOneQuestion
        );

        // Each entry of q.cs becomes a CategoryStats stored under the same Integer key, built from
        // the entry's t and c.
        for (Map.Entry<Integer, CategoryStatsDTO> catStat : q.cs.entrySet()) {
            stats.categoryStats.put(catStat.getKey(), new CategoryStats(catStat.getValue().t, catStat.getValue().c));
        }

        // Opponents are optional: a null o, a null os or an empty os leaves stats without
        // opponents; otherwise they are added in list order.
        if (o != null && o.os != null && !o.os.isEmpty()) {
            for (int i = 0; i < o.os.size(); i++) {
                UserOpponentStatsDTO opponentDTO = o.os.get(i);
                OpponentData opponent = new OpponentData(opponentDTO.pic, opponentDTO.un, opponentDTO.id, opponentDTO.w, opponentDTO.d, opponentDTO.l);
                stats.addOpponent(opponent);
            }
        }

        return stats;
    }

    /**
     * Reuses assembleOpponents and assembleChatMessages, so users and messages keep the order the
     * DTO gives them.
     */
    public static ChatSessionResponse assembleChatSessionResponse(ChatSessionResponseDTO dto) {
        List<Opponent> users = ResponseFactory.assembleOpponents(dto.users);
        List<ChatMessage> chatMessages = ResponseFactory.assembleChatMessages(dto.msgs);
        return new ChatSessionResponse(users, chatMessages);
    }

    /**
     * Builds a Question. Alternatives come from the first four entries of alts, and those whose
     * indexes appear in the wrong array of a lifeline named "ff" are marked wrong. Every used
     * lifeline becomes an ActiveLifeline, and a missing ps map becomes an empty one.
     */
    public static Question assembleQuestion(QuestionDTO dto) {
        int[] wrongAnswers = new int[0];
        if (dto.lls != null) {
            for (UsedLifelineDTO lifeline : dto.lls) {
                // If several lifelines are named "ff", the wrong array of the last one wins.
                if(lifeline.n.equals("ff")) {
                    wrongAnswers = lifeline.wrong;
                }
            }
        }

        List<QuestionAlternative> alternatives = new ArrayList<QuestionAlternative>();
        // Exactly four alternatives are read by position; entries past index 3 are ignored.
        alternatives.add(0, new QuestionAlternative(dto.alts.get(0)));
        alternatives.add(1, new QuestionAlternative(dto.alts.get(1)));
        alternatives.add(2, new QuestionAlternative(dto.alts.get(2)));
        alternatives.add(3, new QuestionAlternative(dto.alts.get(3)));

        // Example: wrong = [0, 2] marks the first and third alternatives wrong; an empty array
        // marks none.
        for (int index : wrongAnswers) {
            alternatives.get(index).markWrong();
        }

        List<ActiveLifeline> activeLifelines = new ArrayList<ActiveLifeline>();
        if (dto.lls != null) {
            for (UsedLifelineDTO lifelineDTO : dto.lls) {
                activeLifelines.add(new ActiveLifeline(lifelineDTO.n));
            }
        }

        String pictureUrl = dto.pu;

        // An absent ps map is replaced by an empty map, so the lookups below return null instead
        // of throwing.
        Map<String, Object> params = Collections.emptyMap();
        if (dto.ps != null) {
            params = dto.ps;
        }

        String originUsername = (String)params.get("n");
        String originSponsor = (String)params.get("n");

        // The subtitle comes from Question.QuestionSubtitle.valueOf(dto.o); the other fields pass
        // through unchanged.
        return new Question(dto.id, dto.text, dto.topic, alternatives, dto.cat, dto.answerTime, activeLifelines, pictureUrl, Question.QuestionSubtitle.valueOf(dto.o), originUsername, originSponsor);
    }

    /**
     * Returns a LinkedList of SystemMessages in input order, passing the list through Utils.unNull
     * before looping over it.
     */
    public static LinkedList<SystemMessage> assembleSystemMessages(List<SystemMessageDTO> sysMsgs) {
        LinkedList<SystemMessage> systemMessages = new LinkedList<SystemMessage>();

        for (SystemMessageDTO dto : Utils.unNull(sysMsgs)) {
            systemMessages.add(new SystemMessage(dto.id, dto.title, dto.txt));
        }

        return systemMessages;
    }

    /**
     * This overload of assembleStats wraps only the s field of a client-state response in a
     * ClientState.
     */
    public static ClientState assembleStats(GetClientStateResponseDTO dto) {
        return new ClientState(dto.s);
    }

    /**
     * Copies v, bn, bd and e into a StatusResponse in that order.
     */
    public static StatusResponse assembleMaintenanceStatusResponse(StatusResponseDTO response) {
        StatusResponse statusResponse = new StatusResponse(response.v, response.bn, response.bd, response.e);
        return statusResponse;
    }
}
