/*
 * Reports activity visibility and page views to the INFOnline session library. The session is
 * started in the constructor with the app's AGOF offer identifier and debug flag.
 */
package com.fenlevex.android.analytics;

import android.app.Activity;

import com.fenlevex.android.Fenlevex;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class AgofAnalytics extends AnalyticsAdapter {

    public AgofAnalytics(Fenlevex app, boolean germanPrivacyLaws) {
        super(app, germanPrivacyLaws);
        IOLSession.initIOLSession(app, app.getAgofOfferIdentifier(), app.isDebug());
    }

    @Override
    public void onStart(Activity activity) {
        IOLSession.onActivityStart();
    }

    @Override
    public void onStop(Activity activity) {
        IOLSession.onActivityStop();
    }

    @Override
    public void terminateAndAbortSession() {
        IOLSession.terminateSession();
    }

    @Override
    public void onPageView(String pageName) {
        // The page name is passed as both string arguments of the view-appeared event.
        IOLSession.logEvent(IOLEventType.ViewAppeared, pageName, pageName);
    }

}
