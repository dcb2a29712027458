/*
 * Keeps the app-wide catalogue of question packs grouped into sections, and optionally one
 * player's usage entries. getQuestionPacks and getQuestionPacksAndUsageForUser pass this model to
 * ServerConnection. Responses arrive through setQuestionPacksAndUsage, which rebuilds sections
 * with ResponseFactory and calls notifyRefresh. usageUserId records which player was last
 * requested so refresh can repeat that request; a failed listing clears it. buyQuestionPack marks
 * the pack owned, charges the current user and reloads.
 */
package com.fenlevex.android.domain.model.questionpack;

import android.content.Context;

import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackUsageDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPacksOverviewResponseDTO;
import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPacksUsagesOverviewResponseDTO;
import com.fenlevex.android.analytics.FenlevexAnalytics_;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.server.ResponseFactory;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.ServerConnection.FenlevexErrorCode;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class QuestionPacks extends AbstractModel<QuestionPacks.QuestionPacksModelListener> {

    /**
     * Assigned by the generated subclass's init_ after the constructor runs, so these are null
     * inside the constructor.
     */
    @Bean
    ServerConnection serverConnection;

    @Bean
    UserDatabase userDatabase;

    /**
     * Replaced as a whole on each listing response rather than merged.
     */
    private List<QuestionPackSectionOverview> sections;
    // The user the usages were queried for, Long.MIN_VALUE when none.
    private long                               usageUserId = Long.MIN_VALUE;
    private List<QuestionPackUsageDTO>         usages      = new ArrayList<>();

    private final Context applicationContext;

    QuestionPacks(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.sections = new ArrayList<>();
    }

    public List<QuestionPackSectionOverview> getSections() {
        return sections;
    }


    /**
     * Totals packs across sections, for example sections of 3 and 2 packs give 5.
     */
    public int size() {
        int size = 0;
        for (QuestionPackSectionOverview section: this.sections) {
            size += section.getQuestionPacks().size();
        }
        return size;
    }

    /**
     * Empty sections are skipped, so this is the first pack of the first non-empty section, or
     * null when there are no packs.
     */
    public QuestionPack getFirstQuestionPack() {
        for (QuestionPackSectionOverview section: this.sections) {
            for (QuestionPack pack: section.getQuestionPacks()) {
                return pack;
            }
        }
        return null;
    }

    /**
     * Linear search across all sections; on duplicate ids the first match wins, and null means not
     * found.
     */
    public QuestionPack getQuestionPack(long questionPackId) {
        for (QuestionPackSectionOverview section: this.sections) {
            for (QuestionPack pack: section.getQuestionPacks()) {
                if (pack.getIdentity() == questionPackId) {
                    return pack;
                }
            }
        }
        return null;
    }

    /**
     * Never returns null: a missing entry yields a new DTO with this id and the other three fields
     * set to 0.
     */
    public QuestionPackUsageDTO getUsageForPack(long packId) {
        for (QuestionPackUsageDTO usage: usages) {
            if (usage.id == packId) {
                return usage;
            }
        }
        return new QuestionPackUsageDTO(packId, 0, 0, 0);
    }

    protected void onQuestionPackPurchaseFailed(FenlevexErrorCode errorCode) {
        for (QuestionPacksModelListener l : getListeners()) {
            l.onQuestionPackPurchaseFailed(errorCode);
        }
    }

    protected void onQuestionPackPurchaseSuccess(QuestionPack pack) {
        // Track analytics event
        FenlevexAnalytics_.getInstance_(applicationContext).purchaseQuestionPackComplete(pack);

        // The listener gets a name built from the id, for example pack 42 becomes "QP_42".
        String questionPackName = "QP_"+pack.getIdentity();

        for (QuestionPacksModelListener l : getListeners()) {
            l.onQuestionPackPurchaseSuccess(questionPackName);
        }
    }

    public void setQuestionPacksAndUsage(QuestionPacksUsagesOverviewResponseDTO response) {
        this.sections = ResponseFactory.assembleQuestionPackSectionOverview(response.qps, serverConnection);
        // The list from the response is stored as the usage list.
        this.usages = response.us;
        notifyRefresh();
    }

    /**
     * Usages are left as they are, since this response carries only packs.
     */
    public void setQuestionPacksAndUsage(QuestionPacksOverviewResponseDTO response) {
        this.sections = ResponseFactory.assembleQuestionPackSectionOverview(response.qps, serverConnection);
        notifyRefresh();
    }

    public void getQuestionPacksAndUsageForUser(long playerId) {
        // The player is recorded before the request so refresh can repeat it, and old usages are
        // emptied so another player's entries are not shown meanwhile.
        this.usageUserId = playerId;
        this.usages.clear();
        this.serverConnection.getQuestionPacksAndUsageForUser(playerId, this, failureListener);
    }

    public void getQuestionPacks() {
        // Clearing the player id makes refresh do nothing until a per-user listing is requested
        // again.
        this.usageUserId = Long.MIN_VALUE;
        this.usages = new ArrayList<QuestionPackUsageDTO>();
        this.serverConnection.getQuestionPacks(this, failureListener);
    }

    @Override
    public void refresh() {
        // Only a per-user listing is reloaded. The id is cleared first, and
        // getQuestionPacksAndUsageForUser then sets it again.
        if(this.usageUserId != Long.MIN_VALUE) {
            long id = this.usageUserId;
            this.usageUserId = Long.MIN_VALUE;
            getQuestionPacksAndUsageForUser(id);
        }
    }

    /**
     * Shared by both listing requests; onSuccess is empty because the data comes back through this
     * model's setters.
     */
    private final ResponseListener<Void> failureListener = new ResponseListener<Void>() {

        @Override
        public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> errorInfos) {
            for (QuestionPacksModelListener l : getListeners()) {
                l.onQuestionPackListingFailed();
            }
            // Reset after notifying so a later refresh does not repeat the failed request.
            usageUserId = Long.MIN_VALUE;
        }

        @Override
        public void onSuccess(Void response) { }
    };

    public void buyQuestionPack(final QuestionPack questionPack) {
        this.serverConnection.buyQuestionPack(questionPack.getIdentity(), new ResponseListener<Void>() {

            @Override
            public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage,
                                 Map<String, Object> errorInfos) {
                // A pack already bought counts as owned, so listeners hear onQuestionPackBought
                // and not a purchase failure.
                if (errorCode == FenlevexErrorCode.QUESTION_PACK_ALREADY_BOUGHT) {
                    questionPack.setOwned(true);
                } else {
                    onQuestionPackPurchaseFailed(errorCode);
                }
            }

            @Override
            public void onSuccess(Void response) {
                // Analytics and the success listeners run first, then ownership, the local balance
                // deduction and a reload of the listing.
                onQuestionPackPurchaseSuccess(questionPack);

                questionPack.setOwned(true);
                userDatabase.getCurrentUser().withdraw(questionPack.getPrice());
                QuestionPacks.this.refresh();
            }
        });
    }

    public interface QuestionPacksModelListener extends ModelListener {
        public void onQuestionPackListingFailed();
        public void onQuestionPackPurchaseFailed(FenlevexErrorCode errorCode);
        public void onQuestionPackPurchaseSuccess(String name);
    }
}
