/*
 * Holds one scheduled notification: its two description texts, first trigger time, repeat
 * interval, type, enabled flag, a key and a request code. It converts itself to and from a
 * JSONObject so AlarmStore can persist it through AlarmJSONSerializer. AlarmStore and
 * AlarmReceiver look alarms up by the key and use the request code to tell their pending intents
 * and notifications apart.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm {

	private long mTriggerAtiMillis;
	private long mIntervalMillis;
	private String mKey;	
	private int mRequestCode;
	
	private boolean mIsEnabled;
	
	
	private String mSettingDescription;
	private String mNotificationDescription;
	
	
	/**
	 * Field names inside each stored JSON object; renaming one makes previously saved files fail
	 * to load, because the JSON constructor requires every name.
	 */
	private static final String JSON_KEY = "md5";
	private static final String JSON_DESC_S = "settings";
	private static final String JSON_DESC_N = "notification";
	private static final String JSON_TRIGGER_AT = "trigger";
	private static final String JSON_INTERVAL = "interval";
	private static final String JSON_ENABLED = "enabled";
	private static final String JSON_RC = "rc";
	private static final String JSON_TYPE = "type";
	
	/**
	 * Names of intent extras that AlarmStore writes into each alarm's broadcast intent and
	 * AlarmReceiver reads back.
	 */
	public static final String ALARM_CREATED_VERSION_CODE = "appVerCode";
	public static final String ALARM_KEY = "key";
	public static final String ALARM_RC = "requestCode";	
	
	public static final String TYPE_REPEATING = "repeating";
	public static final String TYPE_ONE_TIME = "one time";
	public static final String TYPE_CHANGEABLE = "changeable";
	private String mType;
	
	
	
	public Alarm(String settingsDesc, String notificationDescrpition, long triggerAtiMillis, long intervalMillis, String type) {
		mSettingDescription = settingsDesc;
		mNotificationDescription = notificationDescrpition;
		mTriggerAtiMillis = triggerAtiMillis;
		mIntervalMillis = intervalMillis;
		// Low 32 bits of the clock; the cast wraps, so the value can be negative. It later serves
		// as both the PendingIntent request code and the notification id.
		mRequestCode = (int) System.currentTimeMillis();
		mIsEnabled = true;
		// The key depends only on the settings description, so two alarms with equal settings text
		// get the same key and AlarmStore treats them as one.
		mKey = Utils.md5(settingsDesc);
		mType = type;
	}
	
	/**
	 * Each getter throws JSONException when its name is absent or of the wrong kind, so an entry
	 * missing any of the eight fields cannot be read.
	 */
	public Alarm(JSONObject json) throws JSONException {
		mSettingDescription = json.getString(JSON_DESC_S);
		mNotificationDescription = json.getString(JSON_DESC_N);
		mTriggerAtiMillis = json.getLong(JSON_TRIGGER_AT);
		mIntervalMillis = json.getLong(JSON_INTERVAL);
		mRequestCode = json.getInt(JSON_RC);
		mIsEnabled = json.getBoolean(JSON_ENABLED);
		mKey = json.getString(JSON_KEY);
		mType = json.getString(JSON_TYPE);
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_DESC_S, mSettingDescription);
		json.put(JSON_DESC_N, mNotificationDescription);
		json.put(JSON_TRIGGER_AT, mTriggerAtiMillis);
		json.put(JSON_INTERVAL, mIntervalMillis);
		json.put(JSON_RC, mRequestCode);
		json.put(JSON_ENABLED, mIsEnabled);
		json.put(JSON_KEY, mKey);
		json.put(JSON_TYPE, mType);
		return json;
	}
	
	@Override
	public String toString() {
		return "Alarm: " + mSettingDescription;
	}

	
	//setters and getters
	public String getKey() {
		return mKey;
	}

	public String getType() {
		return mType;
	}




	public int getRequestCode() {
		return mRequestCode;
	}

	public boolean isIsEnabled() {
		return mIsEnabled;
	}

	public long getTriggerAtiMillis() {
		return mTriggerAtiMillis;
	}

	public long getIntervalMillis() {
		return mIntervalMillis;
	}

	public String getSettingDescription() {
		return mSettingDescription;
	}

	public String getNotificationDescription() {
		return mNotificationDescription;
	}

	public void setIsEnabled(boolean mIsEnabled) {
		this.mIsEnabled = mIsEnabled;
	}

	public void setTriggerAtiMillis(long mTriggerAtiMillis) {
		this.mTriggerAtiMillis = mTriggerAtiMillis;
	}
}
