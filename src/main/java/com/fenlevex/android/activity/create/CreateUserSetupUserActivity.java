/*
 * Lets a new user pick a username, prefilled from the Facebook name or from the part of the email
 * before the '@'. The name is checked locally with CreateAccountHelper and then on the server, and
 * a name the server reports as taken shows a warning. Otherwise the flow either upgrades the guest
 * account right here with spammable true (when app.isBonnier() or app.isHistory()) or opens
 * CreateUserFreeCoinzActivity for result with the email, username and access token. An upgrade
 * here follows the same chain as that screen: preferences are written, push registration and a
 * user refresh start, and onModelRefresh calls startGame to finish with result 220.
 */
package com.fenlevex.android.activity.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.create.helper.CreateAccountHelper;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.game.ClientStateHandler;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.view.Portrait;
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
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "create_user_setup_user")
public class CreateUserSetupUserActivity extends FenlevexActivity implements User.UserLoginListener, ModelListener {

    /**
     * Request code for the free-coins screen, checked in handleOnActivityResult.
     */
    private static final int SPAM_ACTIVITY = 183;

    Bitmap newPhoto = null;
    /**
     * Set at the end of onUserLoggedIn; onModelRefresh proceeds to startGame only once it is true.
     */
    boolean userRefreshCalled = false;
    /**
     * Text of the username field captured on Continue, later sent to the server or handed to the
     * next screen.
     */
    String validUserName;

    @Bean
    UserDatabase userDatabase;

    @ViewById(resName = "change_picture")
    TextView changePicture;

    @ViewById(resName = "theMenu")
    BasicMenu menu;

    @ViewById(resName = "profile_image")
    Portrait portrait;

    @ViewById(resName = "userName")
    EditText userName;

    @ColorRes(resName = "theme_set_pic_border")
    int portraitBorderColor;

    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;

    @Pref
    UserPref_ userPref;

    @Extra
    String facebookName;

    @Extra
    String accessToken;

    @Extra
    String email;

    @Bean
    ClientStateHandler clientStateHandler;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics.onEnterUserNameView();
        user = userDatabase.getCurrentUser();
        super.onCreate(savedInstanceState);
        userRefreshCalled = false;
    }
 
    @Override
    protected void onStart() {
        super.onStart();
        String title = getResources().getString(R.string.create_profile_title);
        menu.setTitle(title);
        menu.hideAllCoinzStuff();
    }

    @Click(resName = "layout_back_button")
    void back() {
        onBackPressed();
    }

    /**
     * Paired with removal in onPause, so user events are handled only while this screen is in
     * front.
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
     * Offline taps return silently with no dialog, and an invalid name shows the restrictions
     * dialog without any server call.
     */
    @Click(resName = "done")
    public void continueClicked() {
        validUserName = userName.getText().toString();
        if (!serverConnection.isOnline())
            return;

        if (CreateAccountHelper.isUsernameValid(validUserName)) {
            standardDialog.showSpinner(getString(R.string.registration_screen_checking_username_header));
            // The callback sense is inverted: success means the name is already taken, and any
            // failure, whatever its error code, is treated as the name being free.
            serverConnection.usernameExists(validUserName, false, new ResponseListener<Void> () {
                @Override
                public void onSuccess(Void arg0) {
                    onUsernameExisted();
                }

                @Override
                public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String,
                        Object> params) {
                    onUserNameDidNotExist();
                }
            });
        } else {
            standardDialog.showOKDialog(getString(R.string.username_restrictions), null);
        }
    }

    @UiThread
    void onUsernameExisted() {
        standardDialog.hideSpinner();
        showUsernameExist();
    }

    @UiThread
    void showUsernameExist() {
        standardDialog.showOKDialog(getString(R.string.the_username_already_exists),
                getString(R.string.please_choose_another_username), null);
    }

    /**
     * Hides the checking spinner, then either upgrades right away or defers to the free-coins
     * screen, which asks about spammable itself.
     */
    @UiThread
    void onUserNameDidNotExist() {
        standardDialog.hideSpinner();
        if (app.isBonnier() || app.isHistory()) {
            createAccount();
        } else {
            showNextActivity();
        }
    }

    /**
     * facebookLogin is derived from whether a Facebook name was passed in, and the child's result
     * arrives in handleOnActivityResult.
     */
    private void showNextActivity() {
        CreateUserFreeCoinzActivity_.intent(this)
            .email(email)
            .username(validUserName)
            .accessToken(accessToken)
            .facebookLogin(facebookName != null)
            .startForResult(SPAM_ACTIVITY);
    }

    private void createAccount() {
        standardDialog.showSpinner(R.string.creating_account);
        // This path never shows the terms screen and always sends spammable true.
        boolean spammable = true;
        long id = userPref.guestUserId().get();
        if (id < 0) {
            throw new RuntimeException("User id was negative!");
        }
        serverConnection.upgradeGuestUser(id, validUserName, email, spammable, new ResponseListener<Void>() {
            @Override
            public void onSuccess(Void response) {
                analytics.onUserConvertedFromGuest();
                if (accessToken != null) {
                    serverConnection.associateWithFacebook(accessToken, null);
                }
                onUserLoggedIn();
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode aErrorCode, String aMessage, String aStatus,
                Map<String, Object> params) {
                standardDialog.hideSpinner();
                onHandleError(aStatus);
             }
        });
    }

    private void onUserLoggedIn() {
        userPref.userid().put(user.id);
        userPref.randomizedPassword().put(true);
        if (email != null) {
            userPref.email().put(email);
        }
        // Unlike the free-coins screen, the login method here depends on whether an access token
        // is present.
        if (accessToken != null) {
            userPref.loginMethod().put("facebook");
        } else {
            userPref.loginMethod().put("email");
        }
        registerDevice();
        user.refresh();
        clientStateHandler.setTutorialCompleted();
        userRefreshCalled = true;
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onModelRefresh(AbstractModel<?> aModel) {
        // Move on once the current user has been refreshed after the account upgrade.
        if (aModel != user) return;
        // Refreshes where the user id is Long.MIN_VALUE are ignored.
        if (user.id == Long.MIN_VALUE) return;

        if (userRefreshCalled) {
            if (accessToken != null) {
                serverConnection.associateWithFacebook(accessToken, null);
            }
            startGame();
        }
    }

    /**
     * The guest name is read before the stored username is replaced, because
     * storeOldClientStateForNewUser is given both the guest name and the new one.
     */
    private void startGame() {
        analytics.setUser(user);
        analytics.didSetPassword(false);
        String guestUserName = userPref.username().get();
        userPref.username().put(user.name);
        user.removeLoginListener(this);
        setResult(220);
        finish();
        clientStateHandler.storeOldClientStateForNewUser(guestUserName, user.name);
        clientStateHandler.refreshFromServer();
    }

    /**
     * Same background GCM registration as the free-coins screen: skipped when notifications are
     * turned off, registering only when no id is stored, and swallowing every throwable.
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

    /**
     * Underlines the change-picture text, fills in a suggested username and sets the portrait
     * border from the theme color.
     */
    @AfterViews
    void init() {
        changePicture.setPaintFlags(changePicture.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        prefillUserName();
        portrait.setBorderColor(portraitBorderColor);
    }

    @Override
    protected void handleOnBackPressed() {
        setResult(-2);
        finish();
    }

    /**
     * A -2 result means the free-coins screen was backed out of, so this screen stays open for
     * another try. Any other result for SPAM_ACTIVITY, including 220, is forwarded to this
     * screen's caller, and this screen closes.
     */
    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != -2 && requestCode == SPAM_ACTIVITY) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * With REUSE, the spinner is shown at once when already on the UI thread and posted otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showUploadingImageSpinner() {
        standardDialog.showSpinner(getString(R.string.uploading_picture));
    }

    /**
     * The Facebook name wins over the email, and with neither the field is left empty. For an
     * email, the part before the first '@' is washed; an email without '@' is washed whole.
     */
    private void prefillUserName() {
        String suggestedName = "";
        if (facebookName != null) {
            suggestedName = Utils.washUserNameAndSuggest(facebookName);
        } else if (email != null) {
            suggestedName = Utils.washUserNameAndSuggest(email.split("@")[0]);
        }
        userName.setText(suggestedName);
    }

    /**
     * Shows a short toast of the given string resource using the application context.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(int aResourceId){
        Toast.makeText(getApplication(), getString(aResourceId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Falls back to the generic server error text when the server gave no message.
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
