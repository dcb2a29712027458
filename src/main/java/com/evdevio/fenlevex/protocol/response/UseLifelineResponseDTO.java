/*
 * Successful lifeline response holding the player, a question and a coin count, set from the
 * constructor arguments into the short fields me, q and c.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.PlayerDTO;
import com.evdevio.fenlevex.protocol.response.structs.QuestionDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class UseLifelineResponseDTO extends ResponseDTO {

    public PlayerDTO me;
    public QuestionDTO q;
    public int c;

    public UseLifelineResponseDTO() {
    }

    public UseLifelineResponseDTO(PlayerDTO me, QuestionDTO question, int coinz) {
        super(true);
        this.me = me;
        this.q = question;
        this.c = coinz;
    }
}
