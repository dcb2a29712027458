package com.evdevio.fenlevex.protocol.shared;

/**
 * Base of every response body. The no-argument form leaves success false, so a reply must carry
 * "success":true to count as one.
 */
public class ResponseDTO {

    public boolean success;

    public ResponseDTO() {
    }

    public ResponseDTO(boolean success) {
        this.success = success;
    }
}
