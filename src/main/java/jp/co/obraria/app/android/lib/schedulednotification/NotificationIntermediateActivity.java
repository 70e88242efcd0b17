package jp.co.obraria.app.android.lib.schedulednotification;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;

/**
 * ローカル通知時に一旦呼び出されるActivity 
 * 通知をクリックしてアプリを起動するときには、このActivityが起動される
 *
 */
public class NotificationIntermediateActivity extends Activity {

	/**
	 * Key of the alarm description extra.
	 */
	public static String EXTRA_ALARM_DESC = "jp.co.obraria.app.android.lib.schedulednotification.NotificationIntermediateActivity.key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String alarmDesc = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// When extras exist but lack this key, getString yields null, so the logged and
			// tracked label can be null rather than the empty default.
			alarmDesc = extras.getString(EXTRA_ALARM_DESC);
		}
		Utils.d("NotificationIntermediateActivity onCreated. alarmDesc = "+alarmDesc);

        //Google Analytics に送信
        TrackerWrapper.init(getApplicationContext());
		TrackerWrapper.sendEvent(Const.GA_LOCAL_NOTIFICATION_CATEGORY, Const.GA_LOCAL_NOTIFICATION_ACTION_TAP, alarmDesc, 1L);

		String url = "app://" + getPackageName() + "/";
		Uri uri = Uri.parse(url);
		Intent tempIntent = new Intent(Intent.ACTION_VIEW);
		tempIntent.addCategory(Intent.CATEGORY_DEFAULT);
		tempIntent.setData(uri);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(tempIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// found activity for app:// uri
		if (list.size() > 0) {
			tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Utils.d("find activity and ready to start");
			startActivity(tempIntent);
		} else {
			Utils.e("failed to find activity with default and view category. Did you forget to add category in AndroidManifest.xml?");
		}
		// Finishing in both branches keeps this pass-through screen off the back stack.
		finish();
	}

}
