/*
 * Carries what is needed to create a user: username, email, password, language and a list of role
 * names.
 */
package com.evdevio.fenlevex.protocol.request.test;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

import java.util.List;

public class CreateTestUserRequestDTO extends RequestDTO {

    public String username, email, password, lang;
    public List<String> roles;

    public CreateTestUserRequestDTO() {
    }

    public CreateTestUserRequestDTO(String username, String email, String password, String languageCode, List<String> roles) {
        this.username = username;
        this.email = email;
        this.password = password;
        // The languageCode argument is stored in the short field lang.
        this.lang = languageCode;
        this.roles = roles;
    }
}
