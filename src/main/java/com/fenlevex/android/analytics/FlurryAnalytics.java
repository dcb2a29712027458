/*
 * Forwards the app's analytics callbacks to the Flurry agent, turning each one into a named event
 * with an optional map of string parameters. The constructor builds two fixed lookup tables: one
 * is read from a string-array resource, and the other covers the two lifeline codes.
 * getWithDefault falls back to the raw identifier when a table has no entry, so an unmapped
 * product or lifeline is still logged under its own id. onStart opens a Flurry session for the
 * activity and onStop ends it, while terminateAndAbortSession ends a session against the
 * application object. Any callback not overridden here keeps AnalyticsAdapter's behaviour.
 */
package com.fenlevex.android.analytics;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.game.Game;
import com.fenlevex.android.domain.model.game.Lifeline;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.login.UserLoginData;
import com.fenlevex.android.domain.model.messages.ReceivedInvitation;
import com.fenlevex.android.domain.model.question.QuestionTile;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.domain.model.store.CoinzPackProduct;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.common.android.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for interacting with the flurry api in one place, even when switching analytics backend.
 */
public class FlurryAnalytics extends AnalyticsAdapter {
	/**
	 * The ad shown, clicked and failed events share these parameter names, so their zone values
	 * line up across the three events.
	 */
	private static final String FLURRY_NETWORK_KEY = "network";
	private static final String FLURRY_ZONE_KEY = "zone";
	
	/**
	 * Maps store product ids to Flurry event names. It is filled once in the constructor from the
	 * resource array and is read-only afterwards.
	 */
	private final Map<String, String> productTranslator;
	
	/**
	 * Maps the two-letter lifeline identifiers to readable names, which are used as the
	 * lifelineType parameter and nowhere else in this class.
	 */
	private final Map<String, String> virtualProductTranslator;

	public FlurryAnalytics(Fenlevex app, boolean germanPrivacyLaws) {
		super(app, germanPrivacyLaws);
				
	    // Each entry has the form "productId|eventName"
	    Map<String, String> map = new HashMap<String, String>();
	    // Each resource entry must hold text on both sides of a "|". For "abc" or "abc|", split
	    // returns a single element, so parts[1] throws ArrayIndexOutOfBoundsException and
	    // construction fails. Any text after a second "|" is ignored, and a repeated product id
	    // keeps the last entry's event name.
	    String[] productMapEntries = app.getResources().getStringArray(R.array.flurry_product_map);
	    for (String entry : productMapEntries) {
	    	// The pipe is escaped because split takes a regular expression, in which a bare "|" is
	    	// alternation between two empty patterns.
	    	String[] parts = entry.split("\\|");
	    	map.put(parts[0], parts[1]);
	    }
	    productTranslator = Collections.unmodifiableMap(map);		
        
        Map<String, String> virtualMap = new HashMap<String, String>();
        virtualMap.put("ff","FiftyFifty");
        virtualMap.put("xt","ExtraTime");
        virtualProductTranslator = Collections.unmodifiableMap(virtualMap);
	}

	@Override
	public void setUser(User user, String analyticsId, String country) {
		// Only analyticsId reaches Flurry; this backend ignores the user and country arguments.
		FlurryAgent.setUserId(analyticsId);
	}

	@Override
	public void purchaseQuestionPackComplete(QuestionPack questionPack, String specific, String generic) {
		FlurryAgent.logEvent("didPurchaseQuestionPack", Collections.singletonMap("questionPackId", String.valueOf(questionPack.getIdentity())));
	}

	@Override
	public void purchaseGameboardComplete(BasicGameMap gameMap, String specific, String generic) {
		FlurryAgent.logEvent("didPurchaseGameBoard", Collections.singletonMap("gameBoardId", String.valueOf(gameMap.id)));
	}

	@Override
	public void purchaseComplete(Product product, boolean showAdLast, long hardcodedPriceInMillis) {
		String productId = product.getProductId();
		// If the resource held "coins100|BoughtSmallPack", product id "coins100" would be logged
		// as the event "BoughtSmallPack". An id absent from the resource is logged with the id
		// itself as the event name. The price and ad-placement arguments are not used.
		FlurryAgent.logEvent(getWithDefault(productTranslator, productId));
	}

	@Override
	public void onStart(Activity activity) {
		// Besides opening the session, this logs the activity's simple class name as an event, so
		// every start also counts as a visit to that screen.
		FlurryAgent.onStartSession(activity, app.getFlurryId());
		FlurryAgent.logEvent(activity.getClass().getSimpleName());
	}

	@Override
	public void onStop(Activity activity) {
		FlurryAgent.onEndSession(activity);
	}

	@Override
	public void onShow(String zoneId, String adNetworkName) {
		Map<String, String> adShowedParams = new HashMap<String, String>();
		adShowedParams.put(FLURRY_ZONE_KEY, zoneId);
		adShowedParams.put(FLURRY_NETWORK_KEY, adNetworkName);
		FlurryAgent.logEvent("mopubShowed", adShowedParams);
	}

	@Override
	public void onClick(String zoneId, String adNetworkName) {
		Map<String, String> adClickedParams = new HashMap<String, String>();
		adClickedParams.put(FLURRY_ZONE_KEY, zoneId);
		adClickedParams.put(FLURRY_NETWORK_KEY, adNetworkName);
		FlurryAgent.logEvent("mopubClicked", adClickedParams);
	}

	@Override
	public void onFail(String zoneId, boolean wasThrottled) {
		Map<String, String> adFailedParams = new HashMap<String, String>();
		adFailedParams.put(FLURRY_ZONE_KEY, zoneId);
		// Failed ads carry no network name, only whether the request was throttled, sent as the
		// text "true" or "false" because Flurry parameters are strings.
		adFailedParams.put("wasThrottled", Boolean.toString(wasThrottled));
		FlurryAgent.logEvent("mopubFailed", adFailedParams);
	}

	@Override
	public void usedLifeline(Lifeline lifeline) {
		Map<String, String> params = new HashMap<String, String>();
		// For example, identifier "ff" is logged as "FiftyFifty", while an unknown identifier such
		// as "zz" is logged as "zz". The price is sent as its decimal text.
		params.put("lifelineType", getWithDefault(virtualProductTranslator, lifeline.getIdentifier()));
		params.put("cost", String.valueOf(lifeline.getPrice()));
		FlurryAgent.logEvent("didUseLifeline", params);
	}

	@Override
	public void swappedTiles(List<QuestionTile> tiles) {
		FlurryAgent.logEvent("didSwapTiles");
	}

	@Override
	public void sentInvitation(PendingInvitation invitation) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("QWRestInviteServiceInvitationOriginKey", invitation.getOrigin().origin);
		// Defaults to RANDOM when the invitation carries no selection algorithm, so the difficulty
		// parameter is always present.
		ReceivedInvitation.QuestionSelectionMode selectionKey = ReceivedInvitation.QuestionSelectionMode.RANDOM;
		if (invitation.getQuestionSelectionAlgorithm() != null) {
			selectionKey = invitation.getQuestionSelectionAlgorithm();
		}
		params.put("QWRestInviteServiceInvitationDifficultyKey", selectionKey.key);
		FlurryAgent.logEvent("userDidSendInvitation", params);
	}

	@Override
	public void tankedTiles(QuestionTile target, QuestionTile dropped) {
		FlurryAgent.logEvent("didCombineTiles");
	}

	/** Returns the mapped value for the key, or the key itself if there is no mapping. */
	private <V> V getWithDefault(Map<V, V> map, V keyAndDefault) {
		// A missing key and a key mapped to null both return the key itself. Neither table built
		// in the constructor holds null values.
		V res = map.get(keyAndDefault);
		return res != null ? res : keyAndDefault;
	}

	@Override
	public void settingsConnectFacebook() {
		FlurryAgent.logEvent("settingsDidAssociateWithFacebook");
	}

	@Override
	public void settingsDisconnectFacebook() {
		FlurryAgent.logEvent("settingsDidDisconnectWithFacebook");
	}
	
	@Override
	public void answeredQuestion(boolean correct){
		// Right and wrong answers are logged as two separate event names rather than as one event
		// with a parameter.
		if(correct){
			FlurryAgent.logEvent("questionAnsweredCorrectly");
		}else{
			FlurryAgent.logEvent("questionAnsweredIncorrectly");			
		}
	}


	@Override
	public void canceledBuyCoinz() {
		FlurryAgent.logEvent("didCancelBuyCoinzDialog");
	}

	@Override
	public void displayedBuyCoinz() {
		FlurryAgent.logEvent("didDisplayBuyCoinzDialog");
	}

	@Override
	public void selectedCoinzPack(CoinzPackProduct coinzPack) {
		FlurryAgent.logEvent("didSelectCoinzPack", Collections.singletonMap("numberOfCoinz", String.valueOf(coinzPack.getCoinz())));
	}

	@Override
	public void selectedToPurchasePersonalStats() {
		FlurryAgent.logEvent("didSelectToPurchasePersonalStats");
	}

	@Override
	public void declinedToPurchasePersonalStats() {
		FlurryAgent.logEvent("didCancelPurchasePersonalStats");
	}

	@Override
	public void acceptedInvitation() {
		FlurryAgent.logEvent("didAcceptInvitation");
	}

	@Override
	public void declinedInvitation() {
		FlurryAgent.logEvent("didDeclineInvitation");
	}


	@Override
	public void openedNewsFeed() {
		FlurryAgent.logEvent("didSelectNewsFeed");
	}

	@Override
	public void clickedEndTurn() {
		FlurryAgent.logEvent("didSelectEndTurn");
	}

	@Override
	public void clickedResignGame() {
		FlurryAgent.logEvent("didSelectResign");
	}

	@Override
	public void finishedGame(Game game, List<Lifeline> lifelines) {
		// Only the "ff" and "xt" lifelines are recorded, each under its own key with its free-use
		// count; other identifiers are skipped. If an identifier appears twice, the later entry
		// overwrites the earlier count.
		Map<String, String> map = new HashMap<String, String>();
		boolean unusedLifeline = false;
		for (Lifeline lifeline : lifelines) {
			if ("ff".equals(lifeline.getIdentifier())) {
				map.put("unusedFiftyFifty", String.valueOf(lifeline.getFreeUses()));
				unusedLifeline |= lifeline.hasFreeUses();
			} else if ("xt".equals(lifeline.getIdentifier())) {
				map.put("unusedExtraTime", String.valueOf(lifeline.getFreeUses()));
				unusedLifeline |= lifeline.hasFreeUses();
			}
			
		}
		
		// The event is sent only when at least one recognised lifeline has free uses, and it then
		// carries the counts of every recognised lifeline in the list. An empty list sends
		// nothing.
		if (unusedLifeline) {
			FlurryAgent.logEvent("didFinishGameWithUnusedLifelines", map);
		}
	}

	@Override
	public void createUserConnectFacebook() {
		FlurryAgent.logEvent("loginDidAssociateWithFacebook");
	}

	@Override
	public void sentRandomInvitation(String lang) {
		// Random invitations reuse sentInvitation's event name, but with the origin fixed to
		// "RAND" and no difficulty parameter. The language argument is not sent.
		FlurryAgent.logEvent("userDidSendInvitation", Collections.singletonMap("QWRestInviteServiceInvitationOriginKey", "RAND"));
	}

	@Override
	public void loginFlow(UserLoginData.UiView viewToShow) {
		// The view's string form becomes part of the event name, so each view is counted as a
		// distinct event; a null view gives "loginFlow: null".
		FlurryAgent.logEvent("loginFlow: " + viewToShow);
	}

	@Override
	public void logOutOfMemory(long freeMemoryBeforeGc, long freeMemoryAfterGc, long maxMemory, String whereDidItHappen, OutOfMemoryError e) {
		// The memory figures go out as one event, and the error itself is then reported separately
		// through onError with its message and stack.
		Map<String, String> map = new HashMap<String, String>();
		map.put("freeMemoryBeforeGc", Long.toString(freeMemoryBeforeGc));
		map.put("freeMemoryAfterGc", Long.toString(freeMemoryAfterGc));
		map.put("whereDidItHappen", whereDidItHappen);
		map.put("maxMemory", Long.toString(maxMemory));
		FlurryAgent.logEvent("outOfMemory", map);
		FlurryAgent.onError("OutOfMemory", e.getMessage(), e);
	}

	@Override
	public void terminateAndAbortSession() {
		// This ends the session against the application object rather than an activity, so it
		// needs no activity reference.
		FlurryAgent.onEndSession(app);		
	}

	@Override
	public void didContinueFromVerifyEmailWithAcceptTicked() {
		FlurryAgent.logEvent("didContinueFromVerifyEmailWithAcceptTicked");		
	}

	@Override
	public void didContinueFromVerifyEmailWithoutAcceptTicked() {		
		FlurryAgent.logEvent("didContinueFromVerifyEmailWithoutAcceptTicked");
	}

	@Override
	public void didPressSkipAndContinuedFromVerifyEmail() {
		FlurryAgent.logEvent("didPressSkipAndContinuedFromVerifyEmail");
	}

	@Override
	public void didPressTOSFromVerifyEmail() {
		FlurryAgent.logEvent("didPressTOSFromVerifyEmail");
	}

	@Override
	public void didBackFromVerifyEmail() {
		FlurryAgent.logEvent("didBackFromVerifyEmail");
	}

	@Override
	public void didPressSkipFromVerifyEmail() {
		FlurryAgent.logEvent("didPressSkipFromVerifyEmail");
	}

	@Override
	public void didPressSkipAndCanceledFromVerifyEmail() {
		FlurryAgent.logEvent("didPressSkipAndCanceledFromVerifyEmail");
	}

	@Override
	public void onEnterEmailOrFacebookView() {
		FlurryAgent.logEvent("onEnterEmailOrFacebookViewNewFlow");
	}

	@Override
	public void onEnterPlayNowView() {
		FlurryAgent.logEvent("onEnterPlayNowView");
	}

	@Override
	public void onEnterEmailView() {
		FlurryAgent.logEvent("onEnterEmailViewNewFlow");
	}

	@Override
	public void onEnterGetFreeCoinzView() {
		FlurryAgent.logEvent("onEnterGetFreeCoinzViewNewFlow");
	}

	@Override
	public void onEnterConnectToFacebookView() {
		FlurryAgent.logEvent("onEnterConnectToFacebookView");
	}

	@Override
	public void onEnterUserNameView() {
		FlurryAgent.logEvent("onEnterUserNameViewNewFlow");
	}

	@Override
	public void onUserConvertedFromGuest() {
		FlurryAgent.logEvent("onUserConvertedFromGuest");
	}

	@Override
	public void onGuestUserCreated() {
		FlurryAgent.logEvent("onGuestUserCreated");
	}

	@Override
	public void newInvite(String inviteType) {
		FlurryAgent.logEvent("onNewInvite", Collections.singletonMap("inviteType",inviteType));
	}

	@Override
	public void onPageView(String pageName) {
		// The page view is counted once by Flurry's page counter and also logged as a separate
		// event named after the page.
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("PageView:"+pageName);
	}

	@Override
	public void usernameOnlyPathChoosen(boolean wasUsernameOnly) {
		if(wasUsernameOnly){
			FlurryAgent.logEvent("onUsernameOnlyPathChoosen");
		}else{
			FlurryAgent.logEvent("onUsernameOnlyPathNOTChoosen");
		}
	}

	@Override
	public void onLogout() {
		FlurryAgent.logEvent("onUserLogout");
	}

	/**
	 * These social callbacks log the caller-supplied event name as-is and drop all other
	 * arguments.
	 */
	@Override
	public void facebookWallPost(String event, boolean ownWall, FacebookResult result) {
		FlurryAgent.logEvent(event);
	}

	@Override
	public void facebookWallPostOpened(String event, boolean ownWall) {
		FlurryAgent.logEvent(event);
	}

	@Override
	public void facebookGameInviteOpened(String event) {
		FlurryAgent.logEvent(event);
	}

	@Override
	public void facebookGameInvite(String event, String senderFacebookId, FacebookResult result, List<String> facebookIDsInvited) {
		FlurryAgent.logEvent(event);
	}

	@Override
	public void foundThroughFacebook(String event) {
		FlurryAgent.logEvent(event);
	}

	@Override
	public void foundThroughTango(String event) {
		FlurryAgent.logEvent(event);
	}

	@Override
	public void reportBadAd(String clickthroughUrl) {
		// The click-through URL is sent as the single parameter of the event.
		FlurryAgent.logEvent("Bad Ad", Collections.singletonMap("clickthroughUrl", clickthroughUrl));
	}
}
