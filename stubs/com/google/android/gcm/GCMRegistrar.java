// Stand-in for the GCM client library's GCMRegistrar: local registration, answered by a GCM registration intent to the app.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Registering broadcasts the GCM registration intent with an id made from the package and the
 * sender ids to the app's own receiver, as the GCM service would; unregistering broadcasts the
 * "unregistered" answer. The app's GCMBaseIntentService stores the id, which getRegistrationId
 * then returns.
 */
public final class GCMRegistrar {

    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** The stand-in device always has GCM. */
    public static void checkDevice(Context context) {
    }

    /** Nothing to check: the registration intent goes straight to the app's package. */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = "gcm-" + context.getPackageName() + "-" + TextUtils.join(",", senderIds);
        context.sendBroadcast(registrationIntent(context).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    public static void unregister(Context context) {
        context.sendBroadcast(registrationIntent(context).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    static void setRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    private static Intent registrationIntent(Context context) {
        return new Intent(INTENT_REGISTRATION).setPackage(context.getPackageName());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
