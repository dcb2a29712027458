/*
 * Successful response to a tile move, returning a question and a collection of tile ids, with its
 * own media type string.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.QuestionDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.Collection;

public class TilePlacedResponseDTO extends ResponseDTO {

    public static final String MEDIA = "application/vnd.quizworm.game.move.tile.response+json";

    public Collection<Long> tileIds;
    public QuestionDTO q;

    public TilePlacedResponseDTO() {
    }

    public TilePlacedResponseDTO(QuestionDTO question, Collection<Long> tileIds) {
        super(true);
        // The collection is stored as given, so later changes made by the caller show up in the
        // response.
        this.tileIds = tileIds;
        this.q = question;
    }
}
