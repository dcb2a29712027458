/*
 * Upgrades the guest user with the given id. It sends the name, email and offers flag through the
 * client's upgradeGuestUser call, using the put hook of AbstractPutRequest.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.UpgradeGuestRequestDTO;
import com.fenlevex.android.server.FenlevexClient;

public class UpgradeGuestUser extends AbstractPutRequest {

    private final long userId;

    private final UpgradeGuestRequestDTO dto;

    public UpgradeGuestUser(long userId, String name, String email, boolean offersGranted) {
        super(true);
        this.userId = userId;

        dto = new UpgradeGuestRequestDTO(name, email, offersGranted);
    }

    @Override
    protected void put(FenlevexClient fenlevexClient) {
        fenlevexClient.upgradeGuestUser(dto, userId);
    }
}
