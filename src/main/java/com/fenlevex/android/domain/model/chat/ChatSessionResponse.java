/*
 * Payload of a chat fetch: the participant list and the message list that ChatSession.refresh
 * applies, participants first.
 */
package com.fenlevex.android.domain.model.chat;

import com.fenlevex.android.domain.model.user.Opponent;

import java.util.List;

public class ChatSessionResponse {
    public List<Opponent> opponents;
    public List<ChatMessage> messages;

    public ChatSessionResponse(List<Opponent> opponents, List<ChatMessage> messages) {
        this.opponents = opponents;
        this.messages = messages;
    }

}
