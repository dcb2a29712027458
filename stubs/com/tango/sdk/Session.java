// Stand-in for the Tango SDK Session: a local Tango sign-in of the profile in /local-profiles.json, no Tango app, no network.
package com.tango.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as an installed Tango app that supports the SDK. Authenticating signs the local profile in;
 * every call answers later on the main looper with its JSON result, or with TANGO_SDK_NO_SESSION
 * while nobody is signed in.
 */
public class Session {

    private boolean initialized;
    private boolean authenticated;

    Session() {
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized boolean init(Context context) {
        initialized = true;
        return true;
    }

    public boolean start(EventHandler eventHandler) {
        return true;
    }

    public HandleUrlResult handleUrl(String url) {
        return new HandleUrlResult(HandleUrlResult.ResultType.HANDLE_URL_RESULT_NOT_ACTION_NEEDED);
    }

    public boolean tangoIsInstalled() {
        return true;
    }

    public boolean tangoHasSdkSupport() {
        return true;
    }

    public synchronized boolean isAuthenticated() {
        return authenticated;
    }

    public boolean authenticate(Activity activity, Callback callback) {
        LocalProfile me = LocalProfile.signedIn();
        synchronized (this) {
            authenticated = me != null;
        }
        return answer(callback, me == null ? null : Collections.<String, Object>singletonMap("AccountId", me.id));
    }

    public boolean getAccessToken(Activity activity, Callback callback) {
        LocalProfile me = me();
        return answer(callback, me == null ? null : Collections.<String, Object>singletonMap("Token", me.getAccessToken()));
    }

    public boolean getMyProfile(Activity activity, Callback callback) {
        LocalProfile me = me();
        return answer(callback, me == null ? null
                : Collections.<String, Object>singletonMap("Profile", Collections.singletonList(me.toJson())));
    }

    /** All friends, and the recent conversations, which the stand-in takes to be with every friend. */
    public boolean getCachedFriends(Activity activity, Callback callback) {
        LocalProfile me = me();
        if (me == null) {
            return answer(callback, null);
        }
        List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
        List<String> recent = new ArrayList<String>();
        for (LocalProfile friend : me.friends) {
            friends.add(friend.toJson());
            recent.add(friend.id);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("Friends", friends);
        result.put("RecentConversationAccountIds", recent);
        return answer(callback, result);
    }

    /** The friends who may be invited: those without the game. */
    public boolean getInvitingProfiles(Activity activity, String resourceId, Callback callback) {
        LocalProfile me = me();
        if (me == null) {
            return answer(callback, null);
        }
        List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
        for (LocalProfile friend : me.friends) {
            if (!friend.plays) {
                friends.add(friend.toJson());
            }
        }
        return answer(callback, Collections.<String, Object>singletonMap("Friends", friends));
    }

    /** Sends the invite to the given friends; ids that are no friend of the profile are blocked. */
    public boolean sendInvite(Activity activity, List<String> accountIds, String resourceId, Callback callback) {
        LocalProfile me = me();
        if (me == null) {
            return answer(callback, null);
        }
        List<String> blocked = new ArrayList<String>(accountIds);
        for (LocalProfile friend : me.friends) {
            blocked.remove(friend.id);
        }
        return answer(callback, Collections.<String, Object>singletonMap("blockedRecipients", blocked));
    }

    private synchronized LocalProfile me() {
        return authenticated ? LocalProfile.signedIn() : null;
    }

    /** Posts the answer to the main looper: the result as JSON, or TANGO_SDK_NO_SESSION when it is null. */
    private boolean answer(final Callback callback, Map<String, Object> result) {
        final Response response;
        if (result == null) {
            response = new Response(ErrorCode.TANGO_SDK_NO_SESSION, "not signed in to Tango", null);
        } else {
            try {
                response = new Response(ErrorCode.TANGO_SDK_SUCCESS, null, new JSONObject(new Gson().toJson(result)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.process(response);
            }
        });
        return true;
    }
}
