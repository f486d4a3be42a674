/*
 * Each broadcast schedules four daily repeating alarms on today's date at fixed hours: wallpapers
 * at 8:00, quotes at 12:00, gifs at 16:00 and memes at 20:00. Each alarm class starts its own
 * notification service.
 */
package com.rentalin.sadwallpapers.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
                /* Setting the alarm here */
        Calendar Cal = Calendar.getInstance();
        Cal.setTimeInMillis(System.currentTimeMillis());
        // Only hour, minute and second are reset, so milliseconds stay from now and the date stays
        // today. After noon this quote trigger time is therefore already in the past.
        Cal.set(Calendar.HOUR_OF_DAY, 12);
        Cal.set(Calendar.MINUTE, 0);
        Cal.set(Calendar.SECOND, 0);
        QuoteAlarm quoteAlarm = new QuoteAlarm(context, Cal);
        quoteAlarm.run();

        Calendar CalWall = Calendar.getInstance();
        CalWall.setTimeInMillis(System.currentTimeMillis());
        CalWall.set(Calendar.HOUR_OF_DAY, 8);
        CalWall.set(Calendar.MINUTE, 0);
        CalWall.set(Calendar.SECOND, 0);
        WallAlarm wallAlarm = new WallAlarm(context, CalWall);
        wallAlarm.run();

        Calendar CalGif = Calendar.getInstance();
        CalGif.setTimeInMillis(System.currentTimeMillis());
        CalGif.set(Calendar.HOUR_OF_DAY, 16);
        CalGif.set(Calendar.MINUTE, 0);
        CalGif.set(Calendar.SECOND, 0);
        GifAlarm gifAlarm = new GifAlarm(context, CalGif);
        gifAlarm.run();

        Calendar CalMeme = Calendar.getInstance();
        CalMeme.setTimeInMillis(System.currentTimeMillis());
        CalMeme.set(Calendar.HOUR_OF_DAY, 20);
        CalMeme.set(Calendar.MINUTE, 0);
        CalMeme.set(Calendar.SECOND, 0);
        MemeAlarm memeAlarm = new MemeAlarm(context, CalMeme);
        memeAlarm.run();

    }
}
