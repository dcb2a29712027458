// Stand-in for the Appboy SDK Appboy: analytics that send nothing, no slideups, and an empty news feed.
package com.appboy;

import android.app.Activity;
import android.content.Context;

import com.appboy.enums.SocialNetwork;
import com.appboy.events.FeedUpdatedEvent;
import com.appboy.events.IEventSubscriber;
import com.appboy.ui.AppboyNavigator;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events, purchases and sessions are dropped. The current user starts anonymous; changeUser
 * switches to the user of that id. Refreshing the feed tells the subscribers it has no cards.
 */
public class Appboy {

    private static Appboy instance;

    private final List<IEventSubscriber<FeedUpdatedEvent>> feedSubscribers =
            new CopyOnWriteArrayList<IEventSubscriber<FeedUpdatedEvent>>();
    private volatile AppboyUser currentUser = new AppboyUser(null);

    private Appboy() {
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }

    public void changeUser(String userId) {
        currentUser = new AppboyUser(userId);
    }

    public void logCustomEvent(String eventName) {
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price) {
    }

    public void logShare(SocialNetwork socialNetwork) {
    }

    public void logPushNotificationOpened(String campaignId) {
    }

    public void openSession(Activity activity) {
    }

    public void closeSession(Activity activity) {
    }

    public void requestImmediateDataFlush() {
    }

    public void registerAppboyGcmMessages(String registrationId) {
    }

    public void unregisterAppboyPushMessages() {
    }

    /** Slideups and feed cards would open through it; there are none. */
    public void setAppboyNavigator(AppboyNavigator navigator) {
    }

    public void subscribeToFeedUpdates(IEventSubscriber<FeedUpdatedEvent> subscriber) {
        feedSubscribers.add(subscriber);
    }

    public void removeSingleSubscription(IEventSubscriber<FeedUpdatedEvent> subscriber, Class<FeedUpdatedEvent> eventClass) {
        feedSubscribers.remove(subscriber);
    }

    public void requestSlideupRefresh() {
    }

    public void requestFeedRefreshFromCache() {
        FeedUpdatedEvent emptyFeed = new FeedUpdatedEvent(0, 0);
        for (IEventSubscriber<FeedUpdatedEvent> subscriber : feedSubscribers) {
            subscriber.trigger(emptyFeed);
        }
    }
}
