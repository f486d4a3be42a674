/*
 * Posts a gif-of-the-day notification that opens PreviewGifsOfDayActivity, then stops itself. It
 * posts only when the start intent carries a true notify_gif extra, prefNotif is on (it defaults
 * to on), an earlier run has set alarmFirstGif, and the local hour is 8 through 20.
 */
package com.rentalin.sadwallpapers.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.PreviewGifsOfDayActivity;

import java.util.Date;

public class NotifyServiceGifs extends Service {

    /**
     * Key of the boolean extra read in onStartCommand; a missing extra counts as false.
     */
    public String extraName = "notify_gif";

    public class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        Log.i("NotifyService", "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);

        // Retrieve notifyMessage from intent.
        boolean notifyMessage = intent.getBooleanExtra(extraName, false);
        // stopSelf is reached only inside showNotification, so a start without the flag leaves the
        // service started.
        if (notifyMessage) {
            showNotification();
        }

        // If the process is killed after this returns, the service is not recreated until another
        // start request arrives.
        return START_NOT_STICKY;
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void showNotification() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean prefNotif = pref.getBoolean("prefNotif", true);
        Boolean alarmFirst = pref.getBoolean("alarmFirstGif", false);

        if (prefNotif) {
            // On the first run alarmFirstGif is false, so the else branch only records it.
            // Notifications can appear only from the second run on.
            if (alarmFirst) {
                // With hours 8 through 20 passing, 20:59 gives 20 and posts, while 21:00 gives 21
                // and does not.
                if ((new Date().getHours() > 7) & (new Date().getHours() < 21)) {
                    CharSequence text = getResources().getString(R.string.notific_title_gif);
                    CharSequence msg = getResources().getString(R.string.notific_text_gif);

                    // The vibration pattern waits 100 ms and then vibrates for 250 ms. Auto cancel
                    // removes the notification once it is tapped.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_tab_gif)
                                    .setContentTitle(text)
                                    .setContentText(msg)
                                    .setVibrate(new long[]{100, 250})
                                    .setAutoCancel(true);
                    Intent resultIntent = new Intent(getApplicationContext(), PreviewGifsOfDayActivity.class);

                    // The activity's parents are stacked under it, so Back from the preview goes
                    // to the parent screen.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(PreviewGifsOfDayActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    mBuilder.setContentIntent(resultPendingIntent);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // A fixed id means a new gif notification replaces one still shown.
                    mNotificationManager.notify(1789, mBuilder.build());
                }
            } else {
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("alarmFirstGif", true);
                ed.commit();
            }
        }

        stopSelf();

    }

}
