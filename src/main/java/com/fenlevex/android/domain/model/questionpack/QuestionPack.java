/*
 * Holds one question pack's catalogue data, which is fixed at construction, plus an ownership flag
 * and detail texts that change later. setDetails stores the full description and footer and calls
 * notifyRefresh so listeners redraw. setOwned reports through onQuestionPackBought instead.
 * refresh asks the server connection to fetch this pack again, passing this pack as the second
 * argument and null as the third.
 */
package com.fenlevex.android.domain.model.questionpack;

import com.evdevio.fenlevex.protocol.response.questionpacks.GetQuestionPackDetailsResponseDTO;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.messages.ReceivedInvitation;
import com.fenlevex.android.server.ServerConnection;

import java.util.List;

public class QuestionPack extends AbstractModel<QuestionPack.QuestionPackModelListener> {

    public static final long DEFAULT_QP_ID = 0;

    private final long identity;
    private final String name;
    private final String iconUrl;
    private boolean isOwned;
    private final int price;
    private final int category;
    private final List<ReceivedInvitation.QuestionSelectionMode> availableQuestionSelectionAlgorithms;
    private final String description;
    /**
     * Both stay null until a setDetails call fills them in, so readers must handle null before
     * details arrive.
     */
    private String fullDescription;
    private String footer;

    private final ServerConnection serverConnection;

    public QuestionPack(long identity, String name, String iconUrl, boolean isOwned, int price, int category,
                        List<ReceivedInvitation.QuestionSelectionMode> availableQuestionSelectionAlgorithms, String description,
                        ServerConnection serverConnection) {
        this.identity = identity;
        this.name = name;
        this.iconUrl = iconUrl;
        this.isOwned = isOwned;
        this.price = price;
        this.category = category;
        this.availableQuestionSelectionAlgorithms = availableQuestionSelectionAlgorithms;
        this.description = description;
        this.serverConnection = serverConnection;
    }

    /**
     * Both values are replaced together and listeners are refreshed after each call, even if
     * nothing changed.
     */
    public void setDetails(String fullDescription, String footer) {
        this.fullDescription = fullDescription;
        this.footer = footer;
        notifyRefresh();
    }

    public void setDetails(GetQuestionPackDetailsResponseDTO detailsResponse) {
        // The response's qp must be non-null or a NullPointerException is thrown; fd becomes the
        // full description and f the footer.
        setDetails(detailsResponse.qp.fd, detailsResponse.qp.f);
    }

    public long getIdentity() {
        return identity;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isOwned() {
        return isOwned;
    }

    public int getPrice() {
        return price;
    }

    public int getCategory() {
        return category;
    }

    public List<ReceivedInvitation.QuestionSelectionMode> getAvailableQuestionSelectionAlgorithms() {
        return availableQuestionSelectionAlgorithms;
    }

    public String getDescription() {
        return description;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getFooter() {
        return footer;
    }

    /**
     * Listeners get onQuestionPackBought for any value passed, false included, and notifyRefresh
     * is not called here.
     */
    public void setOwned(boolean isOwned) {
        this.isOwned = isOwned;
        for (QuestionPackModelListener l : getListeners()) {
            l.onQuestionPackBought(this);
        }
    }

    @Override
    public void refresh() {
        // A lookup keyed by identity; the pack itself is handed over, which lets the result be
        // applied back to this instance.
        this.serverConnection.getQuestionPack(this.identity, QuestionPack.this, null);
    }

    public interface QuestionPackModelListener extends ModelListener {
        public void onQuestionPackBought(QuestionPack pack);
    }
}
