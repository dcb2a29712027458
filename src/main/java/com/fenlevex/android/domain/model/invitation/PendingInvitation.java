/*
 * Collects an invitation's choices step by step: opponent with origin and optional sender social
 * id, map, question pack, question selection mode and lifelines. InvitationHelper.sendInvitation
 * reads them back when sending. The class is Serializable, and so is the opponent interface, so a
 * filled invitation can be carried whole. The nested listeners split the send callbacks into three
 * shared ones plus one extra each for the random and user paths.
 */
package com.fenlevex.android.domain.model.invitation;

import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.messages.ReceivedInvitation;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;

import java.io.Serializable;

public class PendingInvitation implements Serializable{

    private static final long serialVersionUID = -3252749081751283671L;

    /**
     * Each origin carries a short code in the field origin that can differ from its name; for
     * example, CONTACT carries "EMAIL".
     */
    public enum Origin {
        FACEBOOK("FB"),
        CONTACT("EMAIL"),
        USER_SEARCH("USER"),
        FAVORITE("FAV"),
        REMATCH("REMATCH"),
        STATISTICS("STATS"),
        TANGO("TANGO");

        public String origin;

        private Origin(String origin) {
            this.origin = origin;
        }
    }

    private Origin origin;
    private ReceivedInvitation.QuestionSelectionMode questionSelectionAlgorithm;
    private long selectedMapId;
    /**
     * Boxed, so null means no pack was chosen, which hasSelectedQuestionPack tests. selectedMapId
     * is a primitive that reads 0 until selectMap is called.
     */
    private Long selectedQuestionPackId;
    private boolean useLifelines;
    private InvitationOpponent selectedOpponent;
    private String senderSocialId;

    public void selectOpponent(InvitationOpponent opponent, Origin origin, String senderSocialId) {
        selectedOpponent = opponent;
        this.origin = origin;
        this.senderSocialId = senderSocialId;
    }

    /**
     * Sets senderSocialId to null, so it also clears any value stored by an earlier three-argument
     * call.
     */
    public void selectOpponent(InvitationOpponent opponent, Origin origin) {
        selectOpponent(opponent, origin, null);
    }

    public void selectQuestionPack(QuestionPack questionPack) {
        selectedQuestionPackId = questionPack.getIdentity();
    }

    public Long getSelectedQuestionPackId() {
        return selectedQuestionPackId;
    }

    public boolean hasSelectedQuestionPack() {
        return selectedQuestionPackId != null;
    }

    public InvitationOpponent getSelectedOpponent() {
        return selectedOpponent;
    }

    public void selectMap(BasicGameMap selectedMap) {
        selectedMapId = selectedMap.id;
    }

    public void selectQuestionSelectionAlgorithm(ReceivedInvitation.QuestionSelectionMode questionSelectionAlgorithm) {
        this.questionSelectionAlgorithm = questionSelectionAlgorithm;
    }

    public Origin getOrigin() {
        return origin;
    }

    public ReceivedInvitation.QuestionSelectionMode getQuestionSelectionAlgorithm() {
        return questionSelectionAlgorithm;
    }

    public long getSelectedMapId() {
        return selectedMapId;
    }

    public boolean isUseLifelines() {
        return useLifelines;
    }

    public void setUseLifelines(boolean useLifelines) {
        this.useLifelines = useLifelines;
    }

    public String getSenderSocialId() {
        return senderSocialId;
    }

    /**
     * Private, but its three methods are inherited by the two public listeners below, so every
     * implementor must supply them.
     */
    private interface PendingInvitationModelListener {
        public void onInvitationError(String errorMessage);

        public void onMaxGamesReached();

        public void onInvitationSent(GameOverview fenlevexGame);
    }

    public interface RandomPendingInvitationModelListener extends PendingInvitationModelListener {
        public void onAlreadyQueuedForRandomError();
    }

    public interface UserPendingInvitationModelListener extends PendingInvitationModelListener {
        public void onUserHasPendingInvite(InvitationOpponent invitationOpponent);
    }
}
