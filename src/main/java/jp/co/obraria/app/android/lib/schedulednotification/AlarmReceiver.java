/*
 * Handles each broadcast an alarm fires. It reads the alarm key, the app version code the intent
 * was created with and the request code from the extras, and cancels the registration if the
 * intent came from another app version. Otherwise it looks the alarm up in AlarmStore and may skip
 * a once-a-day repeating alarm. For the alarm_notification action it posts a notification that
 * opens NotificationIntermediateActivity, records the display time in shared preferences and
 * prunes expired one-time alarms.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;

public class AlarmReceiver extends BroadcastReceiver {
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	private final String TAG = "AlarmReceiver";

	@SuppressLint("ParserError")
	@Override
	public void onReceive(Context context, Intent intent) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sNow = sdf.format(new Date(System.currentTimeMillis()));
		String action = intent.getAction();
		String notificationDesc = "";
		String key = "";
		// Defaults used when extras are missing: an empty key, version 0 and request code 0 then
		// go through the same version check below.
		int createdAppVersionCode = 0;
		int requestCode = 0;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			key = extras.getString(Alarm.ALARM_KEY);
			createdAppVersionCode = extras
					.getInt(Alarm.ALARM_CREATED_VERSION_CODE);
			requestCode = extras.getInt(Alarm.ALARM_RC);
		} else {
			Utils.e(TAG, "unable to get intent extras");
		}

		// Intents carry the version code that was current when AlarmStore built them. After a
		// version change, the old registration is cancelled here, using the old version code and
		// request code to rebuild its pending intent.
		if (createdAppVersionCode != Utils.getCurrentAppVersionCode(context)) {
			Utils.d("intent is created by old versionCode: "
					+ createdAppVersionCode + ", key = " + key + "request code = " + requestCode
					+ " will be cancelled.");
			AlarmStore.getInstance(context).cancelAlarmFromPreviousVersion(key,
					createdAppVersionCode, requestCode);
		} else {
			Utils.d("intent is from current version");
			Alarm alarm = AlarmStore.getInstance(context).getAlarm(key);
			if (alarm != null) {
				notificationDesc = alarm.getNotificationDescription();
				//if this is いちにちいっかい alarm and last notification is already shown, just return
				if ((alarm.getType().equals(Alarm.TYPE_REPEATING) && (alarm.getIntervalMillis() == Const.MILLIS_OF_ONE_DAY))) {
					Utils.d("found 一日一回のアラーム" + alarm);
					if (Utils.wasLastNotificationShown(context, alarm)) {
						Utils.d("前回の通知が表示されたことがあるので、スキップします");
						return;
					}
				}

				Utils.d("AlarmReceiver.onReceive() " + sNow 
						+ ", desc = " + notificationDesc + ", intent = " + intent);
			} else {
				Utils.e(TAG, "no Alarm found with key = " + key
						+ ", createdAppVersionCode = " + createdAppVersionCode);
				return;
			}

			if ("alarm_notification".equals(action)) {
				mIntent = new Intent(context,
						NotificationIntermediateActivity.class);
				// The tap intent reuses the alarm's request code with FLAG_UPDATE_CURRENT, so each
				// alarm keeps one activity PendingIntent whose extras are refreshed on every
				// firing. The notification id is that same request code, so a new firing replaces
				// the alarm's earlier notification.
				mIntent.putExtra(NotificationIntermediateActivity.EXTRA_ALARM_DESC,
						alarm.getNotificationDescription());

				// Gets an instance of the NotificationManager service
				mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// configurate notification
				int iconId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
				// pending intent
				mPendingIntent = PendingIntent.getActivity(context, alarm.getRequestCode(),
						mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// setLatestEventInfo is gone from the platform (API 23); the builder sets the same
				// icon, ticker, title, text and tap intent.
				mNotification = new Notification.Builder(context)
						.setSmallIcon(iconId)
						.setTicker(alarm.getNotificationDescription())
						.setWhen(System.currentTimeMillis())
						.setContentTitle(Utils.getApplicationName())
						.setContentText(alarm.getNotificationDescription())
						.setContentIntent(mPendingIntent)
						.build();
				
				// Plain assignment replaces every flag build() set with auto-cancel alone, so
				// tapping the notification dismisses it.
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				
				//Tracking
				TrackerWrapper.init(context.getApplicationContext());
				TrackerWrapper
						.sendEvent(
								"local notification",
								"表示",
								alarm.getNotificationDescription()
										+ " received at " + sNow, 1L);
				// Passes the notification to the NotificationManager
				// service
				mNotificationManager.notify(alarm.getRequestCode(),
						mNotification);

				// store the time the notification was displayed
				SharedPreferences prefs = context.getSharedPreferences(
						"jp.co.obraria.app.android.lib.schedulednotification", Context.MODE_PRIVATE);
				// Stores the current time under the alarm key; commit() writes synchronously
				// before onReceive returns.
				prefs.edit().putLong(key, System.currentTimeMillis()).commit();
				
				//remove expired one time alarms
				AlarmStore.getInstance(context).removeExpiredOnTimeAlarms();
			}
		}
	}
}
