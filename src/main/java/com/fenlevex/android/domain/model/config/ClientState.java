/*
 * Wraps a server-supplied key/value map of client state and reads boolean flags from it; a null
 * map keeps the empty default.
 */
package com.fenlevex.android.domain.model.config;

import java.util.HashMap;
import java.util.Map;

public class ClientState {
    public Map<String, Object> state = new HashMap<String, Object>();

    public ClientState(Map<String, Object> map) {
        if (map != null){
            state = map;
        }
    }

    private boolean getBoolean(String key) {
        Object state = this.state.get(key);
        // Works on the value's string form, so a Boolean true and the text true in any case both
        // count; a missing key or any other text reads as false.
        return state != null && Boolean.valueOf(state.toString());
    }

    public boolean isTutorialComplete() {
        return getBoolean("tutorialProgress");
    }

}
