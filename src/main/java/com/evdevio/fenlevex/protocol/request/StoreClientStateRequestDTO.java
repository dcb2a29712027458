/*
 * Wraps a free-form map of client state for a user, keyed by strings and holding arbitrary values.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

import java.util.Map;

public class StoreClientStateRequestDTO extends RequestDTO {

    /**
     * Key names for entries a client may store in the state map s; the map itself does not
     * restrict keys to these.
     */
    public static final String FACEBOOK_ASSOCIATION_PROMPTED = "fb-promted";
    public static final String TUTORIAL_PROGRESS = "tutorialProgress";

    /** The client state to store for a user. */
    public Map<String, Object> s;

    public StoreClientStateRequestDTO() {
        super();
    }

    public StoreClientStateRequestDTO(Map<String, Object> state) {
        this.s = state;
    }
}
