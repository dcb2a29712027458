/*
 * Runs the start screen, which either creates a guest account and opens the games list, or hands
 * off to the login screen and passes its result back to the caller. Tapping start shows a spinner
 * and refreshes the question languages; the refresh arrives in onModelRefresh, which picks a
 * language, calls the server to create a guest, saves the credentials, registers for push messages
 * and refreshes the user. A second user refresh with a real id saves the profile and opens that
 * user's first game. The model, login and language listeners are attached only between onResume
 * and onPause. A touch pattern on the screen opens a server URL list or resets the server URL.
 */
package com.fenlevex.android.activity.start;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.admin.ServerUrlListActivity_;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.billing.admin.ServerURLsResponse;
import com.fenlevex.android.domain.model.question.QuestionLanguage;
import com.fenlevex.android.domain.model.question.QuestionLanguages;
import com.fenlevex.android.domain.model.sos.SosSequence;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.tango.TangoHelper;
import com.fenlevex.common.android.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "start_start_button_view")
public class StarterActivity extends FenlevexActivity implements User.UserLoginListener, ModelListener, QuestionLanguages.QuestionLanguageListener {
    /**
     * Request code for the login screen; handleOnActivityResult does not check it and acts only on
     * resultCode.
     */
    private static final int LOGIN_ACTIVITY = 354;
    @ViewById(resName = "login_prefix")
    TextView loginPrefix;
    @ViewById(resName = "login")
    TextView loginLink;
    @ViewById(resName = "start")
    Button startButton;
    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;
    @Bean
    UserDatabase userDatabase;
    @Pref
    UserPref_ userPref;
    @Bean
    TangoHelper tangoHelper;
    private User user;
    private ProgressDialog progressDialog;
    private final SosSequence sos = new SosSequence();
    private QuestionLanguages questionLanguages;
    private QuestionLanguage currentLanguage;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both models are loaded here because onResume registers listeners on them, and a null in
        // either would throw there.
        this.questionLanguages = userDatabase.getQuestionLanguages();
        this.user = userDatabase.getCurrentUser();
        analytics.onEnterPlayNowView();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // These registrations must match the removals in onPause, so that no model, login or
        // language callbacks reach this screen while it is paused.
        this.questionLanguages.addModelListener(this);
        user.addModelListener(this);
        user.addLoginListener(this);
        this.questionLanguages.addQuestionLanguagesListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        this.questionLanguages.removeModelListener(this);
        user.removeModelListener(this);
        user.removeLoginListener(this);
        this.questionLanguages.removeQuestionLanguagesListener(this);
        super.onPause();
    }

    @Override
    public void onLoggedIn() {
        // Do nothing
    }

    @Override
    public void onLoggedOut() {
        // Do nothing
    }

    @Override
    public void onLoginRetryError() {
        // Do nothing
    }

    @Override
    public void onGetMeError() {
        // A failed user refresh ends the guest flow with the generic error dialog.
        standardDialog.hideSpinner();
        showError(null);
    }

    @AfterViews
    void init() {
        // ORs in the underline flag so the link's other paint flags stay set.
        loginLink.setPaintFlags(loginLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginPrefix.setText(loginPrefix.getText() + " ");
    }

    @Click(resName = "start")
    public void startClicked() {
        standardDialog.showSpinner(getString(R.string.loading));
        questionLanguages.refresh();
    }

    /**
     * REUSE runs the method at once when already on the UI thread and posts it otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setQuestionLanguages() {
        List<QuestionLanguage> languageList = questionLanguages.getQuestionLanguages();
        // An empty list stops the flow with the generic error, because no language code can be
        // sent to the server.
        if (!languageList.isEmpty()) {
            currentLanguage = languageList.get(0);
        } else {
            standardDialog.hideSpinner();
            showError(null);
            return;
        }
        // With exactly one language it is used as is; otherwise the first entry stays the fallback
        // unless the device or network language matches one.
        if (languageList.size() != 1) { // need to set default language
            tryToSetDefaultLanguage(languageList);
        }

        createGuestUser();
    }

    private void tryToSetDefaultLanguage(List<QuestionLanguage> languageList) {
        boolean defaultLangaugeFound = false;
        if (languageList == null || languageList.isEmpty()) {
            return;
        }
        final String deviceLanguage = Locale.getDefault().getLanguage();
        String lang = null;
        for (int i = 0; i < languageList.size(); i++) {
            lang = languageList.get(i).code;
            // Matching ignores case, so the device language "de" picks a list entry with code
            // "DE". When nothing matches, the network country is tried next.
            if (lang.equalsIgnoreCase(deviceLanguage)) {
                currentLanguage = languageList.get(i);
                defaultLangaugeFound = true;
                break;
            }
        }
        if (!defaultLangaugeFound) {
            tryToSetLanguageFromNetwork(languageList);
        }
    }

    @SuppressLint("DefaultLocale")
    private void tryToSetLanguageFromNetwork(List<QuestionLanguage> languageList) {
        try {
            // If the telephony service is null, the next call throws and the catch below keeps the
            // first language.
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            final String networkCountryIso = tm.getNetworkCountryIso();
            String deviceLanguage = null;
            int i = 0;
            Locale[] locales = Locale.getAvailableLocales();
            if (networkCountryIso != null && locales != null) {
                // Takes the language of the first available locale whose country equals the
                // network country. For example, with network ISO "se", a first matching locale of
                // sv_SE gives "sv".
                for (i = 0; i < locales.length; i++) {
                    String country = locales[i].getCountry().toLowerCase();
                    if (networkCountryIso.equalsIgnoreCase(country)) {
                        deviceLanguage = locales[i].getLanguage();
                        break;
                    }
                }
            }
            for (i = 0; i < languageList.size(); i++) {
                String lang = languageList.get(i).code;
                // This comparison is case-sensitive. If no locale matched, deviceLanguage stays
                // null, nothing is equal to it, and the first list entry remains.
                if (lang.equals(deviceLanguage)) {
                    currentLanguage = languageList.get(i);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while guessing from the network is only logged, and the language chosen
            // earlier is kept.
            Log.e(getClass()
                            .getName(),
                    e.getMessage());
        }
    }

    @Override
    public void onModelRefresh(AbstractModel<?> model) {
        // Models are told apart by identity, so only the two instances registered in onResume are
        // handled here.
        if (model == questionLanguages) {
            setQuestionLanguages();
        } else if (model == user) {
            // A user id of Long.MIN_VALUE is treated as no account yet, so a refresh before guest
            // creation does nothing.
            if (user.id != Long.MIN_VALUE) {
                final User user = (User) model;

                if (user.email != null) {
                    userPref.email()
                            .put(user.email);
                }
                userPref.username()
                        .put(user.name);
                userPref.loginMethod()
                        .put("guest");

                // This expects the user to have at least one game and opens the first one.
                final long guestGameId = user.games.get(0).id;

                // startGame finishes this screen, so later refreshes find no listener.
                startGame(guestGameId);
            }

        }
    }

    @Override
    public void onQuestionLanguagesFetchError() {
        // A language fetch error only removes the spinner and shows no dialog, unlike an empty
        // language list.
        standardDialog.hideSpinner();
    }

    private void startGame(long guestGameId) {
        analytics.setUser(user);
        analytics.didSetPassword(false);
        // The flag is reset so a new guest has not yet been asked about linking Facebook.
        userPref.facebookAssociationAsked()
                .put(false);
        Intent intent = new Intent(this, GamesListActivity_.class);
        intent.putExtra("guestUser", true);
        intent.putExtra("guestGameId", guestGameId);
        startActivity(intent);
        analytics.onGuestUserCreated();
        analytics.setNotificationsOn(true);
        finish();
    }

    private void onUserLoggedIn(LoginUserResponse response) {
        // Any missing field aborts with the error dialog. The two flags only describe which
        // fields were reported, in the log.
        if (response.missingFields.isEmpty()) {
            userPref.userid()
                    .put(response.id);
            userPref.accessToken()
                    .put(response.accessToken);
            // The generated password is stored, and randomizedPassword records that the user did
            // not choose it.
            userPref.password()
                    .put(password);
            userPref.randomizedPassword()
                    .put(true);
            userPref.loginMethod()
                    .put("guest");
            registerDevice();
            // The refreshed user comes back through onModelRefresh, which opens the first game.
            user.refresh();
        } else {
            boolean laguageMissing = false;
            boolean usernameMissing = false;
            // Field names other than "lang" and "username" leave both flags false but still abort.
            for (String string : response.missingFields) {
                if ("lang".equals(string))
                    laguageMissing = true;
                else if ("username".equals(string)) usernameMissing = true;
            }
            String error = "Missing fields! laguageMissing=%s, usernameMissing=%s";
            error = String.format(error, laguageMissing, usernameMissing);
            Log.e("Quiz", error);
            standardDialog.hideSpinner();
            showError(null);
        }
    }

    /**
     * Runs off the UI thread, so the GCM checks do not block the screen.
     */
    @Background
    void registerDevice() {
        try {
            // A missing preference counts as true, so a fresh install tries to register.
            if (userPref.isNotified()
                    .getOr(true)) {
                GCMRegistrar.checkDevice(this);
                GCMRegistrar.checkManifest(this);
                final String regId = GCMRegistrar.getRegistrationId(this);
                // An empty registration id means the device is not yet registered with GCM, so it
                // registers with the app's sender id.
                if (regId.equals("")) GCMRegistrar.register(this, app.getGcmSenderId());
                else Log.d("Quiz", "Already registered");
                userPref.isNotified()
                        .put(true);
            }
        } catch (Throwable t) {
            // Registration failures are ignored
        }
    }

    private void createGuestUser() {
        // The password is kept in a field so onUserLoggedIn can store it once the server accepts
        // the account.
        password = generatePassword();
        // currentLanguage has been set by setQuestionLanguages, which calls this only after
        // choosing a language.
        serverConnection.createGuestUser(password, currentLanguage.code, new ResponseListener<LoginUserResponse>() {
            @Override
            public void onSuccess(LoginUserResponse response) {
                // These are written before the missing-fields check, so the id and token persist
                // even when onUserLoggedIn reports missing fields.
                userPref.userid()
                        .put(response.id);
                userPref.accessToken()
                        .put(response.accessToken);
                userPref.guestUserId()
                        .put(response.id);
                onUserLoggedIn(response);
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                standardDialog.hideSpinner();
                // A null userMessage from the server falls back to the generic error text in
                // showError.
                showError(userMessage);
            }
        });
    }

    private String generatePassword() {
        // A random UUID with its four hyphens removed gives a 32-character hex password.
        return UUID.randomUUID()
                .toString()
                .replace("-", "");
    }

    @Click(resName = "login")
    public void loginClicked() {
        Intent intent = new Intent(this, LoginActivity_.class);
        startActivityForResult(intent, LOGIN_ACTIVITY);
    }

    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // -2 is the code this screen sets on back press, so a -2 result from login means the user
        // backed out, and this screen stays open. Any other result is passed on, and this screen
        // closes.
        if (resultCode != -2) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void handleOnBackPressed() {
        // Sends -2 to the caller, the same code that handleOnActivityResult treats as a back-out.
        setResult(-2);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is fed to the SOS detector; COMPLETED opens the server list, and RESET
        // clears the saved server URL.
        final SosSequence.SOS result = sos.checkForSos(event, this);
        switch (result) {
            case COMPLETED:
                sosCompleted();
                break;
            case RESET:
                serverConnection.resetServerUrl();
                userPref.serverUrl()
                        .remove();
                Toast.makeText(this, "Server url has been reset", Toast.LENGTH_LONG)
                        .show();
                break;
            default:
                break;
        }
        // Returning true consumes every touch that reaches the activity, so each one counts toward
        // the pattern.
        return true;
    }

    private void sosCompleted() {
        // The dialog is kept in a field so both callbacks can dismiss it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        serverConnection.fetchServerUrls(new ResponseListener<ServerURLsResponse>() {
            @Override
            public void onSuccess(ServerURLsResponse object) {
                if (progressDialog != null) progressDialog.dismiss();

                ServerUrlListActivity_.intent(StarterActivity.this)
                        .environments(object)
                        .start();
                // This screen closes after opening the server list, so going back does not return
                // here.
                finish();
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> params) {
                showError(getString(R.string.unknown_server_error_dialog_text));
                if (progressDialog != null) progressDialog.dismiss();
            }
        });
    }

    private void showError(String userMessage) {
        // A null message is replaced by the generic server error text, so the dialog always shows
        // some text.
        if (userMessage == null) userMessage = getString(R.string.unknown_server_error_dialog_text);

        standardDialog.showOKDialog(userMessage, null);
    }

}
