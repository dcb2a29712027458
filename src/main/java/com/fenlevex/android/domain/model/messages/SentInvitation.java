/*
 * Plain holder for an invitation the local player sent, recording its message id, the receiving
 * opponent and an elapsed time.
 */
package com.fenlevex.android.domain.model.messages;

import com.fenlevex.android.domain.model.user.Opponent;

public class SentInvitation {

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    public long id;

    public Opponent receiver;

    public long elapsedTime;

    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public SentInvitation() { }

    /**
     * Stores the arguments as given; the unit of elapsedTime is left to the caller.
     */
    public SentInvitation(long messageId, Opponent receiver, long elapsedTime) {
        this.id = messageId;
        this.receiver = receiver;
        this.elapsedTime = elapsedTime;
    }    
}
