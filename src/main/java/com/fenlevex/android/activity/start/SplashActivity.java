/*
 * Decides how a freshly launched app reaches a logged-in user. It checks connectivity and the
 * maintenance endpoint, downloads server config and refreshes the current user. A refresh that
 * leaves the user with a real id reaches loggedIn, which registers for push, may show a boot-up
 * interstitial, and opens the games list. When restarted with a reason code it either retries the
 * stored login method or shows an error panel. Failed or absent logins open an account list or
 * starter screen for a result, and that result decides whether to open the games list, show an
 * error or finish.
 */
package com.fenlevex.android.activity.start;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.evdevio.play.client.accountstore.StoredAccount;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.accountlist.FenlevexAccountList;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.admin.ServerUrlListActivity_;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.game.ClientStateHandler;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.ads.MopubFenlevexAdsManager;
import com.fenlevex.android.ads.FenlevexAdsListenerAdapter;
import com.fenlevex.android.ads.FenlevexInterstitial;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.ad.AdType;
import com.fenlevex.android.domain.model.billing.admin.ServerURLsResponse;
import com.fenlevex.android.domain.model.config.StatusResponse;
import com.fenlevex.android.domain.model.sos.SosSequence;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConfigDownloadService;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.social.SocialClosure;
import com.fenlevex.android.social.SocialError;
import com.fenlevex.android.social.dto.Login;
import com.fenlevex.android.tango.TangoHelper;
import com.fenlevex.common.android.R;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "start_splash_view")
public class SplashActivity extends FenlevexActivity implements User.UserLoginListener, TextView.OnEditorActionListener,
        ModelListener {
    /**
     * Result codes the child screens return to onActivityResult: logged in opens the games list,
     * error shows the panel with the returned message.
     */
    public static final int LOGIN_RESULT_LOGGED_IN = 10;
    public static final int LOGIN_RESULT_ERROR = 11;
    /**
     * One request code is used for both the account list and the starter screen, so
     * onActivityResult handles them alike.
     */
    private static final int STARTER_ACTIVITY = 23;

    @ViewById(resName = "error_message_panel")
    LinearLayout errorMessagePanel;
    @ViewById(resName = "error_message")
    TextView errorMessage;
    @StringRes(resName = "could_not_connect_to_the_server_message")
    String connectionError;
    @Pref
    UserPref_ userPref;
    @Bean
    MopubFenlevexAdsManager adsManager;
    @Bean
    UserDatabase userDatabase;
    @Bean
    FenlevexAccountList accountList;
    @Bean
    ClientStateHandler clientStateHandler;

    @Bean
    ServerConfigDownloadService serverConfigService;
    /**
     * 1 retries the stored login, 2 shows maintenanceModeText, and any other value (including the
     * default 0) pings the server first.
     */
    @Extra("REASON_FOR_RESTARTING")
    int reasonForComingHere;
    @Extra("MAINTENANCE_ERROR_TEXT")
    String maintenanceModeText;

    private ProgressDialog progressDialog;
    /**
     * Keeps touch-sequence progress across onTouchEvent calls for the hidden server-URL menu.
     */
    private final SosSequence sos = new SosSequence();
    private User user;
    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;
    @Bean
    TangoHelper tangoHelper;
    @ViewById(resName = "splash_bottom_image")
    View splashBottomImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so onResume and onPause can use it; both dereference it with no null check.
        user = userDatabase.getCurrentUser();
    }

    @Override
    protected void onResume() {
        // Listening only between resume and pause means onModelRefresh, and so loggedIn, never
        // runs while the screen is in the background.
        user.addModelListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        user.removeModelListener(this);
        super.onPause();
    }

    @AfterViews
    protected void initUI() {
        // No point wiring listeners or starting network calls for an activity that is already
        // going away.
        if (isFinishing())
            return;

        // Should we show the loadingscreen, or the login screen?
        // Depends on if we've just showed a blockingerror or not.
        // Regardless, we want to use a singular path to decide which activity
        // to show depending on which login method the user has selected.
        serverConnection.addConnectionListener(this);
        if (reasonForComingHere == 1) {
            // The retry path skips the maintenance ping and goes straight to the stored
            // credentials.
            onLoginRetryError();
        } else if (reasonForComingHere == 2) {
            loginError(maintenanceModeText, false, true);
        } else {
            pingServerAndContinueLoginIfSuccessful();
            if(user != null){
                // Only the default path registers as login listener; startGame removes it again.
                user.addLoginListener(this);
            }
        }
    }

    @Override
    public void onLoginRetryError() {
        loginWithFacebookOrEmailOrTango();
    }

    @Click(resName = "tryAgain")
    void tryAgain() {
        // The spinner is hidden again by loginError or the login paths; a successful ping leaves
        // it to the next screen.
        standardDialog.showSpinner(getString(R.string.loading));
        pingServerAndContinueLoginIfSuccessful();
    }

    /**
     * A successful ping does not log in directly: it ends in user.refresh, whose result arrives
     * asynchronously at onModelRefresh.
     */
    void pingServerAndContinueLoginIfSuccessful() {
        // Check if we actually are online.
        if (!serverConnection.isOnline()) {
            loginError(getString(R.string.lost_connection_dialog_text), false, true);
            return;
        }

        // Call the maintenance endpoint
        serverConnection.getMaintenanceMode(new ResponseListener<StatusResponse>() {
            @Override
            public void onSuccess(StatusResponse response) {
                if (!TextUtils.isEmpty(response.environment)) {
                    app.setEnvironment(response.environment);
                }

                // Long.MIN_VALUE stands for no stored id, the same value onModelRefresh treats as
                // not logged in.
                long userId = userPref.userid().getOr(Long.MIN_VALUE);
                serverConfigService.downloadServerConfig(userId, new ResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        // Refreshing on both success and failure means a failed config download
                        // never blocks startup.
                        user.refresh();
                    }

                    @Override
                    public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage,
                            String userMessage, Map<String, Object> params) {
                        user.refresh();
                    }
                });

            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage,
                    Map<String, Object> params) {
                // Outside a reason-2 restart maintenanceModeText is usually null, so loginError
                // substitutes the unknown-server-error text.
                loginError(maintenanceModeText, false, true);
            }
        });
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onObsoleteProtocol() {
        // The only button opens the store page and finishes, so an obsolete client cannot continue
        // past the splash.
        standardDialog.showOKDialog(getText(R.string.obsolete_client_toast), getText(R.string.obsolete_client_html),
                getText(R.string.upgrade_now), new StandardDialogHandler.NoChoiceDialogListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, app.getMarketUrl());
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the sequence detector, and returning true consumes all touches on
        // this screen.
        SosSequence.SOS result = sos.checkForSos(event, this);
        switch (result) {
        case COMPLETED:
            sosCompleted();
            break;
        case RESET:
            // Clears both the in-memory URL and the persisted preference so the reset survives a
            // restart.
            serverConnection.resetServerUrl();
            userPref.serverUrl().remove();
            Toast.makeText(this, "Server url has been reset", Toast.LENGTH_LONG).show();
            break;
        default:
        }
        return true;
    }

    private void sosCompleted() {
        // Kept in a field so either callback can dismiss it; the null check guards against a
        // dialog that was never created.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        serverConnection.fetchServerUrls(new ResponseListener<ServerURLsResponse>() {
            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage,
                    Map<String, Object> params) {
                Toast.makeText(SplashActivity.this, getString(R.string.unknown_server_error_dialog_text),
                        Toast.LENGTH_LONG).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ServerURLsResponse response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The URL list becomes the next screen and the splash finishes, so the normal
                // login flow does not resume here.
                ServerUrlListActivity_.intent(SplashActivity.this).environments(response).start();
                finish();
            }
        });
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void loginWithFacebookOrEmailOrTango() {
        if (!serverConnection.isOnline()) {
            Toast.makeText(getApplication(), connectionError, Toast.LENGTH_LONG).show();
            standardDialog.hideSpinner();
            return;
        }

        if (userPref.loginMethod().exists()) {
            if (shouldLoginWithFacebook()) {
                // All stored-login paths share loginListener, so success and failure handling is
                // identical regardless of method.
                serverConnection.loginWithFacebook(userPref.facebookAccesstoken().get(), loginListener);
                return;
            } else if (shouldLoginWithEmail()) {
                if (hasSavedEmailCredentials()) {
                    serverConnection.loginWithEmail(userPref.email().get(), userPref.password().get(), loginListener);
                    return;
                }
            } else if(shouldLoginWithUsername()) {
                if (hasSavedUsernameCredentials()) {
                    serverConnection.login(userPref.username().get(), userPref.password().get(), loginListener);
                    return;
                }
            } else if (shouldLoginWithAccessToken()) {
                serverConnection.login(userPref.accessToken().get(), loginListener);
                return;
            }
        }

        // Tango is tried only when the app enables it and the user has not explicitly logged out;
        // otherwise the account list decides what comes next.
        if (app.useTangoSDK() && !userPref.loggedOut().get()) {
            tangoHelper.login(new SocialClosure<Login>() {
                @Override
                public void onSuccess(Login response) {
                    serverConnection.loginWithTango(response.getAuthenticationToken(),
                            new ResponseListener<LoginUserResponse>() {
                                @Override
                                public void onSuccess(LoginUserResponse response) {
                                    // A Tango login that the server accepts is finished through
                                    // the same listener as the stored methods.
                                    loginListener.onSuccess(response);
                                }

                                @Override
                                public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage,
                                        String userMessage, Map<String, Object> params) {
                                    onError(null, null);
                                }
                            });
                }

                @Override
                public void onError(SocialError error, String message) {
                    fetchAccountsAndShowAccountListAcitivty();
                    standardDialog.hideSpinner();
                }
            });
        } else {
            fetchAccountsAndShowAccountListAcitivty();
            standardDialog.hideSpinner();
        }
    }

    private boolean hasSavedUsernameCredentials() {
        // Either a real or a randomized password counts, but a username is always required.
        return (userPref.password().exists() || userPref.randomizedPassword().exists()) && userPref.username().exists();
    }

    private boolean hasSavedEmailCredentials() {
        return (userPref.password().exists() || userPref.randomizedPassword().exists()) && userPref.email().exists();
    }

    private boolean shouldLoginWithUsername() {
        // Called only after loginMethod().exists() is true, so get() has a value to compare; the
        // accepted values are "username", "email", "facebook" and "accesstoken".
        return userPref.loginMethod().get().equals("username");
    }

    private boolean shouldLoginWithEmail() {
        return userPref.loginMethod().get().equals("email");
    }

    private boolean shouldLoginWithFacebook() {
        return userPref.loginMethod().get().equals("facebook");
    }

    private boolean shouldLoginWithAccessToken() {
        return userPref.loginMethod().get().equals("accesstoken");
    }

    /**
     * With logout true the stored credentials are wiped first, which also opens the account list
     * or starter screen. With showError false no panel is shown and the account list flow runs
     * instead. For ACCESS_FORBIDDEN, (msg, true, true) does both the wipe and the panel.
     */
    private void loginError(String error, boolean logout, boolean showError) {
        if (logout) {
            resetLoginProcess(Session.getActiveSession());
        }
        if (error == null) {
            error = getString(R.string.unknown_server_error_dialog_text);
        }
        if (showError) {
            errorMessage.setText(error);
            errorMessagePanel.setVisibility(View.VISIBLE);
            if (splashBottomImage != null) {
                splashBottomImage.setVisibility(View.GONE);
            }
        } else {
            fetchAccountsAndShowAccountListAcitivty();
        }
        standardDialog.hideSpinner();
    }

    /**
     * Public and final so every login call in this class hands the server one shared callback
     * instance.
     */
    public final ResponseListener<LoginUserResponse> loginListener = new ResponseListener<LoginUserResponse>() {

        @Override
        public void onSuccess(LoginUserResponse response) {
            continueLogin(response);
        }

        @Override
        public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage,
                Map<String, Object> params) {
            // Maintenance, communication and offline errors keep the credentials for a retry, and
            // forbidden access wipes them. Any other code only shows a toast and leaves the screen
            // as it is.
            if (errorCode == ServerConnection.FenlevexErrorCode.MAINTENANCE_MODE
                    || errorCode == ServerConnection.FenlevexErrorCode.SERVER_COMMUNICATION_ERROR
                    || errorCode == ServerConnection.FenlevexErrorCode.NETWORK_OFFLINE) {
                loginError(errorMessage, false, true);
            } else if (errorCode == ServerConnection.FenlevexErrorCode.ACCESS_FORBIDDEN) {
                loginError(errorMessage, true, true);
            } else {
                Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        private void continueLogin(LoginUserResponse response) {
            // Persists the id and token before the refresh, so the next launch's ping sends a real
            // userid and an "accesstoken" login can use the token.
            userPref.userid().put(response.id);
            userPref.accessToken().put(response.accessToken);
            standardDialog.hideSpinner();
            onUserLoggedIn(response);
        }
    };

    private void onUserLoggedIn(LoginUserResponse response) {
        // The response is not used directly; the refreshed user reaching onModelRefresh is what
        // continues the flow.
        user.refresh();
    }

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
        } catch (Throwable t) { // TODO decide what to log and how to handle this
                                // failure
        }
    }

    /**
     * Ends the Facebook session if any and removes the login method, username, password, Facebook
     * token, user id and access token. The email and randomized password are left in place.
     */
    private void resetLoginProcess(Session session) {

        User user = userDatabase.getCurrentUser();
        user.onLoggedOut();

        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        userPref.loginMethod().remove();
        userPref.username().remove();
        userPref.password().remove();
        userPref.facebookAccesstoken().remove();
        userPref.userid().remove();
        userPref.accessToken().remove();
        fetchAccountsAndShowAccountListAcitivty();
    }

    private void fetchAccountsAndShowAccountListAcitivty() {
        accountList.fetchAccounts(new FenlevexAccountList.FenlevexAccountListListener() {

            @Override
            public void onSuccess(List<StoredAccount> accounts) {
                // No stored accounts means a first-time login screen; a fetch failure is treated
                // the same way.
                if (accounts.isEmpty()) {
                    showLoginActivity();
                } else {
                    showAccountListActivity();
                }
            }

            @Override
            public void onFail() {
                showLoginActivity();
            }

        });

    }

    public void showAccountListActivity() {
        Intent intent = new Intent(this, AccountListActivity_.class);
        startActivityForResult(intent, STARTER_ACTIVITY);
    }

    public void showLoginActivity() {
        Intent intent = new Intent(this, StarterActivity_.class);
        startActivityForResult(intent, STARTER_ACTIVITY);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to default handling.
        return false;
    }

    @Override
    public void onGetMeError() {
        // Do nothing here
    }

    @Override
    public void onLoggedIn() {
        // Access-token cookie data is persisted whenever a login completes.
        serverConnection.persistAccessTokenCookieData();
    }

    @Override
    public void onLoggedOut() {
        // Do nothing here
    }

    @Override
    public void onMaintenanceMode(String text) {
        // Hides the bottom image when present so the error panel has room.
        errorMessagePanel.setVisibility(View.VISIBLE);
        if (splashBottomImage != null) {
            splashBottomImage.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.maintenance_mode_message);
        }
        errorMessage.setText(text);

        standardDialog.hideSpinner();
        // Clears the reason code so later retries take the normal path.
        reasonForComingHere = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than the two login codes, such as a back-out from the child screen,
        // finishes the splash and closes the start flow.
        if (requestCode == STARTER_ACTIVITY) {
            switch (resultCode) {
            case LOGIN_RESULT_LOGGED_IN:
                GamesListActivity_.intent(this).start();
                finish();
                break;
            case LOGIN_RESULT_ERROR:
                // LOGIN_RESULT_ERROR is expected to carry an error_message extra; a null message
                // becomes the unknown-server-error text in loginError.
                String error = data.getStringExtra("error_message");
                loginError(error, false, true);
                break;
            default:
                finish();
                break;
            }
        }
    }

    @Override
    public void onModelRefresh(AbstractModel<?> abstractModel) {
        // Reacts only to the current user object, and only once its id is no longer the
        // Long.MIN_VALUE sentinel, which is how a refresh marks a successful login.
        if (abstractModel == user && user.id != Long.MIN_VALUE) {
            loggedIn();
        }
    }

    private void loggedIn() {
        registerDevice();
        analytics.setUser(user);
        // The username is stored after each login so it is available to later launches.
        userPref.username().put(user.name);
        // userDatabase decides whether the boot-up ad is due; either branch ends in startGame.
        if (userDatabase.shouldShowAd(AdType.BOOTUP_AD)) {
            bootupAd();
        } else {
            startGame();
        }
    }

    @Override
    public void onNetworkFailure() {
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void bootupAd() {
        // The interstitial is shown only once it has cached. Failure, dismissal or hiding all
        // continue to the game, so an ad problem never blocks startup.
        final FenlevexInterstitial interstitial = adsManager.createInterstitial(app.getSplashBootupZoneId(), "");
        interstitial.addListener(new FenlevexAdsListenerAdapter() {

            @Override
            public void onFail(String zoneId, boolean wasThrottled) {
                startGame();
            }

            @Override
            public void onDismissFullscreen() {
                startGame();
            }

            @Override
            public void onHide() {
                startGame();
            }

            @Override
            public void onCache() {
                interstitial.show();
            }
        });
        interstitial.load();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void startGame() {
        // Client state is refreshed before the games list opens; the login listener is removed
        // because this activity is finishing.
        clientStateHandler.refreshFromServer();
        GamesListActivity_.intent(this).start();
        finish();
        user.removeLoginListener(this);
    }
}
