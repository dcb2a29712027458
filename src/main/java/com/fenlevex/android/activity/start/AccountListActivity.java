/*
 * Lists the accounts stored on the device and lets the user log in with one, remove one, or go to
 * the login or sign-up screens. A stored-account login first checks the username on the server,
 * asks permission if that check fails, then logs in with the stored access token. On success it
 * saves the id and token to preferences, registers for push in the background and refreshes the
 * current user. Once the refreshed user has an id other than Long.MIN_VALUE, onModelRefresh calls
 * startGame, which finishes with LOGIN_RESULT_LOGGED_IN. The user is taken in onCreate, and its
 * listeners are attached only between onResume and onPause.
 */
package com.fenlevex.android.activity.start;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.evdevio.play.client.accountstore.StoredAccount;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.accountlist.FenlevexAccountList;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.game.ClientStateHandler;
import com.fenlevex.android.activity.overview.WebViewActivity;
import com.fenlevex.android.activity.overview.WebViewActivity_;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.view.KnUserListItem;
import com.fenlevex.android.view.KnUserListItem_;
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

@EActivity(resName = "start_account_list")
public class AccountListActivity extends FenlevexActivity implements
		ModelListener, User.UserLoginListener {

	/**
	 * Rows are added by hand, one view per stored account, rather than through an adapter.
	 */
	@ViewById(resName = "account_list_listview")
	LinearLayout accountListView;
	@ViewById(resName = "dialog")
	StandardDialogHandler standardDialog;

	@ViewById(resName = "termsOfService")
	TextView openTos;

	@Bean
	ClientStateHandler clientStateHandler;

	@Bean
	FenlevexAccountList accountList;

	@Bean
	UserDatabase userDatabase;

	@Pref
	UserPref_ userPref;

	private User user;

	/**
	 * The last list delivered by FenlevexAccountList; refreshAccountListView rebuilds the rows
	 * from it and runs only after updateAccountList has set it.
	 */
	private List<StoredAccount> accounts;

	/**
	 * handleOnActivityResult ignores the request code, so results from both child screens are
	 * handled the same way.
	 */
	private static final int STARTER_ACTIVITY = 6767;
	private static final int LOGIN_ACTIVITY = 7676;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.user = this.userDatabase.getCurrentUser();
	}

	@AfterViews
	void init() {
		// Adds underline to terms of service link
		openTos.setPaintFlags(openTos.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
	};

	@Override
	protected void onPause() {
		this.user.removeModelListener(this);
		this.user.removeLoginListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.user.addModelListener(this);
		this.user.addLoginListener(this);

		// Fetched on every resume, so rows reflect accounts added or removed while a child screen
		// was open; a failed fetch leaves the current rows.
		this.accountList
				.fetchAccounts(new FenlevexAccountList.FenlevexAccountListListener() {

					@Override
					public void onSuccess(List<StoredAccount> accounts) {
						updateAccountList(accounts);
					}

					@Override
					public void onFail() {
					}
				});
	};

	@Override
	protected void handleOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result of -2, which EmailLoginActivity sets when back is pressed, keeps this screen
		// open. Any other result, including a successful login, is passed to this activity's
		// caller and closes it.
		if (resultCode != -2) {
			setResult(resultCode, data);
			finish();
		}
	};

	@Click(resName = "login_button")
	protected void loginButtonPressed() {
		Intent login = new Intent(this, LoginActivity_.class);
		startActivityForResult(login, LOGIN_ACTIVITY);
	}

	@Click(resName = "sign_up_button")
	protected void signUpButtonPressed() {
		Intent starter = new Intent(this, StarterActivity_.class);
		startActivityForResult(starter, STARTER_ACTIVITY);
	}

	@Click(resName = "termsOfService")
	void openTermsOfServiceEmail() {
		WebViewActivity_.intent(this).selector(WebViewActivity.Selector.TOS).start();

	}

	/**
	 * Receives the result of tryToLogin. A failure hides the spinner and shows only the title
	 * string, with none of the server's messages.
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
			standardDialog.showOKDialog(getString(R.string.account_list_login_error_title), null);
		}
	};

	/**
	 * Reached when usernameExists fails. Accepting logs in with the stored token anyway, and
	 * declining just hides the dialog.
	 */
	private void showSpamDialog(final String accessToken) {
		standardDialog.showTitleDialog(getString(R.string.permission_title),
				getString(R.string.permission_body),
				getString(R.string.accept), getString(R.string.cancel),
				new StandardDialogHandler.DialogListener() {
					@Override
					public void onYes() {
						tryToLogin(accessToken);
					}

					public void onNo() {
						standardDialog.hide();
					}

					@Override
					public void onClose() {
					}
				});

	}

	private void onUserLoggedIn(LoginUserResponse response) {
		
		// Only an empty missingFields list counts as a complete login. The refresh result arrives
		// later in onModelRefresh or onGetMeError.
		if (response.missingFields.isEmpty()) {
			this.userPref.userid().put(response.id);
			this.userPref.accessToken().put(response.accessToken);
			this.userPref.loginMethod().put("accesstoken");
			registerDevice();
			this.user.refresh();
			
		} else {
			standardDialog.showOKDialog("Missing fields", null);
		}
	}


	private void loginError(String error) {
		standardDialog.hideSpinner();
		// A null error is replaced by the generic unknown-server-error text.
		if (error == null) {
			error = getString(R.string.unknown_server_error_dialog_text);
		}
		standardDialog.showOKDialog(error, null);
	}

	private void updateAccountList(List<StoredAccount> accounts) {
		this.accounts = accounts;
		refreshAccountListView();
	}

	private void refreshAccountListView() {
		// Clearing first keeps repeated refreshes from duplicating rows. Each row's listeners
		// capture their own account.
		accountListView.removeAllViews();
		for (final StoredAccount account : this.accounts) {
			KnUserListItem itemView = KnUserListItem_.build(this, null);
			KnUserListItem.ItemUser user = new KnUserListItem.ItemUser(account.getUsername(),
					account.getProfilePictureURL());
			itemView.setItemUser(user);
			itemView.setLoginClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginWithAccount(account);
				}
			});

			itemView.setRemoveClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeAccount(account);
				}
			});
			accountListView.addView(itemView);
		}
	}

	private void loginWithAccount(final StoredAccount account) {

		// Check the username on the server first; if that fails, ask for
		// permission before logging in.
		if (this.serverConnection.isOnline()) {
			standardDialog.showSpinner(getString(R.string.logging_in));
			boolean appRestictions = true;
			this.serverConnection.usernameExists(account.getUsername(),
					appRestictions, new ResponseListener<Void>() {

						@Override
						public void onSuccess(Void response) {
							tryToLogin(account.getAccessToken());
						}

						@Override
						public void onFailed(
								ServerConnection.FenlevexErrorCode errorCode,
								String errorMessage, String userMessage,
								Map<String, Object> params) {
							standardDialog.hideSpinner();
							showSpamDialog(account.getAccessToken());
						}
					});
		}
	}

	/**
	 * Offline calls do nothing. Online, the spinner shows and the token is sent, with the result
	 * going to loginResponseListener.
	 */
	private void tryToLogin(String accessToken) {
		if (this.serverConnection.isOnline()) {
			standardDialog.showSpinner(getString(R.string.logging_in));
			this.serverConnection.login(accessToken, this.loginResponseListener);
		}
	}

	private void removeAccount(final StoredAccount account) {
		// An account with identification method NONE is not removed from here. The dialog offers a
		// login instead, and Yes calls loginWithAccount.
		if (account.getIdentificationMethod() == StoredAccount.IdentificationMethod.NONE) {
			String msg = getString(R.string.account_list_set_password_before_remove_body);
			String loginButton = getString(R.string.log_in);
			String cancelButton = getString(R.string.cancel);
			standardDialog.showYesOrNoDialog(msg, loginButton, cancelButton,
					new StandardDialogHandler.DialogListener() {
						@Override
						public void onYes() {
							loginWithAccount(account);
						}

						public void onNo() {
							// Peruutettu
						}

						@Override
						public void onClose() {
						}
					});

		} else {
			String msg = getString(R.string.account_list_remove_account_confirmation_body, account.getUsername());
			String removeButton = getString(R.string.remove_button_text);
			String cancelButton = getString(R.string.cancel);
			// The cancel label is passed in the yes slot and the remove label in the no slot, so
			// removal runs from onNo and onYes does nothing.
			standardDialog.showYesOrNoDialog(msg, cancelButton, removeButton,
					new StandardDialogHandler.DialogListener() {
						@Override
						public void onYes() {
						}

						public void onNo() {
							doRemoveAccount(account);
						}

						@Override
						public void onClose() {
						}
					});
		}
	}

	private void doRemoveAccount(StoredAccount account) {
		// On success the returned list replaces the rows; a failure leaves them unchanged.
		this.accountList.removeAccount(account,
				new FenlevexAccountList.FenlevexAccountListListener() {
					@Override
					public void onSuccess(List<StoredAccount> accounts) {
						updateAccountList(accounts);
					}

					@Override
					public void onFail() {
					}
				});
	}

	/**
	 * Runs on a background thread. Registration is tried when isNotified is unset or true and
	 * skipped when it is false. It registers with the sender id only if the stored registration id
	 * is empty, then marks isNotified true. Any Throwable from the checks or registration is
	 * swallowed, so the login flow continues.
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

	@Override
	public void onLoggedOut() {
	}

	@Override
	public void onLoggedIn() {
	}

	@Override
	public void onGetMeError() {
		// Called when fetching the refreshed user fails; loginError then shows the generic error.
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
		// This path records that no password was set, while EmailLoginActivity records true. Only
		// the login listener is removed here; the model listener stays until onPause.
		this.analytics.setUser(this.user);
		this.analytics.didSetPassword(false);
		this.userPref.username().put(this.user.name);

		// Initiate a refresh from server.
		clientStateHandler.refreshFromServer();

		// This class is now finished with the User.
		this.user.removeLoginListener(this);

		setResult(SplashActivity.LOGIN_RESULT_LOGGED_IN);

		finish();
	}

}
