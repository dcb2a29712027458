/*
 * A response listing users; the list constructor sets success true, while the no-argument one
 * leaves it false.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.UserDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class UsersResponseDTO extends ResponseDTO {

    public List<UserDTO> users;

    public UsersResponseDTO() {
    }

    public UsersResponseDTO(List<UserDTO> users) {
        super(true);
        this.users = users;
    }
}
