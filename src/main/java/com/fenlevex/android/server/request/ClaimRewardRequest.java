/*
 * Claims a reward by id for the given user. Unlike the other requests here, it passes false, so it
 * does not require authentication. The user is identified by userId in the call itself.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.ClaimRewardRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class ClaimRewardRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final String rewardId;
    private final long userId;

    public ClaimRewardRequest(String rewardId, long userId) {
        super(false);
        this.rewardId = rewardId;
        this.userId = userId;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.claimRewards(new ClaimRewardRequestDTO(rewardId), userId);
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
