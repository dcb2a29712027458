package com.fenlevex.android.activity.game;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.domain.model.config.ClientState;
import com.fenlevex.android.domain.model.config.LocalClientState;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Keeps the tutorial flags of each user, by user name, in the clientState pref. One shared instance,
 * so every screen changes the same state object before it stores it.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ClientStateHandler {

    private static final Type STATES_TYPE = new TypeToken<HashMap<String, LocalClientState>>() {
    }.getType();

    @Pref
    UserPref_ userPref;

    @Bean
    ServerConnection serverConnection;

    private final Gson gson = new Gson();

    private Map<String, LocalClientState> states;

    private Map<String, LocalClientState> getStates() {
        if (states == null) {
            String json = userPref.clientState().get();
            if (json != null && json.length() > 0) {
                states = gson.fromJson(json, STATES_TYPE);
            }
            if (states == null) {
                states = new HashMap<String, LocalClientState>();
            }
        }
        return states;
    }

    /**
     * The state of the user named in the username pref, created when that user has none yet. The
     * caller changes it in place and then calls storeClientState.
     */
    public synchronized LocalClientState getStateForUser() {
        String userName = userPref.username().get();
        LocalClientState state = getStates().get(userName);
        if (state == null) {
            state = new LocalClientState();
            getStates().put(userName, state);
        }
        return state;
    }

    public synchronized void storeClientState() {
        userPref.clientState().put(gson.toJson(getStates(), STATES_TYPE));
    }

    /**
     * Marks every tutorial step shown, here and on the server.
     */
    public void setTutorialCompleted() {
        getStateForUser().setTutorialComplete();
        storeClientState();
        serverConnection.storeClientState(true, null);
    }

    /**
     * A user who completed the tutorial elsewhere sees no tutorial here either.
     */
    public void refreshFromServer() {
        serverConnection.getClientState(new ResponseListener<ClientState>() {

            @Override
            public void onSuccess(ClientState clientState) {
                if (clientState != null && clientState.isTutorialComplete()) {
                    getStateForUser().setTutorialComplete();
                    storeClientState();
                }
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage,
                    String userMessage, Map<String, Object> params) {
            }
        });
    }

    /**
     * Moves the state kept under the old user name (the guest's) to the new user name.
     */
    public synchronized void storeOldClientStateForNewUser(String oldUserName, String newUserName) {
        LocalClientState oldState = getStates().remove(oldUserName);
        if (oldState != null) {
            getStates().put(newUserName, oldState);
        }
        storeClientState();
    }

    public synchronized void clearAllStates() {
        getStates().clear();
        userPref.clientState().remove();
    }
}
