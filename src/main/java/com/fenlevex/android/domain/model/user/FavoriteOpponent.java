/*
 * Opponent that also records how many games were played together and when the latest common game
 * was.
 */
package com.fenlevex.android.domain.model.user;

/**
 * Class for favorite opponent.
 */
public class FavoriteOpponent extends Opponent {

    @SuppressWarnings("UnusedDeclaration")
    private static final long serialVersionUID = -7239010475713255945L;

    public int games;
    // timestamp of latest common game
    public long ts;

    @SuppressWarnings("unused")
    public FavoriteOpponent() {
        super();
    }

    public FavoriteOpponent(long id, String name, String pic, int games, long ts) {
        // This constructor always stores zero for s, false for bot and no social id.
        super(id, name, pic, 0, false, null);
        this.games = games;
        this.ts = ts;
    }
}
