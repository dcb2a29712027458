/*
 * Logs the current session out through the client's logout call. The request carries no body and
 * the reply is discarded, so the result is always null.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class LogoutRequest extends AbstractRequest<ResponseDTO, Void> {

   public LogoutRequest() {
      super(false);
   }

   @Override
   protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient fenlevexClient) {
      return fenlevexClient.logout();
   }

   @Override
    protected Void convert(ResponseDTO dto) {
        return null;
    }

}
