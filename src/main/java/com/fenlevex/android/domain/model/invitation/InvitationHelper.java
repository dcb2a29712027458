/*
 * Sends invitations through the injected ServerConnection and turns each asynchronous server reply
 * into a call on the caller's listener. getRandomOpponent asks for matchmaking in one language,
 * while sendInvitation reads a filled PendingInvitation and calls createInvites. On success both
 * paths log analytics and report the game. On failure each maps its known error codes to dedicated
 * callbacks and sends any other error's errorMessage to onInvitationError. Both bean fields must
 * be assigned before use, as InvitationHelper_.init_ does.
 */
package com.fenlevex.android.domain.model.invitation;

import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.fb.FacebookOpponent;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.tango.TangoOpponent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class InvitationHelper {

    @Bean
    ServerConnection serverConnection;
    @Bean
    FenlevexAnalytics analytics;

    /**
     * Returns at once; the listener is called later from a response callback, and each callback
     * calls exactly one listener method. lang is both sent to matchMaking and logged on success.
     */
    public void getRandomOpponent(String lang, final PendingInvitation.RandomPendingInvitationModelListener listener) {
        serverConnection.matchMaking(new ResponseListener<GameOverview>() {
            @Override
            public void onSuccess(GameOverview response) {
                // Analytics is recorded before the listener hears of success, the reverse of the
                // order in sendInvitation.
                analytics.sentRandomInvitation(lang);
                listener.onInvitationSent(response);
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                // Only these two codes get their own callbacks; every other code reaches
                // onInvitationError with errorMessage, not userMessage.
                switch (errorCode) {
                    case MAX_GAMES_REACHED:
                        listener.onMaxGamesReached();
                        break;
                    case ALREADY_QUEUED_FOR_MATCHMAKING:
                        listener.onAlreadyQueuedForRandomError();
                        break;
                    default:
                        listener.onInvitationError(errorMessage);
                }

            }
        }, lang);

    }

    /**
     * Builds an invite for the opponent chosen in the invitation. Each id list stays null when it
     * does not apply. A Tango or Facebook opponent that also has a Fenlevex id is therefore sent
     * in both its social list and the user id list.
     */
    public void sendInvitation(PendingInvitation invitation, PendingInvitation.UserPendingInvitationModelListener listener) {
        // With no selection mode chosen the key stays null and is passed on as
        // InviteParams.difficultyMode.
        String questionSelectionAlgorithmKey = null;
        if (invitation.getQuestionSelectionAlgorithm() != null) {
            questionSelectionAlgorithmKey = invitation.getQuestionSelectionAlgorithm().key;
        }
        // An opponent must have been selected first, or the getFenlevexId call below throws
        // NullPointerException. It is final so the failure callback can hand it back.
        final InvitationOpponent opponent = invitation.getSelectedOpponent();

        List<Long> userIds = null;
        if (opponent.getFenlevexId() != null) {
            userIds = Collections.singletonList(opponent.getFenlevexId());
        }

        List<String> tangoIds = null;
        if (opponent instanceof TangoOpponent) {
            tangoIds = opponent.getSocialIds();
        }

        List<String> facebookIds = null;
        if (opponent instanceof FacebookOpponent) {
            facebookIds = opponent.getSocialIds();
        }
        PendingInvitation.Origin inviteOrigin = invitation.getOrigin();
        long selectedMapId = invitation.getSelectedMapId();
        // The Long is unboxed here, so a question pack must have been chosen beforehand or this
        // throws NullPointerException.
        long selectedQuestionPackId = invitation.getSelectedQuestionPackId();
        boolean useLifeline = invitation.isUseLifelines();
        InviteParams inviteParams = new InviteParams(selectedMapId, questionSelectionAlgorithmKey, selectedQuestionPackId, useLifeline);

        // Lists go in Facebook, user, Tango order, and any of them may be null.
        serverConnection.createInvites(facebookIds, userIds, tangoIds, inviteOrigin, true, inviteParams, new ResponseListener<List<GameOverview>>() {
            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                if (errorCode == ServerConnection.FenlevexErrorCode.MAX_GAMES_REACHED) {
                    listener.onMaxGamesReached();
                }
                else if (errorCode == ServerConnection.FenlevexErrorCode.INVITATION_EXISTS) {
                    listener.onUserHasPendingInvite(opponent);
                } else {
                    listener.onInvitationError(errorMessage);
                }

            }

            @Override
            public void onSuccess(List<GameOverview> response) {
                // Only the first created game is reported. A null or empty list yields
                // onInvitationSent(null), so listeners must accept a null game.
                if (response != null && !response.isEmpty()) {
                    listener.onInvitationSent(response.get(0));
                } else {
                    listener.onInvitationSent(null);
                }
                analytics.sentInvitation(invitation);
            }
        });
    }

}
