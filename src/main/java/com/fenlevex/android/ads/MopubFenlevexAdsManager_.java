/*
 * Generated subclass that injects analytics after the base constructor has run. getInstance_
 * returns a new instance on every call.
 */
package com.fenlevex.android.ads;

import android.content.Context;

import com.fenlevex.android.analytics.FenlevexAnalytics_;

public final class MopubFenlevexAdsManager_
    extends MopubFenlevexAdsManager
{

    private Context context_;

    private MopubFenlevexAdsManager_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    /**
     * Only the analytics lookup uses the new context; activity keeps the context given at
     * construction.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static MopubFenlevexAdsManager_ getInstance_(Context context) {
        return new MopubFenlevexAdsManager_(context);
    }

    private void init_() {
        analytics = FenlevexAnalytics_.getInstance_(context_);
    }

}
