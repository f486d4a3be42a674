/*
 * Checks the daily notifications that BootReceiver schedules. It reads back four alarms that
 * repeat every day, keyed by the hour they go off. It starts each alarm's service directly with
 * the saved intent and inspects what the shadow NotificationManager holds. The time of day is
 * moved by replacing the default time zone, which restoreZone puts back after every test. The
 * tests expect nothing on an alarm's first firing, nothing at 22:30 or 06:30, nothing while
 * prefNotif is false, and each notification to open its own preview activity.
 */
package com.rentalin.sadwallpapers.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.rentalin.sadwallpapers.activities.PreviewGifsOfDayActivity;
import com.rentalin.sadwallpapers.activities.PreviewMemesOfDayActivity;
import com.rentalin.sadwallpapers.activities.PreviewQuotesOfDayActivity;
import com.rentalin.sadwallpapers.activities.PreviewWallOfDayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static final long HOUR = 3600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    // puts the device clock at half past the hour given, whatever the hour the test runs at
    private static void clockAt(int hour) {
        // msOfDay is the UTC time of day. An offset of hour·HOUR + HOUR/2 − msOfDay turns local
        // time into hour:30. For example, at 14:10 UTC msOfDay is 51,000,000, and clockAt(10)
        // gives 37,800,000 − 51,000,000 = −13,200,000 ms. That is −3h40m, so local time reads
        // 10:30.
        long msOfDay = System.currentTimeMillis() % (24 * HOUR);
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * HOUR + HOUR / 2 - msOfDay), "test"));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    // the service the alarm starts, with the intent it starts it with, by the hour the alarm goes off
    private Map<Integer, Intent> alarmIntents() {
        Map<Integer, Intent> byHour = new HashMap<>();
        // Every alarm must repeat daily. Hours are read in the current default zone, so
        // alarmIntents is called before clockAt shifts it. Two alarms at the same hour would
        // collapse into one entry, which the size check of 4 would catch.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            byHour.put(at.get(Calendar.HOUR_OF_DAY), shadowOf(alarm.operation).getSavedIntent());
        }
        return byHour;
    }

    private static void fire(Intent intent) throws Exception {
        // Creates the service named by the intent's component and runs onCreate, then
        // onStartCommand with flags 0 and start id 1, as the alarm's start would.
        Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private android.app.Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void eachDailyAlarmPostsItsNotificationFromTheSecondFiringOn() throws Exception {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Map<Integer, Intent> byHour = alarmIntents();
        assertEquals(4, byHour.size());
        // 10:30 lies inside the hours when posting is allowed, so the second firing of every alarm
        // can post.
        clockAt(10);

        // Each row holds the hour the alarm goes off, the notification id it posts under, and the
        // activity its content intent opens.
        Object[][] expected = {
                {12, 1243, PreviewQuotesOfDayActivity.class},
                {8, 1478, PreviewWallOfDayActivity.class},
                {16, 1789, PreviewGifsOfDayActivity.class},
                {20, 9786, PreviewMemesOfDayActivity.class}};
        for (Object[] day : expected) {
            Intent intent = byHour.get(day[0]);
            fire(intent);
            // The first firing of each alarm posts nothing. Only the second firing must produce
            // the notification.
            assertNull(posted((Integer) day[1]));
            fire(intent);
            android.app.Notification notification = posted((Integer) day[1]);
            assertNotNull(notification);
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(((Class<?>) day[2]).getName(), opens.getComponent().getClassName());
        }
    }

    @Test
    public void notificationsWaitForDaytimeAndStopWhenSwitchedOff() throws Exception {
        // An intent with no action is expected to schedule the same alarms as
        // ACTION_BOOT_COMPLETED.
        new BootReceiver().onReceive(app, new Intent());
        Intent quote = alarmIntents().get(12);
        // This spends the first firing, so a later firing would post if the time and setting allow
        // it.
        fire(quote);

        // At 22:30 and again at 06:30 the quote notification must stay unposted.
        clockAt(22);
        fire(quote);
        assertNull(posted(1243));
        clockAt(6);
        fire(quote);
        assertNull(posted(1243));

        // commit writes synchronously, so the service sees the switched-off setting on the next
        // firing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefNotif", false).commit();
        clockAt(12);
        fire(quote);
        assertNull(posted(1243));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefNotif", true).commit();
        // With prefNotif back on and the clock still at 12:30, the firing posts.
        fire(quote);
        assertNotNull(posted(1243));
    }
}
