/*
 * Registers a push device token with the server and ignores the reply. The token is tagged with
 * the GCM platform constant and with a build type chosen from the testVariant flag.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.RegisterDeviceTokenRequestDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import org.springframework.http.ResponseEntity;

public class RegisterDeviceTokenRequest extends AbstractRequest<ResponseDTO, Void> {

    private final RegisterDeviceTokenRequestDTO registerRequestDTO;

    public RegisterDeviceTokenRequest(String token, boolean testVariant) {
        super(true);
        // Defaults to the production build type. For example, new
        // RegisterDeviceTokenRequest(token, true) registers with TEST_BUILD_TYPE, while false
        // keeps PROD_BUILD_TYPE.
        String buildTypeTmp = RegisterDeviceTokenRequestDTO.PROD_BUILD_TYPE;
        if (testVariant) {
            buildTypeTmp = RegisterDeviceTokenRequestDTO.TEST_BUILD_TYPE;
        }
        registerRequestDTO = new RegisterDeviceTokenRequestDTO(token,
                RegisterDeviceTokenRequestDTO.GCM, buildTypeTmp);
    }

    @Override
    protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient fenlevexClient) {
        return fenlevexClient.registerDeviceToken(registerRequestDTO);
    }

    @Override
    protected Void convert(ResponseDTO dto) {
        return null;
    }
}
