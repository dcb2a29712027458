/*
 * A single chat line holding the sender index, a millisecond timestamp and the text; getDate
 * renders that timestamp in the device's locale format.
 */
package com.fenlevex.android.domain.model.chat;

import java.util.Date;

public class ChatMessage {
    public int from;
    public long ts;
    public String text;

    public ChatMessage() {
    }

    public ChatMessage(int from, long ts, String text) {
        super();
        this.from = from;
        this.ts = ts;
        this.text = text;
    }

    public String getDate() {
        Date date = new Date(ts);
        return date.toLocaleString(); // TODO formatting of date
    }
}
