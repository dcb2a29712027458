/*
 * Successful response describing one user in full: identity and picture, games, sent and received
 * invitations, completed match-making results, system messages, an update timestamp, question
 * language, coin count, feature flags, ad profile and role names. Field names are shortened, and
 * the constructor stores each argument by reference in its matching field without checks, so null
 * lists stay null.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.AdProfileDTO;
import com.evdevio.fenlevex.protocol.response.structs.GameOverviewDTO;
import com.evdevio.fenlevex.protocol.response.structs.MatchMakingCompletedMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.ReceivedInvitationMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.SentInvitationMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.SystemMessageDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;
import java.util.Set;

public class UserResponseDTO extends ResponseDTO {

    public static final String MEDIA = "application/vnd.quizworm.user.response+json";
    /**
     * Feature numbers that may appear in the fs set.
     */
    public static final int NO_ADS_FEATURE = 1;
    public static final int PERSONAL_STATS_FEATURE = 2;

    public long id;
    public String name;
    public String email;
    public String pic;
    public List<GameOverviewDTO> games;
    public List<SentInvitationMessageDTO> sentInv;
    public List<ReceivedInvitationMessageDTO> recInv;
    public List<SystemMessageDTO> sysMsgs;
    /**
     * Set from the constructor's lastUpdatedTimestamp argument.
     */
    public long ts;
    public List<MatchMakingCompletedMessageDTO> matchings;
    /**
     * qlc holds the question language code, and qLang holds its text form.
     */
    public String qlc;
    public String qLang;
    public int c;
    public Set<Integer> fs;
    public AdProfileDTO ap;
    public List<String> rs;

    public UserResponseDTO() {
    }

    public UserResponseDTO(long userId, String username, String email, String pictureUrl, List<GameOverviewDTO> games,
                           List<SentInvitationMessageDTO> sentInvitations, List<ReceivedInvitationMessageDTO> receivedInvitations,
                           List<MatchMakingCompletedMessageDTO> completedMatchings, List<SystemMessageDTO> systemMessages,
                           long lastUpdatedTimestamp, String questionLanguageCode, String questionLanguageText,
                           int coinz, Set<Integer> features, AdProfileDTO adProfile, List<String> roleNames) {
        super(true);
        this.id = userId;
        this.name = username;
        this.email = email;
        this.pic = pictureUrl;
        this.games = games;
        this.sentInv = sentInvitations;
        this.recInv = receivedInvitations;
        this.sysMsgs = systemMessages;
        this.ts = lastUpdatedTimestamp;
        // The parameter order differs from the field order, because completedMatchings comes
        // before systemMessages in the argument list, so check positions when calling.
        this.matchings = completedMatchings;
        this.qlc = questionLanguageCode;
        this.qLang = questionLanguageText;
        this.c = coinz;
        this.fs = features;
        this.ap = adProfile;
        this.rs = roleNames;
    }
}
