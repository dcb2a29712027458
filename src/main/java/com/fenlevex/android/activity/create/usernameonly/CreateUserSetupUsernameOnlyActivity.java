/*
 * Collects a username for a new account and, once the server reports it free, opens the next setup
 * screen with it. A click on done checks the text against the local rules, shows a spinner and
 * asks the server whether the name exists. A success reply means the name is taken and shows a
 * dialog, while a failure reply moves on to the next screen. When the app uses the Tango SDK, the
 * field is prefilled at view setup from the profile display name with invalid characters filtered
 * out. The next screen is started for a result, and only result code 220 is passed back up before
 * this screen closes.
 */
package com.fenlevex.android.activity.create.usernameonly;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.create.helper.CreateAccountHelper;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.social.SocialClosure;
import com.fenlevex.android.social.SocialError;
import com.fenlevex.android.social.dto.Profile;
import com.fenlevex.android.tango.TangoHelper;
import com.fenlevex.android.view.Portrait;
import com.fenlevex.common.android.R;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EActivity(resName = "create_user_setup_user")
public class CreateUserSetupUsernameOnlyActivity extends FenlevexActivity {

    @ColorRes(resName = "theme_set_pic_border")
    int portraitBorderColor;

    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;

    @ViewById(resName = "userName")
    EditText userName;

    @ViewById(resName = "profile_image")
    Portrait portrait;

    @ViewById(resName = "change_picture")
    TextView changePicture;

    @ViewById(resName = "theMenu")
    BasicMenu menu;

    @Bean
    TangoHelper tangoHelper;

    Bitmap newPhoto = null;
    /**
     * Holds the text captured at the last done click; showNextActivity reads it later from the
     * asynchronous server callback, so it must be set before the request is sent.
     */
    String validUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics.onEnterUserNameView();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Title and menu state are reapplied on every onStart, so they are restored whenever the
        // screen comes back to the foreground.
        final String title = getResources().getString(R.string.create_profile_title);
        menu.setTitle(title);
        menu.hideAllCoinzStuff();

    }

    @Click(resName = "layout_back_button")
    void back() {
        onBackPressed();
    }

    @Click(resName = "done")
    public void continueClicked() {

        // The text is stored before the online check, so it is overwritten even on a click that
        // goes no further.
        validUserName = userName.getText().toString();
        // When offline the click does nothing: no dialog, spinner or message appears.
        if (serverConnection.isOnline()) {

            if (CreateAccountHelper.isUsernameValid(validUserName)) {

                standardDialog.showSpinner(getString(R.string.registration_screen_checking_username_header));
                // onSuccess means the name is already registered, and any onFailed, whatever its
                // error code, is taken to mean the name is free and leads to the next screen.
                serverConnection.usernameExists(validUserName, false, new ResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        onUsernameExisted();
                    }

                    @Override
                    public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                        onUserNameDidNotExist();
                    }
                });
            } else {
                standardDialog.showOKDialog(getString(R.string.username_restrictions), null);
            }
        }

    }
    /**
     * Posted to the UI thread because it is called from the server callback; the checking spinner
     * is hidden before the taken-name dialog is shown.
     */
    @UiThread
    void onUsernameExisted() {

        standardDialog.hideSpinner();
        showUsernameExist();
    }

    @UiThread
    void showUsernameExist() {

        standardDialog.showOKDialog(
                getString(R.string.the_username_already_exists),
                getString(R.string.please_choose_another_username), null);
    }


    /**
     * Also posted from the server callback; the spinner is cleared before the next screen starts.
     */
    @UiThread
    void onUserNameDidNotExist() {

        standardDialog.hideSpinner();
        showNextActivity();
    }

    private void showNextActivity() {

        // Started with request code 0; the outcome comes back through handleOnActivityResult.
        CreateUserConnectFacebookActivity_
                .intent(this)
                .username(validUserName)
                .startForResult(0);
    }
    @AfterViews
    void init() {

        // The underline flag is ORed into the existing paint flags, so any flags already set are
        // kept.
        changePicture.setPaintFlags(changePicture.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        portrait.setBorderColor(portraitBorderColor);

        // Prefill happens only when the Tango SDK is in use; otherwise the field starts as the
        // layout leaves it.
        if (app.useTangoSDK()) tangoUsername();
    }


    private void tangoUsername() {

        // An empty header shows the spinner with no text while the profile loads.
        standardDialog.showSpinner("");
        tangoHelper.getMyProfile(new SocialClosure<Profile>() {
            @Override
            public void onSuccess(Profile response) {
                // Characters the helper rejects are removed before the name reaches the field; the
                // full validity check still runs only on done.
                String userName = CreateAccountHelper.filterInvalidUserNameCharacters(response.getDisplayName());
                setUsername(userName);
                standardDialog.hideSpinner();
            }

            @Override
            public void onError(SocialError error, String message) {
                // On error the field is left unchanged and only the spinner is removed.
                standardDialog.hideSpinner();
            }
        });
    }


    @UiThread
    void setUsername(String userName) {

        this.userName.setText(userName);
        // Puts the cursor at the end of the inserted text, using the length of the same string
        // just set.
        this.userName.setSelection(userName.length());
    }
    @Override
    protected void handleOnBackPressed() {

        // Back returns result code -2 to the caller and closes the screen.
        setResult(-2);
        finish();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showUploadingImageSpinner() {

        standardDialog.showSpinner(getString(R.string.uploading_picture));
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(int resourceId) {

        Toast.makeText(getApplication(), getString(resourceId), Toast.LENGTH_SHORT).show();
    }

    /**
     * A null error falls back to the generic server error text; any other string is shown as
     * given.
     */
    void onHandleError(String error) {

        String dialogMessage = error == null ? getString(R.string.unknown_server_error_dialog_text) : error;
        standardDialog.showOKDialog(dialogMessage, null);
    }

    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {


        // Only result code 220 from the next screen is forwarded with its data and closes this
        // one; any other code leaves this screen open so the name can be changed.
        if (resultCode == 220) {
            setResult(resultCode, data);
            finish();
        }
    }
}
