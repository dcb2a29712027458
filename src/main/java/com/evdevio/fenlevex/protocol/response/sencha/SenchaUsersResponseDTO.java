/*
 * Paged list of users that passes true as the success flag, with total kept apart from the list.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

import java.util.List;

public class SenchaUsersResponseDTO extends SenchaPagingResponseDTO {
    public List<SenchaUserDTO> users;
    
    public SenchaUsersResponseDTO(int total,List<SenchaUserDTO> users) {
    	super(true,total);
    	this.users = users;
    }
}
