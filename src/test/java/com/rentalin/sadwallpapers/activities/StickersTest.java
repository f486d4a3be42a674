/*
 * Exercises the stickers screen as opened from the main drawer: its grid, feed and pager layouts,
 * refresh, the page picker, saving and sharing, the GIF category card and the toolbar menu. A
 * local ContentServer, started once per class, serves the JSON the GIF category loads.
 * MediaStoreProvider is registered under the media store authority so the scan request a save
 * makes can be observed. Each fragment's list is read by reflection from a private field, items or
 * stickerItems, where 0 marks an ad slot. Saved and shared pictures are looked up on disk under
 * the external storage Pictures folder and decoded with ImageIO, so a test fails unless real
 * images were written.
 */
package com.rentalin.sadwallpapers.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.SeekBar;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.fragments.GifStickersFragment;
import com.rentalin.sadwallpapers.fragments.StickersFragment;
import com.rentalin.sadwallpapers.fragments.StickersPagerFragment;
import com.rentalin.sadwallpapers.models.CategoryItem;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode draws real bitmaps, so the PNG files the screen writes hold pixels that
 * ImageIO can decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {

    /**
     * Started once before any test in the class; the GIF test reads from it both through the
     * screen and directly.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /* The media store: it keeps the paths the media scanner is asked to scan */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can read what the instance Robolectric created has collected; nothing
         * clears it between tests.
         */
        static final Set<String> scanned = new HashSet<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call records its arg; the save test expects the saved file's canonical path
            // among them.
            scanned.add(arg);
            return null;
        }

        /**
         * The remaining members are required by ContentProvider and do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Going through the drawer means the intent under test is the one the drawer builds.
     */
    private static StickersActivity openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_stickers, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StickersActivity.class.getName(), opened.getComponent().getClassName());
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class, opened).setup().get();
        // Idling lets the first fragment transaction commit before a test reads the container.
        shadowOf(Looper.getMainLooper()).idle();
        return stickers;
    }

    private static Fragment shown(StickersActivity screen) {
        // Idling first makes a pending layout switch replace the fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    // the list a layout shows: sticker drawables, with 0 where an ad goes
    @SuppressWarnings("unchecked")
    private static List<Integer> listed(Fragment fragment, String field) throws Exception {
        // getDeclaredField searches only the fragment's own class, so the field must be declared
        // there; a wrong name throws NoSuchFieldException.
        Field list = fragment.getClass().getDeclaredField(field);
        list.setAccessible(true);
        return (List<Integer>) list.get(fragment);
    }

    private static void pickLayout(StickersActivity screen, int button) {
        // The layout menu item opens a dialog whose buttons pick the layout.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    // presses a button of the first sticker the grid or the feed shows
    private static void pressOnFirstSticker(Fragment fragment, int button) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView_fav);
        // Position 0 must already be laid out; findViewHolderForAdapterPosition gives null
        // otherwise.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(button).performClick();
    }

    private static Uri sharedFile(String name) throws IOException {
        // Shared pictures are written to Pictures/Wallpapers_Saved, while saved ones go to
        // Pictures/Stickers_Saved.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/Wallpapers_Saved/" + name);
        // ImageIO.read gives null for bytes it cannot read as an image, so this proves a real
        // picture was written.
        assertNotNull(ImageIO.read(file));
        return Uri.fromFile(file);
    }

    // the stream of the ACTION_SEND the screen's chooser was opened with
    private static Uri sentStream(StickersActivity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static File[] saved(String folder) {
        // Lists everything in the folder, so every save made during the test is included.
        return new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder).listFiles();
    }

    @Test
    public void drawerOpensTheStickersInAGridAllShuffledWithAnAdSlotAfterEvery32() throws Exception {
        StickersActivity screen = openFromDrawer();
        assertEquals("Stickers", screen.getSupportActionBar().getTitle());
        Fragment grid = shown(screen);
        assertTrue(grid instanceof StickersFragment);

        List<Integer> items = listed(grid, "items");
        // 631 stickers plus 19 ad slots: with a slot at every 33rd position, 650 items have slots
        // at positions 33, 66, up to 627, which makes 19.
        assertEquals(631 + 19, items.size());
        // The adapter must show exactly the field's list, with no extra rows.
        assertEquals(items.size(), ((RecyclerView) grid.getView().findViewById(R.id.recyclerView_fav)).getAdapter().getItemCount());
        List<Integer> inOrder = new ArrayList<>();
        // Resource ids of sticker_1 to sticker_631 in name order, to compare against.
        for (int i = 1; i <= 631; i++) {
            inOrder.add(screen.getResources().getIdentifier("sticker_" + i, "drawable", screen.getPackageName()));
        }
        List<Integer> stickers = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Index i is an ad slot exactly when i + 1 is a multiple of 33, for example indexes 32
            // and 65; every other index holds a sticker id.
            assertEquals((i + 1) % 33 == 0, items.get(i) == 0);
            if (items.get(i) != 0) {
                stickers.add(items.get(i));
            }
        }
        // The same set with 631 distinct ids means each sticker appears once; a differing order
        // means the list was shuffled.
        assertEquals(new HashSet<>(inOrder), new HashSet<>(stickers));
        assertEquals(631, new HashSet<>(stickers).size());
        assertNotEquals(inOrder, stickers);
    }

    @Test
    public void layoutsRefreshAndThePagersGoToPage() throws Exception {
        StickersActivity screen = openFromDrawer();
        List<Integer> before = listed(shown(screen), "items");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // Refresh keeps the same stickers but reshuffles them, so only the order makes the lists
        // differ.
        assertNotEquals(before, listed(shown(screen), "items"));

        pickLayout(screen, R.id.bt_layout_feed);
        Fragment feed = shown(screen);
        assertTrue(feed instanceof GifStickersFragment);
        // The feed keeps all 631 stickers but holds 45 ad slots, more than the grid.
        assertEquals(631 + 45, listed(feed, "items").size());

        pickLayout(screen, R.id.bt_layout_pager);
        Fragment pager = shown(screen);
        assertTrue(pager instanceof StickersPagerFragment);
        // The pager's list is in stickerItems and holds 631 + 31 = 662 pages, the total shown in
        // the page label.
        assertEquals(631 + 31, listed(pager, "stickerItems").size());
        Button page = (Button) pager.getView().findViewById(R.id.textPage);
        // Pages are labelled counting from 1.
        assertEquals("1 of 662", page.getText().toString());

        page.performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_page)).setProgress(99);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // The page change is posted, so the looper must run before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(99, ((ViewPager) pager.getView().findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("100 of 662", page.getText().toString());

        pickLayout(screen, R.id.bt_layout_grid);
        assertTrue(shown(screen) instanceof StickersFragment);
    }

    @Test
    public void savingAStickerWritesAPngAndTellsTheMediaScanner() throws Exception {
        // Registering under MediaStore.AUTHORITY sends the screen's media store calls to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        StickersActivity screen = openFromDrawer();
        pressOnFirstSticker(shown(screen), R.id.button_save);

        File[] files = saved("Stickers_Saved");
        assertEquals(1, files.length);
        // The name is MyStickers- followed by digits and then .png.
        assertTrue(files[0].getName().matches("MyStickers-\\d+\\.png"));
        assertNotNull(ImageIO.read(files[0]));
        // The scan request arrives asynchronously, so the path is polled up to 100 times, 50 ms
        // apart.
        for (int i = 0; i < 100 && !MediaStoreProvider.scanned.contains(files[0].getCanonicalPath()); i++) {
            Thread.sleep(50);
        }
        // The canonical path is the form the provider is expected to have recorded.
        assertTrue(MediaStoreProvider.scanned.contains(files[0].getCanonicalPath()));
    }

    @Test
    public void sharingAStickerSendsTheSavedPicture() throws Exception {
        StickersActivity screen = openFromDrawer();
        pressOnFirstSticker(shown(screen), R.id.button_share);
        // From the grid, share writes KD.png and sends that file's Uri.
        assertEquals(sharedFile("KD.png"), sentStream(screen));
    }

    @Test
    public void feedAndPagerSaveAndShareUnderTheirOwnNames() throws Exception {
        StickersActivity screen = openFromDrawer();
        pickLayout(screen, R.id.bt_layout_feed);
        Fragment feed = shown(screen);
        // The feed saves under its own name prefix and shares as image_share.png.
        pressOnFirstSticker(feed, R.id.button_save);
        pressOnFirstSticker(feed, R.id.button_share);
        assertEquals(sharedFile("image_share.png"), sentStream(screen));

        pickLayout(screen, R.id.bt_layout_pager);
        Fragment pager = shown(screen);
        // The pager's save and share buttons are in the fragment's own view, not in list rows.
        pager.getView().findViewById(R.id.button_save).performClick();
        pager.getView().findViewById(R.id.button_share).performClick();
        assertEquals(sharedFile("NW.png"), sentStream(screen));

        Set<String> names = new HashSet<>();
        for (File file : saved("Stickers_Saved")) {
            assertNotNull(ImageIO.read(file));
            // Digits are replaced by <ms> so names compare whatever number they hold; the set must
            // be exactly the feed's and the pager's prefixes.
            names.add(file.getName().replaceAll("\\d+", "<ms>"));
        }
        assertEquals(new HashSet<>(Arrays.asList("SavedStickers-<ms>.png", "NorthwindStickers-<ms>.png")), names);
    }

    @Test
    public void gifStickersCardOpensTheGifCategory23WithTheServersGifs() throws Exception {
        StickersActivity screen = openFromDrawer();
        // The floating card on the grid opens the GIF category.
        shown(screen).getView().findViewById(R.id.containerfloatcard).performClick();

        FavoritesStore store = new FavoritesStore(screen);
        // The card records the category it opens as the first var_cat entry.
        CategoryItem category = (CategoryItem) store.getList("var_cat").get(0);
        assertEquals("23", category.getId());
        assertEquals("Gif stickers", category.getName());
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ItemCategoryGifsActivity.class.getName(), opened.getComponent().getClassName());
        ItemCategoryGifsActivity gifs = Robolectric.buildActivity(ItemCategoryGifsActivity.class, opened).setup().get();
        assertEquals("Gif stickers", gifs.getSupportActionBar().getTitle());

        // The expected list comes straight from the server, from the same address with id 23
        // appended.
        JSONArray served = new JSONObject(NetworkUtils.getJsonFromUrl(ApiConfig.CATEGORY_GIFS_URL + "23")).getJSONArray("HD_WALLPAPER");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            expected.add(served.getJSONObject(i).getString("wallpaper_image"));
        }
        List<String> listed = new ArrayList<>();
        // The GIF list arrives asynchronously and is stored under category "23" in table
        // itemcat_gifs. Each round idles the main looper and rereads it, for up to 100 rounds,
        // until it has as many entries as the server lists.
        for (int i = 0; i < 100 && listed.size() < expected.size(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            listed.clear();
            for (ImageEntry gif : store.getItemsByCategory("23", "itemcat_gifs")) {
                listed.add(gif.getImage());
            }
        }
        // An empty server answer would make the equality below hold trivially.
        assertTrue(expected.size() > 0);
        assertEquals(expected, listed);
    }

    @Test
    public void theScreensMenuOpensAboutLanguageShareAndMoreApps() {
        StickersActivity screen = openFromDrawer();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_shareapp));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.rentalin.sadwallpapers"));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_moreapps));
        Intent moreApps = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        // The more-apps intent views the play_more_apps string as its data.
        assertEquals(screen.getString(R.string.play_more_apps), moreApps.getDataString());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_language));
        // The language dialog is recognised by its Portuguese button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_portugues));
    }
}
