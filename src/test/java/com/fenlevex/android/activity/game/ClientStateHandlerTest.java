/*
 * Tests, under Robolectric, that the client state handler keeps a separate state for each stored
 * user name, and that storeClientState persists it so that a new singleton reads it back. It also
 * tests that a guest's state can be carried over to a new name. Each test first clears the
 * generated singleton field so no instance leaks between tests. The handler looks the user name up
 * in UserPref_ on each getStateForUser call, so putting a name switches which state it returns.
 */
package com.fenlevex.android.activity.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenlevex.android.UserPref_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClientStateHandlerTest {

    private Context context;
    private UserPref_ userPref;
    private ClientStateHandler handler;

    @Before
    public void setUp() {
        // The singleton outlives a test; each test starts with a fresh one on this test's context.
        ReflectionHelpers.setStaticField(ClientStateHandler_.class, "instance_", null);
        context = RuntimeEnvironment.getApplication();
        userPref = new UserPref_(context);
        handler = ClientStateHandler_.getInstance_(context);
    }

    @Test
    public void eachUserNameHasItsOwnState() {
        userPref.username().put("anna");
        handler.getStateForUser().shownBotWelcome = true;
        handler.storeClientState();

        userPref.username().put("bert");
        // A name that has never stored any state gets one with the flag false.
        assertFalse(handler.getStateForUser().shownBotWelcome);

        userPref.username().put("anna");
        assertTrue(handler.getStateForUser().shownBotWelcome);
    }

    @Test
    public void storedStateIsReadBackFromTheClientStatePref() {
        userPref.username().put("anna");
        handler.getStateForUser().shownDisclaimer = true;
        handler.storeClientState();

        // Dropping the singleton again makes getInstance_ build a new handler, so the flag can
        // only come from what storeClientState wrote.
        ReflectionHelpers.setStaticField(ClientStateHandler_.class, "instance_", null);

        assertTrue(ClientStateHandler_.getInstance_(context).getStateForUser().shownDisclaimer);
    }

    @Test
    public void guestStateMovesToTheNewUserName() {
        userPref.username().put("guest123");
        handler.getStateForUser().shownLifelinesTutorial = true;
        handler.storeClientState();

        handler.storeOldClientStateForNewUser("guest123", "anna");

        userPref.username().put("anna");
        assertTrue(handler.getStateForUser().shownLifelinesTutorial);
        userPref.username().put("guest123");
        // The move takes the state away from the guest name rather than copying it.
        assertFalse(handler.getStateForUser().shownLifelinesTutorial);
    }
}
