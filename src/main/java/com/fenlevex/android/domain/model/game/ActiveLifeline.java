/*
 * Immutable marker for a lifeline in use, carrying only the identifier string given at
 * construction.
 */
package com.fenlevex.android.domain.model.game;

public class ActiveLifeline  {

    private final String identifier;

    public ActiveLifeline(String identifier) {
        super();
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
