package jp.co.obraria.app.android.lib.schedulednotification;

/**
 * 定数クラス
 *
 */
public class Const {
	/**
	 * Action for alarm
	 */
	public static final String ACTION_ALARM_NOTIFICATION = "alarm_notification";
	/**
	 * Request code for launching the activity
	 */
	public static final int REQUEST_LAUNCH_ACTIVITY = 200;
    /**
     * Name of shared preference
     */
    public static final String SHARED_PREFERENCE_FILE_NAME = "jp.co.obraria.app.android.lib.schedulednotification";
    /**
     * Millis of one day.
     */
    public static final int MILLIS_OF_ONE_DAY = 24 * 60 * 60 * 1000;

    /*
     * GoogleAnalytics
     */
    public static final String GA_LOCAL_NOTIFICATION_CATEGORY = "local notification";
    /**
     * These strings are sent as the event action; the intermediate activity sends the tap action,
     * so changing them splits existing analytics data.
     */
    public static final String GA_LOCAL_NOTIFICATION_ACTION_TAP = "通知をタップ";
    public static final String GA_LOCAL_NOTIFICATION_ACTION_DISPLAY = "表示";
}
