/*
 * Keeps one application-wide ServerConfigDownloadService and moves its getConfigFromS3 call onto a
 * background thread. getInstance_ builds the instance on the first call and runs init_ before
 * returning it, so the context and HTTP client fields are already set when a caller first uses it.
 */
package com.fenlevex.android.server;

import android.content.Context;

import com.fenlevex.android.server.request.ResponseListener;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServerConfigDownloadService_
    extends ServerConfigDownloadService
{

    private Context context_;
    /**
     * Every caller after the first shares this instance. It is built from the application context,
     * so it does not hold on to whichever activity asked for it first.
     */
    private static ServerConfigDownloadService_ instance_;

    private ServerConfigDownloadService_(Context context) {
        context_ = context;
    }

    public static ServerConfigDownloadService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Detaches whatever view-change notifier is current while the bean is built, so its
            // setup is not tied to a screen that is being laid out. The notifier is put back right
            // after init_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ServerConfigDownloadService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        httpClient = ApacheHttpClient_.getInstance_(context_);
    }

    @Override
    public void getConfigFromS3(final long id, final ResponseListener<Void> listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    // Runs the parent's download on the background executor with no delay. The
                    // outer call returns at once, so results arrive only through the listener.
                    ServerConfigDownloadService_.super.getConfigFromS3(id, listener);
                } catch (Throwable e) {
                    // Anything thrown on the worker thread goes to the default uncaught-exception
                    // handler instead of being lost with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }
}
