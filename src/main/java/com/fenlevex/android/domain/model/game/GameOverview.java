/*
 * Summary row for the games list, stored by ORMLite in table gameoverview with the opponent kept
 * as a foreign reference. Identity rests on id alone: equals and hashCode both use only it, so two
 * overviews of the same game are equal even when scores or state differ, and a hash set holds at
 * most one per id.
 */
package com.fenlevex.android.domain.model.game;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenlevex.android.domain.model.user.Opponent;

@DatabaseTable(tableName = "gameoverview")
public class GameOverview {
    @DatabaseField(id = true)
    public long id;

    @DatabaseField(canBeNull = true)
    public long ts;

    /**
     * As a foreign field, the table stores the opponent's id; after a plain query the object may
     * hold little beyond that id until it is refreshed.
     */
    @DatabaseField(foreign = true)
    public Opponent opponent;

    @DatabaseField(canBeNull = true)
    public boolean isPlayer;

    @DatabaseField(canBeNull = true)
    public int lastCorrects;

    @DatabaseField(canBeNull = true)
    public int newMsgs;

    // current scores
    @DatabaseField(canBeNull = true)
    public int pScr;

    @DatabaseField(canBeNull = true)
    public int oScr;

    @DatabaseField(canBeNull = true)
    public GameState state;

    public GameOverview() {
    }

    public GameOverview(long id, Opponent opponent, boolean isPlayer, long ts, int lastCorrects, int newMsgs, GameState state, int pScr, int oScr) {
        super();
        this.id = id;
        this.opponent = opponent;
        this.isPlayer = isPlayer;
        this.ts = ts;
        this.lastCorrects = lastCorrects;
        this.newMsgs = newMsgs;
        this.pScr = pScr;
        this.oScr = oScr;
        this.state = state;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The cast keeps the low 32 bits of id. Example: id 5 gives 31 * 1 + 5 = 36. Ids that
        // differ only in their high bits collide, and equals still tells them apart.
        result = prime * result + (int) id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GameOverview other = (GameOverview) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public enum GameState {
        S, P_WIN, P_RES, O_WIN, O_RES, DRAW, O_TO, P_TO
    }

}
