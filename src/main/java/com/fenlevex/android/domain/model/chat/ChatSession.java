/*
 * Keeps the chat for one game in memory and syncs it with the server through ServerConnection
 * callbacks. refresh downloads participants and messages and replaces both local lists, notifying
 * listeners. sendChatMessage appends the user's message locally first, then posts it and, on
 * success, acknowledges the new count. acknowledgeMessages reports how many messages have been
 * read and cancels the related notifications, remembering the last acknowledged count so a repeat
 * call with the same count sends nothing. setGameId has to come before refresh or sending, since
 * every server call uses the stored game id.
 */
package com.fenlevex.android.domain.model.chat;

import android.app.NotificationManager;
import android.content.Context;

import com.fenlevex.android.Utils;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatSession extends AbstractModel<ModelListener> {
    /**
     * Marks that no game is selected; gameId holds this until setGameId is called.
     */
    public static final long NULL_ID = Long.MIN_VALUE;

    private long gameId = NULL_ID;
    /**
     * Position of the current user in the users list, -1 until setParticipants runs;
     * sendChatMessage stamps outgoing messages with it as the sender.
     */
    private int myOpponentIndex = -1;
    private final List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    private final List<Opponent> users = new ArrayList<Opponent>();
    /**
     * Message count last confirmed to the server as read; acknowledgeMessages skips the call while
     * the count equals this.
     */
    private int latestAcknowledgedCount = 0;

    private final User user;
    private final ServerConnection serverConnection;
    private final Context context;
    private final NotificationManager notificationManager;

    public ChatSession(User user, ServerConnection serverConnection, Context context) {
        super();
        this.user = user;
        this.serverConnection = serverConnection;
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
        // Reset so that the new game's messages are acknowledged even when their count happens to
        // match the previous game's.
        latestAcknowledgedCount = 0;
    }

    public ChatMessage getChatMessage(final int position) {
        return chatMessages.get(position);
    }

    public List<Opponent> getUsers() {
        return users;
    }

    /**
     * Set potential chat partners
     *
     * @param users
     */
    protected void setParticipants(List<Opponent> users) {
        this.users.clear();
        this.users.addAll(users);

        // Assumes two participants: if the first entry is not the user, the user is taken to be at
        // index 1. The list must be non-empty, or get(0) throws.
        if (this.users.get(0).id == user.id) {
            myOpponentIndex = 0;
        } else {
            myOpponentIndex = 1;
        }
    }

    public int getChatMessageCount() {
        return chatMessages.size();
    }

    /**
     * Replaces the whole list with the server's copy and then notifies listeners.
     */
    protected void setChatMessages(List<ChatMessage> chatMessages) {
        this.chatMessages.clear();
        this.chatMessages.addAll(chatMessages);
        notifyRefresh();
    }

    /**
     * Acknowledges every message currently held.
     */
    public void acknowledgeMessages() {
        final int currentSize = chatMessages.size();
        acknowledgeMessages(currentSize);
    }

    private void acknowledgeMessages(final int currentSize) {
        // Example: with 5 messages and latestAcknowledgedCount 5 nothing is sent; after a sixth
        // arrives, 6 is posted.
        if (currentSize != latestAcknowledgedCount) {
            this.serverConnection.acknowledgeReadChatMessages(gameId, currentSize, new ResponseListener<Void>() {
                @Override
                public void onSuccess(final Void response) {
                    // Cancel notification with id of name.
                    for (final Opponent op : users) {
                        // Runs for every participant in users, the user included.
                        notificationManager.cancel(op.name.hashCode());
                    }
                    // Updated only on success, so after a failure the same count is sent again on
                    // the next call.
                    latestAcknowledgedCount = currentSize;
                }

                @Override
                public void onFailed(final ServerConnection.FenlevexErrorCode errorCode,
                                     String errorMessage, final String userMessage, final Map<String, Object> params) {
                }

            });
        }
    }

    public long getGameId() {
        return gameId;
    }

    public void sendChatMessage(String text) {
        // Added before the server confirms, so the local list already shows the message; the size
        // is read after the add so it includes it.
        chatMessages.add(new ChatMessage(myOpponentIndex, System.currentTimeMillis(), text));
        final int chatMessagesLength = chatMessages.size();

        this.serverConnection.sendChatMessage(gameId, text, new ResponseListener<Void>() {
            @Override
            public void onSuccess(final Void response) {
                // Acknowledging the count captured at send time marks the user's own message and
                // everything before it as read.
                acknowledgeMessages(chatMessagesLength);
            }

            @Override
            public void onFailed(final ServerConnection.FenlevexErrorCode errorCode,
                                 String errorMessage, final String userMessage, final Map<String, Object> params) {
                Utils.showTimeoutToast(context);
                // A failed send reloads the chat, replacing the local list with the server's copy.
                ChatSession.this.refresh();
            }

        });

    }

    @Override
    public void refresh() {
        // Participants are set before messages, so myOpponentIndex is already correct when
        // setChatMessages notifies listeners.
        this.serverConnection.getChat(gameId, new ResponseListener<ChatSessionResponse>() {
            @Override
            public void onSuccess(ChatSessionResponse response) {
                setParticipants(response.opponents);
                setChatMessages(response.messages);
            }

            @Override
            public void onFailed(final ServerConnection.FenlevexErrorCode errorCode,
                                 String errorMessage, final String userMessage, final Map<String, Object> params) {
                Utils.showTimeoutToast(context);
            }

        });
    }

}
