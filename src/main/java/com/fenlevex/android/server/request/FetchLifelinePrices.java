/*
 * Fetches virtual product prices from the server and stores them in the given Lifelines object;
 * the request's own result is always null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.product.VirtualProductsResponseDTO;
import com.fenlevex.android.domain.model.game.Lifelines;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class FetchLifelinePrices extends AbstractRequest<VirtualProductsResponseDTO, Void> {

    private final Lifelines lifelines;

    public FetchLifelinePrices(Lifelines lifelines) {
        super(true);
        this.lifelines = lifelines;
    }

    @Override
    protected ResponseEntity<VirtualProductsResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.fetchProductPrices();
    }

    @Override
    protected Void convert(VirtualProductsResponseDTO virtualProductsResponseDTO) {
        // The whole products DTO is passed on unfiltered; Lifelines keeps whatever setPrices takes
        // from it.
        lifelines.setPrices(virtualProductsResponseDTO);
        return null;
    }
}
