/*
 * Carries a server message about a completed matchmaking, holding the new game's id and the
 * connection used to acknowledge it. The three-argument constructor fills the inherited id and t
 * fields, and acknowledge then deletes the message on the server by that id.
 */
package com.fenlevex.android.domain.model.messages;

import com.evdevio.fenlevex.protocol.response.structs.MessageDTO;
import com.fenlevex.android.server.ServerConnection;

public class MatchMakingCompleted extends MessageDTO {

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    public long gameId;

    private ServerConnection serverConnection;

    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public MatchMakingCompleted() { }

    public MatchMakingCompleted(long messageId, long gameId, ServerConnection serverConnection) {
        this.id = messageId;
        this.serverConnection = serverConnection;
	this.t = "M";
        this.gameId = gameId;
    }

    /*====================================================================*/
    /* Public methods
    /*====================================================================*/

    public void acknowledge() {
        // Needs the three-argument constructor, because the no-arg one leaves serverConnection
        // null and this call would then throw NullPointerException.
        serverConnection.deleteMessage(id, null);
    }
}
