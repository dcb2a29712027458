/*
 * Model that fetches one user's statistics through the server connection and reports the outcome
 * to listeners. refresh sends the request. On success the received StatsData is stored before
 * notifyRefresh runs, so listeners can read it through getStats. On failure each listener gets
 * only the error title and description.
 */
package com.fenlevex.android.domain.model.stats;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.Map;

/**
 * Object which refreshes the personal stats of the user.
 *
 *
 */
public class Stats extends AbstractModel<Stats.StatsListener> {
    
    /**
     * Adds a failure callback to the base listener. It receives the server's error title first,
     * then its description.
     */
    public interface StatsListener extends ModelListener {
        void onFailed(String description, String message);
    }
    
    private final ServerConnection serverConnection;
    private final long userId;
    private StatsData stats;
    
    public Stats(long userId, ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        this.userId = userId;
    }
    
    @Override
    public void refresh() {
        // getStats returns null until a successful response has been stored.
        serverConnection.getStats(userId, new ResponseListener<StatsData>() {
            @Override
            public void onSuccess(StatsData object) {
                setStats(object);
                notifyRefresh();
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode,
                                 String errorTitle, String errorDescription,
                                 Map<String, Object> errorExtra) {
                // A failure leaves any earlier stats in place, and the error code and extra map
                // are dropped.
                for (StatsListener l : getListeners()) {
                    l.onFailed(errorTitle, errorDescription);
                }
            }
        });
    }
    
    protected void setStats(StatsData stats) {
        this.stats = stats;
    }
    
    public StatsData getStats() {
        return stats;
    }
}
