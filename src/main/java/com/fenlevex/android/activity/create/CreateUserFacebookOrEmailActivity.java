/*
 * Offers account creation either through Facebook or through an email address. The email button
 * opens the email-entry screen directly. The Facebook button logs in to Facebook, fetches the
 * profile, stores the token and searches the server for a user already linked to that Facebook id.
 * If one exists, the user may log in to it, which stores credentials, registers for push and
 * refreshes the user model; onModelRefresh then saves the account, carries the client state over
 * and finishes with result 220. Otherwise the flow continues to email entry or to profile setup,
 * depending on the Facebook email, and any child screen that returns 220 closes this one with the
 * same result.
 */
package com.fenlevex.android.activity.create;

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
import com.fenlevex.android.Utils;
import com.fenlevex.android.accountlist.FenlevexAccountList;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.game.ClientStateHandler;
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
import com.fenlevex.common.android.R;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName="create_user_login_method_view")
public class CreateUserFacebookOrEmailActivity extends
		FenlevexActivity implements User.UserLoginListener, ModelListener {
	
	@ViewById(resName="theMenu")
	BasicMenu menu;
	
	@ViewById(resName="dialog")
	StandardDialogHandler standardDialog;
	
	@Bean
	ClientStateHandler clientStateHandler;
	
	@ViewById(resName="email")
	Button emailButton;
	
	@ViewById(resName="facebook")
	Button facebookButton;
	
	@Bean
	FacebookHelper facebookHelper;
	
	/**
	 * Set only after getMe succeeds; checkIfFacebookConnected, getFacebookEmail and the
	 * emailExists listener dereference it, so they must run after that point.
	 */
	private GraphUser facebookUser;
	
	@Bean
	UserDatabase userDatabase;
	
	@Pref
	UserPref_ userPref;
	
	@Bean
	FenlevexAccountList accountList;
	
	private User user;
	
	/**
	 * The last measured width of each button; 0 means that button has not been laid out yet.
	 */
	private int emailButtonWidth = 0;
	private int facebookButtonWidth = 0;
	
	/**
	 * Kept so the emailExists listener, which has no other access to the token, can pass it to the
	 * next screen.
	 */
	String accessToken = null;
	
	/**
	 * Set only after a Facebook login, so refreshes of the user from elsewhere do not start the
	 * game or close this screen.
	 */
	boolean userRefreshCalled = false;

	@Click(resName="layout_back_button")
	void back() {
		onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		user = userDatabase.getCurrentUser();
		analytics.onEnterEmailOrFacebookView();
		super.onCreate(savedInstanceState);
		accessToken = null;
		userRefreshCalled = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String title = getResources().getString(R.string.create_profile_title);
		menu.setTitle(title);
		menu.hideAllCoinzStuff();
	}
	
	@Click(resName="facebook")
	public void facebookClicked() {
		facebookHelper.login(new FacebookClosure<Void>() {

			@Override
			public void onSuccess(Void response) {
				standardDialog.showSpinner(getString(R.string.loading));
				// Runs only after the Facebook login succeeded; a null profile shows the generic
				// error.
				facebookHelper.getMe(new FacebookClosure<GraphUser>() {
					@Override
					public void onSuccess(GraphUser me) {
						if(me==null) {
							onHandleError(null);
						} else {
							CreateUserFacebookOrEmailActivity.this.facebookUser=me;
							final Session activeSession = Session.getActiveSession();
							final String accessToken = activeSession.getAccessToken();

							userPref.facebookAccesstoken().put(activeSession.getAccessToken());

							checkIfFacebookConnected(accessToken);
						}
					}
					
					@Override
					public void onFailure(SessionState state, Exception exception,
							FacebookRequestError errorInformation) {
						standardDialog.hideSpinner();
						Toast.makeText(getApplication(), getString(R.string.unknown_server_error_dialog_text), Toast.LENGTH_LONG).show();
					}
				});
			}
			
			@Override
			public void onFailure(SessionState state, Exception exception,
					FacebookRequestError errorInformation) {
				// A cancellation by the user shows nothing; any other failure, including one with
				// no exception at all, shows a generic toast.
				if(exception==null || !(exception instanceof FacebookOperationCanceledException) ) {
					Toast.makeText(getApplication(), getString(R.string.unknown_server_error_dialog_text), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Success means the server knows the Facebook email, so the email-entry screen opens with the
	 * token. FILE_NOT_FOUND means the email is unknown, so profile setup opens prefilled with that
	 * email and the Facebook name. This listener is only used when getFacebookEmail returned
	 * non-null.
	 */
	private final ResponseListener<EmailExistsResponse> checkEmailExistsListener = new ResponseListener<EmailExistsResponse>() {

		@Override
		public void onSuccess(EmailExistsResponse data) {
			standardDialog.hideSpinner();
			
			CreateUserEnterEmailActivity_.intent(CreateUserFacebookOrEmailActivity.this).accessToken(accessToken).startForResult(0);
		}

		@Override
		public void onFailed(ServerConnection.FenlevexErrorCode code,
				String internalErrorMessage,
				final String externalErrorMessage,
				Map<String, Object> errorParameters) {
			standardDialog.hideSpinner();
			
			if(code == ServerConnection.FenlevexErrorCode.FILE_NOT_FOUND) {
				CreateUserSetupUserActivity_.intent(CreateUserFacebookOrEmailActivity.this)
					.accessToken(accessToken)
					.email(getFacebookEmail(facebookUser))
					.facebookName(facebookUser.getName()).startForResult(0);
			} else {
				onHandleError(getString(R.string.could_not_connect_to_the_server_message));	
			}
		}
	};	
	
	/**
	 * For example, a profile whose email is a facebook.com proxy gets null from getFacebookEmail,
	 * so the server check is skipped and email entry opens straight away. Nothing happens when
	 * offline.
	 */
	public void showNextViewInLoginFlowForGuest(final String accessToken) {
		
		if (serverConnection.isOnline()) {
			standardDialog.showSpinner(getString(R.string.loading));
			this.accessToken = accessToken;
			String email = getFacebookEmail(facebookUser);
			
			if(email==null) {
				standardDialog.hideSpinner();
				CreateUserEnterEmailActivity_.intent(CreateUserFacebookOrEmailActivity.this).accessToken(accessToken).startForResult(0);
			} else {
				serverConnection.emailExists(email, checkEmailExistsListener);	
			}
		}
	}
	
	public void checkIfFacebookConnected(final String accessToken) {
		if (serverConnection.isOnline()) {
			standardDialog.showSpinner(getString(R.string.loading));
			
			// The server is searched with "fbid:" followed by the Facebook id. A null or empty
			// result continues as a new account, while any match asks the user whether to reuse
			// the existing account.
			serverConnection.getUsersSearchResult("fbid:"+facebookUser.getId(), new ResponseListener<List<Opponent>>() {

				@Override
				public void onSuccess(List<Opponent> data) {
					if (data == null || data.isEmpty()) {
						showNextViewInLoginFlowForGuest(accessToken);
						standardDialog.hideSpinner();
					} else {
						showAskUserWhichAccountToUseDialog(accessToken);
					}
				}

				@Override
				public void onFailed(ServerConnection.FenlevexErrorCode code,
						String internalErrorMessage,
						final String externalErrorMessage,
						Map<String, Object> errorParameters) {
					onHandleError(externalErrorMessage);
				}
				
			});
			
		}
	}
	
	public final ResponseListener<LoginUserResponse> facebookLoginResponseListener = new ResponseListener<LoginUserResponse>() {

		@Override
		public void onSuccess(final LoginUserResponse response) {
			onLoggedIn(response);
		}
		
		@Override
		public void onFailed(
				ServerConnection.FenlevexErrorCode errorCode,
				String errorMessage,
				String userMessage,
				Map<String, Object> errorParameters) {
			standardDialog.hideSpinner();
			onHandleError(userMessage);
		}
	};
	
	/**
	 * Yes unregisters the device from push and logs in to the existing account with the Facebook
	 * token. No continues as a new account.
	 */
	private void showAskUserWhichAccountToUseDialog(final String accessToken) {

		standardDialog.showDialog(getString(R.string.use_previous_facebook_account_instead),
				getString(R.string.yes),
				getString(R.string.no),
				new StandardDialogHandler.DialogListener() {

					@Override
					public void onYes() {
						Utils.unregisterDevice(serverConnection, getApplicationContext());
						standardDialog.showSpinner(getString(R.string.logging_in));
						serverConnection.loginWithFacebook(accessToken, facebookLoginResponseListener);
					}
					
					@Override
					public void onNo() {
						showNextViewInLoginFlowForGuest(accessToken);
					}

					@Override
					public void onClose() {}
		});
	}
	
	private void onLoggedIn(LoginUserResponse response) {
		userPref.userid().put(response.id);
		userPref.accessToken().put(response.accessToken);
		// The stored email may be null when Facebook gave no usable address, and the password is
		// recorded as randomized because no password was entered.
		userPref.email().put(getFacebookEmail(facebookUser));
		userPref.randomizedPassword().put(true);
		userPref.loginMethod().put("facebook");
		registerDevice();			
		
		user.refresh();
		clientStateHandler.setTutorialCompleted();
		userRefreshCalled = true;
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void onModelRefresh(AbstractModel<?> model) {
		if (model == user) {
			// An id of Long.MIN_VALUE is treated as a user not yet loaded, so that refresh is
			// ignored.
			if (user.id != Long.MIN_VALUE && userRefreshCalled) {
				accountList.saveAccount();
				startGame();
			}
		}
	}

	private void startGame() {
		analytics.setUser(user);
		analytics.didSetPassword(false);
		// The old username must be read before it is overwritten, because
		// storeOldClientStateForNewUser needs both names.
		String oldUserName = userPref.username().get();
		userPref.username().put(user.name);
		user.removeLoginListener(CreateUserFacebookOrEmailActivity.this);
		
		setResult(220);
		// finish does not end this method, so the client state is still moved and refreshed
		// afterwards.
		finish();
		
		clientStateHandler.storeOldClientStateForNewUser(oldUserName, user.name);
		clientStateHandler.refreshFromServer();
	}

	@Override
	public void onLoggedOut() {}

	@Override
	public void onLoggedIn() {}

	@Override
	public void onGetMeError() {}
	
	/**
	 * Runs off the UI thread. It acts only when isNotified is true or unset, registers with GCM
	 * only when no registration id is stored, and swallows any throwable.
	 */
	@Background
	void registerDevice() {
		try {
			if (userPref.isNotified().getOr(true)) {
				GCMRegistrar.checkDevice(this);
				   // Make sure the manifest was properly set.
				GCMRegistrar.checkManifest(this);
				final String regId = GCMRegistrar.getRegistrationId(this);
				if (regId.equals("")) {
				  GCMRegistrar.register(this, app.getGcmSenderId());
				} else {
				  Log.d("Quiz", "Already registered");
				}
				userPref.isNotified().put(true);
			}
		} catch (Throwable t) {}
		
	}
	
	// Facebook proxy addresses are not treated as real e-mail addresses.
	private String getFacebookEmail(GraphUser user) {
		String email = (String) user.getProperty("email");
		if(email!=null && !email.trim().equals("") && email.contains("@facebook.com")) {
			email = null;
		}
		return email;
	}
	
	@Override
	protected void onResume() {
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
	
	@AfterViews
	void init() {
		adjustButtons();
	}
	
	/**
	 * Each listener records its own button's width and, once both widths are nonzero, widens the
	 * narrower button to match the wider one. For example, email 300 and Facebook 360 set the
	 * email button to 360, and later passes see equal widths and change nothing. The listeners are
	 * never removed, so this runs on every layout pass.
	 */
	private void adjustButtons() {
		ViewTreeObserver vto = facebookButton.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    public void onGlobalLayout() { 
		        facebookButtonWidth = facebookButton.getWidth();
		        if(emailButtonWidth!=0&& facebookButtonWidth!=0) {
			        if(emailButtonWidth<facebookButtonWidth) {
			        	emailButton.setWidth(facebookButtonWidth);
			        	emailButtonWidth=facebookButtonWidth;
			        } else if(emailButtonWidth>facebookButtonWidth) {
			        	facebookButton.setWidth(emailButtonWidth);
			        	facebookButtonWidth=emailButtonWidth;
			        }
		        }
		    } 
		});
		
		ViewTreeObserver vto2 = emailButton.getViewTreeObserver(); 
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    public void onGlobalLayout() { 
		        emailButtonWidth = emailButton.getWidth();
		        if(emailButtonWidth!=0 && facebookButtonWidth!=0) {
			        if(emailButtonWidth<facebookButtonWidth) {
			        	emailButton.setWidth(facebookButtonWidth);
		        		emailButtonWidth=facebookButtonWidth;
			        } else if(emailButtonWidth>facebookButtonWidth) {
			        	facebookButton.setWidth(emailButtonWidth);
			        	facebookButtonWidth=emailButtonWidth;
			        }
		        }
		    } 
		});
	}
	
	
	@Click(resName="email")
	void emailClicked() {
		// This path starts email entry without a Facebook token.
		CreateUserEnterEmailActivity_.intent(this).startForResult(0);
	}
	
	@Override
	protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than 220 leaves this screen open, so the user can choose again.
		if(resultCode == 220) {
			setResult(resultCode, data);
			finish();
		}
	}

	void onHandleError(final String userMessage) {
		final String error = userMessage != null ? userMessage : getString(R.string.unknown_server_error_dialog_text);
		standardDialog.showOKDialog(error, null);
	}
	
	/**
	 * Hides the spinner without showing any message.
	 */
	void onHideSpinner() {
		standardDialog.hideSpinner();
	}
}
