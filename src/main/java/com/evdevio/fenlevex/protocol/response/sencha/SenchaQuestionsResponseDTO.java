/*
 * Paged list of questions that passes true as the success flag; total is kept separately from the
 * list.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

import java.util.List;

public class SenchaQuestionsResponseDTO extends SenchaPagingResponseDTO {
    public List<SenchaQuestionDTO> questions;
    
    public SenchaQuestionsResponseDTO(int total,List<SenchaQuestionDTO> questions) {
    	super(true,total);
    	this.questions = questions;
    }
}
