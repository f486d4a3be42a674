/*
 * Robolectric tests of the interstitial mediation flow with no ad server reachable. A config is
 * written straight into the cache's preferences, or none at all; it is then loaded through
 * InterstitialController or MediationConfigCache. The outcome is read from a recording listener,
 * the fetch callback or the stored events. Background work is waited out by polling, with the main
 * looper idled each round. Each test starts from cleared singletons, so the preferences read are
 * those of its own app.
 */
package com.appbrain.mediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.appbrain.AdId;
import com.appbrain.InterstitialListener;
import com.appbrain.messages.MediationProtos.MediationConfig;
import com.appbrain.protocol.AdProtos.AdSpec.AdType;
import com.appbrain.util.BackgroundExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialControllerTest {

    // the SDK's singletons keep the preferences of the app they were made in; each test has an app of its own
    @Before
    public void freshSingletons() throws Exception {
        // Each class must declare a static field named exactly instance; getDeclaredField throws
        // NoSuchFieldException otherwise, failing every test at setup, and setAccessible lets a
        // private one be set.
        for (Class<?> singleton : new Class<?>[]{InterstitialEventTracker.class, MediationConfigCache.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    // a config kept until expiryMs, as the cache stores it: one entry, an ad network with no adapter here
    private static void storeConfig(String adId, String configId, long expiryMs) throws Exception {
        // DataOutputStream writes ints big-endian and strings as a two-byte length followed by
        // modified UTF-8.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(configId);
        out.writeInt(3600);
        out.writeInt(1);
        out.writeUTF("admob");
        out.writeInt(5000);
        out.writeInt(0);
        // Stored under INTERSTITIAL/<adId> as the expiry in milliseconds, an underscore, then the
        // bytes in Base64 with flags 0; commit writes synchronously, so the entry exists before
        // the test goes on.
        prefs("ab_mediation_cfg").edit()
                .putString("INTERSTITIAL/" + adId, expiryMs + "_" + Base64.encodeToString(bytes.toByteArray(), 0))
                .commit();
    }

    private static void waitFor(CheckDone done) throws InterruptedException {
        // Checks before each sleep, so a condition already met returns at once; after 100 rounds
        // of 20 ms, about two seconds, it gives up silently and leaves the assertions after it to
        // fail.
        for (int i = 0; i < 100 && !done.done(); i++) {
            Thread.sleep(20);
            // Runs callbacks posted to the main looper, which otherwise wait until the test idles
            // it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private interface CheckDone {
        boolean done();
    }

    // an app's listener: it keeps each call, a failure by its reason
    private static InterstitialListener recording(final List<String> calls) {
        return new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(FailureReason reason) {
                // Failures are kept as the reason's enum name, e.g. NO_FILL, so one list compares
                // every kind of call.
                calls.add(reason.name());
            }

            @Override
            public void onPresented() {
                calls.add("presented");
            }

            @Override
            public void onDismissed(boolean clicked) {
                calls.add("dismissed");
            }

            @Override
            public void onClick() {
                calls.add("click");
            }
        };
    }

    @Test
    public void anInterstitialWhoseNetworksHaveNoAdapterFailsWithNoFillAndItsEventIsKept() throws Exception {
        storeConfig("7", "config7", System.currentTimeMillis() + 60000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CopyOnWriteArrayList lets the listener add from another thread while waitFor reads the
        // list.
        final List<String> calls = new CopyOnWriteArrayList<>();
        InterstitialController.create(activity, AdId.parse("7"), recording(calls)).load();
        waitFor(() -> !calls.isEmpty());
        // Exactly one call, the NO_FILL failure: no loaded, presented or any other reason.
        assertEquals(Collections.singletonList("NO_FILL"), calls);

        // the event, finished, stays after its send to the ad server fails
        CountDownLatch sent = new CountDownLatch(1);
        // A marker task on the background executor; await gives up after five seconds without
        // failing, so only the stored events decide the outcome.
        BackgroundExecutor.getInstance().execute(sent::countDown);
        sent.await(5, TimeUnit.SECONDS);
        // Runs anything posted back to the main thread before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, ?> events = prefs("ab_mediation_evs").getAll();
        // One kept event for the one load, and its JSON state must be 3.
        assertEquals(1, events.size());
        assertEquals(3, new JSONObject((String) events.values().iterator().next()).getInt("state"));
    }

    private static MediationConfig fetch(String adId) throws InterruptedException {
        // Seeded with a marker string rather than null, because null is a possible answer (no
        // config), and a callback with null still changes the value.
        final AtomicReference<Object> result = new AtomicReference<>("none yet");
        MediationConfigCache.getInstance().fetch(AdId.parse(adId), AdType.INTERSTITIAL, result::set);
        waitFor(() -> !"none yet".equals(result.get()));
        // If the wait ran out the marker is still there and the cast throws ClassCastException,
        // failing the test.
        return (MediationConfig) result.get();
    }

    @Test
    public void aStoredConfigIsUsedOnlyUntilItsValidityEnds() throws Exception {
        long now = System.currentTimeMillis();
        // Expiries relative to one now: +60 s, -1 s and +2 days, e.g. now + 172800000 ms for the
        // third.
        storeConfig("1", "valid", now + 60000);
        storeConfig("2", "ended", now - 1000);
        // more than the day a config is kept: the clock was set back since
        storeConfig("3", "too far ahead", now + TimeUnit.DAYS.toMillis(2));

        assertEquals("valid", fetch("1").getId());
        // the others are asked of the ad server, which is out of reach
        assertNull(fetch("2"));
        assertNull(fetch("3"));
    }

    @Test
    public void anInterstitialWithNoConfigFromTheAdServerFailsWithNoFill() throws Exception {
        // No config is stored for id 8, and freshSingletons keeps any cache from an earlier test
        // out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new CopyOnWriteArrayList<>();
        InterstitialController.create(activity, AdId.parse("8"), recording(calls)).load();
        waitFor(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("NO_FILL"), calls);
    }
}
