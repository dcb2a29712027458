/*
 * Wraps the Facebook SDK session for one FenlevexActivity. Login, the friend list, wall posts and
 * the own-profile lookup first pass through requirePermissions, which opens the active Session or
 * extends its permissions before running the caller's FacebookClosure; gameInvite uses the active
 * session directly. Results come back asynchronously through FacebookClosure onSuccess or
 * onFailure, with analytics events recorded along the way. The activity forwards its lifecycle
 * calls here as an ActivityHook, and they reach a UiLifecycleHelper once one exists. Session state
 * changes flow into onSessionStateChanged, which links the app user to Facebook on the first open
 * and tracks logout.
 */
package com.fenlevex.android.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.ActivityHook;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.analytics.FacebookResult;
import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.common.android.R;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class FacebookHelper implements ActivityHook {

    public static final String EMAIL_PERMISSION = "email";
    public static final String USER_FRIENDS_PERMISSION = "user_friends";


    public static final String FACEBOOK_EMAIL_POSTFIX = "@facebook.com";
    FenlevexActivity activity;
    /**
     * When true, onCreate builds the UiLifecycleHelper up front; otherwise it is built lazily on
     * the first permission request.
     */
    protected boolean useUiHelper = false;
    @App
    Fenlevex app;
    @Bean
    UserDatabase userDatabase;
    @Bean
    FenlevexAnalytics analytics;
    private UiLifecycleHelper uiHelper;
    @Bean
    ServerConnection serverConnection;
    /**
     * Edge flag so that login and logout handling in onSessionStateChanged runs once per
     * transition, not on every OPENED or CLOSED state the session reports.
     */
    private boolean currentlyLoggedIntoFacebook;

    /**
     * Every status callback handed out by this helper, kept so onDestroy can detach them from the
     * active session. The lifecycle callback is appended each time a UiLifecycleHelper is created,
     * so it can appear more than once.
     */
    private final LinkedList<Session.StatusCallback> callbacks = new LinkedList<Session.StatusCallback>();
    /**
     * No-op closure for callers that do not care about the outcome.
     */
    public static final FacebookClosure<Void> NULL_CLOSURE = new FacebookClosure<Void>() {
        @Override
        public void onSuccess(Void result) {
        }

        @Override
        public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
        }
    };

    public FacebookHelper(Context context) {
        // Throws ClassCastException unless the context is a FenlevexActivity.
        activity = (FenlevexActivity) context;
    }

    /**
     * Runs after field injection, so the activity only starts forwarding lifecycle calls once the
     * injected dependencies are set.
     */
    @AfterInject
    void hookup() {
        activity.addHook(this);
    }


    /**
     * Routes every session state change seen by the UiLifecycleHelper into onSessionStateChanged.
     */
    private final Session.StatusCallback lifeCycleStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState sessionState, Exception e) {
            onSessionStateChanged(session, sessionState, e);
        }
    };

    /**
     * A session that is not open never counts, whatever it lists. With an open session, an empty
     * intendedPermissions list always passes, because containsAll of nothing is true.
     */
    static boolean hasPermissions(Collection<String> intendedPermissions, Session activeSession) {
        if (!activeSession.isOpened()) {
            return false;
        }
        List<String> grantedPermissions = Utils.unNull(activeSession.getPermissions());

        return grantedPermissions.containsAll(intendedPermissions);
    }

    /**
     * Logging in means holding both the email and user_friends read permissions; if the session
     * already has them, the closure succeeds at once.
     */
    public void login(final FacebookClosure<Void> fbClosure) {
        requireReadPermissions(fbClosure, Arrays.asList(EMAIL_PERMISSION, USER_FRIENDS_PERMISSION));
    }

    private void requireReadPermissions(final FacebookClosure<Void> fbClosure, final String... permissions) {
        requireReadPermissions(fbClosure, Arrays.asList(permissions));
    }

    private void requireReadPermissions(final FacebookClosure<Void> fbClosure, final List<String> permissions) {
        requirePermissions(fbClosure, permissions, false);
    }

    /**
     * Three outcomes: the session is open with every permission, so the closure succeeds
     * synchronously; it is open but lacks some, so they are requested; or it is not open, so it is
     * opened with the list. In the last two cases the RequirePermissionsCallback receives the
     * closure, the list and this helper. writePermissions chooses between the publish and the read
     * variants of each SDK call.
     */
    private void requirePermissions(final FacebookClosure<Void> fbClosure, final List<String> permissions, final boolean writePermissions) {
        // The helper is built lazily and at most once until onDestroy clears it, so later
        // lifecycle forwarding reaches it.
        if (uiHelper == null) {
            uiHelper = new UiLifecycleHelper(activity, lifeCycleStatusCallback);
            addStatusCallback(lifeCycleStatusCallback);
        }

        Session s = Session.getActiveSession();
        if (s == null || s.isClosed()) {
            // With no active session, or a closed one that cannot be reopened, a new one is
            // created and made active, so Session.getActiveSession() below returns this same
            // object.
            s = initializeSession(activity);
        }
        if (s.isOpened() && hasPermissions(permissions, Session.getActiveSession())) {
            fbClosure.onSuccess(null);
        } else if (s.isOpened()) {

            // the open session only lacks permissions, so request the missing ones

            RequirePermissionsCallback callback =
                    new RequirePermissionsCallback(fbClosure, permissions, this);
            // Recorded only so onDestroy can detach it from the session if the activity dies
            // before the request finishes.
            addStatusCallback(callback);

            Session.NewPermissionsRequest req = new Session.NewPermissionsRequest(activity, permissions);
            req.setCallback(callback);
            req.setDefaultAudience(SessionDefaultAudience.EVERYONE);
            try {
                if (writePermissions) {
                    s.requestNewPublishPermissions(req);
                } else {
                    s.requestNewReadPermissions(req);
                }
            } catch (UnsupportedOperationException e) {
                // the Facebook SDK may throw this on its own
                e.printStackTrace();
                // The failure carries only the exception; state and request error are null.
                fbClosure.onFailure(null, e, null);
            }

        } else {

            // the session is not open yet, so open it with the requested permissions

            RequirePermissionsCallback callback =
                    new RequirePermissionsCallback(fbClosure, permissions, this);
            Session.OpenRequest request = new Session.OpenRequest(activity);
            request.setCallback(callback);
            request.setPermissions(permissions);
            request.setDefaultAudience(SessionDefaultAudience.EVERYONE);
            if (writePermissions) {
                s.openForPublish(request);
            } else {
                s.openForRead(request);
            }

        }
    }

    /**
     * Making the new session active is what lets later Session.getActiveSession() calls in this
     * class see it.
     */
    private Session initializeSession(Activity activity) {
        Session s;
        s = new Session(activity);
        Session.setActiveSession(s);
        return s;
    }

    public void requirePublishPermissions(final FacebookClosure<Void> fbClosure, final String... permissions) {
        requirePublishPermissions(fbClosure, Arrays.asList(permissions));
    }

    public void requirePublishPermissions(final FacebookClosure<Void> fbClosure, final List<String> permissions) {
        requirePermissions(fbClosure, permissions, true);
    }

    /**
     * The "opened" analytics event fires before the permission check. The "success" or "failed"
     * event fires only once a friend request actually completes. A permission failure reaches the
     * closure without either of these.
     */
    public void requestFriends(final FacebookClosure<List<GraphUser>> closure) {

        analytics.facebookRequestFriendsOpened();

        final Bundle params = new Bundle();
        // Asks only for id and name, sorted by name, to keep the response small.
        params.putString("fields", "id,name");
        params.putString("sort", "name");

        final Request.GraphUserListCallback callback = new Request.GraphUserListCallback() {
            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
                FacebookRequestError error = response.getError();
                if (error == null) {
                    analytics.facebookRequestFriends(FacebookResult.SUCCESS);
                    closure.onSuccess(users);
                } else {
                    analytics.facebookRequestFriends(FacebookResult.FAILED);
                    closure.onFailure(null, null, error);
                }

            }
        };

        requireReadPermissions(new FacebookClosure<Void>() {
            @Override
            public void onSuccess(Void result) {
                Request friendRequest = Request.newMyFriendsRequest(Session.getActiveSession(), callback);
                friendRequest.setParameters(params);
                friendRequest.executeAsync();
            }

            @Override
            public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
                closure.onFailure(state, exception, error);
            }
        }, USER_FRIENDS_PERMISSION);

    }

    /**
     * Passing a null Facebook id is what marks the post as going to the user's own wall.
     */
    public void postToOwnWall(final String name, final Uri gameUri, final String description,
                              final FacebookClosure<Void> facebookClosure) {
        postToWall(name, gameUri, description, null, facebookClosure);
    }

    /**
     * Opens the Facebook feed dialog. gameUri fills both caption and link. fbId, when non-null, is
     * sent as "to" so the post goes to that user's wall. The closure gets success only when the
     * dialog returns a post id.
     */
    public void postToWall(final String name, final Uri gameUri, final String description, final String fbId,
                           final FacebookClosure<Void> facebookClosure) {

        analytics.onPageView("PostToWall");

        final Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", gameUri.toString());
        params.putString("description", description);
        params.putString("link", gameUri.toString());
        params.putString("picture", app.getFacebookPostIcon());

        final boolean ownWall = fbId == null;
        analytics.facebookWallPostOpened(ownWall);
        if (!ownWall) {
            params.putString("to", fbId);
        }

        final WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                FacebookResult result;
                // With no error, the post_id decides the outcome: present means posted; absent
                // means the dialog was dismissed via Cancel, reported as a failure whose exception
                // is null.
                if (error == null) {
                    // When the story is posted, echo the success
                    // and the post Id.
                    final String postId = values.getString("post_id");
                    if (postId != null) {
                        analytics.sharedViaFacebook();
                        result = FacebookResult.SUCCESS;
                        Toast.makeText(activity, getString(R.string.fb_posted_story), Toast.LENGTH_SHORT).show();
                        facebookClosure.onSuccess(null);
                    } else {
                        // User clicked the Cancel button
                        Toast.makeText(activity, getString(R.string.fb_publish_cancelled), Toast.LENGTH_SHORT).show();
                        result = FacebookResult.CANCELLED;
                        facebookClosure.onFailure(null, error, null);
                    }
                } else if (error instanceof FacebookOperationCanceledException) {
                    // User clicked the "x" button
                    Toast.makeText(activity, getString(R.string.fb_publish_cancelled), Toast.LENGTH_SHORT).show();
                    result = FacebookResult.CANCELLED;
                    facebookClosure.onFailure(null, error, null);
                } else {
                    // Generic, ex: network error
                    Toast.makeText(activity, getString(R.string.fb_error_posting_story), Toast.LENGTH_SHORT).show();
                    result = FacebookResult.FAILED;
                    facebookClosure.onFailure(null, error, null);
                }
                // Recorded once for every branch above, with the own-wall flag and the outcome.
                analytics.facebookWallPost(ownWall, result);
            }

            private CharSequence getString(int resId) {
                return activity.getString(resId);
            }

        };

        // No permission names are passed, so the list is empty and hasPermissions reduces to "is
        // the session open"; a closed session is opened with no extra permissions before the
        // dialog shows.
        requireReadPermissions(new FacebookClosure<Void>() {

            @Override
            public void onSuccess(Void result) {
                WebDialog.FeedDialogBuilder feedDialog
                        = new WebDialog.FeedDialogBuilder(activity,
                        Session.getActiveSession(),
                        params);
                feedDialog.setOnCompleteListener(listener);
                WebDialog webDialog = feedDialog.build();
                webDialog.show();

            }

            @Override
            public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
                facebookClosure.onFailure(state, exception, error);
            }
        });
    }

    /**
     * Shows the requests dialog limited to friends who do not use the app, using the active
     * session as it stands, without a permission check. On success the closure receives an entry
     * mapping the inviter's own Facebook id to the list of invited ids.
     */
    public void gameInvite(final String title, final String message, final FacebookClosure<Map.Entry<String, List<String>>> closure) {
        final Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("title", title);
        params.putString("filters", "app_non_users");

        analytics.facebookGameInviteOpened();

        WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(activity,
                Session.getActiveSession(),
                params);
        builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values,
                                   FacebookException error) {
                final FacebookResult result;
                if (error != null) {
                    if (error instanceof FacebookOperationCanceledException) {
                        Toast.makeText(activity,
                                "Request cancelled",
                                Toast.LENGTH_SHORT).show();
                        result = FacebookResult.CANCELLED;
                        closure.onFailure(null, error, null);
                    } else {
                        Toast.makeText(activity,
                                "Network Error",
                                Toast.LENGTH_SHORT).show();
                        result = FacebookResult.FAILED;
                        closure.onFailure(null, error, null);
                    }
                } else {
                    // A request id marks a sent invite; with no error and no id, the dialog was
                    // closed without sending, and the failure carries no details at all.
                    final String requestId = values.getString("request");
                    if (requestId != null) {
                        Toast.makeText(activity,
                                "Request sent",
                                Toast.LENGTH_SHORT).show();
                        result = FacebookResult.SUCCESS;

                        final List<String> facebookIDsInvited = new ArrayList<String>();
                        // Invited ids arrive as numbered keys; collection stops at the first
                        // missing index. For example, to[0]=a and to[1]=b give [a, b], and the
                        // loop ends when to[2] is absent.
                        for (int i = 0; ; ++i) {
                            String value = values.getString("to[" + i + "]");
                            if (value == null) {
                                break;
                            }
                            facebookIDsInvited.add(value);
                        }

                        // The inviter's own id needs a second, asynchronous request, so the
                        // closure and the invite analytics only run after getMe succeeds. If getMe
                        // fails, the closure gets that failure even though the invite was sent.
                        getMe(new FacebookClosure<GraphUser>() {
                            @Override
                            public void onSuccess(GraphUser user) {
                                closure.onSuccess(new AbstractMap.SimpleEntry<String, List<String>>(user.getId(), facebookIDsInvited));
                                analytics.facebookGameInvite(result, user.getId(), facebookIDsInvited);
                            }

                            @Override
                            public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
                                closure.onFailure(state, exception, error);
                            }
                        });

                    } else {
                        Toast.makeText(activity,
                                "Request cancelled",
                                Toast.LENGTH_SHORT).show();
                        result = FacebookResult.CANCELLED;
                        closure.onFailure(null, null, null);
                    }
                }
            }

        });

        WebDialog requestsDialog = builder.build();
        requestsDialog.show();
    }

    /**
     * Builds the helper early only when useUiHelper is set; in that case it also records the
     * lifecycle callback for later removal.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (useUiHelper) {
            uiHelper = new UiLifecycleHelper(activity, lifeCycleStatusCallback);
            addStatusCallback(lifeCycleStatusCallback);
            uiHelper.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onResume() {
        // This and the following forwards do nothing until a UiLifecycleHelper exists, whether
        // built in onCreate or by the first permission request.
        if (uiHelper != null) {
            uiHelper.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (uiHelper != null) {
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (uiHelper != null) {
            uiHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPause() {
        if (uiHelper != null) {
            uiHelper.onPause();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        if (uiHelper != null) {
            uiHelper.onStop();
        }
    }

    /**
     * Detaches every recorded callback from the active session before destroying the helper.
     * Nulling uiHelper makes the next requirePermissions call build a fresh one.
     */
    @Override
    public void onDestroy() {
        Session s = Session.getActiveSession();
        if (s != null) {
            for (Session.StatusCallback callback : callbacks) {
                s.removeCallback(callback);
            }
            callbacks.clear();
        }

        if (uiHelper != null) {
            uiHelper.onDestroy();
            uiHelper = null;
        }
    }

    /**
     * Requires uiHelper to exist; before onCreate with useUiHelper or a first permission request,
     * this throws NullPointerException.
     */
    protected AppEventsLogger getAppEventsLogger() {
        return uiHelper.getAppEventsLogger();
    }

    /**
     * Same precondition as getAppEventsLogger: uiHelper must already exist.
     */
    protected void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        uiHelper.trackPendingDialogCall(pendingCall);
    }

    /**
     * Hook for subclasses, called once when an open session is linked to a logged-in, non-guest
     * app user.
     */
    protected void onFacebookLoggedIn() {
    }

    /**
     * Hook for subclasses, called once when a previously open session closes.
     */
    protected void onFacebookLoggedOut() {
    }

    /**
     * Fetches the current Facebook user. It first ensures the session is open, since it passes no
     * permission names, then runs the me request asynchronously. Request errors reach the closure
     * as a FacebookRequestError.
     */
    public void getMe(final FacebookClosure<GraphUser> closure) {

        final Request.GraphUserCallback callback = new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (response.getError() == null) {
                    closure.onSuccess(user);
                } else {
                    closure.onFailure(null, null, response.getError());
                }
            }
        };

        requireReadPermissions(new FacebookClosure<Void>() {
            @Override
            public void onSuccess(Void result) {
                Request friendRequest = Request.newMeRequest(Session.getActiveSession(), callback);
                friendRequest.executeAsync();
            }

            @Override
            public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
                closure.onFailure(state, exception, error);
            }
        });

    }

    /**
     * The flag is set on the first open state even for guests or logged-out app users. The server
     * link, analytics and onFacebookLoggedIn then only happen for a logged-in non-guest, and only
     * at that first open, until a close resets the flag.
     */
    protected void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            if (!currentlyLoggedIntoFacebook) {
                currentlyLoggedIntoFacebook = true;

                User user = userDatabase.getCurrentUser();
                if (user.isLoggedIn() && !user.isGuest()) {
                    String accesstoken = session.getAccessToken();
                    // Sends the session's access token so the server can tie it to the current app
                    // account; a null callback is passed here.
                    serverConnection.associateWithFacebook(accesstoken, null);

                    getMe(new FacebookClosure<GraphUser>() {
                        @Override
                        public void onSuccess(GraphUser result) {
                            analytics.associateFacebookUser(result);
                        }

                        @Override
                        public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
                            // ignore
                        }
                    });

                    onFacebookLoggedIn();
                }
            }
        } else if (state.isClosed()) {
            if (currentlyLoggedIntoFacebook) {
                currentlyLoggedIntoFacebook = false;

                onFacebookLoggedOut();
            }
        }

        // Runs independently of the open and close handling above. It only reacts to a failed
        // login caused by an authorization error, and only when the Facebook app is installed, by
        // sending the user to that app's login screen.
        if (SessionState.CLOSED_LOGIN_FAILED.equals(state)) {
            if (exception instanceof FacebookAuthorizationException) {
                /**
                 * The user may need to log into the Facebook application itself first.
                 */
                if (isFaceBookApplicationInstalledInPhone(activity)) {
                    showFacebookSessionEndedDialog(activity);
                }


            } else if (exception != null) {
                if (exception instanceof FacebookOperationCanceledException) {
                } else {
                    /** All the other error scenarios */
                }

            }
        }
    }

    /**
     * Reports whether the package is installed: a successful package-info lookup means yes,
     * NameNotFoundException means no.
     */
    public boolean isFaceBookApplicationInstalledInPhone(Activity activity) {
        try {

            activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            /** Facebook app is not installed in the phone */
            return false;
        }
    }

    /**
     * Undoes addStatusCallback and also detaches the callback from the current active session.
     */
    void removeStatusCallback(Session.StatusCallback callback) {
        callbacks.remove(callback);
        Session.getActiveSession().removeCallback(callback);
    }

    /**
     * Only records the callback for cleanup in onDestroy; it does not register it with any
     * session.
     */
    void addStatusCallback(Session.StatusCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Shows a long toast, then starts the Facebook app's login activity. NEW_TASK together with
     * CLEAR_TOP and SINGLE_TOP reuse an existing instance of that screen instead of stacking a new
     * one.
     */
    protected void showFacebookSessionEndedDialog(Activity activity) {
        Toast.makeText(activity, R.string.facebook_relogin_required, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.facebook.katana", "com.facebook.katana.LoginActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

}
