/*
 * Immutable game settings handed to ServerConnection.createInvites. sendInvitation fills
 * difficultyMode with the question selection mode's key, which may be null.
 */
package com.fenlevex.android.domain.model.invitation;

public class InviteParams {
    public final long gameMapId;
    public final String difficultyMode;
    public final long questionPackId;
    public final boolean lifelinesAllowed;

    public InviteParams(long gameMapId, String difficultyMode, long questionPackId, boolean lifelinesAllowed) {
        this.gameMapId = gameMapId;
        this.difficultyMode = difficultyMode;
        this.questionPackId = questionPackId;
        this.lifelinesAllowed = lifelinesAllowed;
    }
}
