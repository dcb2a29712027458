/*
 * Runs the account settings screen, covering email, password, profile picture, question language,
 * notification switches, the analytics opt-out, store upgrades, social account links and logout.
 * onCreate loads the models from userDatabase. onStart attaches listeners to them and onStop
 * detaches them, and the model and user-detail callbacks push changes back into the views through
 * UI-thread methods. Server lookups fill facebookConnected and tangoConnected, which decide
 * whether a click connects or disconnects and whether a password must be set first. A disconnect
 * that waits for a password is stored in afterPasswordHasBeenSet and replayed by
 * onPasswordChanged. A chosen picture goes through an external cropper or scaleAndCropImage, then
 * a background JPEG upload while updatingProfileImage is set.
 */
package com.fenlevex.android.activity.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gcm.GCMRegistrar;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.Utils;
import com.fenlevex.android.accountlist.FenlevexAccountList;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.overview.WebViewActivity;
import com.fenlevex.android.activity.overview.WebViewActivity_;
import com.fenlevex.android.billing.iab.Purchase;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.ad.AdType;
import com.fenlevex.android.domain.model.question.QuestionLanguage;
import com.fenlevex.android.domain.model.question.QuestionLanguages;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.android.domain.model.store.FenlevexInventory;
import com.fenlevex.android.domain.model.store.FenlevexStore;
import com.fenlevex.android.domain.model.store.FenlevexStoreListener;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.fb.FacebookClosure;
import com.fenlevex.android.fb.FacebookHelper;
import com.fenlevex.android.server.ImageDownloadService;
import com.fenlevex.android.server.ServerConnection.FenlevexErrorCode;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.social.SocialClosure;
import com.fenlevex.android.social.SocialError;
import com.fenlevex.android.social.dto.Login;
import com.fenlevex.android.tango.TangoHelper;
import com.fenlevex.android.view.LanguageDialog;
import com.fenlevex.android.view.Portrait;
import com.fenlevex.android.view.TintedButton;
import com.fenlevex.android.view.TintedCheckboxButton;
import com.fenlevex.android.view.UpgradeView;
import com.fenlevex.common.android.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Listens to three sources at once: model refreshes for the user, inventory and language list,
 * user-detail results such as email, password, image and language changes, and store purchase
 * events. It also serves as a ResponseListener<Void> that ignores success and reports any failure
 * with a generic toast.
 */
@EActivity(resName = "settings_view")
public class SettingsActivity extends FenlevexActivity implements ModelListener, User.UserDetailsListener, FenlevexStoreListener, ResponseListener<Void> {
    
    /**
     * Tells which input field, if any, should get focus and the soft keyboard when the screen
     * starts. It arrives through the FOCUS_FIELD_KEY extra.
     */
    public enum FocusField {
        NO_FIELD,
        PASSWORD_FIELD,
        EMAIL_FIELD
    }
    
    private static final String TAG = "SettingsActivity";
    /**
     * The request codes passed to startActivityForResult. handleOnActivityResult switches on them,
     * picking from the gallery first and cropping second.
     */
    public static final int SELECT_IMAGE = 1;
    private static final int CROP_IMAGE = 2;
    /**
     * Edge length in pixels of the square profile picture. It sets the crop intent's output size,
     * the target of the in-app scaling and the divisor for the decode sample size.
     */
    private static final int CONTACT_IMAGE_SIZE = 336;
    /**
     * The result code set just before finishing on logout, so the calling activity can tell that a
     * logout happened.
     */
    public static final int LOG_OUT = 10001;
    public static final int SET_PASSWORD = 20001;
    public static final String FOCUS_FIELD_KEY = "FOCUS_FIELD";
    
    /**
     * Holds the password typed on this screen until the server confirms it. onPasswordChanged
     * saves it to prefs only when it is non-null, then clears it.
     */
    private String newPassword;
    private User user;
    private FenlevexInventory inventory;
    private QuestionLanguages questionLanguages;
    /**
     * Set while a new picture is being uploaded so updateUI does not replace the local bitmap with
     * the old user.pic image. Either profile-image callback clears it.
     */
    private boolean updatingProfileImage;
    private boolean focusOnField;
    /**
     * These mirror the server's answer about linked accounts. They pick connect or disconnect on
     * click, and they decide whether a user without a chosen password may unlink or log out.
     */
    private boolean facebookConnected;
    private boolean tangoConnected;
    
    /**
     * A deferred disconnect stored when the user is sent to set a password first.
     * onPasswordChanged runs it once after the password is saved, then clears it.
     */
    private Runnable afterPasswordHasBeenSet;
    
    @Extra(FOCUS_FIELD_KEY)
    FocusField focusField;
    
    @ColorRes(resName = "theme_blue_button")
    int blueButton;
    
    @ColorRes(resName = "theme_black_button")
    int blackButton;
    
    @ColorRes(resName = "theme_disabled")
    int disabledColor;
    
    @ColorRes(resName = "black")
    int black;
    
    @Bean
    ImageDownloadService imageCache;
    
    @Bean
    FacebookHelper facebook;
    
    @Bean
    TangoHelper tangoHelper;
    
    @Bean
    FenlevexAccountList accountList;
    
    @ViewById
    Portrait contactImage;
    
    @ViewById
    EditText emailEditText;
    
    @ViewById
    EditText passwordEditText;
    
    @ViewById
    EditText passwordAgainEditText;
    
    @ViewById(resName = "no_ads")
    UpgradeView noAds;
    
    @ViewById(resName = "personal_statistics")
    UpgradeView personalStatistics;
    
    @ViewById(resName = "change_language")
    TintedButton languageCode;
    
    @ViewById(resName = "termsOfService")
    TextView openTos;

    @ViewById(resName = "planeto_logo")
    View planetoLogo;

    @ViewById(resName = "branding_logo")
    View brandingLogo;

    @Bean
    FenlevexStore fenlevexStore;
    
    @ViewById
    View facebookAssociation;
    
    @ViewById
    TintedButton connectDisconnectFacebook;
    
    @ViewById(resName = "settingsScrollView")
    ScrollView scrollView;
    
    @ViewById(resName = "quizbattle_language_selection")
    LanguageDialog languageSelection;
    
    @ViewById
    LinearLayout languagePanel;
    
    @ViewById
    View changePicture;
    
    @ViewById
    View accountsPanel;

    @ViewById
    View accountsHeader;
    
    @ViewById
    TextView informationBuildText;
    
    @ViewById(resName = "information_about_text")
    TextView informationText;
    
    @ViewById(resName = "change_password_section")
    View changePasswordSection;

    @ViewById(resName = "all_notifications")
    TintedCheckboxButton notifications;

    @ViewById(resName = "notifications_sound")
    TintedCheckboxButton notificationsSound;

    @ViewById(resName = "notifications_sound_text")
    TextView notificationsSoundText;

    @ViewById(resName = "notifications_vibration")
    TintedCheckboxButton notificationsVibrate;

    @ViewById(resName = "notifications_vibration_text")
    TextView notificationsVibrateText;

    @ViewById(resName = "notifications_light")
    TintedCheckboxButton notificationsLight;

    @ViewById(resName = "notifications_light_text")
    TextView notificationsLightText;

    @ViewById(resName = "all_notifications_text")
    TextView notificationsText;
    
    @ViewById
    TintedButton connectDisconnectTango;
    
    @ViewById
    View tangoAssociation;
    
    @ViewById
    TintedCheckboxButton analyticsSettingToggleLabel;
    
    @ViewById
    View analyticsPanel;
    
    @ViewById(resName = "notifications_layout")
    View notificationsLayout;

    @ViewById(resName = "notifications_sound_layout")
    View notificationsSoundLayout;

    @ViewById(resName = "notifications_vibration_layout")
    View notificationsVibrateLayout;

    @ViewById(resName = "notifications_light_layout")
    View notificationsLightLayout;
    
    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;
    
    @Bean
    UserDatabase userDatabase;
    
    @Pref
    UserPref_ userPref;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The models are fetched here, before onStart, because onStart registers listeners on all
        // three. The store is opened against the same inventory that the upgrade views later
        // display.
        user = userDatabase.getCurrentUser();
        questionLanguages = userDatabase.getQuestionLanguages();
        inventory = userDatabase.getStoreInventory();
        fenlevexStore.openStore(this, inventory);
        
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        fenlevexStore = null;
    }

    
    @Override
    protected void onStart(){
        super.onStart();
        // Each listener added here is removed in onStop, so callbacks arrive only while the screen
        // is visible. updateUI then fills in any changes made while the screen was stopped.
        user.addDetailsListener(this);
        inventory.addModelListener(this);
        questionLanguages.addModelListener(this);
        updateUI();
        if (focusOnField){
            FocusField focusField = getFocusField();
            focusOnField(focusField);
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        user.removeDetailsListener(this);
        inventory.removeModelListener(this);
        questionLanguages.removeModelListener(this);
    }
    
    private void focusOnField(FocusField focusField) {
        // NO_FIELD matches neither branch, so nothing gets focus.
        if (focusField == FocusField.PASSWORD_FIELD){
            passwordEditText.requestFocus();
            showKeyBoard(passwordEditText);
        } else if (focusField == FocusField.EMAIL_FIELD){
            emailEditText.requestFocus();
            showKeyBoard(emailEditText);
        }
    }
    
    private FocusField getFocusField() {
        // A missing extra gives null, which becomes NO_FIELD so callers can compare without a null
        // check.
        return focusField != null ? focusField : FocusField.NO_FIELD;
    }

    /**
     * REUSE runs the body at once on the UI thread and posts it there from any other thread, so
     * store and model callbacks can call this directly.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updatePurchases(){
        noAds.refresh();
        personalStatistics.refresh();
    }

    @AfterViews
    public void initViews() {
        brandingLogo.setVisibility(View.VISIBLE);
        // Writes into the RelativeLayout rules for planetoLogo: a 0 removes horizontal centering
        // and RIGHT_OF places it beside centerComponent. requestLayout is needed so the edited
        // rules take effect.
        int[] rules = Utils.getRelativeRules(planetoLogo);
        rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
        rules[RelativeLayout.RIGHT_OF] = R.id.centerComponent;
        planetoLogo.requestLayout();
        openTos.setPaintFlags(openTos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        noAds.setFeature(inventory.getNoAdsProduct(), R.string.upgrade_to_no_ads);
        personalStatistics.setFeature(inventory.getPersonalStatsProduct(), R.string.upgrade_to_personal_statistics);
        
        // Saves the email only when it matches the platform email pattern. The keyboard is hidden
        // for every editor action here, and returning false lets the default action handling still
        // run.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                  String email = SettingsActivity.this.emailEditText.getText().toString();
                  if (checkEmail(email)) {
                      SettingsActivity.this.user.changeEmail(email);
                  } else {
                      Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.email_must_contain_at), Toast.LENGTH_SHORT).show();
                  }
              }
              hideKeyBoard(emailEditText);
              return false;
            }
        });
        
        passwordAgainEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              // IME_NULL covers the Enter key on a hardware keyboard, so both it and the Done
              // button submit the password.
              if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                  SettingsActivity.this.newPassword = SettingsActivity.this.passwordEditText.getText().toString();
                  String newPasswordAgain = SettingsActivity.this.passwordAgainEditText.getText().toString();

                  // Returns 0 when the pair is valid, otherwise the string resource of the error,
                  // which is shown directly as the toast text.
                  int passwordCheckResult = checkPassword(SettingsActivity.this.newPassword, newPasswordAgain);
                  if (passwordCheckResult == 0) {
                      SettingsActivity.this.user.changePassword(SettingsActivity.this.newPassword);
                  } else {
                      Toast.makeText(SettingsActivity.this, getString(passwordCheckResult), Toast.LENGTH_SHORT).show();
                  }
                  hideKeyBoard(passwordAgainEditText);
              }
              return false;
            }
        });
        
        if(!store.isBillingSupported()){
            standardDialog.showOKDialog(getString(R.string.billing_not_supported_message),null);
        }
        
        String planetoUrl = getString(R.string.planeto_url);
        String partnerUrl = getString(R.string.branding_partner_url);
        informationText.setText(Html.fromHtml(getString(R.string.settings_screen_app_info_text, partnerUrl, planetoUrl)));
        informationText.setMovementMethod(LinkMovementMethod.getInstance());
        // Only a test server adds its root URL on a new line. The ad-state letters from getBig
        // always end the build line.
        String buildSuffix = serverConnection.isTestServer() ? "\n" + serverConnection.getRootUrl() : "";
        informationBuildText.setText(Fenlevex.getApplicationName(this) + " " + app.getAppVersionName() + " Build " + app.getAppVersionCode() + buildSuffix + " " + getBig() );
        
        // The main switch starts from whether a GCM registration ID exists, not from the stored
        // isNotified preference.
        boolean isNotificationsChecked = isNotificationsOn();
        notifications.setSelected(isNotificationsChecked);
        toggleNotficationSensorCheckboxes(isNotificationsChecked);
        
        // The refresh answers through onModelRefresh, which calls updateQuestionLangaugesUI to
        // fill the language button and the dialog.
        questionLanguages.refresh();
        
        // ColorStateList uses the first state set that matches. A disabled view matches the
        // negated state_enabled entry and gets disabledColor, and the empty set matches everything
        // else and gets black, so the two entries must stay in this order.
        ColorStateList state = new ColorStateList(new int[][]
                { new int[] { -android.R.attr.state_enabled }, new int[0]},
                new int[]{disabledColor, black});
        notificationsText.setTextColor(state);
        notificationsLightText.setTextColor(state);
        notificationsSoundText.setTextColor(state);
        notificationsVibrateText.setTextColor(state);
        setAccountsVisibility();
        setPasswordSectionVisibility();
        setAgof();
        setEmailVisibility();
    }
    
    /**
     * Builds one letter per ad type, uppercase when userDatabase says that ad should show and
     * lowercase when it should not. For example, with only banner and rewarded ads showing the
     * result is "BigqsR".
     */
    private String getBig(){
        StringBuilder sb = new StringBuilder();
        if(userDatabase.shouldShowAd(AdType.BANNER)){
            sb.append("B");
        } else {
            sb.append("b");
        }
        if(userDatabase.shouldShowAd(AdType.INTERSTITIAL)){
            sb.append("I");
        } else {
            sb.append("i");
        }
        if(userDatabase.shouldShowAd(AdType.TILEVIEWAD)){
            sb.append("G");
        } else {
            sb.append("g");
        }
        if(userDatabase.shouldShowAd(AdType.QUIZVERTIZING_AD)){
            sb.append("Q");
        } else {
            sb.append("q");
        }
        if(userDatabase.shouldShowAd(AdType.BOOTUP_AD)){
            sb.append("S");
        } else {
            sb.append("s");
        }
        
        if(userDatabase.shouldShowAd(AdType.REWARDED_AD)){
            sb.append("R");
        } else {
            sb.append("r");
        }
        
        return sb.toString();
        
    }

    private void setEmailVisibility() {
        // A guest has no email line, so the line is hidden along with the divider above it. On
        // isStern apps the divider below it goes too.
        if(userPref.loginMethod().get().equals("guest")){
            if(app.isStern()){
                findViewById(R.id.divider_between_email_and_language).setVisibility(View.GONE);
            } 
            findViewById(R.id.change_email_line).setVisibility(View.GONE);
            findViewById(R.id.divider_between_image_and_email).setVisibility(View.GONE);
        }
    }

    @Click
    void analyticsPanel(){
        // Flips the stored flag first, then reads it back for the label, so the label and
        // analytics.updateAnalytics both see the new value.
        userPref.analyticsEnabled().put(!userPref.analyticsEnabled().get());
        analyticsSettingToggleLabel.setSelected(userPref.analyticsEnabled().get());
        analytics.updateAnalytics(this);
    }

    private void setAgof() {
        // The panel is shown only when the app allows analytics to be turned off. Otherwise it
        // keeps its layout visibility.
        if(app.isAnalyticsDisableable()){
            analyticsPanel.setVisibility(View.VISIBLE);
            analyticsSettingToggleLabel.setSelected(userPref.analyticsEnabled().get());
        }
    }
    
    private void setPasswordSectionVisibility(){
        // The section is shown only to non-guest users who did not log in with facebook. It may be
        // revealed later by the dialogs that ask for a password before an unlink or logout.
        if(!"facebook".equals(userPref.loginMethod().get()) && !user.isGuest()){
            changePasswordSection.setVisibility(View.VISIBLE);
        } else {
            changePasswordSection.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * The server lookups are asynchronous, so facebookConnected and tangoConnected keep their old
     * values until each answer arrives. An empty ID or a failed request both count as not linked.
     */
    private void setAccountsVisibility(){
        if(user.isGuest()){
            //Do not show accounts panel for guest users
            accountsPanel.setVisibility(View.GONE);
            accountsHeader.setVisibility(View.GONE);
        }  else {
            accountsPanel.setVisibility(View.VISIBLE);
            accountsHeader.setVisibility(View.VISIBLE);
            serverConnection.getFacebookId(new ResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    if(TextUtils.isEmpty(response)){
                        showConnectFacebook();
                    } else {
                        showDisconnectFacebook();
                    }
                }
    
                @Override
                public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage,  Map<String, Object> extra) {
                    showConnectFacebook();
                }
            });
            // Without the tango SDK the tango row is hidden and tangoConnected keeps its current
            // value, false unless set earlier.
            if(app.useTangoSDK()){
                serverConnection.getTangoId(new ResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if(TextUtils.isEmpty(response)){
                            showConnectTango();
                        } else {
                            showDisconnectTango();
                        }
                    }
        
                    @Override
                    public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage,  Map<String, Object> extra) {
                        showConnectTango();
                    }
                });
            } else {
                tangoAssociation.setVisibility(View.GONE);
            }
        }
    }
    
    private void showConnectFacebook(){
        connectDisconnectFacebook.setText(R.string.facebook_connect);
        facebookConnected = false;
    }
    
    private void showDisconnectFacebook(){
        connectDisconnectFacebook.setText(R.string.facebook_disconnect);
        facebookConnected = true;
    }
    
    @Click
    void facebookAssociation(){
        if(facebookConnected){
            handleDisconnectFacebook();
        } else {
            handleConnectFacebook();
        }
    }
    
    private void handleConnectFacebook() {
        // Turning off focusOnField stops onStart from moving focus to a field when the login flow
        // returns to this screen. Clearing focus here keeps the keyboard from appearing.
        focusOnField = false;
        emailEditText.clearFocus();
        standardDialog.showSpinner(getString(R.string.facebook_connect));
        this.facebook.login(new FacebookClosure<Void>() {

            @Override
            public void onSuccess(Void response) {
                // The SDK login succeeded, so the active session's access token is sent to the
                // server to link the account. Only the server's success switches the button to
                // disconnect.
                serverConnection.associateWithFacebook(Session.getActiveSession().getAccessToken(), new ResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        Session.getActiveSession().getAccessToken();
                        analytics.settingsConnectFacebook();
                        showDisconnectFacebook();
                        standardDialog.hideSpinner();
                }

                @Override
                public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage,  Map<String, Object> extra) {
                    standardDialog.hideSpinner();
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            });
            }

            @Override
            public void onFailure(SessionState state, Exception exception, FacebookRequestError facebookError) {
                // A cancelled login closes the spinner without a toast. Any other failure shows
                // the generic server error.
                if (!(exception instanceof FacebookOperationCanceledException)){
                    Toast.makeText(getApplication(), getString(R.string.unknown_server_error_dialog_text), Toast.LENGTH_LONG).show();
                }
                standardDialog.hideSpinner();
            }
        });
    }
    
    private boolean isUserSetPassword(){
        // A missing randomizedPassword flag defaults to true, so the password counts as
        // user-chosen only when both prefs say so. For example, a stored password with no flag
        // still returns false.
        return userPref.password().exists() && !userPref.randomizedPassword().getOr(true);
    } 
    
    private void handleDisconnectFacebook(){
        // Unlinking the last remaining login (no chosen password and no tango link) first reveals
        // the password section and scrolls to it. The stored runnable calls this method again
        // after onPasswordChanged has saved the password, so the check then passes.
        if(!isUserSetPassword() && !tangoConnected){            
            standardDialog.showOKDialog(getString(R.string.we_recommend_setting_a_password), new StandardDialogHandler.NoChoiceDialogListener() {
                public void onClick() {
                    changePasswordSection.setVisibility(View.VISIBLE);
                    // Posting the scroll waits until the newly visible section has been laid out,
                    // so getTop gives its real position.
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.smoothScrollTo(0, changePasswordSection.getTop());
                        }
                    });
                    afterPasswordHasBeenSet = new Runnable() {
                        public void run() {
                            handleDisconnectFacebook();                            
                        }
                    };
                }
            });
        } else {
            disconnectFromFacebook();
        }
    }
    
    private void disconnectFromFacebook(){
        standardDialog.showSpinner(getString(R.string.facebook_disconnect));
        serverConnection.disconnectFromFacebook(new ResponseListener<Void>() {            
            @Override
            public void onSuccess(Void response) {
                analytics.settingsDisconnectFacebook();
                facebookConnected = false;
                setAccountsVisibility();
                Toast.makeText(SettingsActivity.this, R.string.facebook_disconnected, Toast.LENGTH_LONG).show();
                
                // When facebook was the login method, the user needs another one. The user's name
                // is stored as username, then the method switches to tango if that is linked, or a
                // password login is tried when a password is stored.
                if("facebook".equals(userPref.loginMethod().getOr(""))){
                    userPref.username().put(user.name);
                    if(tangoConnected){
                        userPref.loginMethod().put("tango");
                        standardDialog.hideSpinner();
                    } else if(userPref.password().exists()){
                        // The login is done with the stored credentials before the login method
                        // changes to username, so the switch happens only after the server accepts
                        // them. Only then are the facebook session and stored token cleared.
                        serverConnection.login(userPref.username().get(), null, userPref.password().get(), new ResponseListener<LoginUserResponse>() {
                            public void onSuccess(LoginUserResponse response) {
                                userPref.loginMethod().put("username");
                                standardDialog.hideSpinner();
                                Session session = Session.getActiveSession();
                                if (session != null) {
                                    session.closeAndClearTokenInformation();
                                }
                                userPref.facebookAccesstoken().remove();
                                setAccountsVisibility();
                            }
                            
                            @Override
                            public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage,  Map<String, Object> extra) {
                                standardDialog.hideSpinner();
                                Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    
                } else {
                    standardDialog.hideSpinner();
                    // When facebook was not the login method, it is enough to close the local
                    // session, drop the stored token and refresh the account rows.
                    Session session = Session.getActiveSession();
                    if (session != null) {
                        session.closeAndClearTokenInformation();
                    }
                    userPref.facebookAccesstoken().remove();
                    setAccountsVisibility();
                }
            }
            
            @Override
            public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage,  Map<String, Object> extra) {
                Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_LONG).show();
                standardDialog.hideSpinner();
            }
        });
    }
    
    private void showConnectTango(){
        connectDisconnectTango.setText(R.string.tango_connect);
        tangoConnected = false;
    }
    
    private void showDisconnectTango(){
        connectDisconnectTango.setText(R.string.tango_disconnect);
        tangoConnected = true;
    }
    
    @Click
    void tangoAssociation(){
        if(tangoConnected){
            handleDisconnectTango();
        } else {
            handleConnectTango();
        }
    }
    
    private void handleConnectTango() {
        focusOnField = false;
        emailEditText.clearFocus();
        standardDialog.showSpinner(getString(R.string.tango_connect));
        
        // When the helper reports no support, the app is asked to install the missing component,
        // and the spinner is closed without linking anything.
        if (tangoHelper.isSupported()) {
            tangoHelper.loginAndAssociate(new SocialClosure<Login>() {

                @Override
                public void onSuccess(Login response) {
                    // On a test server only, a send chooser opens with the received authentication
                    // token in its text and subject.
                    if(serverConnection.isTestServer()){
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("plain/text");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"tester@mail.example"});
                        intent.putExtra(Intent.EXTRA_TEXT, response.getAuthenticationToken());
                        intent.putExtra(Intent.EXTRA_SUBJECT, "TangoToken: " + response.getAuthenticationToken());
                        SettingsActivity.this.startActivityForResult(Intent.createChooser(intent, "Sending email"), 0);
                    }
                    showDisconnectTango();
                    standardDialog.hideSpinner();
                }
                
                @Override
                public void onError(SocialError error, String message) {
                    Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                    standardDialog.hideSpinner();
                }
                
            });
        } else {
            tangoHelper.install();
            standardDialog.hideSpinner();
        }
    }
    
    private void handleDisconnectTango(){
        // Mirrors handleDisconnectFacebook: without a chosen password or a facebook link the user
        // is sent to set a password first, and the stored runnable retries this method afterwards.
        if(!isUserSetPassword() && !facebookConnected){
            standardDialog.showOKDialog(getString(R.string.we_recommend_setting_a_password), new StandardDialogHandler.NoChoiceDialogListener() {
                public void onClick() {
                    changePasswordSection.setVisibility(View.VISIBLE);
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.smoothScrollTo(0, changePasswordSection.getTop());
                        }
                    });
                    afterPasswordHasBeenSet = new Runnable() {
                        public void run() {
                            handleDisconnectTango();                            
                        }
                    };
                }
            });
        } else {
            disconnectFromTango();
        }
    }
    
    private void disconnectFromTango(){
        standardDialog.showSpinner(getString(R.string.tango_disconnect));
        serverConnection.disconnectFromTango(new ResponseListener<Void>() {
            
            @Override
            public void onSuccess(Void response) {
                tangoConnected = false;
                setAccountsVisibility();
                Toast.makeText(SettingsActivity.this, R.string.tango_disconnected, Toast.LENGTH_LONG).show();
                // When tango was the login method, it is replaced by facebook if that is linked.
                // Otherwise a login with the stored password is tried and its success switches the
                // method to username.
                if("tango".equals(userPref.loginMethod().getOr(""))){
                    userPref.username().put(user.name);
                    if(facebookConnected){
                        userPref.loginMethod().put("facebook");
                        standardDialog.hideSpinner();
                    } else {
                        if(userPref.password().exists()){
                            serverConnection.login(userPref.username().get(), null, userPref.password().get(), new ResponseListener<LoginUserResponse>() {
                                public void onSuccess(LoginUserResponse response) {
                                    userPref.loginMethod().put("username");
                                    standardDialog.hideSpinner();
                                }
                                
                                @Override
                                public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage,  Map<String, Object> extra) {
                                    standardDialog.hideSpinner();
                                    Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else {
                            standardDialog.hideSpinner();
                        }
                    }
                    
                } else {
                    standardDialog.hideSpinner();
                    Session session = Session.getActiveSession();
                    if (session != null) {
                        session.closeAndClearTokenInformation();
                    }
                    setAccountsVisibility();
                }
            }
            
            @Override
            public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage,  Map<String, Object> extra) {
                standardDialog.hideSpinner();
            }
        });
    }
    
    @Click(resName = "changePicture")
    public void changePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // resolveActivity returns null when no app can handle the gallery pick, so the dialog is
        // shown instead of a launch that would fail.
        if(intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, SELECT_IMAGE);
        } else {
            standardDialog.showOKDialog(R.string.gallery_application_not_found, null);
        }
    }
    
    private boolean isNotificationsOn(){
        boolean registered = false;
        try {
            // A non-empty registration ID means the device is registered.
            // UnsupportedOperationException is logged and counts as not registered.
            if (!GCMRegistrar.getRegistrationId(this).equals("")){
                registered = true;
            }
        } catch (UnsupportedOperationException ex){
            Log.w(getClass().getSimpleName(), ex.getMessage());
        }
        return registered;
    }
    
    private void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    
    private void showKeyBoard(final View v) {
        // The 100 ms delay lets the focus change settle. A synthetic down and up touch at the
        // view's corner then acts as a tap, so the edit text opens the soft keyboard. Each event
        // is recycled after dispatch.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                MotionEvent mev = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0f, 0f, 0);
                v.dispatchTouchEvent(mev);
                mev.recycle();
                mev = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0f, 0f, 0);
                v.dispatchTouchEvent(mev);
                mev.recycle();
            }
        }, 100);
    }
    
    
    
    @Click(resName = "notifications_layout")
    void notifications(View v){
        // When the click comes from the surrounding layout rather than the checkbox itself, the
        // checkbox is toggled here, so isSelected already holds the new choice when it is read
        // below.
        if(v != notifications){
            notifications.toggle();
        }
        boolean notificationsEnabled = notifications.isSelected();
        toggleNotficationSensorCheckboxes(notificationsEnabled);
        setNotificationPrefs(notificationsEnabled);        
    }
    
    /**
     * Runs off the UI thread. It writes isNotified, then on enable calls checkDevice and
     * checkManifest before register, and registers only when no ID is stored yet. Disabling
     * unregisters.
     */
    @Background
    void setNotificationPrefs(boolean notificationsEnabled){
        try{
            if(notificationsEnabled){            
                userPref.isNotified().put(true);
                GCMRegistrar.checkDevice(this);
                GCMRegistrar.checkManifest(this);
                if (GCMRegistrar.getRegistrationId(this).equals("")) {
                    GCMRegistrar.register(this, app.getGcmSenderId());
                } else {
                    Log.d(TAG, "Already registered for GCM");
                }
            } else {
                userPref.isNotified().put(false);
                // This is a UI-thread method, so calling it from this background thread posts the
                // update rather than touching views here.
                toggleNotficationSensorCheckboxes(false);
                GCMRegistrar.unregister(this);
                
            }
        } catch (UnsupportedOperationException ex){
            Log.w(getClass().getSimpleName(), ex.getMessage());
            hideToggleNotificationsSpinner();
        }
    }
    
    @UiThread(propagation =  UiThread.Propagation.REUSE)
    public void hideToggleNotificationsSpinner(){
        standardDialog.hideSpinner();
    }   
    
    @UiThread(propagation =  UiThread.Propagation.REUSE)
    void toggleNotficationSensorCheckboxes(boolean enabled){
        // The sub-options follow the main switch. Disabling shows them unselected but does not
        // write their prefs, so turning notifications back on restores each saved choice, with a
        // missing pref counting as on.
        notificationsSoundLayout.setEnabled(enabled);
        notificationsVibrateLayout.setEnabled(enabled);
        notificationsLightLayout.setEnabled(enabled);
        notificationsSoundText.setEnabled(enabled);
        notificationsVibrateText.setEnabled(enabled);
        notificationsLightText.setEnabled(enabled);
        
        if(enabled){
            boolean isNotificationSound = userPref.isNotificationSound().getOr(true);
            boolean isNotificationVibration = userPref.isNotificationVibration().getOr(true);
            boolean isNotificationLight = userPref.isNotificationLight().getOr(true);
            notificationsSound.setSelected(isNotificationSound);
            notificationsVibrate.setSelected(isNotificationVibration);
            notificationsLight.setSelected(isNotificationLight);
        } else {
            notificationsSound.setSelected(false);
            notificationsVibrate.setSelected(false);
            notificationsLight.setSelected(false);
            analytics.setNotificationsOn(false);
        }
    }
    
    @Click(resName = "notifications_sound_layout")
    void notificationsSound(View v){
        // The same pattern is used for all three sub-options: toggle when the layout was clicked,
        // then store the checkbox's resulting state as the preference.
        if(v != notificationsSound){
            notificationsSound.toggle();
        }
        userPref.isNotificationSound().put(notificationsSound.isSelected());
    }
    
    @Click(resName = "notifications_vibration_layout")
    void notificationsVibrateV(View v){
        if(v != notificationsVibrate){
            notificationsVibrate.toggle();
        }
        userPref.isNotificationVibration().put(notificationsVibrate.isSelected());
    }

    @Click(resName = "notifications_light_layout")
    void notificationsLight(View v){
        if(v != notificationsLight){
            notificationsLight.toggle();
        }
        userPref.isNotificationLight().put(notificationsLight.isSelected());
    }

    @UiThread(propagation =  UiThread.Propagation.REUSE)
    void updateUI(){
        if(user.email != null) {
            emailEditText.setText(user.email);
        }
        // While an upload is pending the displayed bitmap is newer than user.pic, so the image is
        // left alone.
        if(!updatingProfileImage){
            
            // Facebook graph picture URLs are rebuilt through Utils.getFacebookPictureUrl using
            // the portrait's current width and height. Any other value is passed to the portrait
            // as it is.
            if(user.pic != null && user.pic.contains("graph.facebook")) {
                String pictureUrl = Utils.getFacebookPictureUrl(user.pic, null, contactImage.getWidth(), contactImage.getHeight());
                contactImage.setImage(pictureUrl);
            } else {
                contactImage.setImage(user.pic);
            }
            
        }
        // When the app cannot set the language, the panel and its divider are hidden, and the
        // language button text is not touched.
        if(app.canSetLanguage()){
            languagePanel.setVisibility(View.VISIBLE);
            languageCode.setText(user.qLang);
        } else {
            languagePanel.setVisibility(View.GONE);
            findViewById(R.id.divider_between_email_and_language).setVisibility(View.GONE);
        }

        updatePurchases();
        
        
        
    }
    
    
    
    /**
     * Equality is checked before length, so "abc"/"abd" reports not equal and "abc"/"abc" reports
     * too short. Four or more matching characters return 0.
     */
    private int checkPassword(String newPassword, String newPasswordAgain) {
        if (!newPassword.equals(newPasswordAgain)) {
            return R.string.password_not_equals;
        } else if (newPassword.length() < 4) {
            return R.string.password_to_short;
        } else {
            return 0;
        }
    }
    
    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case SELECT_IMAGE:
                startCrop(data.getData());
                break;
            case CROP_IMAGE:
                // The crop intent asked for return-data, so the cropped bitmap comes back in the
                // "data" extra. When it is null nothing is shown or uploaded.
                Bitmap photo = data.getParcelableExtra("data");
                if (photo != null) {
                    contactImage.reset();
                    contactImage.setImageBitmap(photo);
                    uploadNewImage(photo);
                }
                break;
            }
        }
    }
    
    /**
     * Runs in the background. The flag is set before the upload starts so a UI refresh cannot show
     * the old picture, and the image is sent as JPEG at quality 100.
     */
    @Background
    public void uploadNewImage(Bitmap photo){
        updatingProfileImage = true;
        ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        user.changeProfileImage(stream.toByteArray());
        showUploadingImageSpinner();
    }
    
    @UiThread(propagation =  UiThread.Propagation.REUSE)
    void showUploadingImageSpinner(){
        standardDialog.showSpinner(getString(R.string.uploading_picture));
    }
    
    private void startCrop(Uri selectedImage) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
                      
        // When no activity handles the crop action, or launching it throws, the picture is scaled
        // and cropped in-app instead.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0);

        if (list.size() == 0) {
            scaleAndCropImage(selectedImage);
        } else {
            intent.setData(selectedImage);
            // Requests a square 1:1 crop of CONTACT_IMAGE_SIZE pixels per side, returned inline as
            // a bitmap.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", CONTACT_IMAGE_SIZE);
            intent.putExtra("outputY", CONTACT_IMAGE_SIZE);
            intent.putExtra("noFaceDetection", true);  
            intent.putExtra("return-data", true);
            
            try {
                startActivityForResult(intent, CROP_IMAGE);
            } catch(ActivityNotFoundException anfe){
                scaleAndCropImage(selectedImage);
            }
        }
    }
    
    @Background
    public void scaleAndCropImage(Uri selectedImage){
        try {
            // The first decode reads only the bounds, so the sample size can be chosen before any
            // pixels are loaded. The second decode opens a new stream because the first one has
            // already been read.
            InputStream stream = getContentResolver().openInputStream(selectedImage);
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, ops);
            // The shorter side divided by the target size gives the subsampling step. For a
            // 1000x700 image this is 700/336 = 2, which decodes to 500x350. A picture shorter than
            // 336 gives 0, and the decoder treats any value of 1 or less as full size.
            int sampleSize = Math.min(ops.outWidth, ops.outHeight) / CONTACT_IMAGE_SIZE;
            ops.inJustDecodeBounds = false;
            ops.inSampleSize = sampleSize;
            Bitmap decoded = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, ops);
            // Takes the largest centered square. In the 500x350 case the side is 350, with x =
            // (500-350)/2 = 75 and y = 0, so pixels 75 to 425 across are drawn scaled onto the
            // 336x336 canvas.
            int bitmapSize = Math.min(decoded.getWidth(), decoded.getHeight());
            int x = (decoded.getWidth() - bitmapSize) / 2;
            int y = (decoded.getHeight() - bitmapSize) / 2;
            Rect source = new Rect(x,y,x+bitmapSize,y+bitmapSize);
            Bitmap image = Bitmap.createBitmap(CONTACT_IMAGE_SIZE, CONTACT_IMAGE_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            Rect dest = new Rect(0,0,CONTACT_IMAGE_SIZE, CONTACT_IMAGE_SIZE);
            canvas.drawBitmap(decoded, source, dest, null);
            decoded.recycle();
            // showNewImage posts to the UI thread, while the upload runs directly on this
            // background thread. Any failure is only printed and leaves the old picture in place.
            showNewImage(image);
            uploadNewImage(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void showNewImage(Bitmap image) {
        contactImage.setImageBitmap(image);
    }
    
    private boolean checkEmail(String localEmail) {
        return Patterns.EMAIL_ADDRESS.matcher(localEmail).matches();
    }
    
    @Click(resName = "logout")
    void logout() {
        // Guests log out directly. Other users need a chosen password or a linked facebook or
        // tango account, and otherwise they are shown the password section. Unlike the disconnect
        // flow, no retry is stored.
        if(userPref.loginMethod().get().equals("guest")){
            logoutUser();
        } else if (!isUserSetPassword() && !tangoConnected && !facebookConnected){
            standardDialog.showOKDialog(getString(R.string.you_must_set_a_password_to_logout), new StandardDialogHandler.NoChoiceDialogListener() {
                public void onClick() {
                    changePasswordSection.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) SettingsActivity.this.findViewById(R.id.settingsScrollView);
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.smoothScrollTo(0, changePasswordSection.getTop());
                        }
                    });
                }
            });
        } else {
            logoutUser();
        }
    }
    
    private void logoutUser(){
        analytics.onLogout();
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        // finish only marks the activity to close, so the pref clearing below still runs in this
        // call.
        setResult(SettingsActivity.LOG_OUT);
        SettingsActivity.this.finish();
        userPref.userid().remove();
        userPref.accessToken().remove();
        userPref.loggedOut().put(true);
        imageCache.clearCache();
        clearPreferences();
        
    }
    
    void clearPreferences(){
        userPref.processedQuestions().remove();
        userPref.convertUserABTestShouldChooseUsername().remove();
    }

    @Click(resName = {"no_ads", "personal_statistics"})
    void purchaseUpgrade(View v) {
        if(store.isBillingSupported()){
            UpgradeView upgrade = (UpgradeView)v;
            fenlevexStore.purchaseProduct(this, upgrade.getFeature(), this);
        } else {
            standardDialog.showOKDialog(getString(R.string.billing_not_supported_message), null);
        }

    }
    
    @Click(resName = "restore_upgrades_layout")
    void restorePurchase(){
        // Restores both upgrades one after the other, using the products the two views were set up
        // with in initViews.
        if(store.isBillingSupported()){
            fenlevexStore.restoreProduct(noAds.getFeature(), this);
            fenlevexStore.restoreProduct(personalStatistics.getFeature(), this);
        } else {
            standardDialog.showOKDialog(getString(R.string.billing_not_supported_message), null);
        }    
    }
    
    @Click(resName = "language_panel")
    void changeLanguage(){
        languageSelection.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void handleOnBackPressed(){
        // The back key and the on-screen back button share this path, so an open language dialog
        // is closed before the screen is left.
        doBack();
    }
    
    @Click(resName = "layout_back_button")
    void doBack(){
        if(languageSelection.getVisibility() == View.VISIBLE){
            languageSelection.setVisibility(View.GONE);
        } else {
            forceBack();
        }
    }
    
    @UiThread(propagation =  UiThread.Propagation.REUSE)
    void updateQuestionLangaugesUI() {
        List<QuestionLanguage> languageList = questionLanguages.getQuestionLanguages();
        // The current language is looked up by the qLang name of the user freshly read from
        // userDatabase, and it becomes the dialog's preselected entry.
        QuestionLanguage lang = questionLanguages.getLanguageByName(userDatabase.getCurrentUser().qLang);
        languageCode.setText(lang.name);
        languageSelection.setAdapter(languageList, lang);
        languageSelection.setOnItemClickListener(new LanguageDialog.Function<QuestionLanguage>() {
            @Override
            public void run(QuestionLanguage newLanguage) {              
                // The spinner opened here is closed by onQuestionLanguageChanged or
                // onQuestionLanguageChangeFailed.
                standardDialog.showSpinner(getString(R.string.settings_screen_setting_lang_dialog));
                user.changeQuestionLanguage(newLanguage);
            }
        });
    }
    
    @Override
    public void onModelRefresh(AbstractModel<?> model) {
        // Models are matched by identity against the instances loaded in onCreate. A user refresh
        // also saves the account to the account list.
        if(model == user){
            updatePurchases();
            accountList.saveAccount();
        } else if (model == questionLanguages){
            updateQuestionLangaugesUI();
        } else if(model == inventory){
            updatePurchases();
        }
        
    }

    @UiThread(propagation =  UiThread.Propagation.REUSE)
    @Override
    public void onEmailExists(String email) {
        Toast.makeText(getApplication(), getString(R.string.email_already_exists), Toast.LENGTH_LONG).show();
    }

    @UiThread(propagation =  UiThread.Propagation.REUSE)
    @Override
    public void onPasswordChanged() {
        // Set only when the password was changed on this screen
        if(newPassword != null){
            userPref.password().put(newPassword);
            userPref.randomizedPassword().put(false);
            analytics.didSetPassword(true);
            accountList.saveAccount();
            newPassword = null;
            Toast.makeText(getApplication(), getString(R.string.password_updated), Toast.LENGTH_SHORT).show();
            if(afterPasswordHasBeenSet != null){
                afterPasswordHasBeenSet.run();
                afterPasswordHasBeenSet = null;
            }
        } 
    }
    
    @UiThread(propagation =  UiThread.Propagation.REUSE)
    @Override
    public void onEmailChanged() {
        Toast.makeText(getApplication(), getString(R.string.email_updated), Toast.LENGTH_SHORT).show();
    }

    @UiThread(propagation =  UiThread.Propagation.REUSE)
    @Override
    public void onProfileImageChanged() {
        // Clearing the flag lets later updateUI calls show user.pic again.
        updatingProfileImage = false;
        standardDialog.hideSpinner();
    }
    
    @Override
    public void onProfileImageChangedError(FenlevexErrorCode errorCode, String errorMessage, String userMessage) {
        standardDialog.hideSpinner();
        updatingProfileImage = false;
        Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_LONG).show();        
    }
    
    @UiThread(propagation =  UiThread.Propagation.REUSE)
    @Override
    public void onQuestionLanguageChanged(QuestionLanguage newLanguage) {              
        languageCode.setText(newLanguage.name);
        languageSelection.setVisibility(View.GONE);
        standardDialog.hideSpinner();
        // Refreshes the user so any dependent state reloads after the language change.
        user.refresh();
    }

    @UiThread(propagation =  UiThread.Propagation.REUSE)
    @Override
    public void onNetworkFailure() {
        super.onNetworkFailure();
        standardDialog.hideSpinner();
    }

    @Override
    public void onProductPurchased(Purchase purchase) {
        updatePurchases();
        // The no-ads SKU gets its own thank-you text. Personal statistics and any other SKU share
        // the generic message.
        if(fenlevexStore.getInventory().getNoAdsProduct().getProductId().equals(purchase.getSku())){
            Toast.makeText(getApplication(), getString(R.string.thank_you_for_upgrading_to_no_ads), Toast.LENGTH_LONG).show();
        } else if(fenlevexStore.getInventory().getPersonalStatsProductId().equals(purchase.getSku())){
            Toast.makeText(getApplication(), getString(R.string.thanks_for_upgrading), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplication(), getString(R.string.thanks_for_upgrading), Toast.LENGTH_LONG).show();
        }
        standardDialog.hideSpinner();
    }

    @Override
    public void onProductPurchaseFailed(String googleError, int responseCode) {
        standardDialog.hideSpinner();
        if(responseCode != -1005) { // User cancelled the purchase
            Toast.makeText(getApplication(), getString(R.string.could_not_purchase_xxx, googleError), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProductPurchaseRegistrationFailed(Product product) {
        updatePurchases();
    }

    @Override
    public void willShowLoadingSpinner() {
        // Store loading shows the spinner with an empty message.
        standardDialog.showSpinner("");
    }
    
    @Override
    public void willHideLoadingSpinner() {
        standardDialog.hideSpinner();
    }

    @Override
    @UiThread(propagation =  UiThread.Propagation.REUSE)
    public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage, Map<String, Object> extra) {
        // A generic error is shown instead of the server's errorMessage. onSuccess below does
        // nothing.
        Toast.makeText(this, R.string.unknown_server_error_dialog_text, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onSuccess(Void response) {}
    
    @Override
    public void onQuestionLanguageChangeFailed(String errorMessage) {
        standardDialog.hideSpinner();
        Toast.makeText(this, R.string.could_not_set_language, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onPasswordChangedError(FenlevexErrorCode errorCode, String errorMessage, String userMessage) {
        standardDialog.hideSpinner();
        Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_LONG).show();
    }

    
    @Click(resName = "termsOfService")
    void openTermsOfService(){
        // Opens the web view activity with the terms-of-service selector.
        WebViewActivity_.intent(this).selector(WebViewActivity.Selector.TOS).start();
    }
    
}
