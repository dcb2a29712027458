/*
 * Sets the account language from a code in an authenticated call. The DTO is rebuilt on every
 * makeCall, and nothing is returned.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.ChangeLanguageRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class ChangeLanguageRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final String languageCode;

    public ChangeLanguageRequest(String code) {
        super(true);
        this.languageCode = code;
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.changeLanguage(new ChangeLanguageRequestDTO(languageCode));
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
