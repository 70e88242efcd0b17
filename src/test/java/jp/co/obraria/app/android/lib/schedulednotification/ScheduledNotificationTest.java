/*
 * Tests the scheduled-notification library under Robolectric. AlarmStore registers alarms with the
 * shadow AlarmManager and writes them to alarms.json, and AlarmReceiver posts a notification when
 * an alarm's saved intent is delivered to it. BootReceiver registers the stored alarms again.
 * Before each test the AlarmStore singleton is cleared by reflection, so the next getInstance
 * builds a new store; the reboot and re-creation tests show that it reads back what was stored.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.Calendar;

import jp.co.obraria.nazo.android.StarterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledNotificationTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Cleared here so that a store left over from an earlier test cannot carry its alarms into
        // this one.
        forgetStore();
    }

    /** The store is a process-wide singleton; a reboot or a new test starts without it. */
    private static void forgetStore() throws Exception {
        Field f = AlarmStore.class.getDeclaredField("sAlarmStore");
        f.setAccessible(true);
        // The field is static, so the target object is null.
        f.set(null, null);
    }

    @Test
    public void dailyAlarmIsRegisteredAndKept() {
        AlarmStore.getInstance(app).createEverydayAlarm("daily", "Time to read", 9, 0);

        assertEquals(1, AlarmStore.getInstance(app).getAlarms().size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // 86400000 ms is 24 × 60 × 60 × 1000, one day: the daily alarm repeats once per day.
        assertEquals(86400000L, alarms.getScheduledAlarms().get(0).getIntervalMs());
        assertTrue(app.getFileStreamPath("alarms.json").exists());
    }

    @Test
    public void receiverPostsTheNotificationOnceADay() {
        AlarmStore.getInstance(app).createEverydayAlarm("daily", "Time to read", 9, 0);
        // The PendingIntent of the registered alarm; its saved intent is what the system would
        // deliver at 9:00.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        new AlarmReceiver().onReceive(app, fired);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Time to read", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

        // After the notification is cleared, a second delivery on the same day posts nothing, so
        // the receiver shows a daily alarm at most once a day.
        nm.cancelAll();
        new AlarmReceiver().onReceive(app, fired);
        assertEquals(0, shadowOf(nm).size());
    }

    /** A daily alarm that came late yesterday (repeating alarms are inexact) still shows today. */
    @Test
    public void aDailyNotificationShowsEvenWhenYesterdaysCameLate() {
        // The alarm's slot is the current hour and minute, so delivering it now is on time.
        Calendar now = Calendar.getInstance();
        AlarmStore.getInstance(app).createEverydayAlarm("daily", "Time to read",
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        Alarm alarm = AlarmStore.getInstance(app).getAlarms().get(0);
        now.set(Calendar.SECOND, 0);
        // Stores the last-shown time under the alarm's key as one day minus 5 minutes before
        // today's slot. For a 9:00 slot that is 9:05 yesterday: less than a full day ago, yet the
        // notification must still show.
        app.getSharedPreferences(Const.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putLong(alarm.getKey(), now.getTimeInMillis() - Const.MILLIS_OF_ONE_DAY + 5 * 60000L).commit();

        new AlarmReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());

        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** The README's example: a daily reminder, fired and tapped, opens the game's launcher. */
    @Test
    public void readmeExampleDailyReminderOpensTheLauncher() {
        AlarmStore.getInstance(app).createEverydayAlarm("Daily reminder", "A new nazo is waiting", 20, 0);

        new AlarmReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent, which a tap would start.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // setup runs the intermediate activity's lifecycle; getNextStartedActivity is the intent
        // it launched.
        Intent opened = shadowOf(Robolectric.buildActivity(NotificationIntermediateActivity.class, tap).setup().get())
                .getNextStartedActivity();
        assertEquals("app://jp.co.obraria.nazo.android/", opened.getDataString());
        assertEquals(StarterActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void bootReceiverRegistersStoredAlarmsAgain() throws Exception {
        AlarmStore.getInstance(app).createOneTimeAlarm("once", "Come back", System.currentTimeMillis() + 3600000L);
        // Clearing the shadow's alarms and the singleton together imitates a reboot: only what was
        // saved to the file remains.
        alarms.getScheduledAlarms().clear();
        forgetStore();

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aOneTimeAlarmMadeAgainAfterItsTimeIsStored() throws Exception {
        AlarmStore.getInstance(app).createOneTimeAlarm("once", "Come back", System.currentTimeMillis() + 300L);
        // Sleeps past the first alarm's 300 ms, so the second create reuses a name whose time has
        // passed; after a reload exactly one alarm must remain.
        Thread.sleep(500L);
        AlarmStore.getInstance(app).createOneTimeAlarm("once", "Come back", System.currentTimeMillis() + 3600000L);
        forgetStore();

        assertEquals(1, AlarmStore.getInstance(app).getAlarms().size());
    }
}
