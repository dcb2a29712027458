/*
 * Holds what a user enters while logging in or signing up, and drives a small wizard of screens.
 * getStartView resets to the login choice screen, getNextView moves forward according to the
 * current screen and loggingInExistingUser, and getPreviousView steps back through a stack of
 * visited screens. currentView and previousViews are the shared navigation state those three
 * methods update.
 */
package com.fenlevex.android.domain.model.login;

import java.util.Stack;

public class UserLoginData {

    private String userId;
    private String userName;
    private String email;
    private String qusetionLanguage;
    private String password;
    private boolean userClickedEmailLogin;

    //True if login method is email, false is facebook
    private boolean loginMethodIsEmail;
    private String facebookAccessToken;

    private boolean loggingInExistingUser;
    private boolean facebookAssociated;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQusetionLanguage() {
        return qusetionLanguage;
    }

    public void setQusetionLanguage(String qusetionLanguage) {
        this.qusetionLanguage = qusetionLanguage;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean loginMethodIsEmail() {
        return loginMethodIsEmail;
    }

    /**
     * Not stored: any false loginMethodIsEmail, including the default before a setter runs, reads
     * as Facebook.
     */
    public boolean loginMethodIsFacebook() {
        return !loginMethodIsEmail;
    }

    public void setLoginMethodIsEmail(boolean loginMethodIsEmail) {
        this.loginMethodIsEmail = loginMethodIsEmail;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public void setLoggingInExistingUser(boolean loggingInExistingUser) {
        this.loggingInExistingUser = loggingInExistingUser;
    }

    public boolean isLoggingInExistingUser() {
        return loggingInExistingUser;
    }

    public void setFacebookAssociated(boolean facebookAssociated) {
        this.facebookAssociated = facebookAssociated;
    }

    public boolean isFacebookAssociated() {
        return facebookAssociated;
    }

    public UiView getStartView() {
        // Clearing the history means a back request from the start screen returns null.
        currentView = UiView.CHOOSE_LOGIN_METHOD;
        previousViews.clear();
        return currentView;
    }

    public UiView getNextView() {
        // ENTER_USERNAME_LANGUAGE has no case, so it is returned again and nothing is pushed. For
        // a new user the path is CHOOSE_LOGIN_METHOD, ENTER_EMAIL, ENTER_USERNAME_LANGUAGE,
        // leaving the stack as [CHOOSE_LOGIN_METHOD, ENTER_EMAIL].
        switch (currentView) {
            case CHOOSE_LOGIN_METHOD:
                currentView = UiView.ENTER_EMAIL;
                previousViews.clear();
                previousViews.push(UiView.CHOOSE_LOGIN_METHOD);
                break;
            case ENTER_EMAIL:
                // loggingInExistingUser must be set before leaving the email screen; existing
                // users pass through ENTER_PASSWORD first.
                if (loggingInExistingUser) {
                    currentView = UiView.ENTER_PASSWORD;
                } else {
                    currentView = UiView.ENTER_USERNAME_LANGUAGE;
                }
                previousViews.push(UiView.ENTER_EMAIL);
                break;
            case ENTER_PASSWORD:
                currentView = UiView.ENTER_USERNAME_LANGUAGE;
                previousViews.push(UiView.ENTER_PASSWORD);
                break;
        }
        return currentView;
    }

    /**
     * Pops the screen before the current one and makes it current. From ENTER_EMAIL the stack
     * [CHOOSE_LOGIN_METHOD] empties, so CHOOSE_LOGIN_METHOD is pushed back. Further back requests
     * keep returning it instead of null. Null comes only when the stack was already empty, as
     * after getStartView.
     */
    public UiView getPreviousView() {
        UiView previousView = null;
        if (previousViews.size() > 0) {
            previousView = previousViews.pop();
            if (previousViews.size() == 0) {
                previousViews.push(UiView.CHOOSE_LOGIN_METHOD);
            }
            currentView = previousView;
        }
        return previousView;
    }


    public boolean userClickedEmailLogin() {
        return userClickedEmailLogin;
    }

    public void setUserClickedEmailLogin(boolean userClickedEmailLogin) {
        this.userClickedEmailLogin = userClickedEmailLogin;
    }

    /**
     * currentView starts at CHOOSE_LOGIN_METHOD, so getNextView works even if getStartView was
     * never called.
     */
    private final Stack<UiView> previousViews = new Stack<UiView>();
    private UiView currentView = UiView.CHOOSE_LOGIN_METHOD;

    public enum UiView {
        CHOOSE_LOGIN_METHOD,
        ENTER_EMAIL,
        ENTER_PASSWORD,
        ENTER_USERNAME_LANGUAGE
    }
}
