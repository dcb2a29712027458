/*
 * Paged list of roles that passes true as the success flag, with total kept apart from the list.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

import java.util.List;

public class SenchaRolesResponseDTO extends SenchaPagingResponseDTO {
    public List<SenchaRoleDTO> roles;
    
    public SenchaRolesResponseDTO(int total,List<SenchaRoleDTO> roles) {
    	super(true,total);
    	this.roles = roles;
    }
}
