package com.fenlevex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;
import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.domain.model.store.FenlevexStore;
import com.fenlevex.android.domain.model.user.UserNotifications;
import com.fenlevex.android.server.ConnectionListener;
import com.fenlevex.android.server.ServerConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * Base of the app's screens. It hands the lifecycle on to the added hooks, passes activity
 * results to the store before the screen, lets back button listeners take a back press before
 * the screen does, reports the screen to analytics and, while it is in front, listens to the
 * server connection.
 */
@EActivity
public abstract class FenlevexActivity extends Activity implements ConnectionListener {

    @App
    protected Fenlevex app;

    @Bean
    protected FenlevexAnalytics analytics;

    @Bean
    protected ServerConnection serverConnection;

    @Bean
    protected FenlevexStore store;

    @Bean
    protected UserNotifications userNotifications;

    private final List<ActivityHook> hooks = new CopyOnWriteArrayList<ActivityHook>();

    private final List<BackButtonListener> backButtonListeners = new ArrayList<BackButtonListener>();

    /**
     * Hooks may be added while the beans are injected, before onCreate.
     */
    public void addHook(ActivityHook hook) {
        hooks.add(hook);
    }

    public void addBackButtonListener(BackButtonListener listener) {
        backButtonListeners.add(listener);
    }

    public void removeBackButtonListener(BackButtonListener listener) {
        backButtonListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityHook hook : hooks) {
            hook.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        analytics.onStart(this);
        for (ActivityHook hook : hooks) {
            hook.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.onResume(this);
        serverConnection.addConnectionListener(this);
        for (ActivityHook hook : hooks) {
            hook.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        serverConnection.removeConnectionListener(this);
        analytics.onPause(this);
        for (ActivityHook hook : hooks) {
            hook.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        analytics.onStop(this);
        for (ActivityHook hook : hooks) {
            hook.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityHook hook : hooks) {
            hook.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (ActivityHook hook : hooks) {
            hook.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (ActivityHook hook : hooks) {
            hook.onNewIntent(intent);
        }
    }

    /**
     * The store takes its own results (the purchase flow); every other result goes to
     * handleOnActivityResult. The hooks see every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean handledByStore = store.handleOnActivityResult(requestCode, resultCode, data);
        for (ActivityHook hook : hooks) {
            hook.onActivityResult(requestCode, resultCode, data);
        }
        if (!handledByStore) {
            handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The newest back button listener is asked first; the first one that consumes the press ends
     * it. When none does, the screen gets handleOnBackPressed.
     */
    @Override
    public void onBackPressed() {
        List<BackButtonListener> listeners = new ArrayList<BackButtonListener>(backButtonListeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).onBackPressed()) {
                return;
            }
        }
        handleOnBackPressed();
    }

    protected void handleOnBackPressed() {
        forceBack();
    }

    /**
     * The plain back action, past the listeners and the screen's handling.
     */
    protected void forceBack() {
        super.onBackPressed();
    }

    /**
     * Drops the screen's views and lets go of their drawables, so their bitmaps can be freed.
     */
    protected void clearContentView() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        unbindDrawables(content);
        content.removeAllViews();
    }

    private static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    /**
     * ServerConnection calls these from its background thread; they run on the UI thread.
     */
    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onNetworkFailure() {
        Utils.showTimeoutToast(this);
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onLoginRetryError() {
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onObsoleteProtocol() {
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onMaintenanceMode(String text) {
    }

}
