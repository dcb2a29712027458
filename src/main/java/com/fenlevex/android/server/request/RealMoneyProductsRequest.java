/*
 * Fetches the coin pack products sold for real money and maps each DTO to a CoinzPackProduct. When
 * built with tango set, it rewrites each product id first.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.product.CoinzPackProductDTO;
import com.evdevio.fenlevex.protocol.response.product.CoinzPackProductsResponseDTO;
import com.fenlevex.android.domain.model.store.CoinzPackProduct;
import com.fenlevex.android.server.FenlevexClient;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class RealMoneyProductsRequest extends AbstractRequest<CoinzPackProductsResponseDTO, List<CoinzPackProduct>> {

    private boolean tango;

    public RealMoneyProductsRequest(boolean tango) {
        super(true);
        this.tango = tango;
    }

    @Override
    protected ResponseEntity<CoinzPackProductsResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.fetchCoinzPacks();
    }

    @Override
    protected List<CoinzPackProduct> convert(CoinzPackProductsResponseDTO dto) {
        List<CoinzPackProduct> products = new ArrayList<CoinzPackProduct>();
        // dto.prods must not be null. An empty list gives an empty result, and the order of
        // products is kept.
        for (CoinzPackProductDTO product : dto.prods) {
            String productId = product.id;
            // When tango is set, every occurrence of the segment is replaced, so an id
            // a.quizbattle.pack becomes a.qbattle.pack. Otherwise ids pass through unchanged.
            if (tango) {
                productId = productId.replace(".quizbattle.", ".qbattle.");
            }
            products.add(new CoinzPackProduct(productId, product.a, -1f, -1));
        }
        return products;
    }
}
