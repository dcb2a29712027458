/*
 * Base for paged responses, adding a total count to the success flag; the no-argument form passes
 * false and leaves total at 0.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

public abstract class SenchaPagingResponseDTO extends SenchaResponseDTO {
	public int total;
    
	public SenchaPagingResponseDTO() {
		super(false);
	}
	
    public SenchaPagingResponseDTO(boolean success,int total) {
    	super(success);
    	this.total = total;
    }
}
