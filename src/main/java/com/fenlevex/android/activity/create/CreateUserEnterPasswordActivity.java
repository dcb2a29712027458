/*
 * Lets a user who has already given an email during account creation log in with that email and a
 * password. The login button or an editor action on the password field sends both to the server. A
 * complete login stores the credentials in preferences, starts push registration in the background
 * and refreshes the current user model. The refreshed user arrives in onModelRefresh, which acts
 * only after this screen's login has run: it links the Facebook token if one was passed, saves the
 * account and finishes with result 220. Listeners on the user model are attached in onResume and
 * removed in onPause.
 */
package com.fenlevex.android.activity.create;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.common.android.R;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "create_user_enter_password")
public class CreateUserEnterPasswordActivity extends FenlevexActivity implements User.UserLoginListener, ModelListener, TextView.OnEditorActionListener {

	@ViewById(resName="theMenu")
	BasicMenu menu;
	
	@ViewById(resName="password")
	EditText password;
	
	@ViewById(resName="dialog")
	StandardDialogHandler standardDialog;
	
	/**
	 * Both values arrive as intent extras; accessToken may be null, and then no Facebook
	 * association is made after login.
	 */
	@Extra
	String email;
	@Extra
	String accessToken;
	
	@Pref
	UserPref_ userPref;
	
	@Bean
	ClientStateHandler clientStateHandler;
	
	@Bean
	protected UserDatabase userDatabase;
	
	@Bean
	FenlevexAccountList accountList;
	
	@SystemService
	InputMethodManager inputMethodManager;

	/**
	 * Taken from the database in onCreate; onResume and onPause register and unregister this
	 * activity's listeners on it, so it must be set before onResume runs.
	 */
	private User user;

	/**
	 * Set only after a complete login, so a user refresh started elsewhere does not close this
	 * screen.
	 */
	private boolean userRefreshCalled = false;

	@Click(resName="layout_back_button")
	void back() {
		onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String title = getResources().getString(R.string.create_profile_title);
		menu.setTitle(title);
		menu.hideAllCoinzStuff();
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = userDatabase.getCurrentUser();
		userRefreshCalled = false;
	}
    
	
	/**
	 * On success the device is unregistered from push before the new login is stored.
	 * ACCESS_FORBIDDEN shows the invalid username or password dialog; any other failure shows the
	 * server's user message, or a generic one when that is null.
	 */
	public final ResponseListener<LoginUserResponse> loginResponseListener = new ResponseListener<LoginUserResponse>() {
		
		@Override
		public void onSuccess(final LoginUserResponse response) {
			Utils.unregisterDevice(serverConnection, getApplicationContext());
			onUserLoggedIn(response);
		}
		
		@Override
		public void onFailed(
				ServerConnection.FenlevexErrorCode errorCode,
				String errorMessage,
				String userMessage,
				Map<String, Object> errorParameters) {
			standardDialog.hideSpinner();
			if (errorCode == ServerConnection.FenlevexErrorCode.ACCESS_FORBIDDEN) {
				standardDialog.showOKDialog(getString(R.string.invalid_username_or_password), null);
			} else {
				onHandleError(userMessage);
			}
		}

	};

	private void onUserLoggedIn(LoginUserResponse response) {
		// Read from the field when the response arrives, not when the request was sent, so it is
		// whatever the field holds at that moment.
		String pass = password.getText().toString();
		// Only a response with no missing fields counts as a finished login; otherwise the spinner
		// is hidden and a log line records which of "lang" and "username" were missing.
		if(response.missingFields.isEmpty()) {
			userPref.userid().put(response.id);
			userPref.accessToken().put(response.accessToken);
			userPref.email().put(email);
			userPref.password().put(pass);
			userPref.randomizedPassword().put(false);
		    analytics.didSetPassword(true);
		    userPref.loginMethod().put("email");
			
			// The spinner is left showing; the screen closes later in onModelRefresh, once the
			// refreshed user is back.
			registerDevice();
			user.refresh();
			clientStateHandler.setTutorialCompleted();
			userRefreshCalled = true;
		} else {
			standardDialog.hideSpinner();
			boolean laguageMissing = false;
			boolean usernameMissing = false;
			for (String string : response.missingFields) {
				if("lang".equals(string)) {
					laguageMissing = true;
				} else if("username".equals(string)) {
					usernameMissing = true;
				}
			}
			String error = "Missing fields! laguageMissing=%s, usernameMissing=%s, email=%s";
			error = String.format(error, laguageMissing, usernameMissing, email);
			Log.e("Quiz", error);
			onHandleError(null);
		}
	}
	
	/**
	 * Runs off the UI thread. It acts only when isNotified is true or unset, registers with GCM
	 * only when no registration id is stored, and then marks isNotified true; any throwable is
	 * swallowed so push setup cannot break the login.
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
	
	@AfterViews
	void init() {
		password.setOnEditorActionListener(this);
	}
	
	@Click(resName="login")
	void login() {
		// When offline nothing happens and no message is shown.
		if (serverConnection.isOnline()) {
			standardDialog.showSpinner(getString(R.string.logging_in));
			serverConnection.loginWithEmail(email, password.getText().toString(), loginResponseListener);
		}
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
	
	@Click(resName="forgottenPassword")
	void forgottenPassword() {
		standardDialog.showYesOrNoDialog(getString(R.string.reset_password_info, email),
				getString(R.string.OK), getString(R.string.cancel),
				new StandardDialogHandler.DialogListener() {
					
					@Override
					public void onYes() {
						serverConnection.resetPassword(email, new ResponseListener<Void>() {
							
							@Override
							public void onSuccess(Void response) {
								showToast(R.string.email_sent);
							}
							
							@Override
							public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage,
									String userMessage, Map<String, Object> errorParameters) {
								showToast(R.string.unknown_server_error_dialog_text);
							}
						});
					}
					
					@Override
					public void onNo() {}
					
					@Override
					public void onClose() {}
				});
	}
	
	/**
	 * REUSE runs the toast directly when already on the UI thread and posts it there otherwise, so
	 * the password-reset callbacks can call it.
	 */
	@UiThread(propagation=UiThread.Propagation.REUSE)
	public void showToast(int id) {
		Toast.makeText(getApplication(), getString(id), Toast.LENGTH_SHORT).show();
	}
	
	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // For example, IME_ACTION_DONE logs in at once, while a hardware Enter key counts only on
        // ACTION_DOWN, so the matching ACTION_UP returns false and does not log in a second time.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_SEND) {
        	doEditorAction(v);
            handled = true;
        } else if (event != null&&
                event.getAction()==KeyEvent.ACTION_DOWN &&
                event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
        	doEditorAction(v);
            handled = true;
        }
        return handled;
	}

	private void doEditorAction(TextView textView) {
		login();
        hideKeyBoard(textView);
	}

	private void hideKeyBoard(TextView textView) {
		inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
	}
	
	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void onModelRefresh(AbstractModel<?> model) {
		if (model == user) {
			// An id of Long.MIN_VALUE is treated as a user not yet loaded, so that refresh is
			// ignored.
			if (user.id != Long.MIN_VALUE && userRefreshCalled) {
				if(accessToken!=null) {
					serverConnection.associateWithFacebook(accessToken, null);
				}
				accountList.saveAccount();
				// 220 is the success result; CreateUserFacebookOrEmailActivity passes it on and
				// closes itself when a child returns it.
				setResult(220);
				finish();
			}
		}
	}

	@Override
	public void onLoggedOut() {}

	@Override
	public void onLoggedIn() {}

	/**
	 * Shows a generic error when the user model reports a failure.
	 */
	@Override
	public void onGetMeError() {
		standardDialog.hideSpinner();
		standardDialog.showOKDialog(getString(R.string.unknown_server_error_dialog_text), null);
		
	}

	
	/**
	 * A null message falls back to the generic server error text.
	 */
	void onHandleError(final String userMessage) {
		final String error = userMessage != null ? userMessage : getString(R.string.unknown_server_error_dialog_text);
		standardDialog.showOKDialog(error, null);
	}
	
	@Override
	protected void handleOnBackPressed() {
		// -2 is distinct from 220, so callers that wait for 220 stay open.
		setResult(-2);
		finish();
	}
}
