/*
 * Successful login response carrying the user id, an access token and the names of fields still
 * missing, with its own media type string.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.Arrays;
import java.util.List;

public class LoginUserResponseDTO extends ResponseDTO {

    public static final String MEDIA = "application/vnd.quizworm.login.user.response+json";

    public long id;
    public String accessToken;
    public List<String> missingFields;

    public LoginUserResponseDTO() {
    }

    public LoginUserResponseDTO(long userId, String accessToken, String[] missingFields) {
        super(true);
        this.id = userId;
        this.accessToken = accessToken;
        // A null array leaves missingFields null rather than empty; Arrays.asList returns a
        // fixed-size list backed by the array.
        if (missingFields != null) {
            this.missingFields = Arrays.asList(missingFields);
        }
    }
}
