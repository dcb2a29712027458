/*
 * Fetches the favorite opponents and turns the DTO's opponents collection into FavoriteOpponent
 * objects through ResponseFactory.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.FavoriteOpponentsResponseDTO;
import com.fenlevex.android.domain.model.user.FavoriteOpponent;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ResponseFactory;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class GetFavoriteOpponentsRequest extends AbstractRequest<FavoriteOpponentsResponseDTO, List<FavoriteOpponent>> {

    public GetFavoriteOpponentsRequest() {
        super(true);
    }

    @Override
    protected ResponseEntity<FavoriteOpponentsResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getFavoritOpponents();
    }

    @Override
    protected List<FavoriteOpponent> convert(FavoriteOpponentsResponseDTO responseDTO) {
        // The opponents field is passed on without a null check, so an absent list is left for
        // assembleFavoriteOpponents to handle.
        return ResponseFactory.assembleFavoriteOpponents(responseDTO.opponents);
    }
}
