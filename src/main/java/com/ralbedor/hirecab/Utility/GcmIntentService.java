/*
 * Turns incoming cloud messages into ride-status updates for the map screen. onHandleIntent sorts
 * each delivered intent by message type. For ordinary messages it dispatches on the string extra
 * "type" ("1" to "5") to one of five handlers. Each handler parses "bid" and "type" into the
 * shared fields and stores them with a state code in the user settings preferences. It then either
 * broadcasts a "push" intent inside the app when MapActivity.activeId is 1, or posts a
 * notification that opens MapActivity with those values; the wake lock held by the broadcast
 * receiver is released at the end of onHandleIntent.
 */
package com.ralbedor.hirecab.Utility;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralbedor.hirecab.Activity.MapActivity;
import com.ralbedor.hirecab.R;

/**
 * This {@code IntentService} does the actual handling of the GCM message. {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Looked up again before each notify call, so it only holds the manager from the most recent
	 * one.
	 */
	private NotificationManager mNotificationManager;
	/**
	 * Every notify call in this service uses this id, so each new notification replaces the one
	 * still showing.
	 */
	public static final int NOTIFICATION_ID = 1;
	String TAG = "push";
	/**
	 * bid and type are shared by all handlers and are written to preferences even when parsing
	 * fails; they then keep the value from an earlier message on this instance, or 0 if none was
	 * parsed yet.
	 */
	int bid = 0;
	/**
	 * Set only by the end-trip handler, which passes it on with its notification.
	 */
	String amount;
	int type = 0;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * IntentService runs this on its worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		intent.getExtras().getString("key1");

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type and ignore any message types that are not recognized.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// Send-error and deleted-message types post the bundle's text through
				// sendNotification, which opens MapActivity without any extras.
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					// Five pauses of 5 ms each, about 25 ms in total, logged with elapsed
					// realtime; an interrupt just ends a pause early.
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());				
				try {
					if (intent == null) {
						return;
					} else {
						// Mapping from type to stored state: "1" gives 2, "2" gives 3, "3" gives
						// 4, "4" and "5" give 0, and any other value only reaches the log line. A
						// missing type extra makes equals throw NullPointerException, which the
						// catch below prints, skipping the log but still reaching the wake lock
						// release.
						if (intent.getExtras().getString("type").equals("1")) {
							ShowNotificationRecievedMsg(intent);
						} else if (intent.getExtras().getString("type").equals("2")) {
							ShowNotificationDriverReached(intent);
						} else if (intent.getExtras().getString("type").equals("3")) {
							ShowNotificationDriverStartTrip(intent);
						} else if (intent.getExtras().getString("type").equals("4")) {
							ShowNotificationDriverEndTrip(intent);
						} else if (intent.getExtras().getString("type").equals("5")) {
							ShowNotificationDriverCancelledTrip(intent);
						}
					}

					Log.i(TAG, "Received: " + extras.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		// Request code 0 with no flags, so repeated calls resolve to one PendingIntent for the
		// same plain MapActivity intent.
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MapActivity.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.lakeway_app_icon)
				.setContentTitle("Hire a Cab").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg)
				.setAutoCancel(true).setSound(alarmSound);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Handles type "1", storing state 2 and showing "Driver On The Way".
	 */
	private void ShowNotificationRecievedMsg(Intent intent) {

		try {
			// If an extra is missing or not a decimal integer, the exception is swallowed and the
			// fields keep earlier values; bid is parsed first, so a bad bid also leaves type
			// unparsed. Example: bid "17" and type "1" give bid 17, type 1.
			bid = Integer.valueOf(intent.getExtras().getString("bid"));
			type = Integer.valueOf(intent.getExtras().getString("type"));

		} catch (Exception e) {

		}
		// commit writes synchronously, so the new state is saved before the broadcast or
		// notification below goes out.
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(CommonConstants.USER_STATE, 2);
		editor.putInt(CommonConstants.USER_BID, bid);
		editor.putInt(CommonConstants.USER_TYPE, type);
		editor.commit();
		// With activeId equal to 1 the update is delivered as an in-app broadcast; otherwise it
		// becomes a notification.
		if (MapActivity.activeId == 1) {
			// setPackage limits delivery of the "push" broadcast to receivers in this app's own
			// package.
			Intent pushIntent = new Intent("push").setPackage(getPackageName());
			// These parse the extras again instead of using the fields, so a bad value throws
			// NumberFormatException out of the handler into onHandleIntent's catch, after
			// preferences are already saved.
			pushIntent.putExtra("bid", Integer.valueOf(intent.getExtras().getString("bid")));
			pushIntent.putExtra("type", Integer.valueOf(intent.getExtras().getString("type")));
			pushIntent.putExtra("state", 2);
			sendBroadcast(pushIntent);
		} else {
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent(this, MapActivity.class);
			intent1.putExtra("bid", bid);
			intent1.putExtra("type", type);
			// NEW_TASK is required to start an activity from a service context; CLEAR_TOP brings
			// an existing MapActivity to the top instead of stacking a new one.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The request code falls in 0 to 99; for example, Math.random() returning 0.4237 gives
			// 42. With FLAG_UPDATE_CURRENT, a code that repeats makes the existing PendingIntent
			// take the new extras.
			PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);

			String notificationString = "Driver On The Way";
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.lakeway_app_icon)
					.setContentTitle("Hire a Cab").setStyle(new NotificationCompat.BigTextStyle().bigText(notificationString))
					.setContentText(notificationString).setAutoCancel(true).setSound(alarmSound);

			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		}

	}

	/**
	 * Handles type "2" in the same way, storing state 3 and showing "Driver Reached".
	 */
	private void ShowNotificationDriverReached(Intent intent) {
		try {

			// type is parsed before bid here, so a bad type leaves both fields at their earlier
			// values.
			type = Integer.valueOf(intent.getExtras().getString("type"));
			bid = Integer.valueOf(intent.getExtras().getString("bid"));

		} catch (Exception e) {

		}
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(CommonConstants.USER_STATE, 3);
		editor.putInt(CommonConstants.USER_BID, bid);
		editor.putInt(CommonConstants.USER_TYPE, type);
		editor.commit();
		if (MapActivity.activeId == 1) {
			Intent pushIntent = new Intent("push").setPackage(getPackageName());
			pushIntent.putExtra("bid", Integer.valueOf(intent.getExtras().getString("bid")));
			pushIntent.putExtra("type", Integer.valueOf(intent.getExtras().getString("type")));
			pushIntent.putExtra("state", 3);
			sendBroadcast(pushIntent);
		} else {
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent(this, MapActivity.class);
			intent1.putExtra("bid", bid);
			intent1.putExtra("type", type);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);

			String notificationString = "Driver Reached";
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.lakeway_app_icon)
					.setContentTitle("Hire a Cab").setStyle(new NotificationCompat.BigTextStyle().bigText(notificationString))
					.setContentText(notificationString).setAutoCancel(true).setSound(alarmSound);

			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}

	}

	/**
	 * Handles type "3", storing state 4 and showing "Driver Start Trip".
	 */
	private void ShowNotificationDriverStartTrip(Intent intent) {
		try {
			bid = Integer.valueOf(intent.getExtras().getString("bid"));
			type = Integer.valueOf(intent.getExtras().getString("type"));

		} catch (Exception e) {

		}
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(CommonConstants.USER_STATE, 4);
		editor.putInt(CommonConstants.USER_BID, bid);
		editor.putInt(CommonConstants.USER_TYPE, type);
		editor.commit();
		if (MapActivity.activeId == 1) {
			Intent pushIntent = new Intent("push").setPackage(getPackageName());
			pushIntent.putExtra("bid", Integer.valueOf(intent.getExtras().getString("bid")));
			pushIntent.putExtra("type", Integer.valueOf(intent.getExtras().getString("type")));
			pushIntent.putExtra("state", 4);
			sendBroadcast(pushIntent);
		} else {
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent(this, MapActivity.class);
			intent1.putExtra("bid", bid);
			intent1.putExtra("type", type);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);

			String notificationString = "Driver Start Trip";
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.lakeway_app_icon)
					.setContentTitle("Hire a Cab").setStyle(new NotificationCompat.BigTextStyle().bigText(notificationString))
					.setContentText(notificationString).setAutoCancel(true).setSound(alarmSound);

			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}

	}

	/**
	 * Handles type "4", storing state 0 and also forwarding the "amount" extra in both the
	 * broadcast and the notification.
	 */
	private void ShowNotificationDriverEndTrip(Intent intent) {
		try {

			bid = Integer.valueOf(intent.getExtras().getString("bid"));
			type = Integer.valueOf(intent.getExtras().getString("type"));
			// String.valueOf on a missing amount yields the four-character text "null", not a null
			// reference. Unlike the other handlers, parse failures here are printed.
			amount = String.valueOf(intent.getExtras().getString("amount"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// State 0 is stored both here and for a cancelled trip, so the two outcomes differ only in
		// the text shown and in the amount extra.
		editor.putInt(CommonConstants.USER_STATE, 0);
		editor.putInt(CommonConstants.USER_BID, bid);
		editor.putInt(CommonConstants.USER_TYPE, type);
		editor.commit();
		if (MapActivity.activeId == 1) {
			Intent pushIntent = new Intent("push").setPackage(getPackageName());
			pushIntent.putExtra("bid", Integer.valueOf(intent.getExtras().getString("bid")));
			pushIntent.putExtra("type", Integer.valueOf(intent.getExtras().getString("type")));
			// The amount is read from the extras again here rather than from the field set above.
			pushIntent.putExtra("amount", String.valueOf(intent.getExtras().getString("amount")));
			pushIntent.putExtra("state", 0);
			sendBroadcast(pushIntent);
		} else {
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent(this, MapActivity.class);
			intent1.putExtra("bid", bid);
			intent1.putExtra("type", type);
			intent1.putExtra("amount", amount);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);

			String notificationString = "Driver End Trip";
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.lakeway_app_icon)
					.setContentTitle("Hire a Cab").setStyle(new NotificationCompat.BigTextStyle().bigText(notificationString))
					.setContentText(notificationString).setAutoCancel(true).setSound(alarmSound);

			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		}

	}

	/**
	 * Handles type "5", storing state 0 and showing "Driver Canceled Trip" with no amount.
	 */
	private void ShowNotificationDriverCancelledTrip(Intent intent) {
		try {

			// As in the reached handler, type is parsed first, so a bad type leaves bid unparsed
			// too.
			type = Integer.valueOf(intent.getExtras().getString("type"));
			bid = Integer.valueOf(intent.getExtras().getString("bid"));

		} catch (Exception e) {

		}
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(CommonConstants.USER_STATE, 0);
		editor.putInt(CommonConstants.USER_BID, bid);
		editor.putInt(CommonConstants.USER_TYPE, type);
		editor.commit();
		if (MapActivity.activeId == 1) {
			Intent pushIntent = new Intent("push").setPackage(getPackageName());
			pushIntent.putExtra("bid", Integer.valueOf(intent.getExtras().getString("bid")));
			pushIntent.putExtra("type", Integer.valueOf(intent.getExtras().getString("type")));
			pushIntent.putExtra("state", 0);
			sendBroadcast(pushIntent);
		} else {
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent1 = new Intent(this, MapActivity.class);
			intent1.putExtra("bid", bid);
			intent1.putExtra("type", type);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);

			String notificationString = "Driver Canceled Trip";
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.lakeway_app_icon)
					.setContentTitle("Hire a Cab").setStyle(new NotificationCompat.BigTextStyle().bigText(notificationString))
					.setContentText(notificationString).setAutoCancel(true).setSound(alarmSound);

			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}

	}
}
