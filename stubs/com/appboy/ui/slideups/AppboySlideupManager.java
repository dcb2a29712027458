// Stand-in for the Appboy SDK AppboySlideupManager: shows in-app slideups over an activity; there are none.
package com.appboy.ui.slideups;

import android.app.Activity;

public class AppboySlideupManager {

    private static final AppboySlideupManager INSTANCE = new AppboySlideupManager();

    private AppboySlideupManager() {
    }

    public static AppboySlideupManager getInstance() {
        return INSTANCE;
    }

    public void registerSlideupManager(Activity activity) {
    }

    public void unregisterSlideupManager(Activity activity) {
    }
}
