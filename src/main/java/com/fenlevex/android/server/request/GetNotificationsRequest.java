/*
 * Polls the notifications endpoint and reduces the reply to one Long taken from its ts field. The
 * rest of the DTO is dropped, so callers get only that value.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.response.NotificationsResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class GetNotificationsRequest extends AbstractRequest<NotificationsResponseDTO, Long> {

    public GetNotificationsRequest() {
        super(true);
    }

    @Override
    protected ResponseEntity<NotificationsResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.getNotification();
    }

    @Override
    protected Long convert(NotificationsResponseDTO notificationsResponseDTO) {
        return notificationsResponseDTO.ts;
    }
}
