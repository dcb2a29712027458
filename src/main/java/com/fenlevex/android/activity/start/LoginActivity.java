/*
 * Offers Tango, Facebook and email login and follows the chosen method through the server until
 * the current user model refreshes with a real id, then finishes with a logged-in result. The
 * Tango and Facebook paths both end in user.refresh(). onModelRefresh, which is registered only
 * between onResume and onPause, then calls startGame. Facebook first fetches the profile and
 * checks with a user search that a server account exists before logging in through
 * loginResponseListener. Every failure path ends in loginError, which clears stored credentials
 * and closes the Facebook session. Email login runs in another activity whose result is passed
 * straight back.
 */
package com.fenlevex.android.activity.start;

import android.content.Intent;
import android.os.Bundle;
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
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.game.ClientStateHandler;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.fb.FacebookClosure;
import com.fenlevex.android.fb.FacebookHelper;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.social.SocialClosure;
import com.fenlevex.android.social.SocialError;
import com.fenlevex.android.social.dto.Login;
import com.fenlevex.android.tango.TangoHelper;
import com.fenlevex.common.android.R;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "start_login_method_view")
public class LoginActivity extends FenlevexActivity implements User.UserLoginListener, ModelListener {
	/**
	 * Request code for the email screen; handleOnActivityResult forwards results only for this
	 * code.
	 */
	private static final int EMAIL_ACTIVITY = 210;
	@ViewById(resName = "email")
	Button emailButton;
	@ViewById(resName = "facebook")
	Button facebookButton;

	@ViewById(resName = "dialog")
	StandardDialogHandler standardDialog;

	@Bean
	ClientStateHandler clientStateHandler;
	@Bean
	UserDatabase userDatabase;
	@Bean
	TangoHelper tangoHelper;
	@Bean
	FacebookHelper facebookHelper;
	@Pref
	UserPref_ userPref;

	/**
	 * Loaded in onCreate; this activity registers its model and login listeners on this object and
	 * waits for its refresh to finish any login.
	 */
	private User user;
	/**
	 * Set only after the Facebook profile is fetched and read later for the email in error logs
	 * and by startGame; resetLoginProcess sets it back to null.
	 */
	private GraphUser facebookUser;
	/**
	 * Widths last measured by the layout listeners; 0 means that button has not been measured yet,
	 * so no equalizing happens.
	 */
	private int emailButtonWidth = 0, facebookButtonWidth = 0;

	@AfterViews
	void init() {
		if (!app.useTangoSDK()) {
			adjustButtonsNoTango();
		}
	}

	/**
	 * Gives both buttons the larger of the two widths. Each listener records its own button's
	 * width and acts only once both are nonzero. For example, with email 200 and Facebook 260, the
	 * email button is set to 260 and its cached width updated, so the next layout pass finds them
	 * equal and does nothing. The listeners stay registered and run on every global layout.
	 */
	private void adjustButtonsNoTango() {
		ViewTreeObserver facebookViewTreeObserver = facebookButton.getViewTreeObserver();
		facebookViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				facebookButtonWidth = facebookButton.getWidth();
				if (emailButtonWidth != 0 && facebookButtonWidth != 0) {
					if (emailButtonWidth < facebookButtonWidth) {
						emailButton.setWidth(facebookButtonWidth);
						emailButtonWidth = facebookButtonWidth;
					} else if (emailButtonWidth > facebookButtonWidth) {
						facebookButton.setWidth(emailButtonWidth);
						facebookButtonWidth = emailButtonWidth;
					}
				}
			}
		});

		// Mirrors the Facebook listener, since either button may be laid out first.
		ViewTreeObserver emailViewTreeObserver = emailButton.getViewTreeObserver();
		emailViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				emailButtonWidth = emailButton.getWidth();
				if (emailButtonWidth != 0 && facebookButtonWidth != 0) {
					if (emailButtonWidth < facebookButtonWidth) {
						emailButton.setWidth(facebookButtonWidth);
						emailButtonWidth = facebookButtonWidth;
					} else if (emailButtonWidth > facebookButtonWidth) {
						facebookButton.setWidth(emailButtonWidth);
						facebookButtonWidth = emailButtonWidth;
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = userDatabase.getCurrentUser();
	}

	@Click
	public void tangoClicked() {
		// An unsupported Tango triggers installation instead of login, and no spinner is shown on
		// that path.
		if (!tangoHelper.isSupported()) {
			tangoHelper.install();
		} else {
			standardDialog.showSpinner(null);
			tangoHelper.login(new SocialClosure<Login>() {

				@Override
				public void onSuccess(final Login response) {
					serverConnection.loginWithTango(response.getAuthenticationToken(), new ResponseListener<LoginUserResponse>() {

						@Override
						public void onSuccess(LoginUserResponse response) {
							onTangoUserLoggedIn(response);
						}

						@Override
						public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage,
								Map<String, Object> extraInfo) {
							// Every server failure here, whatever its error code, is reported as
							// the Tango account not being associated.
							loginError(getString(R.string.tango_account_not_associated));
						}
					});
				}

				@Override
				public void onError(SocialError error, String message) {
					loginError(getString(R.string.tango_login_failed));
				}

			});
		}
	}

	@Click(resName = "facebook")
	public void facebookClicked() {
		facebookHelper.login(new FacebookClosure<Void>() {

			@Override
			public void onSuccess(Void response) {
				// The spinner appears only after the Facebook login itself succeeds, while the
				// profile is fetched.
				standardDialog.showSpinner(getString(R.string.loading));
				facebookHelper.getMe(new FacebookClosure<GraphUser>() {

					@Override
					public void onSuccess(GraphUser me) {
						if (me == null) {
							loginError(null);
						} else {
							facebookUser = me;
							Session session = Session.getActiveSession();
							String accessToken = session.getAccessToken();
							// The spinner is hidden before the connection check, which shows it
							// again only when the device is online.
							standardDialog.hideSpinner();
							checkIfFacebookConnected(me, accessToken);
						}
					}

					@Override
					public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
						standardDialog.hideSpinner();
						Toast.makeText(getApplication(), getString(R.string.unknown_server_error_dialog_text), Toast.LENGTH_LONG).show();
					}

				});

			}

			@Override
			public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
				// A user cancel shows nothing. Any other failure, including one with no exception,
				// shows the generic error toast.
				if (exception == null || !(exception instanceof FacebookOperationCanceledException)) {
					Toast.makeText(getApplication(), getString(R.string.unknown_server_error_dialog_text), Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void checkIfFacebookConnected(final GraphUser me, final String accessToken) {
		if (!serverConnection.isOnline()) {
			return;
		}
		standardDialog.showSpinner(getString(R.string.loading));
		// Searches server users by the "fbid:" key. Only a non-empty result, meaning a linked
		// account exists, leads to an actual Facebook login.
		String facebookId = "fbid:" + me.getId();
		serverConnection.getUsersSearchResult(facebookId, new ResponseListener<List<Opponent>>() {
			@Override
			public void onSuccess(List<Opponent> response) {
				if (response != null && !response.isEmpty()) {
					standardDialog.showSpinner(getString(R.string.logging_in));
					// The Facebook token is stored before the login request; if that login fails,
					// loginError removes it again.
					userPref.facebookAccesstoken().put(accessToken);
					serverConnection.loginWithFacebook(accessToken, loginResponseListener);					
				} else {
					standardDialog.hideSpinner();
					standardDialog.showOKDialog(R.string.you_facebook_account_is_not_connected, new StandardDialogHandler.NoChoiceDialogListener() {
						@Override
						public void onClick() {
						}
					});
				}
			}

			@Override
			public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> extraInfo) {
				// Going offline only hides the spinner. Other errors go through loginError and
				// reset all stored login state.
				if (errorCode == ServerConnection.FenlevexErrorCode.NETWORK_OFFLINE) {
					standardDialog.hideSpinner();
				} else {
					loginError(userMessage);
				}
			}
		});
	}

	public final ResponseListener<LoginUserResponse> loginResponseListener = new ResponseListener<LoginUserResponse>() {
		@Override
		public void onSuccess(LoginUserResponse response) {
			// The user id and access token are stored before any missing-field check; a failed
			// check removes them again through loginError.
			userPref.userid().put(response.id);
			userPref.accessToken().put(response.accessToken);
			onFacebookUserLoggedIn(response);			
		}

		@Override
		public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage,
				Map<String, Object> extraInfo) {
			standardDialog.hideSpinner();
			// ACCESS_FORBIDDEN is shown as an invalid username or password message instead of the
			// server's text.
			if (errorCode == ServerConnection.FenlevexErrorCode.ACCESS_FORBIDDEN) {
				loginError(getString(R.string.invalid_username_or_password));
			} else {
				loginError(userMessage);
			}
		}
	};

	private void onTangoUserLoggedIn(LoginUserResponse response) {
		registerDevice();
		userPref.loginMethod().put("tango");
		// The login finishes in onModelRefresh once this refresh reports a user id.
		user.refresh();
	}

	private void onFacebookUserLoggedIn(LoginUserResponse response) {
		// Facebook logins finish here only when the server reports no missing fields. Otherwise
		// the missing-field flags and the email, using "UNKNOWN" when Facebook gave none, are
		// logged and the login error is shown.
		if (response.missingFields.isEmpty()) {
			registerDevice();
			userPref.loginMethod().put("facebook");
			user.refresh();
			return;
		}

		standardDialog.hideSpinner();

		// Only "lang" and "username" set flags; any other missing field still fails the login but
		// is not named in the log.
		boolean laguageMissing = false;
		boolean usernameMissing = false;

		for (String missingField : response.missingFields) {
			if ("lang".equals(missingField)) {
				laguageMissing = true;
			} else if ("username".equals(missingField)) {
				usernameMissing = true;
			}
		}

		String error = "Missing fields! laguageMissing=%s, usernameMissing=%s, email=%s";

		String email = (String) facebookUser.getProperty("email");
		if (email == null) {
			email = "UNKNOWN";
		}
		error = String.format(error, laguageMissing, usernameMissing, email);

		Log.e("Quiz", error);
		loginError(null);

	}

	@Override
	public void onModelRefresh(AbstractModel<?> abstractModel) {
		// Compares by identity and starts the game only when the refreshed id is not
		// Long.MIN_VALUE, which this check treats as having no id.
		if (abstractModel == user) {
			// TODO how many times will this event be sent?
			if (user.id != Long.MIN_VALUE) {
				startGame();
			}
		}
	}

	@Override
	protected void onResume() {
		// Listeners are added here and removed in onPause, so a refresh that arrives while paused
		// is not seen.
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

	@Override
	public void onLoggedOut() {
	}

	@Override
	public void onLoggedIn() {
	}

	@Override
	public void onGetMeError() {
		standardDialog.hideSpinner();
		loginError(null);
	}

	/**
	 * A null message falls back to the generic server error text. Every failure also undoes any
	 * partial login through resetLoginProcess.
	 */
	private void loginError(String error) {
		standardDialog.hideSpinner();
		resetLoginProcess(Session.getActiveSession());
		if (error == null) {
			error = getString(R.string.unknown_server_error_dialog_text);
		}
		standardDialog.showOKDialog(error, null);
	}

	private void resetLoginProcess(Session session) {
		// Marks the current user logged out and removes all stored credentials, including username
		// and password, so a failure in any method also clears state saved by the others.
		userDatabase.getCurrentUser().onLoggedOut();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		facebookUser = null;
		userPref.loginMethod().remove();
		userPref.username().remove();
		userPref.password().remove();
		userPref.facebookAccesstoken().remove();
		userPref.userid().remove();
		userPref.accessToken().remove();
		standardDialog.hideSpinner();
	}

	private void startGame() {
		// Tango association runs only when the Tango SDK is in use.
		if (app.useTangoSDK()) {
			tangoHelper.associateTango(null);
		}
		analytics.setUser(user);
		userPref.username().put(user.name);
		userPref.facebookAssociationAsked().put(true);
		analytics.associateFacebookUser(facebookUser);
		clientStateHandler.refreshFromServer();

		user.removeLoginListener(this);
		// Tells the starting activity the login succeeded before this screen closes.
		setResult(SplashActivity.LOGIN_RESULT_LOGGED_IN);
		finish();
	}

	@Override
	protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of -2 is the value handleOnBackPressed sets. Such results are ignored, so
		// backing out of the email screen leaves this screen open.
		if (resultCode != -2) {
			if (requestCode == EMAIL_ACTIVITY) {
				// The email screen's result code and data are passed through unchanged.
				setResult(resultCode, data);
				finish();
			}
		}
	}

	@Click(resName = "email")
	public void emailClicked() {
		Intent intent = new Intent(this, EmailLoginActivity_.class);
		startActivityForResult(intent, EMAIL_ACTIVITY);
	}

	@Background
	void registerDevice() {
		// Runs on a background thread, and any Throwable from registration is swallowed so it
		// cannot affect the login that started it.
		try {
			// Registers only when the preference is true or was never set (the default is true),
			// then stores true.
			if (userPref.isNotified().getOr(true)) {

				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				final String regId = GCMRegistrar.getRegistrationId(this);
				// An empty registration id means the device is not yet registered, so it registers
				// with the app's sender id.
				if (regId.equals("")) {
					GCMRegistrar.register(this, app.getGcmSenderId());
				} else {
					Log.d("Quiz", "Already registered");
				}
				userPref.isNotified().put(true);
			}
		} catch (Throwable t) {
		}
	}

	@Override
	protected void handleOnBackPressed() {
		// Sets the -2 result that a parent using handleOnActivityResult ignores.
		setResult(-2);
		finish();
	}
}
