/*
 * Email step of profile creation: the user types an address, which is checked against the platform
 * email pattern and then sent to the server to see whether an account already uses it. A
 * successful lookup means the address is taken, so the user is asked whether to use that account,
 * which opens the password screen. A FILE_NOT_FOUND failure means the address is free, so the
 * setup screen opens, after a permission dialog when either of the two app checks used in init
 * holds. Results from both child screens are passed up to the caller, and back reports a distinct
 * cancel code.
 */
package com.fenlevex.android.activity.create;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlevex.android.UserPref_;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.overview.WebViewActivity;
import com.fenlevex.android.activity.overview.WebViewActivity_;
import com.fenlevex.android.domain.model.user.EmailExistsResponse;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.common.android.R;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "create_user_enter_email")
public class CreateUserEnterEmailActivity extends FenlevexActivity implements TextView.OnEditorActionListener {
	/**
	 * Request codes that let handleOnActivityResult tell the setup and password screens apart.
	 */
	private static final int EMAIL_ACTIVITY = 184;
	private static final int PASSWORD_ACTIVITY = 185;
	/**
	 * Result code for leaving through back, kept apart from the platform's RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	private static final int RESULT_CANCELED_WITHOUT_BACK = -2;
	
	@ViewById(resName = "termsOfService")
	TextView openTos;

	@ViewById(resName = "theMenu")
	BasicMenu menu;
	
	@ViewById(resName="dialog")
	StandardDialogHandler standardDialog;
	
	@Extra
	String accessToken;
	
	@Pref
	UserPref_ userPref;
	
	@SystemService
	InputMethodManager inputMethodManager;
	
	@Click(resName = "layout_back_button")
	void back() {
		onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		analytics.onEnterEmailView();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		String title = getResources().getString(R.string.create_profile_title);
		menu.setTitle(title);
		menu.hideAllCoinzStuff();
	}


	/**
	 * OnClick for the done button, checks input
	 *   and asks the server whether the email already exists
	 */
	@Click(resName = "done")
	public void continueClicked() {
		// An empty or malformed address fails the pattern and only shows the error dialog; no
		// request is sent.
		String emailAddress = getEmail();
		if (checkEmail(emailAddress)){
			standardDialog.showSpinner(getString(R.string.input_email_screen_checking_email_dialog_header));
			// The spinner stays up until checkEmailExists hides it on success or failure.
			serverConnection.emailExists(emailAddress, checkEmailExists);
		} else {
			standardDialog.showOKDialog(getString(R.string.email_must_contain_at), null);
		}
	}
	
	private void showSpamDialog() {
		standardDialog.showTitleDialog(getString(R.string.permission_title),
				getString(R.string.permission_body), 
				getString(R.string.accept),
				getString(R.string.cancel),
				new StandardDialogHandler.DialogListener() {
					
					@Override
					public void onYes() {
						// Accepting starts the setup screen with the address currently in the
						// field and the access token from the extra.
						CreateUserSetupUserActivity_.intent(CreateUserEnterEmailActivity.this)
							.email(getEmail()).accessToken(accessToken).startForResult(EMAIL_ACTIVITY);
					}

					@Override
					public void onNo() {
						standardDialog.hide();
					}
					
					@Override
					public void onClose() {						
					}
				});
	}

	/*
	 *  Email that already exists: ask whether to use that account instead
	 */
	private void showAskUserWhichAccountToUseDialog() {
		// Do you want to use your previous account instead?
		standardDialog.showDialog(getString(R.string.use_previous_email_account_instead),
				getString(R.string.yes),
				getString(R.string.no),
				new StandardDialogHandler.DialogListener() {
					
					@Override
					public void onYes() {
						 showVerifyPassword();
					}

					@Override
					public void onNo() {
						// Declining clears the field and shows a hint asking for another address;
						// nothing is sent until the user submits again.
						EditText editText = (EditText) findViewById(R.id.emailAddress);
						editText.setText("");
						editText.setHint(getString(R.string.enter_other_email_hint));
					}

					@Override
					public void onClose() {						
					}
			});
	}
	
	/**
	 * Handles the lookup reply: success means the address already has an account, and
	 * FILE_NOT_FOUND means it does not. Any other error shows the connection error.
	 */
	private final ResponseListener<EmailExistsResponse> checkEmailExists = new ResponseListener<EmailExistsResponse>(){

		@Override
		public void onSuccess(EmailExistsResponse t) {
			standardDialog.hideSpinner();
			showAskUserWhichAccountToUseDialog();
		}

		@Override
		public void onFailed(ServerConnection.FenlevexErrorCode code, String message, String infoText, Map<String, Object> context) {
			if (code == ServerConnection.FenlevexErrorCode.FILE_NOT_FOUND) { 
				standardDialog.hideSpinner();
				
				// The same two app checks decide both the permission dialog here and whether the
				// terms link is shown in init.
				if (app.isBonnier() || app.isHistory()) {
					showSpamDialog(); 
				} else {
					CreateUserSetupUserActivity_.intent(CreateUserEnterEmailActivity.this)
					.email(getEmail()).accessToken(accessToken).startForResult(EMAIL_ACTIVITY);
				}
			} else {
				onHandleError(getString(R.string.could_not_connect_to_the_server_message));
				standardDialog.hideSpinner();
			}
		}
	};

	@AfterViews
	void init() {
		EditText email = (EditText) findViewById(R.id.emailAddress);
		email.setOnEditorActionListener(this);
		// For these app checks the terms link is underlined; otherwise it is removed from the
		// layout.
		if (app.isBonnier() || app.isHistory()) { 
			openTos.setPaintFlags(openTos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			openTos.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the password entry screen for the entered email
	 */
	private void showVerifyPassword(){
		CreateUserEnterPasswordActivity_.intent(this).email(getEmail())
			.accessToken(accessToken).startForResult(PASSWORD_ACTIVITY);
	}
	
	
	@Click(resName = "termsOfService")
	void openTermsOfServiceEmail() {
		WebViewActivity_.intent(this).selector(WebViewActivity.Selector.TOS).start();
	}

	/**
	 * Read from the field each time and trimmed, so dialog callbacks use whatever text is there
	 * when they run.
	 */
	private String getEmail() {
		EditText emailAddressText = (EditText) findViewById(R.id.emailAddress);
		String emailAddress = emailAddressText.getText().toString();
		emailAddress = emailAddress.trim();
		return emailAddress;
	}

	private boolean checkEmail(String emailAddress) {
		return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Any of these four IME actions submits, and so does a hardware Enter key press. The
		// key-up of Enter falls through and returns false.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT) {
			doEditorAction(v);
			handled = true;
		} else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			doEditorAction(v);
			handled = true;
		}
		return handled;
	}

	private void doEditorAction(TextView v) {
		// The keyboard is hidden only after submitting, so any spinner or error dialog is already
		// showing.
		continueClicked();
		hideKeyBoard(v);
	}

	private void hideKeyBoard(TextView c) {
		inputMethodManager.hideSoftInputFromWindow(c.getWindowToken(), 0);
	}
	
	@Override
	protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED_WITHOUT_BACK from a child keeps this screen open. Any other result from
		// either child is handed up to the caller and closes this screen, and other request codes
		// are ignored.
		if (resultCode != RESULT_CANCELED_WITHOUT_BACK) {
			switch (requestCode) {
			case EMAIL_ACTIVITY:
			case PASSWORD_ACTIVITY: {
				setResult(resultCode, data);
				finish();
			}	
			}
		}
	}

	@Override
	protected void handleOnBackPressed() {
		// Back reports RESULT_CANCELED_WITHOUT_BACK, so a caller that follows the same rule stays
		// open.
		setResult(RESULT_CANCELED_WITHOUT_BACK);
		finish();
	}
	
	void onHandleError(String connectionError) {
		// A null message falls back to the generic unknown server error text.
		if (connectionError == null)
			connectionError = getString(R.string.unknown_server_error_dialog_text);
		
		standardDialog.showOKDialog(connectionError, null);
	}
}
