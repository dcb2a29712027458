/*
 * Searches users by a text pattern and turns the matching users in the reply into Opponent objects
 * through ResponseFactory.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.UsersResponseDTO;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class GetUsersSearchResultRequest extends AbstractRequest<UsersResponseDTO, List<Opponent>> {

    private final String pattern;

    public GetUsersSearchResultRequest(String pattern) {
        // Passes false to the base constructor, where most sibling requests pass true.
        super(false);
        this.pattern = pattern;
    }

    @Override
    protected ResponseEntity<UsersResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        // The pattern goes to searchUser exactly as given; nothing here trims it or rejects an
        // empty value.
        return fenlevexClient.searchUser(pattern);
    }

    @Override
    protected List<Opponent> convert(UsersResponseDTO responseDTO) {
        return ResponseFactory.assembleOpponents(responseDTO.users);
    }
}
