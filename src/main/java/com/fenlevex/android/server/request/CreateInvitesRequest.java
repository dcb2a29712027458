/*
 * Invites several people at once, addressed by Facebook ids, user ids and Tango ids in one
 * MultiInviteRequestDTO, and turns the games the server returns into GameOverview objects through
 * ResponseFactory. The whole body is assembled in the constructor, so makeCall only sends it.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.InviteParamsDTO;
import com.evdevio.fenlevex.protocol.request.MultiInviteRequestDTO;
import com.evdevio.fenlevex.protocol.response.MultiInviteResponseDTO;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.invitation.InviteParams;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class CreateInvitesRequest extends AbstractRequest<MultiInviteResponseDTO, List<GameOverview>> {

    private final MultiInviteRequestDTO multiInviteRequestDTO;

    public CreateInvitesRequest(List<String> facebookIds, List<Long> userIds, List<String> tangoIds, PendingInvitation.Origin origin, boolean startGameImmediately, InviteParams inviteParams) {
        super(true);
        // The DTO is created with null as its second argument; the params field is set below only
        // when inviteParams is non-null.
        multiInviteRequestDTO = new MultiInviteRequestDTO(origin.origin, null, startGameImmediately);
        // The three id lists are stored by reference, not copied and not null-checked, so a caller
        // that changes them before the call is sent changes what is sent.
        multiInviteRequestDTO.facebookIds = facebookIds;
        multiInviteRequestDTO.tangoIds = tangoIds;
        multiInviteRequestDTO.userIds = userIds;
        // With null inviteParams the params field stays as the DTO constructor set it; otherwise
        // the map id, difficulty, question pack id and lifeline flag are copied one by one into an
        // InviteParamsDTO.
        if (inviteParams != null) {
            multiInviteRequestDTO.params = new InviteParamsDTO(
                    inviteParams.gameMapId,
                    inviteParams.difficultyMode,
                    inviteParams.questionPackId,
                    inviteParams.lifelinesAllowed
            );
        }
    }

    @Override
    protected ResponseEntity<MultiInviteResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.createInvites(multiInviteRequestDTO);
    }

    @Override
    protected List<GameOverview> convert(MultiInviteResponseDTO responseDTO) {
        return ResponseFactory.assembleGameOverviews(responseDTO.games);
    }
}
