// Stand-in for the Appboy SDK AppboyNavigator: opens what a slideup or feed card points to.
package com.appboy.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public abstract class AppboyNavigator {

    public abstract void gotoNewsFeed(Context context, Bundle extras);

    /** Opens the URI with whatever app views it. */
    public void gotoURI(Context context, Uri uri, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
}
