/*
 * Changes the question language using the same DTO type and client method as
 * ChangeLanguageRequest. Here the DTO is built once at construction, and the call is authenticated
 * with no result.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.ChangeLanguageRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class ChangeQuestionLanguageRequest
    extends AbstractRequest<ResponseDTO, Void>
{

    private final ChangeLanguageRequestDTO changeLanguageRequestDTO;

    public ChangeQuestionLanguageRequest(String languageCode) {
        super(true);
        this.changeLanguageRequestDTO = new ChangeLanguageRequestDTO(languageCode);
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
        return client.changeLanguage(changeLanguageRequestDTO);
    }

    @Override
    protected Void convert(ResponseDTO response) {
        return null;
    }

}
