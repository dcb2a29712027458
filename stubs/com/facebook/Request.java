// Stand-in for the Facebook Android SDK 3 Request: Graph requests answered from the local profile, no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * "me" answers the signed-in profile, "my friends" the profile's friends who play the game. The
 * answer comes later on the main looper; without an open session the request fails.
 */
public class Request {

    private final Session session;
    private final GraphUserCallback meCallback;
    private final GraphUserListCallback friendsCallback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private Request(Session session, GraphUserCallback meCallback, GraphUserListCallback friendsCallback) {
        this.session = session;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    /** The fields and order asked for change nothing: a local friend carries only id and name. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean open = session != null && session.isOpened();
                LocalProfile me = open ? LocalProfile.signedIn() : null;
                Response response = new Response(open ? null : new FacebookRequestError("session is not open"));
                if (meCallback != null) {
                    meCallback.onCompleted(me, response);
                } else if (friendsCallback != null) {
                    friendsCallback.onCompleted(me == null ? null : me.getFriends(true), response);
                }
            }
        });
    }
}
