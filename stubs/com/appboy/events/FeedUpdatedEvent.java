// Stand-in for the Appboy SDK FeedUpdatedEvent: the news feed's card counts after a refresh.
package com.appboy.events;

public class FeedUpdatedEvent {

    private final int unreadCardCount;
    private final int cardCount;

    public FeedUpdatedEvent(int unreadCardCount, int cardCount) {
        this.unreadCardCount = unreadCardCount;
        this.cardCount = cardCount;
    }

    public int getUnreadCardCount() {
        return unreadCardCount;
    }

    public int getCardCount() {
        return cardCount;
    }
}
