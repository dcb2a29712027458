/*
 * Polls the server for a notification timestamp and asks the current user to refresh when the
 * server's timestamp is newer. One scheduler thread runs the poller every ten seconds. A tick only
 * sends a request while a user is logged in and running is true. running follows login and logout,
 * because the instance registers itself as a login listener of the current user.
 */
package com.fenlevex.android.domain.model.user;

import android.content.Context;

import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope=EBean.Scope.Singleton)
public class UserNotifications implements User.UserLoginListener {

    /**
     * Used both as the first delay and as the period of the schedule.
     */
    private static final int POLL_PERIOD_MS = 10000;
    @Bean
    UserDatabase userDatabase;
    @Bean
    ServerConnection serverConnection;

    /**
     * Volatile because it is written from whichever thread delivers login events and read on the
     * executor thread and in the response callback.
     */
    private volatile boolean running = false;
    /**
     * A single worker thread runs scheduled ticks and pollNow calls one at a time.
     */
    private final ScheduledThreadPoolExecutor execService = new ScheduledThreadPoolExecutor(1);

    private final ResponseListener<Long> pollerListener = new ResponseListener<Long>() {

        @Override
        public void onSuccess(Long ts) {
            // Checked again because polling may have been stopped while the request was
            // outstanding.
            if (running) {
                User user = userDatabase.getCurrentUser();
                // Example: user ts 100 and server 120 triggers refresh; 120 against 120 does
                // nothing.
                if (user.ts < ts) {
                    user.refresh();
                }
            }
        }

        @Override
        public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage, Map<String, Object> errorReason) {
        }
    };

    private final Runnable notificationPoller = new Runnable() {

        @Override
        public void run() {
            if(userDatabase.getCurrentUser().isLoggedIn() && running) {
                serverConnection.getNotifications(pollerListener);
            }
        }
    };

    UserNotifications(Context ctx) {}

    @AfterInject
    void startThread() {
        // The schedule starts at injection, but ticks stay idle until onLoggedIn or
        // startNotifications sets running.
        execService.scheduleAtFixedRate(notificationPoller, POLL_PERIOD_MS, POLL_PERIOD_MS, TimeUnit.MILLISECONDS);
        userDatabase.getCurrentUser().addLoginListener(this);
    }

    public void startNotifications() {
        running = true;
    }

    public void stopNotifications() {
        running = false;
    }

    @Override
    public void onLoggedOut() {
        stopNotifications();
    }

    @Override
    public void onLoggedIn() {
        startNotifications();
    }

    @Override
    public void onGetMeError() {
    }

    /**
     * Runs one tick immediately on the executor; the logged-in and running checks still apply.
     */
    public void pollNow() {
        execService.execute(notificationPoller);
    }
}
