/*
 * Calls the click listener stored in the static field with a null view whenever any broadcast
 * arrives, and does nothing while no listener is set.
 */
package com.fenlevex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class SlideUpClickBroadcastReceiver extends BroadcastReceiver {

	public static View.OnClickListener onFeedClickListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		View.OnClickListener listener = onFeedClickListener;
		if (listener != null)
			listener.onClick(null);
	}

}
