/*
 * Carries a user's access token for one knowledge network as a login request body, with a vendor
 * JSON media type constant.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class LoginUserWithKnowledgeNetworkRequestDTO extends RequestDTO {

    /**
     * A vendor-specific JSON media type string, distinct from the one for question language
     * changes.
     */
    public static final String MEDIA = "application/vnd.planeto.login.kn+json";

    /** authentication token of a user on a particular knowledge network */
    public String accessToken;

    public LoginUserWithKnowledgeNetworkRequestDTO() {
        super();
    }

    public LoginUserWithKnowledgeNetworkRequestDTO(String accessToken) {
        this.accessToken = accessToken;
    }
}
