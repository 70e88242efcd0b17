/*
 * Keeps one in-memory alarm list per process, loads it from alarms.json on first use and registers
 * each alarm with AlarmManager as a broadcast to AlarmReceiver. The create methods all go through
 * addAlarm, which deduplicates by the key derived from the settings description, registers the
 * alarm and saves the file. Every registration first cancels the alarm's earlier one. Each pending
 * intent carries the key, the current app version code and the request code, which AlarmReceiver
 * uses to find the alarm or cancel registrations from another version.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class AlarmStore {

	private static AlarmStore sAlarmStore;
	private Context mAppContext;

	private ArrayList<Alarm> mAlarms;
	private AlarmJSONSerializer mAlarmJSONSerializer;

	private final String TAG = "AlarmStore";
	private final String FILE_NAME = "alarms.json";
	private final int NO_INTERVAL = 0;

	/**
	 * Runs once per process: a load failure falls back to an empty list, expired one-time alarms
	 * are dropped, and each enabled alarm is registered again, which BootReceiver relies on by
	 * calling getInstance.
	 */
	private AlarmStore(Context appContext) {
		mAppContext = appContext;
		mAlarmJSONSerializer = new AlarmJSONSerializer(mAppContext, FILE_NAME);
		Utils.setContext(mAppContext);
		Utils.d("AlarmStore iniiation, appContext = "
				+ appContext);

		if (Utils.isAppUpgraded(appContext)) {
			Utils.d("application version upgraded.");
		}


		try {
			mAlarms = mAlarmJSONSerializer.loadAlarmsFromFile();
			Utils.d(TAG, "load alarms from file");
		} catch (Exception e) {
			mAlarms = new ArrayList<Alarm>();
			Utils.e(TAG, "Error loading alarms: " + e);
		}

		removeExpiredOnTimeAlarms();

		// re-register all alarm
		for (Alarm al : mAlarms) {
			if (al.isIsEnabled() == true) {
				enableAlarm(al);
			}
		}

	}

	/**
	 * Stores the application context, so the singleton never keeps an activity or receiver context
	 * alive.
	 */
	public static AlarmStore getInstance(Context c) {
		if (sAlarmStore == null) {
			sAlarmStore = new AlarmStore(c.getApplicationContext());
		}
		return sAlarmStore;
	}

	/**
	 * 
	 * @param settingsDesc
	 * @param notificationDescrpition
	 * @param hour
	 *            should be hour in 24 Hours format
	 * @param minute
	 */
	public void createEverydayAlarm(String settingsDesc,
			String notificationDescrpition, int hour, int minute) {
		// get event timeinmillis (current day)
		Calendar calendar = Calendar.getInstance();
		long milliseondNow = calendar.getTimeInMillis();
		// Only hour and minute are replaced; seconds and milliseconds stay those of now. Example:
		// at 10:00:12.500 with 9:30 requested, today's 09:30:12.500 has passed, so the first alarm
		// is tomorrow at 09:30:12.500, then daily.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		long milliseondAlertOfToday = calendar.getTimeInMillis();

		long milliseondFirstAlarmTime;

		// start today only if today's time is more than 3 seconds away
		if (milliseondAlertOfToday > milliseondNow + 3000) {
			milliseondFirstAlarmTime = milliseondAlertOfToday;
			Utils.d(TAG, "first alarm will happen today.");
		} else {
			Utils.d(TAG, "first alarm will happen tommorrow");
			milliseondFirstAlarmTime = milliseondAlertOfToday + Const.MILLIS_OF_ONE_DAY;
		}

		addAlarm(settingsDesc, notificationDescrpition,
				milliseondFirstAlarmTime, Const.MILLIS_OF_ONE_DAY,
				Alarm.TYPE_REPEATING);

	}

	public void createRepeatingAlarm(String settingsDesc,
			String notificationDescrpition, long triggerAtMillis, long intervalMillis) {
		addAlarm(settingsDesc, notificationDescrpition, triggerAtMillis,
				intervalMillis, Alarm.TYPE_REPEATING);
	}
	
	public void createOneTimeAlarm(String settingsDesc, String notificationDescrpition, long triggerAtMillis ){
		addAlarm(settingsDesc, notificationDescrpition, triggerAtMillis, NO_INTERVAL, Alarm.TYPE_ONE_TIME );
	}

	public void createChangeableAlarm(String settingsDesc,
			String notificationDescrpition, long triggerAtMillis) {
		addAlarm(settingsDesc, notificationDescrpition, triggerAtMillis,
				NO_INTERVAL, Alarm.TYPE_CHANGEABLE);
	}

	/**
	 * A repeating alarm whose key already exists is left untouched. A changeable or one-time alarm
	 * with an existing key only gets the new trigger time and keeps its old descriptions and
	 * interval. Any other request appends a new Alarm.
	 */
	private void addAlarm(String settingsDesc, String notificationDescrpition,
			long triggerAtiMillis, long intervalMillis, String type) {
		//expired one time alarms will not be added
		if( (type.equals(Alarm.TYPE_ONE_TIME)) && (triggerAtiMillis < System.currentTimeMillis()) ){
			Utils.d(TAG, "Expired Alarm: " + settingsDesc + " no need to add");
			return;
		}

		Alarm al = getAlarm(Utils.md5(settingsDesc));

		// if alarm is TYPE_REPEATING ignore duplicated request
		// same settingDesc means no distinction between different triggerAtMillis and intervalMillis
		if (al != null && (al.getType().equals(Alarm.TYPE_REPEATING))) {
			Utils.d(TAG, "Alarm: " + settingsDesc
					+ " already exists in mAlarms.");
		} else {
			//try to remove expired one time alarms before add
			removeExpiredOnTimeAlarms();
			al = getAlarm(Utils.md5(settingsDesc));
			
			//if type==TYPE_CHANGEABLE and exists with same key, just update triggerAtMillis
			if( al != null && (al.getType().equals(Alarm.TYPE_CHANGEABLE)) ){
				Utils.d(TAG, "Update Alarm: " + settingsDesc
						+ " triggerAtMillis");
				al.setTriggerAtiMillis(triggerAtiMillis);
			}else if( al != null && (al.getType().equals(Alarm.TYPE_ONE_TIME))  ){
				Utils.d(TAG, "Update Alarm: " + settingsDesc
						+ " triggerAtMillis");
				al.setTriggerAtiMillis(triggerAtiMillis);
				
			}else{
				Utils.d(TAG, "Alarm: " + settingsDesc
						+ " not found. Add to mAlarms");
				al = new Alarm(settingsDesc, notificationDescrpition,
						triggerAtiMillis, intervalMillis, type);
				// add to Alarms
				mAlarms.add(al);
			}
			// Reached on all three non-repeating paths: the registration replaces any earlier one
			// for the alarm, and the whole list is written to file.
			enableAlarm(al);
			saveAlarms();
		}
	} 

	/**
	 * Linear search returning the first alarm with an equal key, or null; a null key matches
	 * nothing.
	 */
	public Alarm getAlarm(String key) {
		Alarm alarm = null;
		// Alarm exist in mAlarms
		for (Alarm al : mAlarms) {
			if (al.getKey().equals(key)) {
				alarm = al;
				break;
			}
		}
		return alarm;
	}

	private PendingIntent createPendingIntent(Alarm al) {
		return createPendingIntent(al.getKey(), Utils.getCurrentAppVersionCode(mAppContext), al.getRequestCode());
	}
	
	private PendingIntent createPendingIntent(String key, int appVerCode, int rc) {		

		Intent intent = new Intent(mAppContext, AlarmReceiver.class);
		intent.setAction("alarm_notification");
		intent.putExtra(Alarm.ALARM_KEY, key);			
		intent.putExtra(Alarm.ALARM_CREATED_VERSION_CODE, appVerCode);
		intent.putExtra(Alarm.ALARM_RC, rc);

		// The request code keeps each alarm's pending intent apart. FLAG_CANCEL_CURRENT cancels a
		// matching existing PendingIntent before creating this one, so the extras hold the given
		// version code.
		PendingIntent pi = PendingIntent.getBroadcast(mAppContext, rc, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Utils.d("intent = " + intent + "pending intent: " + pi
				+ " has been created, versionCode = " + appVerCode);
		return pi;
	}
	
	/**
	 * Called by AlarmReceiver for intents from another version: rebuilds the pending intent from
	 * the values that intent carried, then removes its AlarmManager registration.
	 */
	public void cancelAlarmFromPreviousVersion(String key, int appVerCode, int rc) {
		PendingIntent pi = createPendingIntent(key, appVerCode, rc);
		AlarmManager aManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
		aManager.cancel(pi);
	}
	
	private void cancelAlarm(Alarm al) {
		AlarmManager aManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
		aManager.cancel(createPendingIntent(al));
	}

	/**
	 * Changes only memory and AlarmManager; the list reaches the file on the next saveAlarms call.
	 */
	public void updateAlarm(String key, boolean isValid) {
		Alarm al = getAlarm(key);
		if (al == null) {
			Utils.e(TAG, "unable to find Alarm with key = " + key);
			return;
		}

		al.setIsEnabled(isValid);
		if (isValid) {
			enableAlarm(al);
		} else {
			Utils.d(TAG, "cancel alarm: " + al);
			cancelAlarm(al);
		}
	}

	// dont check isValid flag
	private void enableAlarm(Alarm al) {
		// Clears any earlier registration of the same intent before the new one is set.
		cancelAlarm(al);
		AlarmManager aManager = (AlarmManager) mAppContext
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createPendingIntent(al);
		Utils.d(TAG, "cancel and add pendingIntent " + pi);
		// alarms without interval are skipped once their trigger time has passed
		if (al.getIntervalMillis() == NO_INTERVAL) {
			if (al.getTriggerAtiMillis() <= System.currentTimeMillis()) {
				Utils.d(TAG, al + " triggerMillis has past no need to set alarm");
				return;
			} else {
				aManager.set(AlarmManager.RTC_WAKEUP, al.getTriggerAtiMillis(),
						pi);
			}
		} else {
			// enable TYPE_REPEATING alarms
			aManager.setRepeating(AlarmManager.RTC_WAKEUP,
					al.getTriggerAtiMillis(), al.getIntervalMillis(), pi);
		}
		Utils.d(TAG, al + " has been enabled");
	}

	/**
	 * Returns the live list itself, so callers share it with the store.
	 */
	public ArrayList<Alarm> getAlarms() {
		return mAlarms;
	}

	public void saveAlarms() {
		try {
			mAlarmJSONSerializer.saveCrimes(mAlarms);
			Utils.d(TAG, "alarms saved to file");
		} catch (Exception e) {
			Utils.e(TAG, "Error saving alarms: " + e);
		}
	}

	/**
	 * Uses the iterator's remove so the list can shrink during the loop; the file is saved after
	 * each removal, and each check reads the clock again.
	 */
	public void removeExpiredOnTimeAlarms() {
		Iterator<Alarm> it = mAlarms.iterator();
		while (it.hasNext()) {
			Alarm al = it.next();
			if ((al.getType().equals(Alarm.TYPE_ONE_TIME))
					&& (al.getTriggerAtiMillis() < System.currentTimeMillis())) {
				Utils.d(TAG, "found expired one time alarm: " + al
						+ ", try to delete it.");
				//try to cancel it first
				cancelAlarm(al);
				// delete it from mAlarm
				it.remove();
				saveAlarms();
			}
		}
	}
}
