/*
 * Tells the push broadcast receiver to hand incoming messages to the GCMIntentService_ service
 * class.
 */
package com.fenlevex.android;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class FenlevexGCMReceiver extends GCMBroadcastReceiver{

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService_.class.getName();
	}
}
