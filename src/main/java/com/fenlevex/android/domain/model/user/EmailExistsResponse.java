package com.fenlevex.android.domain.model.user;

/**
 * The answer to an e-mail lookup. It carries no data: a successful answer means the address is
 * taken.
 */
public class EmailExistsResponse {

    public EmailExistsResponse() {
    }

}
