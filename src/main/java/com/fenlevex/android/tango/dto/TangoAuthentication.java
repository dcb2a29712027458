/*
 * Login holding a Tango account id and an authentication token. Both are final, set once in the
 * constructor and returned unchanged by the getters. The constructor takes the account id first,
 * then the token.
 */
package com.fenlevex.android.tango.dto;

import com.fenlevex.android.social.dto.Login;

public class TangoAuthentication implements Login {

    private final String accountId;

    private final String authenticationToken;

    public TangoAuthentication(String accountId, String authenticationToken) {
        this.accountId = accountId;
        this.authenticationToken = authenticationToken;
    }

    @Override
    public String getAuthenticationToken() {
        return authenticationToken;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }
    
}
