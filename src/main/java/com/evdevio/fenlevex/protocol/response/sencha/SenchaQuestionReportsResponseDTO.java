/*
 * Paged list of question reports that passes true as the success flag; total is stored as given,
 * not taken from the list size.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

import java.util.List;

public class SenchaQuestionReportsResponseDTO extends SenchaPagingResponseDTO {
    public List<SenchaQuestionReportDTO> reports;
    
    public SenchaQuestionReportsResponseDTO(int total,List<SenchaQuestionReportDTO> reports) {
    	super(true,total);
    	this.reports = reports;
    }
}
