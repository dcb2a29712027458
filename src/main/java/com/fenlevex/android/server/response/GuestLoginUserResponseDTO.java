/*
 * Holds a guest login response as public fields: the user id, access token, username, email,
 * password, roles and names of missing fields, plus a media type constant. The full constructor
 * copies its scalar arguments and turns the two string arrays into lists.
 */
package com.fenlevex.android.server.response;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.Arrays;
import java.util.List;

public class GuestLoginUserResponseDTO extends ResponseDTO{

    public long id;
    public static final String MEDIA = "application/vnd.planeto.login.user+json";

    public String accessToken;
    public List<String> missingFields;

    public String username;
    public String email;
    public String password;

    public List<String> roles;

    /**
     * The no-argument constructor leaves every field at its default, so a deserializer can create
     * the object and fill fields afterwards.
     */
    public GuestLoginUserResponseDTO() {
        super();
    }

    public GuestLoginUserResponseDTO(long userId, String accessToken, String[] missingFields, String username, String email, String password, String[] roles) {
        super();
        this.username = username;
        this.email = email;
        this.password = password;
        // Arrays.asList returns a fixed-size list backed by the given array. A null array leaves
        // the field null rather than an empty list, and the same holds for missingFields below.
        if(roles != null){
            this.roles = Arrays.asList(roles);
        }
        this.accessToken = accessToken;
        this.id = userId;
        if(missingFields != null){
            this.missingFields = Arrays.asList(missingFields);
        }
    }
}
