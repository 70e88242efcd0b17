/*
 * Shared helpers for the notification library: debug-only logging, app version and label lookups,
 * an MD5 hex digest, and a check of whether an alarm's latest daily slot was already shown.
 * setContext must run first: it stores the context used by getApplicationName and sets the flag
 * that gates all four log methods, which stay silent until then and in non-debuggable builds. The
 * version record and the display records live in two separate SharedPreferences files.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * ユーティリティクラス
 *
 */
public class Utils {
    private static boolean isDebuggable = false;
    private static Context mContext;
    private static String TAG = "CYSNL";

    public static void setContext(Context context){
        mContext = context;
        // The debuggable bit comes from the app's manifest flags, so release builds log nothing.
        isDebuggable = (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    //現在のアプリバージョンを取得
    public static int getCurrentAppVersionCode(Context context) {
        // Stays -1 when the package lookup fails.
        int currentVersionCode = -1;
        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }

    /**
     * アプリがアップグレードされたかどうか。
     */
    public static boolean isAppUpgraded(Context context){
        boolean isAppUpgraded;
        int currentVersionCode = getCurrentAppVersionCode(context);
        String spKeyAppVersion = "appVersion";
        String spFileName = Utils.class.getName();
        // The default -2 sits below both any real version code and the -1 failure value, so the
        // first call always reports an upgrade.
        int recordedVersionCode = context.getSharedPreferences(
                spFileName, Context.MODE_PRIVATE)
                .getInt(spKeyAppVersion, -2);
        // Example: recorded 3 and current 4 gives true and stores 4; a second call then finds 4 >
        // 4 false and returns false. A failed lookup (-1) always returns true and stores -1.
        if (currentVersionCode > recordedVersionCode || currentVersionCode == -1) {
            isAppUpgraded = true;
            context.getSharedPreferences(
                    spFileName, Context.MODE_PRIVATE)
                    .edit()
                    .putInt(spKeyAppVersion, currentVersionCode)
                    .commit();
        } else {
            isAppUpgraded = false;
        }
        return isAppUpgraded;
    }

    public static String getApplicationName(){
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }

        // Falls back to a fixed label when the package's own info cannot be found; mContext must
        // already be set by setContext.
        String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "お知らせ");
        return applicationName;
    }

    /**
     * 今日の指定した時間に、既にローカル通知を表示したかどうか。
     */
    public static boolean wasLastNotificationShown(Context context, Alarm alarm){

        //前回表示された時間
        long lastShown = context.getSharedPreferences(
                Const.SHARED_PREFERENCE_FILE_NAME,
                Context.MODE_PRIVATE)
                .getLong(alarm.getKey(), 0);

        //今日ローカル通知を表示する時間
        Calendar cal = Calendar.getInstance();
        // Only the hour and minute of the trigger time are kept; its date is replaced by the
        // current day below.
        cal.setTimeInMillis(alarm.getTriggerAtiMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        d("時間: hour = " + hour + ", minute = " + minute);

        //直近のアラーム時間
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Example: alarm 09:00 gives today 09:00:00 from 09:00 on, and yesterday 09:00:00 before
        // that; a lastShown at or after it counts as shown, however late a repeating alarm came.
        // A missing record reads 0, which is never later.
        long lastAlarm = cal.getTimeInMillis();
        if (lastAlarm > System.currentTimeMillis()) lastAlarm -= Const.MILLIS_OF_ONE_DAY;

        //前回の表示時間と直近の指定時間との比較
        d("前回表示された時間: lastShown = " + lastShown + ", " +
                "前回予定アラーム時間: lastAlarm = " + lastAlarm);
        return (lastShown >= lastAlarm);
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // After the stack trace is printed, control falls through and the method returns an
            // empty string.
            e.printStackTrace();
        }
        return "";

    }

    public static String getMethodName() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // Frame index 4 of the trace from getStackTrace supplies the name in the "#name() " prefix
        // that the d methods add.
        return "#" + ste[4].getMethodName() + "() ";
    }

    public static void d(String tag, String msg) {
        if (isDebuggable) {
            Log.d(tag, getMethodName() + msg);
        }
    }

    public static void d(String msg) {
        if (isDebuggable) {
            Log.d(TAG, getMethodName() + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebuggable) {
            // A fresh Exception is attached so the log also shows the call stack; the
            // single-argument e logs the message alone under TAG.
            Log.e(tag, msg, new Exception());
        }
    }
    public static void e(String msg) {
        if (isDebuggable) {
            Log.e(TAG, msg);
        }
    }

}
