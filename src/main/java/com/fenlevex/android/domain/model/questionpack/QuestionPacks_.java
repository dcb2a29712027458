/*
 * Builds the single QuestionPacks instance on the first call, bound to the application context. It
 * then injects the ServerConnection and UserDatabase singletons through init_. Later calls return
 * the same instance whatever context they pass.
 */
package com.fenlevex.android.domain.model.questionpack;

import android.content.Context;

import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.android.server.ServerConnection_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionPacks_
        extends QuestionPacks {

    private Context context_;
    private static QuestionPacks_ instance_;

    private QuestionPacks_(Context context) {
        super(context);
        context_ = context;
    }

    public static QuestionPacks_ getInstance_(Context context) {
        // The notifier is swapped out while the singleton is built and restored afterwards.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new QuestionPacks_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs after construction, which is why the injected fields are still null during the
     * constructor.
     */
    private void init_() {
        serverConnection = ServerConnection_.getInstance_(context_);
        userDatabase = UserDatabase_.getInstance_(context_);
    }

}
