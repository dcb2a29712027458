/*
 * Paged list of maps that always passes true as the success flag; total is stored apart from the
 * list.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

import java.util.List;

public class SenchaMapsResponseDTO  extends SenchaPagingResponseDTO {
    public List<SenchaMapDTO> maps;
    
    public SenchaMapsResponseDTO(int total,List<SenchaMapDTO> maps) {
    	super(true,total);
    	this.maps = maps;
    }
}
