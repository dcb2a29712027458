/*
 * Shows an in-place dialog that turns the current guest account into a named account.
 * quickCreateAccount opens it once, prefilling the field from the Tango profile when that SDK is
 * in use and the field is empty, and validateUsername then checks the name locally and on the
 * server. A passive check, after prefill or an editor action, only changes the next button tint. A
 * click on next also upgrades the guest on the server, saves the login to preferences and moves
 * the client state to the new name; with Tango it then links the account and may invite friends.
 * While a request is open the spinner state disables every control.
 */
package com.fenlevex.android.activity.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.activity.create.helper.CreateAccountHelper;
import com.fenlevex.android.activity.game.ClientStateHandler;
import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.social.SocialClosure;
import com.fenlevex.android.social.SocialError;
import com.fenlevex.android.social.dto.Login;
import com.fenlevex.android.social.dto.Profile;
import com.fenlevex.android.tango.TangoHelper;
import com.fenlevex.android.view.TintedButton;
import com.fenlevex.common.android.R;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EView
public class ConvertUserDialogHandler extends RelativeLayout {

    @Bean
    TangoHelper tangoHelper;

    @AfterViews
    void initViews() {
        // The tint at setup is kept so a later passing check can restore it after showError has
        // switched the button to the disabled color.
        nextButtonColor = nextButton.getTintColor();
        float pixelSize = getResources().getDisplayMetrics().density;
        // The invite option is hidden when Tango is not authenticated, so it cannot be ticked in
        // that case.
        if (!tangoHelper.isAuthenticated()) {
            inviteAllFriends.setVisibility(GONE);
        }
    }

    @App
    Fenlevex app;

    @Pref
    UserPref_ prefs;

    @Bean
    FenlevexAnalytics analytics;

    @Bean
    ServerConnection serverConnection;

    @Bean
    UserDatabase userDatabase;

    @ViewById (resName = "dialog_input")
    EditText inputField;

    @ViewById (resName = "dialog_title")
    TextView title;

    @ViewById (resName = "invite_all_friends")
    CheckBox inviteAllFriends;

    @ViewById (resName = "dialog_error_text")
    TextView errorMessage;

    @ViewById (resName = "dismiss")
    View dismissButton;

    @ViewById (resName = "next_button")
    TintedButton nextButton;

    @ViewById (resName = "dialog_spinner")
    View spinner;

    /**
     * Blocks a second quickCreateAccount until hideAndReset clears it; plain hide leaves it set.
     */
    private boolean dialogHasBeenShown;
    /**
     * Set only by quickCreateAccount and used by inviteFriends for the invitation dialog, so the
     * quick-create call must come first.
     */
    private StandardDialogHandler dialogHandler;

    @Bean
    ClientStateHandler clientStateHandler;

    private int nextButtonColor;

    @ColorRes(resName = "theme_green_button_disabled")
    int greenButtonDisabled;

    public ConvertUserDialogHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable makes this view consume touches on it instead of passing them to views
        // beneath.
        setClickable(true);
    }

    @Click (resName = "next_button")
    void checkUsername() {
        validateUsername(true);
    }

    @Click (resName = "dismiss")
    void onDismissButton() {
        hide();
    }

    public void hide() {
        // INVISIBLE keeps the layout space, and the field text and dialogHasBeenShown stay as they
        // are.
        setVisibility(INVISIBLE);
    }


    public void quickCreateAccount(StandardDialogHandler dialogHandler) {
        if (dialogHasBeenShown) return;
        dialogHasBeenShown = true;
        this.dialogHandler = dialogHandler;

        // The profile is fetched only when Tango is in use and the field is still empty, so text
        // typed earlier is kept; a profile error prefills an empty name.
        if (app.useTangoSDK() && TextUtils.isEmpty(inputField.getText().toString())) {
            showSpinner();
            tangoHelper.getMyProfile(new SocialClosure<Profile>() {
                @Override
                public void onSuccess(Profile profile) {
                    allowEnterUser(profile.getDisplayName());
                }

                @Override
                public void onError(SocialError error, String message) {
                    allowEnterUser("");
                }
            });
        } else {
            inputField.setEnabled(true);
            allowEnterUser(inputField.getText().toString());
            clearError();
        }
    }

    /**
     * Shows the dialog, writes the filtered name and runs a passive check, so a bad default shows
     * its error at once.
     */
    private void allowEnterUser(String displayName) {
        // Set the username
        setVisibility(VISIBLE);
        String fixedUserName = CreateAccountHelper.filterInvalidUserNameCharacters(displayName);
        inputField.setText(fixedUserName);

        // Validate the default username
        hideSpinner();
        validateUsername(false);
    }

    /**
     * Disables every control while a request runs, so the user cannot dismiss, press next or edit
     * in between.
     */
    private void showSpinner() {
        spinner.setVisibility(VISIBLE);
        dismissButton.setEnabled(false);
        nextButton.setEnabled(false);
        inviteAllFriends.setEnabled(false);
        inputField.setEnabled(false);
    }

    private void hideSpinner() {
        spinner.setVisibility(GONE);
        dismissButton.setEnabled(true);
        nextButton.setEnabled(true);
        inviteAllFriends.setEnabled(true);
        inputField.setEnabled(true);
    }

    /**
     * With nextButtonClicked true a free name goes on to account creation; with false it only
     * restores the next button tint. A name failing the local rules never reaches the server.
     */
    void validateUsername(final boolean nextButtonClicked) {
        if (nextButtonClicked) {
            inputField.setEnabled(false);
            showSpinner();
        }
        clearError();
        final String username = inputField.getText().toString();
        if (CreateAccountHelper.isUsernameValid(username)) {
            // onSuccess means the name exists and shows the taken error; any onFailed, whatever
            // its code, counts as the name being free.
            serverConnection.usernameExists(username, false, new ResponseListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    showError(R.string.username_is_taken);
                }

                @Override
                public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                    if (nextButtonClicked) {
                        createAccount(username);
                    } else {
                        // For a passive check the spinner was never shown, so only the tint
                        // changes.
                        nextButton.setTintColor(nextButtonColor);
                    }
                }
            });
        } else {
            showError(R.string.convert_user_username_restrictions);
        }
    }

    private void clearError() {
        errorMessage.setVisibility(INVISIBLE);
    }

    /**
     * Each error re-enables input, greys the next button and hides the spinner, so the user can
     * edit and try again.
     */
    private void showError(int stringId) {
        errorMessage.setText(stringId);
        errorMessage.setVisibility(VISIBLE);
        inputField.setEnabled(true);
        nextButton.setTintColor(greenButtonDisabled);
        hideSpinner();
    }
    /**
     * Same steps as the resource version, for message text supplied by the server.
     */
    private void showError(String stringId) {
        errorMessage.setText(stringId);
        errorMessage.setVisibility(VISIBLE);
        inputField.setEnabled(true);
        nextButton.setTintColor(greenButtonDisabled);
        hideSpinner();
    }

    private void createAccount(final String username) {
        // The guest name is captured before the request because storeOldClientStateForNewUser
        // needs both the old and the new name.
        final String guestUserName = userDatabase.getCurrentUser().name;
        final long id = userDatabase.getCurrentUser().id;
        serverConnection.upgradeGuestUser(id, username, null, false, new ResponseListener<Void>() {
            @Override
            public void onSuccess(Void response) {
                analytics.onUserConvertedFromGuest();

                userDatabase.getCurrentUser().refresh();
                // The login method is saved as username first and overwritten with tango only if
                // the Tango link succeeds.
                prefs.loginMethod().put("username");
                prefs.username().put(username);
                clientStateHandler.storeOldClientStateForNewUser(guestUserName, username);
                clientStateHandler.refreshFromServer();

                analytics.setUser(userDatabase.getCurrentUser());
                analytics.didSetPassword(false);

                if (app.useTangoSDK()) {
                    tangoHelper.loginAndAssociate(new SocialClosure<Login>() {
                        @Override
                        public void onSuccess(Login login) {
                            hide();
                            prefs.loginMethod().put("tango");
                            // Friends are invited only after a successful link with the box
                            // ticked; otherwise justGiveMeSomeGames is called directly.
                            if (inviteAllFriends.isChecked()) {
                                inviteFriends();
                            } else {
                                serverConnection.justGiveMeSomeGames(null);
                            }
                        }

                        @Override
                        public void onError(SocialError error, String message) {
                            // A failed link still closes the dialog; the account stays upgraded
                            // with the username login saved above.
                            hide();
                        }

                    });
                } else {
                    hide();
                }
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                // On upgrade failure the server's user message is shown and the field is enabled
                // for another try.
                showError(userMessage);
            }
        });
    }

    @EditorAction(resName = "dialog_input")
    boolean characterEntered() {
        validateUsername(false);
        // Returning false leaves the editor action to its default handling after the passive
        // check.
        return false;
    }

    private void inviteFriends() {
        // Invitations are sent only after the user dismisses the confirmation, and success or
        // error then both call justGiveMeSomeGames.
        dialogHandler.showOKDialog(R.string.tango_invitation_sent, R.string.tango_invitation_sent_body, new StandardDialogHandler.NoChoiceDialogListener() {
            @Override
            public void onClick() {
                tangoHelper.inviteEveryone(app.getTangoInviteResourceId(), new SocialClosure<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        serverConnection.justGiveMeSomeGames(null);
                    }

                    @Override
                    public void onError(SocialError error, String message) {
                        serverConnection.justGiveMeSomeGames(null);
                    }
                });
            }
        });
    }

    /**
     * Hides the dialog and clears the once-only flag so quickCreateAccount can show it again.
     */
    public void hideAndReset() {
        hide();
        dialogHasBeenShown = false;
    }

}
