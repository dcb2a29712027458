/*
 * Logs in with a password and one text field that holds either a username or an email address,
 * told apart by whether it contains "@". Email input must match Android's email pattern, and
 * username input is sent unchecked. On success the login method, identifier, id, token and
 * password are stored in preferences, push registration runs in the background and the user is
 * refreshed. Once the refreshed user has an id other than Long.MIN_VALUE, the activity finishes
 * with LOGIN_RESULT_LOGGED_IN. Back finishes with -2. A forgotten-password flow sends a reset
 * request for the typed email after confirmation.
 */
package com.fenlevex.android.activity.start;

import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.fenlevex.android.UserPref_;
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
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "start_email_login_view")
public class EmailLoginActivity extends FenlevexActivity implements
		User.UserLoginListener, ModelListener, TextView.OnEditorActionListener {

	@ViewById(resName = "dialog")
	StandardDialogHandler standardDialog;

	/**
	 * Used only to hide the soft keyboard after an editor action.
	 */
	@SystemService
	InputMethodManager inputMethodManager;
	
	@Pref
	UserPref_ userPref;
	
	@Bean
	ClientStateHandler clientStateHandler;

	private User user;

	@Bean
	protected UserDatabase userDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.user = this.userDatabase.getCurrentUser();
	}

	@Override
	protected void onResume() {
		this.user.addModelListener(this);
		this.user.addLoginListener(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		this.user.removeModelListener(this);
		this.user.removeLoginListener(this);
		super.onPause();
	}

	@Click(resName = "login")
	public void continueClicked() {
		String email = getEmail();
		String username = getUsername();
		// "player1" is sent as a username with a null email. Text containing "@" is sent as an
		// email only if it passes checkEmail; otherwise a dialog explains that an email must
		// contain "@".
		if (username != null) {
			tryToLogin(username, null, getPassword());
		} else {
			if (checkEmail(email)) {
				tryToLogin(null, email, getPassword());
			} else {
				standardDialog.showOKDialog(
						getString(R.string.email_must_contain_at), null);
			}
		}
	}

	/**
	 * Offline calls do nothing. Exactly one of username and email is non-null.
	 */
	private void tryToLogin(String username, String email, String password) {
		if (this.serverConnection.isOnline()) {
			standardDialog.showSpinner(getString(R.string.logging_in));
			this.serverConnection.login(username, email, password, this.loginResponseListener);
		}
	}

	/**
	 * ACCESS_FORBIDDEN gets the invalid-username-or-password text. Other errors show the server's
	 * displayable message, or the generic text when that is null.
	 */
	public final ResponseListener<LoginUserResponse> loginResponseListener
	= new ResponseListener<LoginUserResponse>() {
		@Override
		public void onSuccess(LoginUserResponse response) {
			onUserLoggedIn(response);
		}
		
		@Override
		public void onFailed(ServerConnection.FenlevexErrorCode errorCode, 
							 String message, 
							 String displayableMessage,
							 Map<String, Object> state) {
			standardDialog.hideSpinner();
			if (errorCode == ServerConnection.FenlevexErrorCode.ACCESS_FORBIDDEN) {
				standardDialog.showOKDialog(getString(R.string.invalid_username_or_password), null);
			} else {
				loginError(displayableMessage);
			}
		}
	};

	private void onUserLoggedIn(LoginUserResponse response) {

		// The fields are read again from the inputs at response time, not taken from the request.
		String email = getEmail();
		String username = getUsername();
		String password = getPassword();
		
		if (response.missingFields.isEmpty()) {
			if (username != null) {
				// No e-mail available:
				this.userPref.loginMethod().put("username");
				this.userPref.username().put(username);
			} else {
				this.userPref.loginMethod().put("email");
				this.userPref.email().put(email);
			}
			this.userPref.userid().put(response.id);
			this.userPref.accessToken().put(response.accessToken);
			this.userPref.password().put(password);
			this.userPref.randomizedPassword().put(false);
			// Tässä luodaan push-viestin vastaanottoID:tä puhelimeen
			registerDevice();
			
			this.user.refresh(); // <- viesti kun refresh on valmis, jonne laitan aloita peli viestin.
		} else {
			// Only "lang" and "username" are flagged in the log line, but any missing field still
			// ends in the generic error.
			boolean laguageMissing = false, usernameMissing = false;
			for (String field: response.missingFields) {
				if ("lang".equals(field)) {
					laguageMissing = true;
				} else if ("username".equals(field)) {
					usernameMissing = true;
				}
			}
			String error = "Missing fields! laguageMissing=%s, usernameMissing=%s, email=%s";
			error = String.format(error, laguageMissing, usernameMissing, email);
			Log.e("Quiz", error);
			loginError(null);
		}
	}

	@AfterViews
	void init() {
		// The password field submits through onEditorAction when its keyboard action or Enter is
		// used.
		EditText passwordInput = (EditText) findViewById(R.id.password_input);
		passwordInput.setOnEditorActionListener(this);
	}

	private String getPassword() {
		EditText passwordInput = (EditText) findViewById(R.id.password_input);
		String password = passwordInput.getText().toString();

		return password;
	}

	private String getEmailOrUsername() {
		EditText emailInput = (EditText) findViewById(R.id.email_input);
		String email = emailInput.getText().toString();
		return email.trim();
	}

	/**
	 * Returns null when the input contains "@", so callers test username for null.
	 */
	private String getUsername() {
		String result = getEmailOrUsername();
		if (result.contains("@")) {
			result = null;
		}
		return result;
	}

	/**
	 * Returns "" rather than null when the input has no "@", so callers test email for emptiness.
	 */
	private String getEmail() {
		String result = getEmailOrUsername();
		if (!result.contains("@")) {
			result = "";
		}
		return result;
	}

	/**
	 * Same registration as the account list: skipped when isNotified is false, registers only with
	 * an empty stored id, and swallows any Throwable.
	 */
	@Background
	void registerDevice() {
		try {
			// Tässä luodaan push-viestin vastaanottoID:tä puhelimeen
			if (this.userPref.isNotified().getOr(true) == true) {
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				
				if (GCMRegistrar.getRegistrationId(this).equals("")) {
					GCMRegistrar.register(this, app.getGcmSenderId());
				} else {
					Log.d("Quiz", "Already registered");
				}
				this.userPref.isNotified().put(true);
			}
		} catch (Throwable ignore) {
		}
	}

	private void loginError(String error) {
		standardDialog.hideSpinner();
		if (error == null) {
			error = getString(R.string.unknown_server_error_dialog_text);
		}
		standardDialog.showOKDialog(error, null);
	}

	private boolean checkEmail(String email) {
		// The whole string must match Android's EMAIL_ADDRESS pattern, not just contain "@".
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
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

	@Override
	public void onModelRefresh(AbstractModel<?> model) {
		// Proceed once the refreshed user has a valid id.
		if ((model == this.user) && (this.user.id != Long.MIN_VALUE)) {
			startGame();
		}
	}

	private void startGame() {
		this.analytics.setUser(this.user);
		this.analytics.didSetPassword(true);
		this.userPref.username().put(this.user.name);
		
		// Initiate a refresh from server.
		clientStateHandler.refreshFromServer();

		// This class is now finished with the User.
		this.user.removeLoginListener(this);

		setResult(SplashActivity.LOGIN_RESULT_LOGGED_IN);

		finish();
	}

	@Override
	protected void handleOnBackPressed() {
		// -2 tells AccountListActivity to stay open rather than pass the result on.
		setResult(-2);
		finish();
	}

	@Click(resName = "forgottenPassword")
	public void forgotPasswordClicked() {
		// getEmail is already trimmed and returns "" for input without "@", so username input
		// lands in the first branch.
		String email = getEmail();
		if (email.trim().equals("")) {
			standardDialog.showOKDialog(
					getString(R.string.enter_valid_email_first), null);
		} else if (checkEmail(email)) {
			resetPassword(email);
		} else {
			standardDialog.showOKDialog(
					getString(R.string.enter_valid_email_first), null);
		}
	}

	/**
	 * The reset request is sent only after the user confirms the dialog that shows the email.
	 */
	private void resetPassword(String email) {
		standardDialog.showYesOrNoDialog(getString(R.string.reset_password_info, email), getString(R.string.OK), getString(R.string.cancel),
				new StandardDialogHandler.DialogListener() {
					@Override
					public void onYes() {
						EmailLoginActivity.this.serverConnection.resetPassword(email, new ResponseListener<Void>() {

							@Override
							public void onSuccess(Void response) {
								showToast(getString(R.string.email_sent));
							}

							@Override
							public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
								if (errorCode == ServerConnection.FenlevexErrorCode.FILE_NOT_FOUND) {
									standardDialog.showOKDialog(getString(R.string.email_not_in_use), null);
								} else if (errorCode != ServerConnection.FenlevexErrorCode.NETWORK_OFFLINE){
									showToast(userMessage);
								} // offline errors are ignored
							}
						});
					}

					public void onNo() {
					}

					@Override
					public void onClose() {
					}
				});
	}
	
	/**
	 * REUSE runs the toast inline when already on the UI thread and posts it there otherwise, so
	 * server callbacks can call this from any thread.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showToast(String error) {
		Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent keyEvent) {
		boolean handled = false;
		// Only the key-down event of Enter is handled, so the action
		// does not run twice
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_SEND
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_SEARCH) {
			doEditorAction(textView);
			handled = true;
		} else if (keyEvent != null) {
			// is Enter pressed down?
			if (KeyEvent.ACTION_DOWN == keyEvent.getAction()) {
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					doEditorAction(textView);
					handled = true;
				}
			}
		}
		return handled;
	}

	private void doEditorAction(TextView textView) {
		continueClicked();
		hideKeyBoard(textView);
	}

	private void hideKeyBoard(TextView textView) {
		// Uses the token of the field that triggered the action; flag 0 means no extra hide
		// conditions.
		inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
	}

}
