/*
 * Connects the app to the Tango SDK's single shared session, reached through getSession. The
 * constructor initialises and starts that session and registers the helper as a lifecycle hook on
 * its activity, so incoming intents reach handleIntent. Public operations check support or login
 * first, then call the session with callbacks that report to a SocialClosure. Login is two steps,
 * authenticate and then token fetch, and server-side login or account association is chained on
 * its result. Invite-everyone chains four asynchronous steps: inviting profiles, cached recent
 * chats, send, and server record.
 */
package com.fenlevex.android.tango;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Fenlevex_;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.activity.ActivityHook;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.social.SocialClosure;
import com.fenlevex.android.social.SocialError;
import com.fenlevex.android.social.SocialNetwork;
import com.fenlevex.android.social.dto.Friend;
import com.fenlevex.android.social.dto.Friends;
import com.fenlevex.android.social.dto.Login;
import com.fenlevex.android.social.dto.Profile;
import com.fenlevex.android.tango.dto.InviteResponse;
import com.fenlevex.android.tango.dto.TangoAuthentication;
import com.fenlevex.android.tango.dto.TangoFriends;
import com.fenlevex.android.tango.dto.TangoProfiles;
import com.fenlevex.common.android.R;
import com.tango.sdk.Event;
import com.tango.sdk.EventCode;
import com.tango.sdk.EventHandler;
import com.tango.sdk.HandleUrlResult;
import com.tango.sdk.Session;
import com.tango.sdk.SessionFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class TangoHelper extends SocialNetwork implements ActivityHook {

	/**
	 * Application singleton; its useTangoSDK flag gates the constructor and isSupported.
	 */
	private final Fenlevex app = Fenlevex_.getInstance();

	private static final String TAG = "TANGO";

	/**
	 * These three fields are filled in by the annotation framework after construction, so the
	 * constructor does not use them.
	 */
	@Pref
	UserPref_ userPref;
	
	@Bean
	ServerConnection serverConnection;
	
	@Bean
	UserDatabase userDatabase;
	
	/**
	 * Set only by the constructor, and only when the SDK is enabled; every session call that needs
	 * an activity uses this one.
	 */
	private FenlevexActivity activity;
	
	/**
	 * Written in login when authenticate succeeds, before the token is requested, and returned by
	 * getId.
	 */
	private String accountId;

	/**
	 * Set by install after opening the store page and cleared by the next onResume, which then
	 * retries session startup.
	 */
	private boolean installing;

	/**
	 * The session is shared and static, so init runs only if no earlier helper has initialised it;
	 * a failed init is only logged and construction carries on.
	 */
	public TangoHelper(Context ctx) {
		if (app.useTangoSDK()) {
			if (!getSession().isInitialized()) {
				boolean init = getSession().init(ctx.getApplicationContext());
				if (!init) {
					Log.e("com.tango.sdk.TangoSDKInitializer",
							"Session.init() failed");
				}
			}
			// Startup is skipped inside startupTango when init failed, so a later onResume after
			// install can retry.
			startupTango(ctx.getApplicationContext());
			// The context must be a FenlevexActivity or the cast throws.
			activity=(FenlevexActivity) ctx;
			activity.addHook(this);
		}
	}

	@Override
	public void onResume() {
		// Reset before startupTango so each store visit gives only one retry.
		if (installing) {
			installing = false;
			startupTango(activity);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Intents delivered to a running activity are routed through the same URL handling as the
		// launch intent in onCreate.
		handleIntent(activity, intent);
	}

	@Override
	public String getId() {
		// Authentication is checked against the live session, not accountId, so a stale id is not
		// returned after logout.
		if (!isAuthenticated()) {
			throw new IllegalStateException("Not logged in");
		}
		return accountId;
	}

	private void handleIntent(Activity activity, Intent intent) {
		String urlAsString = intent.getDataString();
		// Intents without a data URL are not passed to the SDK.
		if (TextUtils.isEmpty(urlAsString)) {
		} else {
			HandleUrlResult urlResult = SessionFactory.getSession().handleUrl(
					intent.getDataString());
			switch (urlResult.getHandleUrlResultType()) {
			case HANDLE_URL_RESULT_NOT_ACTION_NEEDED:
				// This is a normal startup sequence, no action needed.
				break;
			case HANDLE_URL_RESULT_ERROR:
				// Error: this Intent wasn't supposed to be handled by the SDK.
				displayDialog("Error", "Intent not handled by SDK");
				break;
			case HANDLE_URL_RESULT_SHARED_DATA_RECEIVED:
				// The Game wants to share some user data. Let's show the user parameters on screen.
				displayDialog("User parameters received", urlResult.getUserParameters().toString());
				break;
			case HANDLE_URL_RESULT_USER_URL:
				// The user started the Game from a URL that he shared with his friends.
				break;
			// Each entry becomes "key : value " with a trailing space, so parameters {a=1} give "a
			// : 1 ".
			case HANDLE_URL_RESULT_GIFT_MESSAGE_RECEIVED:
				// Display the gift message received.
				Map<String, String> sdkParameters = urlResult.getSdkParameters();
				StringBuffer message = new StringBuffer("");
				for (Map.Entry<String, String> entry : sdkParameters.entrySet())
				{
					message.append(entry.getKey() + " : " + entry.getValue() + " ");
				}
				displayDialog("Gift from friend", message.toString());
				break;
			default:
				displayDialog("Error", "Intent not handled by SDK");
				break;
			}
		}
	}

	/**
	 * Nothing is shown on screen; every outcome of handleIntent is only written to the debug log.
	 */
	private void displayDialog(String title, String message) {
		Log.d("TangoHelper", title + "-:-" + message);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
	}

	/**
	 * Starts the session only when it has been initialized; a failed start is only logged.
	 */
	public static void startupTango(Context applicationContext) {

		// Does nothing if the session was never initialised.
		if (getSession().isInitialized()) {
			// The handler checks for contact-change events but takes no action on any event.
			EventHandler sdkEventHandler = new EventHandler() {
				@Override
				public void handleEvent(Event ev) {
					// we have got some events from Tango SDK
					if (ev.getEventCode() == EventCode.TANGO_SDK_EVENT_CONTACTS_CHANGED.getValue()) {
						// contact changes need no action
					}
				}
			};
			boolean success = getSession().start(sdkEventHandler);
			if (!success) {
				Log.e(TAG, "Cannot start the session");
			}
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		handleIntent(activity, activity.getIntent());
	}
	
	@Override
	public boolean isSupported() {
		// All three must hold: the app enables the SDK, the Tango app is installed, and that app
		// supports the SDK.
		return app.useTangoSDK() && getSession().tangoIsInstalled()
				&& getSession().tangoHasSdkSupport();
	}

	@Override
	public boolean isAuthenticated() {
		// Support is checked first, so the session is not asked about login when the SDK is
		// disabled or missing.
		return isSupported() && getSession().isAuthenticated();
	}

	@Override
	public void install() {
		// Does nothing once the app is supported; otherwise opens the store listing by market URI.
		if (!isSupported()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.sgiggle.production"));
			activity.startActivity(intent);
			installing = true;
		}
	}

	@Override
	public void getFriends(SocialClosure<Friends> closure) {
		// TangoDataCallback parses the cached-friends JSON into TangoFriends with Gson and has a
		// ten-second fallback that reports a no-session error.
		final SocialClosure<Friends> friendClosure = unNullClosure(closure);
		if (authenticatedOrError(friendClosure)) {
			getSession().getCachedFriends(activity,
					new TangoDataCallback<Friends>(TangoFriends.class,
							friendClosure));
		}
	}

	/**
	 * The closure gets a TangoAuthentication built from the AccountId of authenticate and the
	 * Token of the second call; a failure in either step goes to the closure's error path.
	 */
	@Override
	public void login(SocialClosure<Login> closure) {
		final SocialClosure<Login> loginClosure = unNullClosure(closure);
		if (isSupported()) {
			getSession().authenticate(
					activity,
					new TangoJsonCallback<Login>(loginClosure) {
						@Override
						protected void onSuccess(final JSONObject json)
								throws JSONException {
							accountId = json.getString("AccountId");
							// this.closure is the outer callback's closure, so the token result
							// reaches the same loginClosure.
							getSession().getAccessToken(activity, new TangoJsonCallback<Login>(this.closure) {
								@Override
								protected void onSuccess(JSONObject json)
										throws JSONException {
									this.closure.onSuccess(new TangoAuthentication(
											accountId,
											json.getString("Token")));
								}
							});

						}
					});
		} else {
			loginClosure.onError(SocialError.NOT_SUPPORTED,
					"Tango app not available");
		}
	}

	/**
	 * Log into server. Tango has already been asked to authenticate and token
	 * engaged here.
	 * 
	 * @param closure
	 */
	public void loginServer(final ResponseListener<LoginUserResponse> closure) {
		login(new SocialClosure<Login>() {
			@Override
			public void onSuccess(Login result) {
				serverConnection.loginWithTango(result.getAuthenticationToken(),
						closure);
			}

			@Override
			public void onError(SocialError error, String message) {
				closure.onFailed(
						ServerConnection.FenlevexErrorCode.LOGIN_FAILED,
						"Tango refused access", "Tango access denied", null);
			}
		});
	}

	public void invite(List<String> friendIds, String resourceId,
			SocialClosure<Void> closure) {
		final SocialClosure<Void> inviteClosure = unNullClosure(closure);
		if (authenticatedOrError(inviteClosure)) {
			getSession().sendInvite(activity, friendIds, resourceId,
					new TangoVoidCallback(inviteClosure));
		}
	}

	/**
	 * Reports NOT_LOGGED_IN with a localised message and returns false, so callers skip the
	 * session call; the closure gets no other call here.
	 */
	private boolean authenticatedOrError(SocialClosure<?> inviteClosure) {
		boolean result = true;
		if (!isAuthenticated()) {
			inviteClosure
					.onError(SocialError.NOT_LOGGED_IN,
							activity.getString(R.string.tango_error_app_is_not_logged_in));
			result = false;
		}
		return result;
	}

	/**
	 * Chain: inviting profiles, then up to ten of them from recent chats, then send, then record
	 * on the server. The closure's error path gets any error along the way.
	 */
	public void inviteEveryone(final String resourceId,
			SocialClosure<Void> closure) {
		final SocialClosure<Void> inviteClosure = unNullClosure(closure);
		if (authenticatedOrError(inviteClosure)) {
			getSession().getInvitingProfiles(
					activity,
					resourceId,
					new TangoDataCallback<TangoFriends>(TangoFriends.class,
							new SocialClosure<TangoFriends>() {

								@Override
								public void onSuccess(
										final TangoFriends response) {
									getRecentChatFriendsIds(response,
											10,
											new SocialClosure<Set<String>>() {
												@Override
												public void onSuccess(
														final Set<String> friendIds) {
													// With no eligible recent-chat friend, success is
													// reported without sending anything.
													if (friendIds.isEmpty()) {
														inviteClosure
																.onSuccess(null);
													} else {
														getSession()
																.sendInvite(
																		activity,
																		new ArrayList<String>(
																				friendIds),
																		resourceId,
																		new TangoJsonCallback<Void>(
																				inviteClosure) {
																			@Override
																			protected void onSuccess(
																					JSONObject json)
																					throws JSONException {
																				InviteResponse inviteResponse = as(
																						json,
																						InviteResponse.class);
																				// Recipients the SDK reports as blocked are dropped
																				// from the set before the server records the
																				// invites.
																				friendIds.removeAll(inviteResponse.blockedRecipients);

																				// Success is reported right after this request is
																				// issued, without waiting for the server.
																				serverConnection
																						.createInvites(
																								null,
																								null,
																								new ArrayList<String>(
																										friendIds),
																								PendingInvitation.Origin.TANGO,
																								false,
																								null,
																								null);
																				inviteClosure
																						.onSuccess(null);
																			}
																		});
													}
												}

												@Override
												public void onError(
														SocialError error,
														String message) {
													inviteClosure.onError(error,
															message);
												}
											});
								}

								@Override
								public void onError(SocialError error,
										String message) {
									inviteClosure.onError(error, message);
								}
							}));
		}
	}

	/**
	 * Picks up to the given amount of allowed friends from the recent
	 * conversations list.
	 */
	private void getRecentChatFriendsIds(final TangoFriends tangoFriends,
			final int amount, final SocialClosure<Set<String>> nonNullClosure) {
		// Only ids in the inviting-profiles list may be chosen.
		final Set<String> allowedFriends = new HashSet<String>();
		for (Friend friend : tangoFriends.getTangoFriends()) {
			allowedFriends.add(friend.getId());
		}
		getSession().getCachedFriends(activity, new TangoJsonCallback<Set<String>>(nonNullClosure) {

			@Override
			protected void onSuccess(JSONObject json) throws JSONException {
				TangoFriends friends = as(json, TangoFriends.class);
				Set<String> spammableIds = new HashSet<String>();
				// Recent-chat order is kept until amount is reached; with allowed {a,b,c}, recent
				// [x,a,b,c] and amount 2, x is skipped and the result is {a,b}. Being a set,
				// repeated ids count once.
				for (String convoFriendId : friends.getRecentConvoIds()) {
					if (allowedFriends.contains(convoFriendId)) {
						spammableIds.add(convoFriendId);
						if (spammableIds.size() >= amount) {
							break;
						}
					}
				}
				nonNullClosure.onSuccess(spammableIds);
			}
		});
	}

	/**
	 * Draws friends at random without replacement until count ids are chosen or the list runs out,
	 * so fewer than count friends give them all.
	 */
	private Set<String> getRandomFriendsIds(TangoFriends tangoFriends, int count) {
		List<Friend> remainingFriends = new ArrayList<Friend>(
				tangoFriends.getFriends());
		Set<String> friendIds = new HashSet<String>();
		Random ran = new Random();
		List<String> chattyFriendIds = new ArrayList<String>();
		while (!chattyFriendIds.isEmpty() && friendIds.size() < count) {
			String chattyFriendId = chattyFriendIds.remove(0);
		}
		// Then for the rest, randomly pick some
		while (!remainingFriends.isEmpty() && friendIds.size() < count) {
			Friend friend = remainingFriends.remove(ran.nextInt(remainingFriends
					.size()));
			friendIds.add(friend.getId());
		}
		return friendIds;
	}

	private static Session getSession() {
		// Static so that startupTango and the constructor share the same session as every instance
		// method.
		return SessionFactory.getSession();
	}

	/** Logs into Tango and associates the account with the server. */
	public void loginAndAssociate(final SocialClosure<Login> closure) {
		// On success the closure gets the Login from Tango, but only after the server confirms the
		// association; a server failure becomes SERVER_ERROR.
		final SocialClosure<Login> loginClosure = unNullClosure(closure);
		login(new SocialClosure<Login>() {
			@Override
			public void onSuccess(final Login response) {
				serverConnection.associateWithTango(
						response.getAuthenticationToken(),
						new ResponseListener<Void>() {
							@Override
							public void onSuccess(Void ignored) {
								loginClosure.onSuccess(response);
							}

							@Override
							public void onFailed(
									ServerConnection.FenlevexErrorCode errorCode,
									String errorMessage, String userMessage,
									Map<String, Object> params) {
								loginClosure.onError(SocialError.SERVER_ERROR,
										"Association failed");
							}
						});
			}

			@Override
			public void onError(SocialError error, String message) {
				loginClosure.onError(error, message);
			}
		});
	}

	public void getMyProfile(SocialClosure<Profile> closure) {
		// Uses the first profile in the parsed list as the user's own profile.
		final SocialClosure<Profile> loginClosure = unNullClosure(closure);
		if (authenticatedOrError(loginClosure)) {
			SocialClosure<TangoProfiles> socialClosure = new SocialClosure<TangoProfiles>() {

				@Override
				public void onSuccess(TangoProfiles response) {
					loginClosure.onSuccess(response.friends.get(0));
				}

				@Override
				public void onError(SocialError error, String message) {
					loginClosure.onError(error, message);
				}
			};
			getSession().getMyProfile(activity, new TangoDataCallback<TangoProfiles>(TangoProfiles.class, socialClosure));
		}
	}

	/**
	 * @param closure Yields token in {@link Login#getAuthenticationToken()}
	 */
	public void associateTango(final SocialClosure<Login> closure) {
		// Runs only for a non-guest user whose saved login method is not tango; otherwise the
		// closure is not called.
		if (!userDatabase.getCurrentUser().isGuest() && !"tango".equals(userPref.loginMethod().getOr(null))) {
			final SocialClosure<Login> loginClosure = unNullClosure(closure);
			serverConnection.getTangoId(new ResponseListener<String>() {

				@Override
				public void onSuccess(String result) {
					// If the server already holds a Tango id, association is refused with
					// ALREADY_ASSOCIATED.
					loginClosure.onError(SocialError.ALREADY_ASSOCIATED, "");
				}

				@Override
				public void onFailed(
						ServerConnection.FenlevexErrorCode errorCode,
						String errorMessage, String userMessage,
						Map<String, Object> params) {
					// If the lookup fails, it is read as no account linked yet, so login and
					// association start.
					loginAndAssociate(loginClosure);
				}
			});
		}
		
	}

}
