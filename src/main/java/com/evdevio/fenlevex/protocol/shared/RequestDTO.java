package com.evdevio.fenlevex.protocol.shared;

/**
 * Base of every request body. It has no fields, since Gson would write a field of it into every
 * request.
 */
public abstract class RequestDTO {

    public RequestDTO() {
    }
}
