/*
 * A request body that names a claimed reward by its code; the no-argument constructor leaves code
 * null.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

public class ClaimRewardRequestDTO extends RequestDTO {

    /** code of the reward claimed */
    public String code;

    public ClaimRewardRequestDTO() {
        super();
    }

    public ClaimRewardRequestDTO(String code) {
        this.code = code;
    }
}
