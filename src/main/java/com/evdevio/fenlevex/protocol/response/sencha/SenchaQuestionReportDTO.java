package com.evdevio.fenlevex.protocol.response.sencha;

/**
 * A report of a question as the admin console lists it.
 */
public class SenchaQuestionReportDTO {

	public SenchaQuestionReportDTO() {
	}
}
