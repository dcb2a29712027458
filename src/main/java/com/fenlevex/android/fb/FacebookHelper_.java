/*
 * Concrete FacebookHelper that fills its dependency fields from each dependency's getInstance_
 * factory and then calls hookup, so the activity starts forwarding lifecycle calls. Instances are
 * only made through getInstance_, and the context must be a FenlevexActivity, as the parent
 * constructor casts it.
 */
package com.fenlevex.android.fb;

import android.content.Context;

import com.fenlevex.android.Fenlevex_;
import com.fenlevex.android.analytics.FenlevexAnalytics_;
import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.android.server.ServerConnection_;

public final class FacebookHelper_ extends FacebookHelper {

    private Context context_;

    private FacebookHelper_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static FacebookHelper_ getInstance_(Context context) {
        return new FacebookHelper_(context);
    }

    /**
     * Dependencies must be assigned before hookup, because lifecycle callbacks reached through the
     * hook use them.
     */
    private void init_() {
        app = Fenlevex_.getInstance();
        userDatabase = UserDatabase_.getInstance_(context_);
        analytics = FenlevexAnalytics_.getInstance_(context_);
        serverConnection = ServerConnection_.getInstance_(context_);
        hookup();
    }

    /**
     * Refreshes the context and dependencies and calls hookup again. The activity field stays the
     * one passed to the constructor, so the hook is added to that same activity once more.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
