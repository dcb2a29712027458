package com.evdevio.fenlevex.protocol.response.structs;

public class ChatMessageDTO {

    /**
     * @UserData index of the sender in the chat session's users
     */
    public int from;

    /**
     * @UserData timestamp of the message
     */
    public long ts;

    /**
     * @UserData message text
     */
    public String text;

    public ChatMessageDTO() {
    }

    public ChatMessageDTO(int from, long timestamp, String text) {
        super();
        this.from = from;
        this.ts = timestamp;
        this.text = text;
    }
}
