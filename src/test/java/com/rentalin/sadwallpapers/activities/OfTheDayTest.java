/*
 * Robolectric tests for the four "of the day" preview screens, run against a content server
 * started once for the class. Each test writes the app language into FavoritesStore, builds the
 * screen, then polls until the screen's background download has filled its item field. It then
 * checks that the shown image is on the matching server list for that screen and language. Other
 * tests check that Back goes to the splash screen and that saving before the gif has loaded only
 * shows the network notice.
 */
package com.rentalin.sadwallpapers.activities;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfTheDayTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    // the pictures of a list on the content server
    private static List<String> images(String url) throws Exception {
        // Parses the same HD_WALLPAPER array the screens read and keeps only each entry's
        // wallpaper_image URL, so tests compare by image address.
        JSONArray list = new JSONObject(NetworkUtils.getJsonFromUrl(url)).getJSONArray("HD_WALLPAPER");
        List<String> images = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            images.add(list.getJSONObject(i).getString("wallpaper_image"));
        }
        return images;
    }

    private interface Shown {
        ImageEntry item();
    }

    // lets the screen's download finish and hand its answer to the main thread
    private static ImageEntry shown(Shown shown) throws InterruptedException {
        // Tries at most 100 times, 50 ms apart (about 5 seconds). If the item is still null, null
        // is returned and the caller's getImage call throws instead of an assertion failing.
        for (int i = 0; i < 100 && shown.item() == null; i++) {
            Thread.sleep(50);
            // Runs the tasks posted to the main looper, which is where the download's result is
            // stored into the screen's field.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown.item();
    }

    private static <T extends Activity> T open(Class<T> screen, String language) {
        // Writes the language before the activity is built, so it is already in place when the
        // screen starts.
        new FavoritesStore(RuntimeEnvironment.getApplication()).setValue("1", "preferences", "language", language);
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void quoteOfTheDayShowsAQuoteOfTheAppLanguageAndBackReturnsToTheStart() throws Exception {
        PreviewQuotesOfDayActivity screen = open(PreviewQuotesOfDayActivity.class, "es");
        assertTrue(images(ApiConfig.QUOTES_URL_ES + "0").contains(shown(() -> screen.currentWallpaper).getImage()));

        // Back must start SplashActivity rather than just close, which getNextStartedActivity
        // shows.
        screen.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallpaperAndMemeOfTheDayComeFromTheirOwnLists() throws Exception {
        PreviewWallOfDayActivity wall = open(PreviewWallOfDayActivity.class, "en");
        assertTrue(images(ApiConfig.CATEGORY_WALLPAPERS_URL + "0").contains(shown(() -> wall.currentWallpaper).getImage()));

        PreviewMemesOfDayActivity meme = open(PreviewMemesOfDayActivity.class, "pt");
        assertTrue(images(ApiConfig.MEMES_CATEGORY_URL_PT + "0").contains(shown(() -> meme.currentWallpaper).getImage()));
    }

    @Test
    public void gifOfTheDayShowsOneOfTheServersGifs() throws Exception {
        PreviewGifsOfDayActivity screen = open(PreviewGifsOfDayActivity.class, "en");
        ImageEntry gif = shown(() -> screen.wallpaperItem);
        List<String> gifs = new ArrayList<>();
        // The gif of the day may come from any of these three lists, so their images are merged
        // before the membership check.
        for (String category : new String[]{"21", "22", "23"}) {
            gifs.addAll(images(ApiConfig.CATEGORY_GIFS_URL + category));
        }
        assertTrue(gifs.contains(gif.getImage()));
    }

    @Test
    public void gifOfTheDaySavedBeforeItsGifArrivesShowsTheNetworkNotice() {
        // the gif's download waits until the tap is done
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // With the permission already granted, the click goes straight to saving instead of asking
        // for storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreviewGifsOfDayActivity screen = open(PreviewGifsOfDayActivity.class, "en");
        screen.findViewById(R.id.btn_save).performClick();
        // The paused executor never ran the download, so the item is still null when the toast is
        // checked.
        assertNull(screen.wallpaperItem);
        assertEquals(screen.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
    }
}
