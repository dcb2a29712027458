/*
 * Loads statistics for the user with the given id. It hands the mapping of the stats DTO to
 * ResponseFactory.assembleStats and returns the resulting StatsData.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.stats.UserStatsResponseDTO;
import com.fenlevex.android.domain.model.stats.StatsData;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import org.springframework.http.ResponseEntity;

public class StatsRequest extends AbstractRequest<UserStatsResponseDTO, StatsData> {

    private final long id;

    public StatsRequest(long id) {
        super(true);
        this.id = id;
    }

    @Override
    protected ResponseEntity<UserStatsResponseDTO> makeCall(FenlevexClient client) {
        return client.getStats(id);
    }

    @Override
    protected StatsData convert(UserStatsResponseDTO dto) {
        // The conversion lives in ResponseFactory, so changes to the stats mapping belong there,
        // not here.
        return ResponseFactory.assembleStats(dto);
    }
}
