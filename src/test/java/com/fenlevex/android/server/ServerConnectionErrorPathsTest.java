/*
 * Tests ServerConnection's error paths against a local GameServer, which each test starts and
 * stops. setUp clears the ServerConnection and ApacheHttpClient singletons and writes the server's
 * URL into the serverUrl pref before the connection is built. The Outcome class records a
 * ResponseListener's answer, and await idles the main looper until that answer arrives or ten
 * seconds pass. The maintenance test instead watches a ConnectionListener and polls a shared
 * reference until one of its callbacks fires.
 */
package com.fenlevex.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fenlevex.android.UserPref_;
import com.fenlevex.android.domain.model.user.LoginUserResponse;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.server.GameServer;

/**
 * ServerConnection's error paths against the game server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionErrorPathsTest {

    private GameServer server;
    private UserPref_ prefs;
    private ServerConnection connection;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        server.start();
        // The singletons outlive a test; each test gets fresh ones (and an empty cookie store).
        ReflectionHelpers.setStaticField(ServerConnection_.class, "instance_", null);
        ReflectionHelpers.setStaticField(ApacheHttpClient_.class, "instance_", null);
        Context context = RuntimeEnvironment.getApplication();
        prefs = new UserPref_(context);
        prefs.serverUrl().put(GameServer.ROOT_URL);
        connection = ServerConnection_.getInstance_(context);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, and this stops it.
        server.stop();
    }

    @Test
    public void unauthorizedCallLogsInAgainWithTheStoredTokenAndIsRetried() throws Exception {
        Outcome<LoginUserResponse> guest = new Outcome<LoginUserResponse>();
        // The guest login supplies the access token and user id used in the rest of the test.
        connection.createGuestUser("0123456789abcdef0123456789abcdef", "en", guest);
        LoginUserResponse login = guest.await();
        // No session cookie any more: the next call is refused with 401 until the stored token logs in again.
        connection.onLoggedOut();
        // These are stored after onLoggedOut, so they are the stored token and id that the next
        // call finds.
        prefs.accessToken().put(login.accessToken);
        prefs.userid().put(login.id);

        Outcome<Long> notifications = new Outcome<Long>();
        connection.getNotifications(notifications);

        // await already asserts that an answer came; not null means onSuccess delivered a value.
        assertNotNull(notifications.await());
        // After the retried call, the connection holds the token that was stored in the prefs.
        assertEquals(login.accessToken, connection.getAccessToken());
    }

    @Test
    public void maintenanceModeReachesTheConnectionListenersWithTheServerText() throws Exception {
        server.setMaintenance("Back at noon");
        final AtomicReference<String> text = new AtomicReference<String>();
        ConnectionListener listener = new ConnectionListener() {
            @Override
            public void onNetworkFailure() {
                // Each of the other callbacks stores its own text, so if the wrong path is taken
                // the assertion shows which one.
                text.set("network failure");
            }

            @Override
            public void onLoginRetryError() {
                text.set("login retry error");
            }

            @Override
            public void onObsoleteProtocol() {
                text.set("obsolete protocol");
            }

            @Override
            public void onMaintenanceMode(String message) {
                text.set(message);
            }
        };
        connection.addConnectionListener(listener);

        // No response listener is given, so the maintenance text is seen only through the
        // connection listener.
        connection.getMaintenanceMode(null);

        // Polls every 20 ms for up to ten seconds. text stays null until a callback sets it.
        long end = System.currentTimeMillis() + 10000;
        while (text.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("Back at noon", text.get());
    }

    @Test
    public void wrongPasswordFailsWithAccessForbidden() throws Exception {
        Outcome<LoginUserResponse> login = new Outcome<LoginUserResponse>();
        connection.login("nobody", "wrong password", login);

        // On failure the returned data is null and is ignored here; only the recorded error code
        // is checked.
        login.await();
        assertEquals(ServerConnection.FenlevexErrorCode.ACCESS_FORBIDDEN, login.error);
    }

    /** A listener that records the answer, delivered on the main looper, which await runs. */
    private static class Outcome<E> implements ResponseListener<E> {
        volatile boolean done;
        /**
         * Stays null when the call fails.
         */
        E data;
        /**
         * Stays null when the call succeeds.
         */
        ServerConnection.FenlevexErrorCode error;

        @Override
        public void onSuccess(E data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage, String userMessage,
                Map<String, Object> params) {
            error = errorCode;
            done = true;
        }

        E await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // Fails with the message "answer received" when ten seconds pass with neither
            // callback.
            assertEquals("answer received", true, done);
            return data;
        }
    }
}
