/*
 * Handles push messaging events: registration, unregistration, errors and incoming messages. On a
 * message, it reads the key and two parameters from the intent extras. If the user allows
 * notifications, it turns them into localized text and posts a notification whose sound, vibration
 * and lights follow user preferences. It then asks the notification poller to poll, except for
 * chat messages without text. Registration tokens go both to the game server and to Appboy.
 */
package com.fenlevex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.appboy.Appboy;
import com.google.android.gcm.GCMBaseIntentService;
import com.fenlevex.android.domain.model.user.UserNotifications;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EService
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Values expected in the "k" extra; each one selects a string resource in getMessage.
	 */
	private static final String GCM_INVITATION_RECEIVED = "APNS_invitation_received";
	private static final String GCM_YOUR_TURN = "APNS_your_turn";
	private static final String GCM_GAME_WON = "APNS_game_won";
	private static final String GCM_GAME_DRAW = "APNS_game_draw";
	private static final String GCM_GAME_LOST = "APNS_game_lost";
	private static final String GCM_GAME_RESIGNED = "APNS_game_resigned";
	private static final String GCM_ZEROTH_REMINDER = "APNS_zeroth_reminder";
	private static final String GCM_FIRST_REMINDER = "APNS_first_reminder";
	private static final String GCM_SECOND_REMINDER = "APNS_second_reminder";
	private static final String GCM_THIRD_REMINDER = "APNS_third_reminder";
	private static final String GCM_GENERAL_REMINDER = "APNS_general_reminder";
	private static final String GCM_GAME_TIMEOUT = "APNS_game_timeout";
	private static final String GCM_CHAT_MESSAGE = "APNS_chat_message";

	@Bean
	ServerConnection serverConnection;

	@Bean
	UserNotifications poller;

	@App
	Fenlevex app;

	@SystemService
	NotificationManager notificationManager;

	@Pref
	UserPref_ userPref;

	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] { app.getGcmSenderId() };
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("Quiz", "GCMIntentService: onError: " + errorId);

		if (errorId.equals("ACCOUNT_MISSING")) {
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("Quiz", "GCMIntentService: onMessage: " + intent.getExtras().toString());


		String key = intent.getStringExtra("k");
		String p0 = intent.getStringExtra("p0");
		String p1 = intent.getStringExtra("p1");

		// The notify preference only gates the visible notification; polling below still happens.
		if (userPref.isNotified().get()) {
			String message = getMessage(key, p0, p1);
			Log.e("Quiz", "GCMIntentService: message is: " + message);

			if (message != null) {
				// The id comes from p0, so a new message with the same p0 replaces the earlier
				// notification instead of adding another.
				createNotification(message, p0.hashCode());
			}
		}

		// chat notifications without message text don't trigger a poll
		boolean emptyChat = GCM_CHAT_MESSAGE.equals(key) && TextUtils.isEmpty(p1);
		if (!emptyChat) {
			poller.pollNow();
		}
	}

	@Override
	protected void onRegistered(Context context, String gcmDeviceToken) {
		Log.d("Quiz", "GCMIntentService: onRegistered: " + gcmDeviceToken);
		serverConnection.registerDeviceToken(gcmDeviceToken, null);
		
		Appboy.getInstance(this).registerAppboyGcmMessages(gcmDeviceToken);

	}

	@Override
	protected void onUnregistered(Context context, String gcmDeviceToken) {
		Log.d("Quiz", "GCMIntentService: onUnregistered: " + gcmDeviceToken);
		// Only the Appboy push registration is dropped here; the server connection is not called.
		Appboy.getInstance(this).unregisterAppboyPushMessages();

	}

	/**
	 * Formats the string resource for the key with p0. Chat messages also use p1, and fall back to
	 * the bare p0 when p1 is empty. An unknown or null key returns null, so no notification is
	 * shown.
	 */
	private String getMessage(String key, String p0, String p1) {
		Context context = getApplicationContext();
		String message = null;
		if (GCM_INVITATION_RECEIVED.equals(key)) {
			message = context.getString(R.string.APNS_invitation_received, p0);
		} else if (GCM_YOUR_TURN.equals(key)) {
			message = context.getString(R.string.APNS_your_turn, p0);
		} else if (GCM_GAME_WON.equals(key)) {
			message = context.getString(R.string.APNS_game_won, p0);
		} else if (GCM_GAME_LOST.equals(key)) {
			message = context.getString(R.string.APNS_game_lost, p0);
		} else if (GCM_GAME_DRAW.equals(key)) {
			message = context.getString(R.string.APNS_game_draw, p0);
		} else if (GCM_GAME_RESIGNED.equals(key)) {
			message = context.getString(R.string.APNS_game_resigned, p0);
		} else if (GCM_ZEROTH_REMINDER.equals(key)) {
			message = context.getString(R.string.APNS_zeroth_reminder, p0);
		} else if (GCM_FIRST_REMINDER.equals(key)) {
			message = context.getString(R.string.APNS_first_reminder, p0);
		} else if (GCM_SECOND_REMINDER.equals(key)) {
			message = context.getString(R.string.APNS_second_reminder, p0);
		} else if (GCM_THIRD_REMINDER.equals(key)) {
			message = context.getString(R.string.APNS_third_reminder, p0);
		} else if (GCM_GENERAL_REMINDER.equals(key)) {
			message = context.getString(R.string.APNS_general_reminder, p0);
		} else if (GCM_GAME_TIMEOUT.equals(key)) {
			message = context.getString(R.string.APNS_game_timeout, p0);
		} else if (GCM_CHAT_MESSAGE.equals(key)) {
			if (!TextUtils.isEmpty(p1)) {
				message = context.getString(R.string.APNS_chat_message, p0, p1);
			} else {
				message = p0;
			}
		}
		return message;
	}

	private void createNotification(String message, int id) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

		builder.setSmallIcon(R.drawable.ic_icon);

		// From API 11 on, the message is shown in the custom notification layout. Older versions
		// use the app name as title and the message as text.
		if (Build.VERSION.SDK_INT >= 11) {
			RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.notification);
			mContentView.setTextViewText(R.id.notification_body, message);

			builder.setContent(mContentView);
		} else {
			builder.setContentTitle(getApplicationContext().getString(R.string.app_name));
			builder.setContentText(message);
		}

		builder.setDefaults(getNotificationSensors());

		builder.setAutoCancel(true);

		Intent startAppIntent = new Intent(getApplicationContext(), app.getStartActivity());
		// Request code 0 and flags 0 are the same for every notification, so all of them share one
		// PendingIntent that opens the start activity.
		PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, startAppIntent, 0);

		builder.setContentIntent(intent);
		
		notificationManager.notify(id, builder.getNotification());
	}

	/**
	 * Builds the notification defaults bitmask from three preferences. Each preference counts as
	 * on when unset, so by default all three are used. For example, turning sound off gives
	 * DEFAULT_VIBRATE | DEFAULT_LIGHTS.
	 */
	private int getNotificationSensors() {
		int sensors = 0;

		if (userPref.isNotificationSound().getOr(true)) {
			sensors |= Notification.DEFAULT_SOUND;
		}

		if (userPref.isNotificationVibration().getOr(true)) {
			sensors |= Notification.DEFAULT_VIBRATE;
		}

		if (userPref.isNotificationLight().getOr(true)) {
			sensors |= Notification.DEFAULT_LIGHTS;
		}

		return sensors;
	}
}
