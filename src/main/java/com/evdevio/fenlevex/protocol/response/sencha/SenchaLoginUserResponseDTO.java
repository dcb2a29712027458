/*
 * Login reply: the no-argument constructor passes false as the success flag, and the id-and-token
 * constructor passes true.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

public class SenchaLoginUserResponseDTO extends SenchaResponseDTO {	
    public long id;
    public String accessToken;
    
    public SenchaLoginUserResponseDTO() {
    	super(false);
    }
    
    public SenchaLoginUserResponseDTO(long id,String accessToken) {
    	super(true);
    	this.id = id;
    	this.accessToken = accessToken;
    }
}
