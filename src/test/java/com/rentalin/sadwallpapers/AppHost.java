/*
 * Walks the app screen by screen: each intent a screen starts is built into the next activity, and
 * SplashActivity is given time to start its successor. Each screen is laid out at display size and
 * drawn into a PNG, numbered across both runs. Both runs happen in one test and so share one
 * Application, which lets the second see what the first left behind.
 */
package com.rentalin.sadwallpapers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rentalin.sadwallpapers.activities.SplashActivity;
import com.rentalin.sadwallpapers.activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: starts the content server, then opens the app at SplashActivity as a device
 * does, twice (a fresh install, then the next start), follows each screen the app opens, prints it and
 * writes a picture of it to target/screens. Run with: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Relative to the working directory, which is the project folder when run by mvn.
     */
    private final File screens = new File("target/screens");
    /**
     * Never reset, so the second run carries on the numbering, e.g. after four screens the next
     * file starts with 5-.
     */
    private int count;

    @Test
    public void start() throws Exception {
        ContentServer.start();
        screens.mkdirs();
        System.out.println("First start, on a fresh install:");
        run();
        System.out.println("Next start:");
        run();
    }

    private void run() throws Exception {
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Intent next;
        // The loop ends when a screen starts nothing, which is how a run finishes.
        while ((next = waitForNext(screen)) != null) {
            // The class comes from the intent's component; asSubclass throws ClassCastException if
            // it is not an Activity, and passing the intent hands its extras to the screen.
            screen = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            if (screen instanceof TutorialActivity) {
                // the user reads the tutorial through to its last page
                for (int page = 0; page < 8; page++) {
                    screen.findViewById(R.id.btn_next).performClick();
                }
            }
        }
    }

    private Intent waitForNext(Activity screen) throws InterruptedException {
        // Only SplashActivity is polled, up to 60 rounds of 100 ms, about six seconds; any other
        // screen gets one idle and whatever it started by then, possibly null.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null || !(screen instanceof SplashActivity)) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private Activity show(Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out at the display's pixel size sets the bounds the picture is
        // drawn at.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File(screens, (++count) + "-" + screen.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality 100 is ignored.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + "): " + file.getPath());
        return screen;
    }
}
