/*
 * Schedules a daily repeating wakeup alarm, in wall-clock time, that starts NotifyServiceWall with
 * a true flag extra. It first fires at the given calendar time and then once a day.
 */
package com.rentalin.sadwallpapers.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rentalin.sadwallpapers.R;

import java.util.Calendar;

public class WallAlarm implements Runnable {

    private final Context context;
    private final Calendar time;
    private final AlarmManager alarmManager;

    public WallAlarm(Context ctx, Calendar date) {
        this.context = ctx;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.time = date;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.context, NotifyServiceWall.class);
        intent.putExtra(context.getString(R.string.intent_notify_wall), true);
        // The request code and flags are 0. The service class in the intent keeps this pending
        // intent apart from the other alarms' ones.
        PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, intent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
