package jp.co.obraria.app.android.lib.schedulednotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms registered with AlarmManager do not survive a reboot; creating the store re-registers
 * them.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.setContext(context);
		Utils.d("BootReceiver.onReceive");
		/* by getting the AlarmStore instance, the AlarmStore constructor
		 * will re-register all enabled alarms
		 */
		AlarmStore.getInstance(context);
	}

}
