/*
 * Shows a fading splash image while it sets up ad SDKs, then opens the next screen after a fixed
 * pause. It reads a stored first-launch value from FavoritesStore under id "1" and group
 * "preferences". When that value is "0", it subscribes to push messages, writes default settings
 * and counters, and schedules four daily alarms. The same value, read again by a background thread
 * after about four seconds, chooses TutorialActivity when it is "0" and MainActivity otherwise.
 */
package com.rentalin.sadwallpapers.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.appnext.base.Appnext;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.GifAlarm;
import com.rentalin.sadwallpapers.util.MemeAlarm;
import com.rentalin.sadwallpapers.util.QuoteAlarm;
import com.rentalin.sadwallpapers.util.WallAlarm;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {
    FavoritesStore preferenceStore;
    /**
     * Set in onCreate before the splash thread starts, so the thread always sees the value that
     * was read.
     */
    private String firstLaunchValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializing InMobi SDK
        com.inmobi.sdk.InMobiSdk.init(this, getString(R.string.inmobi_account_id));
        // Initializing StartApp SDK
        StartAppSDK.init(this, getString(R.string.startapp_id), false);
        // Disabling StartApp splash
        StartAppAd.disableSplash();
        // Then we set the layout for this activity
        setContentView(R.layout.activity_splash);

        // Runs after setContentView, alongside the InMobi and StartApp initialization above.
        Appnext.init(this);

        // Locks the splash to portrait and hides the status bar for the whole of its display.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must come after setContentView, because the animation looks up the splash ImageView in
        // that layout.
        startSplashAnimation();

        // This one reads the stored first launch value and puts it in a String variable
        preferenceStore = new FavoritesStore(this);

        // An IOException from open is only printed, and onCreate carries on to the read below.
        try {
            preferenceStore.open();
        } catch (IOException e){
            e.printStackTrace();
        }

        firstLaunchValue = preferenceStore.getPreference("1", "preferences").getValue();

        // this will only check if it's the first launch or not
        if(firstLaunchValue.equals("0")){
            // Subscribes to the Firebase Cloud Messaging topic "daily", only in the first-launch
            // branch.
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("daily");
            //Getting current device language
            String currentDeviceLanguage = Locale.getDefault().getLanguage();

            // Only "en", "es" and "pt" are kept: a device set to "fr" stores "en", while "es" is
            // stored unchanged.
            if(!currentDeviceLanguage.equals("en") && !currentDeviceLanguage.equals("es") && !currentDeviceLanguage.equals("pt")){
                // language doesn't exists, set EN language
                currentDeviceLanguage = "en";
            }

            preferenceStore.setValue("1", "preferences", "language", currentDeviceLanguage);
            preferenceStore.setValue("1", "preferences", "push", "1");
            preferenceStore.setValue("1", "preferences", "dialogshare", "0");

            // saving default values for each category count
            preferenceStore.setValue("1", "preferences", "cat_quotes_count", "0");
            preferenceStore.setValue("1", "preferences", "cat_quotes_en_count", "0");
            preferenceStore.setValue("1", "preferences", "cat_quotes_pt_count", "0");
            preferenceStore.setValue("1", "preferences", "cat_memes_count", "0");
            preferenceStore.setValue("1", "preferences", "cat_memes_en_count", "0");
            preferenceStore.setValue("1", "preferences", "cat_memes_pt_count", "0");
            preferenceStore.setValue("1", "preferences", "cat_gifs_count", "0");
            preferenceStore.setValue("1", "preferences", "cat_wallpapers_count", "0");

            // save default value
            preferenceStore.setValue("1", "preferences", "push_alarm_first", "0");
            // save default value
            preferenceStore.setValue("1", "preferences", "sw_language", "0");

            // save default value
            preferenceStore.setValue("1", "motorads", "totalpoints", "0");
            // save default value
            preferenceStore.setValue("1", "motorads", "totalpointssocial", "0");
            // save default value
            preferenceStore.setValue("1", "motorads", "totalpointscreate", "0");

            // Schedules one alarm each at 12:00, 08:00, 16:00 and 20:00, for quotes, wallpapers,
            // gifs and memes.
            scheduleNoonAlarm();
            scheduleMorningAlarm();
            scheduleAfternoonAlarm();
            scheduleEveningAlarm();

        }

        // Waits 4000 ms as forty 100 ms sleeps, then runs the navigation in finally, so an
        // interruption skips the rest of the wait but still opens the next screen.
        Thread splashThread = new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    // Splash screen pause time
                    while (waited < 4000) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // the next screen is opened below either way
                } finally {
                    // If the activity is already finishing, it opens nothing and does not call
                    // finish again.
                    if (isFinishing()) {
                        // the user has left the splash with back: no screen opens behind them
                    } else if(firstLaunchValue.equals("0")) {
                        Intent intent = new Intent(SplashActivity.this, TutorialActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        };

        splashThread.start();
    }

    /**
     * Fades the splash image from 20% to full opacity over 1000 ms. The listener callbacks are
     * empty, so nothing waits on the animation's end.
     */
    private void startSplashAnimation() {
        // Init Splash Image
        ImageView splash = (ImageView) findViewById(R.id.splash);

        // Init Load Splash Animation
        AlphaAnimation splashAnimation = new AlphaAnimation(0.2f, 1.0f);
        splashAnimation.setDuration(1000);
        splashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // And finally we apply the Animation to splash ImageView
        splash.startAnimation(splashAnimation);
    }

    /**
     * Starts from the current moment and overwrites only hour, minute and second, so the date
     * stays today even if noon has passed. Milliseconds are also kept: at 09:30:15.250 the result
     * is today 12:00:00.250.
     */
    public void scheduleNoonAlarm(){
        // Set the alarm here.
        Calendar updateTime = Calendar.getInstance();
        int hour = 12;
        int minute = 0;
        updateTime.setTimeInMillis(System.currentTimeMillis());
        updateTime.set(Calendar.HOUR_OF_DAY, hour);
        updateTime.set(Calendar.MINUTE, minute);
        updateTime.set(Calendar.SECOND, 0);
        // Schedule the alarm!
        QuoteAlarm alarm = new QuoteAlarm(SplashActivity.this, updateTime);
        // Calling run() directly executes it on the calling thread, here the main thread during
        // onCreate.
        alarm.run();
    }

    /**
     * Same construction as the noon alarm, but for 08:00, handed to WallAlarm.
     */
    public void scheduleMorningAlarm(){
        // Set the alarm here.
        Calendar updateTime = Calendar.getInstance();
        int hour = 8;
        int minute = 0;
        updateTime.setTimeInMillis(System.currentTimeMillis());
        updateTime.set(Calendar.HOUR_OF_DAY, hour);
        updateTime.set(Calendar.MINUTE, minute);
        updateTime.set(Calendar.SECOND, 0);
        // Schedule the alarm!
        WallAlarm alarm = new WallAlarm(SplashActivity.this, updateTime);
        alarm.run();
    }

    /**
     * Same construction as the noon alarm, but for 16:00, handed to GifAlarm.
     */
    public void scheduleAfternoonAlarm(){
        // Set the alarm here.
        Calendar updateTime = Calendar.getInstance();
        int hour = 16;
        int minute = 0;
        updateTime.setTimeInMillis(System.currentTimeMillis());
        updateTime.set(Calendar.HOUR_OF_DAY, hour);
        updateTime.set(Calendar.MINUTE, minute);
        updateTime.set(Calendar.SECOND, 0);
        // Schedule the alarm!
        GifAlarm alarm = new GifAlarm(SplashActivity.this, updateTime);
        alarm.run();
    }

    /**
     * Same construction as the noon alarm, but for 20:00, handed to MemeAlarm.
     */
    public void scheduleEveningAlarm(){
        // Set the alarm here.
        Calendar updateTime = Calendar.getInstance();
        int hour = 20;
        int minute = 0;
        updateTime.setTimeInMillis(System.currentTimeMillis());
        updateTime.set(Calendar.HOUR_OF_DAY, hour);
        updateTime.set(Calendar.MINUTE, minute);
        updateTime.set(Calendar.SECOND, 0);
        // Schedule the alarm!
        MemeAlarm alarm = new MemeAlarm(SplashActivity.this, updateTime);
        alarm.run();
    }

}
