/*
 * Carries the signed-in user's state as public short-named fields. This includes profile data,
 * active games, sent and received invitations, completed matchmakings, system messages, question
 * language, coins, feature ids, ad profile and roles. The long constructor maps descriptive
 * parameter names onto those short fields, and the no-argument constructor leaves them empty.
 * Feature ids are compared against the NO_ADS_FEATURE and PERSONAL_STATS_FEATURE constants.
 */
package com.fenlevex.android.server.response;

import com.evdevio.fenlevex.protocol.response.structs.AdProfileDTO;
import com.evdevio.fenlevex.protocol.response.structs.GameOverviewDTO;
import com.evdevio.fenlevex.protocol.response.structs.MatchMakingCompletedMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.ReceivedInvitationMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.SentInvitationMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.SystemMessageDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class MyUserResponseDTO extends ResponseDTO{

    public MyUserResponseDTO() {
        super();
    }

    public MyUserResponseDTO(long userId, String username, String email, String pictureUrl,
                             List<GameOverviewDTO> alive,
                             Collection<SentInvitationMessageDTO> sentInvitations,
                             Collection<ReceivedInvitationMessageDTO> receivedInvitations,
                             Collection<MatchMakingCompletedMessageDTO> completedMatchings,
                             List<SystemMessageDTO> systemMessages,
                             long lastUpdatedTimestamp,
                             String questionLanguageCode,
                             String questionLanguageText,
                             int coins,
                             Set<Integer> features, AdProfileDTO adProfile, String[] roles) {
        // The collections are assigned by reference, not copied, so later changes the caller makes
        // to them show through this object.
        super(true);
        this.id = userId;
        this.name = username;
        this.email = email;
        this.pic = pictureUrl;
        // The parameter alive ends up in games, and completedMatchings in matchings further down.
        this.games = alive;
        this.sentInv = sentInvitations;
        this.recInv = receivedInvitations;
        this.sysMsgs = systemMessages;
        this.ts = lastUpdatedTimestamp;
        this.matchings = completedMatchings;
        // The code goes in qlc and the display text in qLang, so the two similar names must not be
        // swapped.
        this.qlc = questionLanguageCode;
        this.qLang = questionLanguageText;
        this.c = coins;
        this.fs = features;
        this.ap = adProfile;
        // A null roles array leaves rs null; otherwise rs is a fixed-size list backed by the
        // array.
        if (roles != null) {
            this.rs = Arrays.asList(roles);
        }
    }

    /**
     * Field names are shortened: name is the username, pic the picture URL, ts the last-updated
     * timestamp, c the coin count and ap the ad profile.
     */
    public long                id;
    public String              name;
    public String              email;
    public String              pic;
    public List<GameOverviewDTO> games;
    public Collection<SentInvitationMessageDTO> sentInv;
    public Collection<ReceivedInvitationMessageDTO> recInv;
    public long                ts;
    public String              qLang;
    public String              qlc;
    public int c;

    /**
     * fs holds feature ids, so a check such as fs.contains(NO_ADS_FEATURE) tests for id 1; rs
     * holds the role names.
     */
    public Set<Integer> fs;
    public List<String> rs;
    public static final int NO_ADS_FEATURE = 1;
    public static final int PERSONAL_STATS_FEATURE = 2;
    public AdProfileDTO ap;
    public Collection<MatchMakingCompletedMessageDTO> matchings;
    public static final String MEDIA = "application/vnd.quizworm.user.response+json";
	public List<SystemMessageDTO> sysMsgs;
}
