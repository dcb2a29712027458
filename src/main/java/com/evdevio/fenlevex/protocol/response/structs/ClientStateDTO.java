package com.evdevio.fenlevex.protocol.response.structs;

import java.util.HashMap;
import java.util.Map;

/**
 * @UserData an object containing client state data.
 */
public class ClientStateDTO {

    /**
     * @UserData map with client values.
     */
    public Map<String, Object> vs;

    public Boolean tutorialProgress;

    public ClientStateDTO() {
    }

    /**
     * Stores the flag twice, boxed in vs under "tutorialProgress" and in the field; keep both in
     * step.
     */
    public ClientStateDTO(boolean tutorialProgress) {
        vs = new HashMap<String, Object>();
        vs.put("tutorialProgress", tutorialProgress);
        this.tutorialProgress = tutorialProgress;
    }
}
