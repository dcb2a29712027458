/*
 * Plain, mutable holder for one opponent entry: display name, numeric id, picture URL, and won,
 * drawn and lost counts.
 */
package com.fenlevex.android.domain.model.stats;

public class OpponentData {
    public String profilePictureUrl;
    public String opponent;
    public long opponentId;
    public int won, drawn, lost;

    public OpponentData(String profilePictureUrl, String opponent, long opponentId,
                        int won, int drawn, int lost) {
        this.profilePictureUrl = profilePictureUrl;
        this.opponent = opponent;
        this.opponentId = opponentId;
        this.won = won;
        this.drawn = drawn;
        this.lost = lost;
    }

}
