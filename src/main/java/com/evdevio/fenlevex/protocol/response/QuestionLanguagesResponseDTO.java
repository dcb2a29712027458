/*
 * A response listing the question languages; the list constructor sets success true, while the
 * no-argument one leaves it false.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.QuestionLanguageDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class QuestionLanguagesResponseDTO extends ResponseDTO {

    public List<QuestionLanguageDTO> languages;

    public QuestionLanguagesResponseDTO() {
    }

    public QuestionLanguagesResponseDTO(List<QuestionLanguageDTO> languages) {
        super(true);
        this.languages = languages;
    }
}
