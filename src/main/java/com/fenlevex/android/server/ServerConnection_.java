/*
 * Wraps ServerConnection as one shared instance. Requests run on a serial background executor, and
 * the three result callbacks always reach the parent on the main thread. getInstance_ builds the
 * instance from the application context. Its init_ then wires in preferences, the activity
 * manager, the client, the account list, the image download service, the HTTP client and
 * analytics, and only then runs the parent's receiver registration and REST template setup. A call
 * to execute goes to a worker thread and into the parent's execute. It comes back through
 * onExecuteSuccess, onExecuteError or onFailure, and each of these re-posts itself to the main
 * looper when called from another thread.
 */
package com.fenlevex.android.server;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdevio.fenlevex.protocol.response.FailedResponseDTO;
import com.fenlevex.android.Fenlevex_;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.accountlist.FenlevexAccountList_;
import com.fenlevex.android.analytics.FenlevexAnalytics_;
import com.fenlevex.android.server.request.Request;
import com.fenlevex.android.server.request.ResponseListener;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.springframework.http.HttpStatus;

public final class ServerConnection_
    extends ServerConnection
{

    private Context context_;
    private static ServerConnection_ instance_;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private ServerConnection_(Context context) {
        context_ = context;
    }

    public static ServerConnection_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current notifier during construction and restores it afterwards, as in
            // the other singletons here.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ServerConnection_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new UserPref_(context_);
        activityManager = ((ActivityManager)context_.getSystemService(Context.ACTIVITY_SERVICE));
        app = Fenlevex_.getInstance();
        fenlevexClient = new FenlevexClient_(context_);
        context = context_;
        accountList = FenlevexAccountList_.getInstance_(context_);
        downloadService = ImageDownloadService_.getInstance_(context_);
        httpClient = ApacheHttpClient_.getInstance_(context_);
        analytics = FenlevexAnalytics_.getInstance_(context_);
        // These two parent methods are called only after every field above has been assigned.
        registerNetworkActivityReceiver();
        initNewRestTemplate();
    }

    @Override
    public void onFailure(final FenlevexErrorCode error, final FailedResponseDTO responseDTO) {
        // On the main thread the parent runs at once and synchronously. From any other thread the
        // call is queued, so it runs later and after anything already waiting on the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onFailure(error, responseDTO);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    ServerConnection_.super.onFailure(error, responseDTO);
                }

            }
            );
        }
    }

    @Override
    public void onExecuteError(final ResponseListener<?> listener, final FailedResponseDTO failedResponseDTO, final HttpStatus httpStatusCode) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onExecuteError(listener, failedResponseDTO, httpStatusCode);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    ServerConnection_.super.onExecuteError(listener, failedResponseDTO, httpStatusCode);
                }

            }
            );
        }
    }

    @Override
    public <D >void onExecuteSuccess(final ResponseListener<D> listener, final D response) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onExecuteSuccess(listener, response);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    ServerConnection_.super.onExecuteSuccess(listener, response);
                }

            }
            );
        }
    }

    @Override
    public <D >void execute(final Request<D> request, final ResponseListener<D> listener) {
        // With the serial key "singleThreadExecutor", requests run one at a time in the order they
        // were submitted. The method returns before the request is even sent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "singleThreadExecutor") {


            public void execute() {
                try {
                    ServerConnection_.super.execute(request, listener);
                } catch (Throwable e) {
                    // A failure inside the parent's execute is passed to the default
                    // uncaught-exception handler rather than being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
