/*
 * Forwards purchases, invitations, Facebook game invites and session lifecycle to the Adjust SDK,
 * with event tokens read from string resources. All invitation events share one event token and a
 * common set of parameters built in trackInvitation. Purchases become revenue events when a price
 * is given. Adjust's log level is set once at construction: debug for debug builds, errors only
 * otherwise.
 */
package com.fenlevex.android.analytics;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.Logger;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.common.android.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdjustAnalytics extends AnalyticsAdapter {

    /**
     * Divides a micro-unit price into cents, for example 1990000 / 10000 = 199 cents. Integer
     * division drops any remainder below one cent.
     */
    private static final long MICRO_USD_TO_CENT = 10000L;
    private UserDatabase userDatabase;

    public AdjustAnalytics(Fenlevex app, boolean germanPrivacyLaws) {
        super(app, germanPrivacyLaws);
        this.userDatabase = UserDatabase_.getInstance_(app);
        if (app.isDebug()) {
            AdjustFactory.getLogger().setLogLevel(Logger.LogLevel.DEBUG);
        } else {
            AdjustFactory.getLogger().setLogLevel(Logger.LogLevel.ERROR);
        }
    }

    @Override
    public void purchaseComplete(Product product, boolean showAdLast, long hardcodedPriceInMillis) {
        String productId = product.getProductId();
        Map<String, String> params = Collections.singletonMap("productName", productId);
        String adjustCustomEvent = app.getString(R.string.custom_adjust_purchase_event);
        // A zero price sends only the plain purchase event. Any other value is sent as revenue in
        // cents, so 990000 becomes 99.
        if (hardcodedPriceInMillis == 0) {
            Adjust.trackEvent(adjustCustomEvent, params);
        } else {
            Adjust.trackRevenue(hardcodedPriceInMillis / MICRO_USD_TO_CENT, adjustCustomEvent, params);
        }
    }

    @Override
    public void sentInvitation(PendingInvitation pendingInvitation) {
        // Facebook and Tango invitations send one event per social ID of the opponent, so an
        // opponent with no social IDs sends nothing. Other origins send a single event with only
        // the shared parameters.
        switch (pendingInvitation.getOrigin()) {
            case FACEBOOK: {
                for (String socialId : pendingInvitation.getSelectedOpponent().getSocialIds()) {
                    // Each receiver gets a fresh map because trackInvitation adds entries to the
                    // map it is given.
                    Map<String, String> params = new HashMap<>();
                    params.put("FacebookSenderID", pendingInvitation.getSenderSocialId());
                    params.put("FacebookReceiverID", socialId);
                    trackInvitation(params, pendingInvitation);
                }
                break;
            }
            case TANGO: {
                for (String socialId : pendingInvitation.getSelectedOpponent().getSocialIds()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("TangoSenderID", pendingInvitation.getSenderSocialId());
                    params.put("TangoReceiverID", socialId);
                    trackInvitation(params, pendingInvitation);
                }
                break;
            }
            default: {
                trackInvitation(new HashMap<String, String>(), pendingInvitation);
                break;
            }
        }
    }

    /**
     * Adds the invitation type, the current user's ID as sender and the opponent's ID as receiver.
     * These keys differ from the callers' keys, so nothing the caller set is overwritten.
     */
    private void trackInvitation(Map<String, String> params, PendingInvitation pendingInvitation) {
        params.put("InvitationType", pendingInvitation.getOrigin().origin);
        params.put("QuizBattleSenderID", String.valueOf(UserDatabase_.getInstance_(app).getCurrentUser().id));
        params.put("QuizBattleReceiverID", String.valueOf(pendingInvitation.getSelectedOpponent().getFenlevexId()));
        String adjustCustomEvent = app.getString(R.string.custom_adjust_game_requested_event);
        Adjust.trackEvent(adjustCustomEvent, params);
    }

    @Override
    public void sentRandomInvitation(String languageCode) {
        Map<String, String> params = new HashMap<>();
        // Random games have no chosen opponent, so the event carries the sender's ID but no
        // receiver ID.
        params.put("InvitationType", "RAND");
        params.put("QuizBattleSenderID", String.valueOf(UserDatabase_.getInstance_(app).getCurrentUser().id));
        String adjustCustomEvent = app.getString(R.string.custom_adjust_game_requested_event);
        Adjust.trackEvent(adjustCustomEvent, params);
    }

    @Override
    public void onResume(Activity activity) {
        Adjust.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void terminateAndAbortSession() {
        // Ends tracking by disabling the Adjust SDK as a whole.
        Adjust.setEnabled(false);
    }

    @Override
    public void facebookGameInvite(String title, String facebookSenderId, FacebookResult requestResponse, List<String> facebookIDsInvited) {
        // Sends one invite-sent event per invited Facebook ID, so an empty list sends nothing.
        // Each event repeats both sender IDs.
        for (String facebookIDInvited : facebookIDsInvited) {
            Map<String, String> params = new HashMap<>();
            params.put("QuizBattleSenderID", String.valueOf(userDatabase.getCurrentUser().id));
            params.put("FacebookSenderID", facebookSenderId);
            params.put("FacebookReceiverID", facebookIDInvited);
            Adjust.trackEvent(app.getString(R.string.custom_adjust_invite_sent_event), params);
        }
    }
}
