/*
 * Saves a client-side state map on the server through the client's storeClientState call, using
 * the put hook of AbstractPutRequest.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.StoreClientStateRequestDTO;
import com.fenlevex.android.server.FenlevexClient;

import java.util.Map;

public class StoreClientState extends AbstractPutRequest {

    private final StoreClientStateRequestDTO dto;

    public StoreClientState(Map<String, Object> state) {
        super(true);
        dto = new StoreClientStateRequestDTO();
        // The map is assigned by reference, not copied.
        dto.s = state;
    }

    @Override
    protected void put(FenlevexClient fenlevexClient) {
        fenlevexClient.storeClientState(dto);
    }
}
