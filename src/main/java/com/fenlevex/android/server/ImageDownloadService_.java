/*
 * Singleton subclass of ImageDownloadService that supplies its dependencies and runs fetchAndCache
 * off the calling thread. getInstance_ builds the single instance lazily from the application
 * context. It then fills in the analytics and HTTP client fields before returning the instance.
 */
package com.fenlevex.android.server;

import android.content.Context;

import com.fenlevex.android.analytics.FenlevexAnalytics_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageDownloadService_
    extends ImageDownloadService
{

    private Context context_;
    private static ImageDownloadService_ instance_;

    private ImageDownloadService_(Context context) {
        super(context);
        context_ = context;
    }

    public static ImageDownloadService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside during construction and restored afterwards,
            // so building this bean leaves it unchanged.
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ImageDownloadService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    private void init_() {
        analytics = FenlevexAnalytics_.getInstance_(context_);
        httpClient = ApacheHttpClient_.getInstance_(context_);
    }

    @Override
    public void fetchAndCache(final String key, final Downloader dl) {
        // Returns at once. The fetch runs on the background executor, so callers of download never
        // wait on the network.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ImageDownloadService_.super.fetchAndCache(key, dl);
                } catch (Throwable e) {
                    // Any throwable from the fetch is passed to the default uncaught handler
                    // instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
