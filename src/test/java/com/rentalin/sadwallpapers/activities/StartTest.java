/*
 * Robolectric tests of the launch path from the splash through the tutorial to the main screen.
 * Each test builds an activity, acts on it, then checks the intent its shadow recorded as started,
 * the alarms on the shadow AlarmManager, or the language read back through FavoritesStore. Tests
 * that change the JVM default locale rely on restoreLocale to put it back. The splash starts its
 * next screen from a background thread, so checks on it go through nextScreen, which polls instead
 * of reading once.
 */
package com.rentalin.sadwallpapers.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.fragments.CreateMemeFragment;
import com.rentalin.sadwallpapers.fragments.WallpapersFragment;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Read when JUnit builds the instance for a test, which happens before that test changes the
     * default locale.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Locale.setDefault is JVM-wide, so without this a pt-BR or German default would carry
        // over into later tests.
        Locale.setDefault(deviceLocale);
    }

    // the splash waits four seconds on its own thread before it opens the next screen
    static Intent nextScreen(SplashActivity splash) throws InterruptedException {
        // Up to 100 polls with 100 ms sleeps, about ten seconds in all, which is more than the
        // splash's four second wait; a null result means no start has been recorded yet.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        // Reached only when about ten seconds pass and the splash has started nothing.
        throw new AssertionError("the splash opened no screen");
    }

    private static String language() {
        // Reads the entry that setValue with the same first two arguments and the key "language"
        // writes, as the next-run test does.
        return new FavoritesStore(RuntimeEnvironment.getApplication()).getPreference("1", "preferences").getValue();
    }

    @Test
    public void firstRunKeepsTheDeviceLanguageSchedulesTheFourAlarmsAndOpensTheTutorial() throws Exception {
        // With a pt-BR default, only the language code "pt" is expected in the store, not the
        // country.
        Locale.setDefault(new Locale("pt", "BR"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("pt", language());
        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(TutorialActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void firstRunInAnotherLanguageFallsBackToEnglish() throws Exception {
        // German is not one of the languages these tests see kept, so the stored language is
        // expected to be "en".
        Locale.setDefault(Locale.GERMANY);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("en", language());
        // Still waits for the splash's next start; this fails the test if no screen opens within
        // the polling time.
        nextScreen(splash);
    }

    @Test
    public void nextRunGoesStraightToTheMainScreen() throws Exception {
        // A language stored before the splash starts marks a later run, so no tutorial, no new
        // alarms and the stored value left as it is.
        new FavoritesStore(RuntimeEnvironment.getApplication()).setValue("1", "preferences", "language", "es");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertEquals("es", language());
        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void backOnTheSplashOpensNoScreenAfterIt() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed before the four second wait ends; the 5000 ms sleep outlasts that wait,
        // so any start from the splash thread would be recorded by the check.
        splash.onBackPressed();
        Thread.sleep(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void tutorialShowsEightPagesThenTheMainScreen() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        Button next = (Button) tutorial.findViewById(R.id.btn_next);
        // Seven clicks move from the first page to the eighth without starting anything; the
        // eighth click, on the last page, opens the main screen and finishes the tutorial.
        for (int page = 0; page < 7; page++) {
            next.performClick();
            assertEquals(null, shadowOf(tutorial).getNextStartedActivity());
        }
        next.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialTurnedMidwayComesBackOnItsPage() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        // Two clicks leave the pager on the third page, position 2.
        controller.get().findViewById(R.id.btn_next).performClick();
        controller.get().findViewById(R.id.btn_next).performClick();

        // recreate destroys and rebuilds the activity as on a configuration change, such as a
        // rotation.
        TutorialActivity turned = controller.recreate().get();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 2 is the third page, whose num view should show "3".
        Fragment page = turned.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2");
        assertEquals("3", ((TextView) page.getView().findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void mainScreenSwitchesSectionsAndItsMenuOpensTheOtherScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof WallpapersFragment);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_create_memes, 0);
        // The drawer's fragment swap is queued on the main looper; idle runs it before the
        // container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CreateMemeFragment);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_shareapp));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store details query for this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.rentalin.sadwallpapers"));

        // with no interstitial ready the screen opens at once
        main.launchAfterAd(new Intent(main, PolicyActivity.class));
        assertEquals(PolicyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
