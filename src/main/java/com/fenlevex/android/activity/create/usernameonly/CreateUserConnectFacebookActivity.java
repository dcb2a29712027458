/*
 * Screen where a user who has chosen a username decides whether to link Facebook, either while
 * turning a guest account into a full one or, with associateOnly, just linking the current
 * account. A Facebook login and profile fetch fill the shared fields email, accessToken and
 * facebookUser. The server is then searched for an account already tied to that Facebook id, which
 * leads to a choice dialog, an email check, upgradeGuestUser or the new-game screen. After an
 * upgrade or Facebook login, onUserLoggedIn saves the preferences and refreshes the user, and the
 * matching onModelRefresh callback finishes the flow in startGame. Model and login listeners are
 * attached to the user in onResume and removed in onPause.
 */
package com.fenlevex.android.activity.create.usernameonly;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.create.CreateUserFreeCoinzActivity_;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.game.ClientStateHandler;
import com.fenlevex.android.activity.newgame.NewGameActivity_;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.user.EmailExistsResponse;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.fb.FacebookClosure;
import com.fenlevex.android.fb.FacebookHelper;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.tango.TangoHelper;
import com.fenlevex.common.android.R;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "create_user_connect_facebook_view")
public class CreateUserConnectFacebookActivity extends FenlevexActivity implements ModelListener, User.UserLoginListener {
	
	/**
	 * When true, no account is created: after the Facebook checks the screen closes and opens the
	 * new-game screen.
	 */
	@Extra
	boolean associateOnly;
	
	/**
	 * Sent to upgradeGuestUser and written to the username preference in onUserLoggedIn.
	 */
	@Extra
	String username;
	
	@Bean
	FacebookHelper facebookHelper;
	
	@ViewById(resName = "continueWithoutFacebook")
	Button noFacebookButton;
	
	@ViewById(resName = "connectToFacebook")
	Button facebookButton;
	
	@ViewById(resName = "theMenu")
	BasicMenu menu;
	
	@ViewById(resName = "dialog")
	StandardDialogHandler standardDialog;
	
	/**
	 * Request code for the free-coins screen; handleOnActivityResult passes that screen's result
	 * on to this screen's caller.
	 */
	private static final int SPAM_ACTIVITY = 183;
	
	private User user;
	
	/**
	 * Last measured button widths, where 0 means the button has not been laid out yet;
	 * adjustButtons uses them to give both buttons the same width.
	 */
	private int noFacebookButtonWidth = 0;
	private int facebookButtonWidth = 0;
	
	@Pref
	UserPref_ userPref;
	
	@Bean
	UserDatabase userDatabase;
	
	@Bean
	TangoHelper tangoHelper;
	
	@Bean
	ClientStateHandler clientStateHandler;
	
	/**
	 * Facebook profile email, or null when there is none or it is a facebook.com address;
	 * checkEmailExists.onSuccess clears it before the account is created.
	 */
	String email;
	/**
	 * Set only after a Facebook login succeeds; a non-null token means Facebook is linked after
	 * account creation and the login method is saved as "facebook".
	 */
	String accessToken;
	private boolean spammable;
	private GraphUser facebookUser;
	
	/**
	 * Gate for onModelRefresh: refreshes of the user are ignored until onUserLoggedIn sets this,
	 * so an earlier refresh cannot start the game.
	 */
	boolean userRefreshCalled = false;
	/**
	 * The username preference as it was before onUserLoggedIn overwrote it; startGame passes it to
	 * storeOldClientStateForNewUser.
	 */
	private String guestUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		analytics.onEnterConnectToFacebookView();
		// onResume attaches listeners to this user, so it must be set here.
		user = userDatabase.getCurrentUser();
		super.onCreate(savedInstanceState);
		
		userRefreshCalled = false;
	}

	@AfterViews
	void init() {
		adjustButtons();
	}
	
	/**
	 * Each button's layout listener records its own width, and once both widths are nonzero the
	 * narrower button is widened to match the wider one; for example, widths 200 and 260 set the
	 * continue button to 260. When the widths are equal neither branch runs, so there are no
	 * further setWidth calls.
	 */
	private void adjustButtons() {
		ViewTreeObserver vto = facebookButton.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				facebookButtonWidth = facebookButton.getWidth();

				// A width of 0 means that button has not been measured yet, so nothing is
				// compared.
				if (noFacebookButtonWidth != 0 && facebookButtonWidth != 0){
					if (noFacebookButtonWidth < facebookButtonWidth){
						noFacebookButton.setWidth(facebookButtonWidth);
						noFacebookButtonWidth = facebookButtonWidth;
					} else if (noFacebookButtonWidth > facebookButtonWidth){
						facebookButton.setWidth(noFacebookButtonWidth);
						facebookButtonWidth = noFacebookButtonWidth;
					}
				}
			}
		});

		vto = noFacebookButton.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				noFacebookButtonWidth = noFacebookButton.getWidth();
				if (noFacebookButtonWidth != 0 && facebookButtonWidth != 0) {
					if (noFacebookButtonWidth < facebookButtonWidth){
						noFacebookButton.setWidth(facebookButtonWidth);
						noFacebookButtonWidth = facebookButtonWidth;
					} else if (noFacebookButtonWidth > facebookButtonWidth){
						facebookButton.setWidth(noFacebookButtonWidth);
						facebookButtonWidth = noFacebookButtonWidth;
					}
				}
			}
		});		
	}

	@Override
	protected void onStart() {
		super.onStart();
		String title = getResources().getString(
				R.string.create_profile_title);
		menu.setTitle(title);
		menu.hideAllCoinzStuff();

        tangoHelper.associateTango(null);
	}

	@Click(resName = "layout_back_button")
	void back() {
		onBackPressed();
	}
	
	@Override
	protected void onResume() {
		// Added here and removed in onPause, so refresh and login callbacks reach this screen only
		// while it is in the foreground.
		user.addModelListener(this);
		user.addLoginListener(this);
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		user.removeModelListener(this);
		user.removeLoginListener(this);
		
		super.onPause();
	}

	@Click(resName = "continueWithoutFacebook")
	public void continueWithoutFacebookClicked() {
		// The preference is set on both paths, so the Facebook question counts as answered.
		userPref.facebookAssociationAsked().put(true);
    	spammable = false;
    	if (associateOnly){
    		continueStartNewGame();
    	} else {
    		createAccount();
    	}
	}

	@Click(resName = "connectToFacebook")
	public void connectToFacebookClicked() {
		// The chain is login, then getMe for the profile, then checkIfFacebookConnected; each
		// failure step shows its own message.
		facebookHelper.login(new FacebookClosure<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				standardDialog.showSpinner(getString(R.string.loading));
				facebookHelper.getMe(new FacebookClosure<GraphUser>() {
					@Override
					public void onSuccess(GraphUser user) {
						// A missing profile falls back to the generic error dialog.
						if (user == null) {
							onHandleError(null);
						} else {
							userPref.facebookAssociationAsked().put(true);
							facebookUser = user;
							// The token is read from the active session; it is kept in the field
							// for later server calls and also saved to preferences.
							Session session = Session.getActiveSession();
							accessToken = session.getAccessToken();
							email = getFacebookEmail(facebookUser);
							
							userPref.facebookAccesstoken().put(session.getAccessToken());
							
							checkIfFacebookConnected(accessToken);
						}
					}
					
					@Override
					public void onFailure(SessionState state,
							Exception exception, FacebookRequestError error) {
						standardDialog.hideSpinner();
						Toast.makeText(getApplication(), getString(R.string.unknown_server_error_dialog_text), Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onFailure(SessionState state, Exception exception,
					FacebookRequestError error) {
				// If the user cancels the login, nothing is shown; any other failure shows a
				// toast.
				if (exception != null && exception instanceof FacebookOperationCanceledException) {
				} else {
					Toast.makeText(getApplication(), getString(R.string.unknown_server_error_dialog_text), Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	
	/**
	 * Looks for an existing account linked to this Facebook id. An empty result means none is
	 * linked. When offline, the spinner is hidden and no message is shown.
	 */
	public void checkIfFacebookConnected(final String accessToken) {
		if (serverConnection.isOnline()) {
			standardDialog.showSpinner(getString(R.string.loading));
			// The query is "fbid:" followed by the Facebook id; for example, id 42 becomes
			// "fbid:42".
			serverConnection.getUsersSearchResult("fbid:" + facebookUser.getId(), new ResponseListener<List<Opponent>>() {

				@Override
				public void onSuccess(List<Opponent> response) {
					// There are four outcomes: associate-only with no match goes straight to the
					// email check; a match shows the existing account's name; in account creation,
					// no match checks the email; a match offers to log in to that account.
					if (associateOnly) {
						if (response.isEmpty()) {
							checkIfEmailIsInUseAssociateOnly();
						} else {
							// Only the first matching account's name is shown in the dialog.
							showAskUserIfTheyWantToUseFacebookHere(accessToken, response.iterator().next().name);
						}
					} else {
						if (response.isEmpty()) {
							checkIfEmailIsInUse();
							standardDialog.hideSpinner();
						} else {
							showAskUserWhichAccountToUseDialog(accessToken);
						}
					}
				}
				
				@Override
				public void onFailed(ServerConnection.FenlevexErrorCode errorCode,
						String errorMessage, String userMessage, Map<String, Object> extra) {
					onHandleError(userMessage);
				}
			});
		} else {
			standardDialog.hideSpinner();
		}
	}
	
	/**
	 * If the current account has no email, the server is asked about the Facebook email. A failure
	 * response calls changeEmail with no listener. Every path ends in continueStartNewGame.
	 */
	protected void checkIfEmailIsInUseAssociateOnly() {
		if (TextUtils.isEmpty(user.email)){
			serverConnection.emailExists(email, new ResponseListener<EmailExistsResponse>() {

				@Override
				public void onSuccess(EmailExistsResponse response) {
					continueStartNewGame();
				}
				
				@Override
				public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> extra) {
					serverConnection.changeEmail(email, null);
					continueStartNewGame();
				}
			});
		} else {
			continueStartNewGame();
		}
	}
	
	/**
	 * The username parameter is the name of the account already linked to this Facebook id. Yes
	 * links Facebook to the current account, and a failure only shows a toast. No skips the link.
	 * Both Yes after a successful link and No go on to the email check.
	 */
	private void showAskUserIfTheyWantToUseFacebookHere(final String accessToken, final String username) {
		standardDialog.showDialog(getString(R.string.connect_to_social_network_screen_facebook_exists_body, username), getString(R.string.yes), getString(R.string.no), new StandardDialogHandler.DialogListener() {
			@Override
			public void onYes() {
				standardDialog.showSpinner(null);
				serverConnection.associateWithFacebook(accessToken, new ResponseListener<Void>() {

					@Override
					public void onSuccess(Void response) {
						checkIfEmailIsInUseAssociateOnly();
					}
					
					@Override
					public void onFailed(ServerConnection.FenlevexErrorCode errorCode,
							String errorMessage, String userMessage, Map<String, Object> extra) {
						Toast.makeText(getApplication(), getString(R.string.unknown_server_error_dialog_text), Toast.LENGTH_LONG).show();
						standardDialog.hideSpinner();
					}
				});
			}
			@Override
			public void onNo() {
				checkIfEmailIsInUseAssociateOnly();
			}
			
			@Override
			public void onClose() {
			}
		});
	}

	/**
	 * Request code 0 is not handled by handleOnActivityResult.
	 */
	private void continueStartNewGame() {
		userPref.facebookAssociationAsked().put(true);
		this.finish();
		NewGameActivity_.intent(this).startForResult(0);
	}

	/**
	 * With no Facebook email the account is created at once; otherwise the server is asked first.
	 */
	private void checkIfEmailIsInUse() {
		if (email == null) {
			createAccount();
		} else {
			standardDialog.showSpinner(getString(R.string.loading));
			serverConnection.emailExists(email, checkEmailExists);
		}
	}

	// Response handler to figure out whether an email is already in
	// use
	private final ResponseListener<EmailExistsResponse> checkEmailExists = new ResponseListener<EmailExistsResponse>() {

		// On success the email is cleared, so the account is created without it.
		@Override
		public void onSuccess(EmailExistsResponse response) {
			standardDialog.hideSpinner();
			email = null;
			createAccount();
		}

		@Override
		public void onFailed(ServerConnection.FenlevexErrorCode errorCode,
				String errorMessage, String userMessage, Map<String, Object> extra) {
			// On FILE_NOT_FOUND the app variant flags decide: three variants create the account
			// directly and one opens the free-coins screen; a variant matching none of them only
			// has the spinner hidden.
			if (errorCode == ServerConnection.FenlevexErrorCode.FILE_NOT_FOUND) {
				standardDialog.hideSpinner();
				if (app.isBonnier() || app.isTango() || app.isHistory()) {
					createAccount();
				} else if (app.isStern()) {
					showFreeCoinzActivity();
				}
			} else {
				onHandleError(getString(R.string.could_not_connect_to_the_server_message));
				standardDialog.hideSpinner();
			}
		}
	};

	/**
	 * facebookLogin is true only if a Facebook profile was fetched; the result comes back under
	 * SPAM_ACTIVITY.
	 */
	private void showFreeCoinzActivity() {
		CreateUserFreeCoinzActivity_.intent(this).email(email).username(username).accessToken(accessToken)
				.facebookLogin(facebookUser != null).startForResult(SPAM_ACTIVITY);
	}

	/**
	 * The guest id comes from preferences, and a negative id throws before any server call. On
	 * success the Facebook token is linked without waiting for a response, then onUserLoggedIn
	 * runs.
	 */
	private void createAccount() {
		standardDialog.showSpinner(R.string.creating_account);
		long id = userPref.guestUserId().get();
		if (id < 0) {
			throw new RuntimeException("User id was negative!");
		}

		serverConnection.upgradeGuestUser(id, username, email, spammable, new ResponseListener<Void>() {

			@Override
			public void onSuccess(Void response) {

				analytics.onUserConvertedFromGuest();
				
				if (accessToken != null) {
					serverConnection.associateWithFacebook(accessToken, null);
				}

				onUserLoggedIn();
			}

			@Override
			public void onFailed(ServerConnection.FenlevexErrorCode errorCode,
					String errorMessage, String userMessage, Map<String, Object> extra) {
				standardDialog.hideSpinner();

				onHandleError(userMessage);
			}
		});
	}

	/**
	 * Used when the user chooses to log in to the account already linked to their Facebook id.
	 */
	public final ResponseListener<LoginUserResponse> facebookLoginResponseListener = new ResponseListener<LoginUserResponse>() {

		@Override
		public void onSuccess(LoginUserResponse response) {
			onUserLoggedIn();
		}

		@Override
		public void onFailed(ServerConnection.FenlevexErrorCode errorCode,
				String errorMessage, String userMessage, Map<String, Object> extra) {
			standardDialog.hideSpinner();

			onHandleError(userMessage);
		}
	};

	/**
	 * Yes unregisters this device and logs in to the linked account. No continues with the email
	 * check and then upgrades the current guest.
	 */
	private void showAskUserWhichAccountToUseDialog(final String accessToken) {
		standardDialog.showDialog(getString(R.string.use_previous_facebook_account_instead), getString(R.string.yes), getString(R.string.no), new StandardDialogHandler.DialogListener() {
			@Override
			public void onYes() {
				Utils.unregisterDevice(serverConnection, getApplicationContext());
				standardDialog.showSpinner(getString(R.string.logging_in));
				serverConnection.loginWithFacebook(accessToken, facebookLoginResponseListener);
			}

			@Override
			public void onNo() {
				checkIfEmailIsInUse();
			}
			
			@Override
			public void onClose() {
			}
		});
	}

	/**
	 * Login method priority is facebook if a token exists, then email, then username; for example,
	 * no Facebook and a null email saves "username". The old username is kept in guestUserName
	 * before it is overwritten. The flag is set after refresh() is called, and onModelRefresh
	 * proceeds only once it is true.
	 */
	private void onUserLoggedIn() {
		userPref.userid().put(user.id);
		userPref.randomizedPassword().put(true);
		guestUserName = userPref.username().get();
		userPref.username().put(username);
		userPref.email().put(email);
		if (accessToken != null) {
			userPref.loginMethod().put("facebook");
		} else if (email != null) {
			userPref.loginMethod().put("email");
		} else {
			userPref.loginMethod().put("username");
		}
		registerDevice();

		// Refresh user details
		user.refresh();

		clientStateHandler.setTutorialCompleted();
		
		userRefreshCalled = true;
	}

	private String getFacebookEmail(GraphUser facebookUser) {
		String email = (String) facebookUser.getProperty("email");
		if (email == null || email.trim().equals("")) {
		} else {
			if (email.contains("@facebook.com")){
				email = null;
			}
		}
			
		return email;
	}
	
	@Override
	protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// -2 is the code handleOnBackPressed sets; results with it are ignored.
		if (resultCode != -2) {
			switch (requestCode) {
			case SPAM_ACTIVITY:
				setResult(resultCode, data);
				finish();
				break;
			}
		}
	}
	
	@Background
	void registerDevice() {
		try {
			boolean isNotified = userPref.isNotified().getOr(true);
			if(!isNotified)
				return;

			GCMRegistrar.checkDevice(this);
			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(this);
			String regId = GCMRegistrar.getRegistrationId(this);
			if (regId.equals("")) {
				GCMRegistrar.register(this, app.getGcmSenderId());
			} else {
				// Device is already registered on GCM
				Log.d("Quiz", "Already registered");
			}
			userPref.isNotified().put(true);
		} catch (Throwable e) {
			// Registration failures are ignored
		}
	}
	
	@Override
	protected void handleOnBackPressed() {
		// Sets the same -2 code that handleOnActivityResult ignores.
		setResult(-2);
		this.finish();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showToast(int resourceID) {
		Toast.makeText(getApplication(), getString(resourceID), Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null message falls back to the generic server error text.
	 */
	void onHandleError(String error) {

		if (error == null)
			error = getString(R.string.unknown_server_error_dialog_text);

		standardDialog.showOKDialog(error, null);
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void onModelRefresh(AbstractModel<?> model) {
		// Proceeds only for this screen's user, once it has a real id (not Long.MIN_VALUE) and
		// onUserLoggedIn has run. Outside associate-only mode the Facebook token is linked again
		// here.
		if (model == user && user.id != Long.MIN_VALUE && userRefreshCalled) {
			if (accessToken != null && associateOnly == false) {
				serverConnection.associateWithFacebook(accessToken, null);
			}
			startGame();
		}
	}
	
	private void startGame() {
		analytics.setUser(user);
		analytics.didSetPassword(false);
		// The previous username was read in onUserLoggedIn before it was overwritten. It is needed
		// to carry the old client state over to the new user.

		userPref.username().put(user.name);

		// Removed here so login callbacks stop before the screen finishes; onPause removes it
		// again.
		user.removeLoginListener(this);
		setResult(220);
		CreateUserConnectFacebookActivity.this.finish();
		
		// Runs after finish(), carrying the guest's saved client state over to the new name and
		// then reloading it from the server.
		clientStateHandler.storeOldClientStateForNewUser(guestUserName, user.name);

		clientStateHandler.refreshFromServer();
	}

	@Override
	public void onLoggedIn() {
	}

	@Override
	public void onLoggedOut() {
	}

	@Override
	public void onGetMeError() {
		standardDialog.hideSpinner();
		standardDialog.showOKDialog(getString(R.string.unknown_server_error_dialog_text), null);
	}
}
