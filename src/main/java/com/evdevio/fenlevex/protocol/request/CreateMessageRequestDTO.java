package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class CreateMessageRequestDTO extends RequestDTO {

    /** unique ID of the message template to render */
    public String mtid;
    /** parameters of the message template */
    public Object[] params;

    /**
     * Creates a new empty transfer object for a 'create message' request.
     */
    public CreateMessageRequestDTO() {
        // Leaves mtid and params null.
        super();
    }

    /**
     * Creates a new create message request DTO.
     *
     * @param mtid unique ID of the message template to render
     * @param params parameters of the message template
     */
    public CreateMessageRequestDTO(String mtid, Object[] params) {
        this.mtid = mtid;
        // The array is stored by reference, so later changes the caller makes to it show in this
        // request.
        this.params = params;
    }
}
