/*
 * Shows a terms-of-service screen where a guest account is upgraded to a named account, either
 * with spammable true (box ticked, then confirmed) or false (skip, then confirmed). Both paths
 * call createAccount, which sends the guest user id, username and email from the intent extras to
 * the server. On success onUserLoggedIn writes the login to preferences, starts push registration
 * in the background and refreshes the current user. When that refresh reaches onModelRefresh with
 * userRefreshCalled set, startGame sets result 220 and finishes. User listeners are attached only
 * between onResume and onPause.
 */
package com.fenlevex.android.activity.create;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.activity.BasicMenu;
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
import com.fenlevex.common.android.R;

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

@EActivity(resName = "create_user_free_coinz")
public class CreateUserFreeCoinzActivity extends FenlevexActivity implements User.UserLoginListener, ModelListener {

    /**
     * Passed unchanged to upgradeGuestUser; the confirmed yes path sets it to true and the
     * confirmed skip path sets it to false, just before createAccount runs.
     */
    boolean spammable = false;
    /**
     * Gate for onModelRefresh: it stays false until onUserLoggedIn has requested a user refresh,
     * so refreshes that arrive earlier do not finish the screen.
     */
    boolean userRefreshCalled = false;

    @ViewById(resName = "theMenu")
    BasicMenu menu;

    @ViewById(resName = "tos_view_checkbox_container")
    View view;

    @Bean
    UserDatabase userDatabase;

    @Pref
    UserPref_ userPref;

    @Bean
    ClientStateHandler clientStateHandler;

    @Extra
    String username;

    @Extra
    String accessToken;

    @Extra
    String email;

    @Extra
    boolean facebookLogin;

    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;

    @ViewById(resName = "nothanks_to_coinz")
    Button noCoinzPleaseButton;

    @ViewById(resName = "nothanks_to_coinz_disabled")
    Button noCoinzPleaseButtonDisabled;
    
    @ViewById(resName = "yes_please_give_me_coinz")
    Button yesPleaseCoinzButton;

    @ViewById(resName = "termsOfService")
    TextView openTos;

    private User user;

    @Click(resName = "layout_back_button")
    void back() {
        onBackPressed();
    }

    /**
     * Titles the shared menu and hides its coin widgets each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String title = getResources().getString(R.string.now_ten_coinz_secure);
        menu.setTitle(title);
        menu.hideAllCoinzStuff();
    }

    /**
     * Registration here is paired with removal in onPause, so this screen reacts to user refreshes
     * and login events only while in the foreground; user must already be set by onCreate.
     */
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

    /**
     * Caches the current user for the listener calls and resets the refresh gate for a fresh
     * launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        user = userDatabase.getCurrentUser();
        analytics.onEnterGetFreeCoinzView();
        super.onCreate(savedInstanceState);
        userRefreshCalled = false;
    }
    
    /**
     * A tap anywhere in the container flips the checkbox, which in turn fires the checked-change
     * listener set up in init.
     */
    @Click(resName = "tos_view_checkbox_container")
    void checkBoxClicked() {
        CheckBox sternCheckBox = (CheckBox) findViewById(R.id.tos_view_checkbox);
        sternCheckBox.setChecked(!sternCheckBox.isChecked());
    }
    
    @AfterViews
    void init() {
        openTos.setPaintFlags(openTos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView sternTOSBody = (TextView) findViewById(R.id.permission_body);
        sternTOSBody.setMaxLines(4);
        sternTOSBody.setMovementMethod(new ScrollingMovementMethod());

        // Converts 10 dp to pixels with rounding and adds the result to the checkbox's left
        // padding; at density 2.0 that is (int)(10 * 2.0 + 0.5) = 20 px, and at 1.5 it is
        // (int)15.5 = 15 px.
        float scale = getResources().getDisplayMetrics().density;
        CheckBox sternCheckBox = (CheckBox) findViewById(R.id.tos_view_checkbox);
        sternCheckBox.setPadding(sternCheckBox.getPaddingLeft() + (int)(10.0f * scale + 0.5f),
            sternCheckBox.getPaddingTop(),
            sternCheckBox.getPaddingRight(),
            sternCheckBox.getPaddingBottom());

        // While the box is ticked, the skip button is swapped for its disabled twin, so skipping
        // can only be reached with the box unticked.
        sternCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    noCoinzPleaseButton.setVisibility(View.GONE);
                    noCoinzPleaseButtonDisabled.setVisibility(View.VISIBLE);
                } else {
                    noCoinzPleaseButton.setVisibility(View.VISIBLE);
                    noCoinzPleaseButtonDisabled.setVisibility(View.GONE);
                }
            }
        });

        // The disabled copy, shown while the box is ticked, never reacts to taps.
        noCoinzPleaseButtonDisabled.setEnabled(false);
    }

    /**
     * Without the tick, only a warning dialog appears and nothing is sent; with it, the account is
     * created only after the user dismisses a confirmation dialog formatted with the email extra.
     */
    @Click(resName = "yes_please_give_me_coinz")
    void yesPleaseFreeCoinzClicked() {
        CheckBox sternCheckBox = (CheckBox) findViewById(R.id.tos_view_checkbox);
        if (!sternCheckBox.isChecked()) {
            analytics.didContinueFromVerifyEmailWithoutAcceptTicked();
            standardDialog.showOKDialog(getString(R.string.accept_terms_of_service_require_checkbox_warning), null);
        } else {
            analytics.didContinueFromVerifyEmailWithAcceptTicked();
            String message = getString(R.string.accept_terms_of_service_coinz_are_sent, email);
            standardDialog.showOKDialog(message, new StandardDialogHandler.NoChoiceDialogListener() {
                                        @Override
                                        public void onClick() {
                                            spammable = true;
                                            createAccount();
                                        }
            });
        }
    }

    /**
     * Upgrades the stored guest account on the server to the chosen username and email; on success
     * the spinner stays up while the user refresh runs.
     */
    private void createAccount() {
        standardDialog.showSpinner(R.string.creating_account);
        long id = userPref.guestUserId().get();
        // A negative stored guest id throws an unchecked exception, and the request is never sent.
        if (id < 0) {
            throw new RuntimeException("User id was negative!");
        }
        serverConnection.upgradeGuestUser(id, username, email, spammable, new ResponseListener<Void>() {
            @Override
            public void onSuccess(Void response) {
                analytics.onUserConvertedFromGuest();
                // When an access token was passed in, Facebook association happens here and again
                // in onModelRefresh; without a token neither call is made.
                if (accessToken != null) {
                    serverConnection.associateWithFacebook(accessToken, null);
                }
                onUserLoggedIn();
            }
    
            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode aErrorCode, String aMessage, String aStatus,
                Map<String, Object> params) {
                // The server's status text is shown as the message, and onHandleError falls back
                // to a generic text when it is null.
                standardDialog.hideSpinner();
                onHandleError(aStatus);
            }
        });
    }

    /**
     * Stores the new login in preferences, then requests a user refresh; the flag is set last, and
     * the resulting onModelRefresh call continues to startGame.
     */
    private void onUserLoggedIn() {
        userPref.userid().put(user.id);
        userPref.randomizedPassword().put(true);
        if (email != null) {
            userPref.email().put(email);
        }
        // The login method follows the facebookLogin extra, not whether an access token is
        // present.
        if (facebookLogin) {
            userPref.loginMethod().put("facebook");
        } else {
            userPref.loginMethod().put("email");
        }
        registerDevice();
        user.refresh();
        clientStateHandler.setTutorialCompleted();
        userRefreshCalled = true;
    }

    /**
     * Runs on a background thread. When notifications are enabled (an unset preference counts as
     * enabled), it registers with GCM only if no registration id is stored yet. Any throwable is
     * swallowed, so account creation continues either way.
     */
    @Background
    void registerDevice() {
        try {
            if (userPref.isNotified().getOr(true)) {
                GCMRegistrar.checkDevice(this);
                GCMRegistrar.checkManifest(this);
                final String regId = GCMRegistrar.getRegistrationId(this);
                if (regId.equals("")) {
                    GCMRegistrar.register(this, app.getGcmSenderId());
                } else {
                    Log.d("Quiz", "Already registered");
                }
                userPref.isNotified().put(true);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The skip path asks for confirmation: No only hides the dialog, Yes creates the account with
     * spammable false, and closing the dialog does nothing.
     */
    @Click(resName = "nothanks_to_coinz")
    void noThanksToFreeCoinzClicked() {
        analytics.didPressSkipFromVerifyEmail();
        standardDialog.showDialog(getString(R.string.accept_terms_of_service_skip_warning),
                getString(R.string.accept_terms_of_service_skip_warning_ok),
                getString(R.string.no), new StandardDialogHandler.DialogListener() {
                            @Override
                            public void onNo() {
                                analytics.didPressSkipAndCanceledFromVerifyEmail();
                                standardDialog.hide();
                            }

                            @Override
                            public void onYes() {
                                analytics.didPressSkipAndContinuedFromVerifyEmail();
                                spammable = false;
                                createAccount();
                            }

                            @Override
                            public void onClose() {
                            }
                });
    }

    /**
     * Opens the in-app web view on the terms-of-service page.
     */
    @Click(resName = "termsOfService")
    void openTermsOfServiceEmail() {
        WebViewActivity_.intent(this).selector(WebViewActivity.Selector.TOS).start();
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onModelRefresh(AbstractModel<?> aModel) {
        // Move on once the current user has been refreshed after the account upgrade.
        if (aModel != user) return;
        // Skips refreshes where the user id is Long.MIN_VALUE.
        if (user.id == Long.MIN_VALUE) return;

        // Only a refresh after onUserLoggedIn has run leads on to startGame; earlier refreshes are
        // ignored.
        if (userRefreshCalled) {
            if (accessToken != null) {
                serverConnection.associateWithFacebook(accessToken, null);
            }
            startGame();
        }
    }

    /**
     * Reads the guest's stored username before overwriting it with the new name, because
     * storeOldClientStateForNewUser is given both names.
     */
    private void startGame() {
        analytics.setUser(user);
        analytics.didSetPassword(false);
        String guestUserName = userPref.username().get();
        userPref.username().put(user.name);
        user.removeLoginListener(this);
        // Result 220 goes to the caller; CreateUserSetupUserActivity passes any result other than
        // -2 on to its own caller.
        setResult(220);
        finish();
        clientStateHandler.storeOldClientStateForNewUser(guestUserName, user.name);
        clientStateHandler.refreshFromServer();
    }

    @Override
    public void onLoggedIn() {}

    @Override
    public void onLoggedOut() {}

    /**
     * A failed fetch of the user ends the spinner and shows the generic server error instead of
     * continuing.
     */
    @Override
    public void onGetMeError() {
        standardDialog.hideSpinner();
        standardDialog.showOKDialog(getString(R.string.unknown_server_error_dialog_text), null);
    }

    /**
     * Back returns -2, which the setup screen treats as a reason to stay open and does not pass
     * on.
     */
    @Override
    protected void handleOnBackPressed() {
        setResult(-2);
        finish();
    }

    /**
     * Unlike the upgrade path, a failure here shows a message only for ACCESS_FORBIDDEN; any other
     * error just hides the spinner.
     */
    public final ResponseListener<LoginUserResponse> loginResponseListener = new ResponseListener<LoginUserResponse> () {
        @Override
        public void onSuccess(LoginUserResponse r) {
            onUserLoggedIn();
        }

        @Override
        public void onFailed(ServerConnection.FenlevexErrorCode aErrorCode, String aMessage, String aStatus,
            Map<String, Object> params) {
            standardDialog.hideSpinner();
            if (aErrorCode == ServerConnection.FenlevexErrorCode.ACCESS_FORBIDDEN) {
                standardDialog.showOKDialog(getString(R.string.invalid_username_or_password), null);
            }
        }
    };
    
    /**
     * A null message is replaced by the generic server error text, so a dialog is always shown.
     */
    void onHandleError(String aUserMessage) {

        final String status;
        if (aUserMessage == null) {
            status = getString(R.string.unknown_server_error_dialog_text);
        } else {
            status = aUserMessage;
        }
        standardDialog.showOKDialog(status, null);
    }

}
