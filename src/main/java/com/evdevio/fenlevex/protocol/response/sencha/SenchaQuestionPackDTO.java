package com.evdevio.fenlevex.protocol.response.sencha;

/**
 * A question pack as the admin console lists it.
 */
public class SenchaQuestionPackDTO {

	public SenchaQuestionPackDTO() {
	}
}
