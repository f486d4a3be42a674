/*
 * Robolectric tests of the wallpaper screens against a local ContentServer that is started once
 * for the class. Helpers fetch the expected picture addresses straight from the server through
 * NetworkUtils and ApiConfig URLs. They open screens the way the app does and wait for background
 * loads by idling the main looper and polling. They then collect what a list or pager shows by
 * tapping each picture and reading the wallpaper stored in "var_image". Both sides are sorted
 * before comparing, so display order never fails a check. The tests cover the home pager, category
 * lists, the layout dialog, paging in the feed, the offline cache, favourites and the menus.
 */
package com.rentalin.sadwallpapers.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.fragments.CategoryImagesFragment;
import com.rentalin.sadwallpapers.fragments.CategoryWallpapersFragment;
import com.rentalin.sadwallpapers.fragments.CategoryWallpapersFragment2;
import com.rentalin.sadwallpapers.fragments.WallpapersFragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

    /**
     * Static and run once before any test in the class; every URL read here and by the screens
     * depends on this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static FavoritesStore store() {
        // A fresh store object on the application context each call; tests share data only through
        // the stored tables.
        return new FavoritesStore(RuntimeEnvironment.getApplication());
    }

    // lets the screen's downloads finish and hand their answers to the main thread
    private static <T> T waitFor(Supplier<T> shown) throws InterruptedException {
        // Each round idles the main looper so results posted by background downloads reach the
        // views, then asks the supplier; null means not ready yet. There are up to 100 rounds 50
        // ms apart, about five seconds in all.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = shown.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was shown");
    }

    // the pictures of a wallpaper category on the content server
    private static List<String> serverImages(String categoryId) throws Exception {
        // The category id is appended to the URL, and the pictures come back in the HD_WALLPAPER
        // array.
        JSONArray list = new JSONObject(NetworkUtils.getJsonFromUrl(ApiConfig.CATEGORY_WALLPAPERS_URL + categoryId)).getJSONArray("HD_WALLPAPER");
        List<String> images = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            images.add(list.getJSONObject(i).getString("wallpaper_image"));
        }
        // Sorted so the comparison with what a screen shows ignores its order.
        Collections.sort(images);
        return images;
    }

    // opens a category's screen as the categories list does: var_cat holds the category under its name in the app language
    private static ItemCategoryWallpapersActivity openCategory(String categoryId, String language) throws Exception {
        // The language is stored before the screen opens, since the screen reads it when it
        // starts.
        store().setValue("1", "preferences", "language", language);
        JSONArray list = new JSONObject(NetworkUtils.getJsonFromUrl(ApiConfig.WALLPAPER_CATEGORY_LIST_URL)).getJSONArray("HD_WALLPAPER");
        for (int i = 0; i < list.length(); i++) {
            JSONObject category = list.getJSONObject(i);
            if (category.getString("cid").equals(categoryId)) {
                // category_name holds the names joined by "@" in the order es, en, pt, and the
                // language's index picks one; for "pt" that is index 2, the third part. A language
                // outside the three gives -1 and throws ArrayIndexOutOfBoundsException.
                String name = category.getString("category_name").split("@")[Arrays.asList("es", "en", "pt").indexOf(language)];
                // Cleared first so var_cat holds only the category being opened.
                store().clearTable("var_cat");
                store().addItem(new CategoryItem(categoryId, name, category.getString("category_image"),
                        category.getString("category_image_thumb"), category.getString("total_wallpaper"), "0", null), "var_cat");
            }
        }
        // setup runs create, start and resume, so the screen begins loading before this returns.
        return Robolectric.buildActivity(ItemCategoryWallpapersActivity.class).setup().get();
    }

    private static Fragment shownFragment(AppCompatActivity screen, int container) {
        // Pending fragment transactions are run first, so the lookup sees the fragment committed
        // last.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(container);
    }

    private static RecyclerView list(Activity screen) throws InterruptedException {
        return waitFor(() -> {
            // A list counts as shown only once it exists and has an adapter.
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_fav);
            return list != null && list.getAdapter() != null ? list : null;
        });
    }

    private static ViewPager pager(Activity screen) throws InterruptedException {
        return waitFor(() -> {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
            return pager != null && pager.getAdapter() != null ? pager : null;
        });
    }

    // taps a picture, and gives back the wallpaper the preview was opened on
    private static String tap(Activity screen, View picture, String tipo) {
        // The tap must start the preview with the expected TIPO extra, and the tapped wallpaper is
        // read back as the first entry of var_image.
        picture.performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewWallpapersActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(tipo, preview.getStringExtra("TIPO"));
        return ((ImageEntry) store().getList("var_image").get(0)).getImage();
    }

    // the wallpapers of a list's rows, as a tap on each opens them, in order of their addresses
    private static List<String> rows(Activity screen, RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> images = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Only view type 0 rows hold a wallpaper; other rows, such as the feed's ad row, are
            // skipped.
            if (adapter.getItemViewType(position) == 0) {
                // Rows are created and bound through the adapter itself, so rows off the screen
                // are reached without scrolling.
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(row, position);
                images.add(tap(screen, row.itemView.findViewById(R.id.imageMain), "normal"));
            }
        }
        Collections.sort(images);
        return images;
    }

    private static RecyclerView.ViewHolder firstRow(RecyclerView list) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        return row;
    }

    // the wallpapers of a pager's pages, as a tap on each opens them
    private static List<String> pages(Activity screen, ViewPager pager) {
        List<String> images = new ArrayList<>();
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            // instantiateItem builds each page directly; pages without an R.id.image view are
            // skipped.
            View page = (View) pager.getAdapter().instantiateItem(pager, position);
            if (page.findViewById(R.id.image) != null) {
                images.add(tap(screen, page.findViewById(R.id.image), "normal"));
            }
        }
        Collections.sort(images);
        return images;
    }

    private static void pickLayout(int button) {
        // Uses the dialog opened last, which is the one the action_layout selection just before
        // brought up. Idling afterwards commits the fragment the chosen button swaps in.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenOpensOnTheWallpapersOfEveryCategoryInAPager() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);

        assertEquals(R.id.nav_wallpapers, drawer.getMenu().getItem(0).getItemId());
        assertTrue(shownFragment(main, R.id.frame_layout) instanceof WallpapersFragment);
        // The home pager shows the category whose id is the app_id string.
        assertEquals(serverImages(main.getString(R.string.app_id)), pages(main, pager(main)));
    }

    @Test
    public void categoryScreenListsItsWallpapersUnderItsNameInTheAppLanguage() throws Exception {
        ItemCategoryWallpapersActivity screen = openCategory("2", "pt");

        assertEquals("Solidão", screen.getSupportActionBar().getTitle());
        assertTrue(shownFragment(screen, R.id.frame_layout) instanceof CategoryWallpapersFragment2);
        assertEquals(serverImages("2"), rows(screen, list(screen)));
    }

    @Test
    public void homeFeedLoadsMoreAsItScrolls() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first pager load, so the layout switch starts from a loaded screen.
        pager(main);
        shownFragment(main, R.id.frame_layout).onOptionsItemSelected(new RoboMenuItem(R.id.action_layout));
        pickLayout(R.id.bt_layout_feed);
        RecyclerView feed = list(main);

        // The feed's first load holds ten rows; scrolling to position 9, the last, asks for more.
        assertEquals(10, feed.getAdapter().getItemCount());
        feed.scrollToPosition(9);
        // Advances the main looper's clock by 2500 ms, so delayed work for the next load runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // the twelve wallpapers and an ad row after the fourth
        assertEquals(13, feed.getAdapter().getItemCount());
        // the list is told of the new rows, so scrolling on reaches the last of them
        feed.scrollBy(0, 100000);
        // Thirteen rows put the last one at index 12.
        assertEquals(12, ((LinearLayoutManager) feed.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(serverImages("0"), rows(main, feed));
    }

    @Test
    public void layoutDialogSwitchesBetweenPagerFeedAndGridAndRefreshReloads() throws Exception {
        ItemCategoryWallpapersActivity screen = openCategory("1", "en");
        // Waits for the first load before changing the layout.
        list(screen);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout));
        pickLayout(R.id.bt_layout_grid);
        assertTrue(shownFragment(screen, R.id.frame_layout) instanceof CategoryWallpapersFragment);
        assertEquals(serverImages("1"), rows(screen, list(screen)));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout));
        pickLayout(R.id.bt_layout_pager);
        Fragment pagerShown = shownFragment(screen, R.id.frame_layout);
        assertTrue(pagerShown instanceof CategoryImagesFragment);
        assertEquals(serverImages("1"), pages(screen, pager(screen)));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Fragment reloaded = shownFragment(screen, R.id.frame_layout);
        assertTrue(reloaded instanceof CategoryImagesFragment);
        // Refresh puts in a new fragment of the same class instead of keeping the one shown.
        assertNotSame(pagerShown, reloaded);
    }

    @Test
    public void offlineACategoryComesFromTheCacheOfItsLastLoad() throws Exception {
        // This first load of category 3 is made online, so it can be cached.
        list(openCategory("3", "en"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ItemCategoryWallpapersActivity screen = openCategory("3", "en");
        assertEquals(serverImages("3"), rows(screen, list(screen)));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout));
        pickLayout(R.id.bt_layout_pager);
        assertEquals(serverImages("3"), pages(screen, pager(screen)));

        // a category not loaded before has nothing to show
        ItemCategoryWallpapersActivity other = openCategory("2", "en");
        // The empty-state text counts as shown only once it is visible, and it must carry the
        // first_load_internet string.
        TextView empty = waitFor(() -> {
            TextView text = (TextView) other.findViewById(R.id.txt_sin_elementos);
            return text != null && text.getVisibility() == View.VISIBLE ? text : null;
        });
        assertEquals(other.getString(R.string.first_load_internet), empty.getText().toString());
    }

    @Test
    public void homeLoadsKeepOutOfTheCategoriesCacheAndOfflineTheHomeShowsItsOwn() throws Exception {
        // The expected home pictures are fetched first, while online.
        List<String> home = serverImages(RuntimeEnvironment.getApplication().getString(R.string.app_id));
        // Home, category 1, then home again are loaded online in turn, so later home loads come
        // after a category load.
        pager(Robolectric.buildActivity(MainActivity.class).setup().get());
        list(openCategory("1", "en"));
        pager(Robolectric.buildActivity(MainActivity.class).setup().get());

        ItemCategoryWallpapersActivity screen = openCategory("1", "en");
        // Online, category 1 still lists only its own pictures.
        assertEquals(serverImages("1"), rows(screen, list(screen)));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, the home pager must show the home pictures, not category 1's.
        assertEquals(home, pages(main, pager(main)));
    }

    @Test
    public void rowButtonsOpenThePreviewToSaveOrShareAndTheHeartTogglesTheFavourite() throws Exception {
        ItemCategoryWallpapersActivity screen = openCategory("1", "es");
        // The first row is built at position 0, and its picture tap gives the wallpaper that the
        // other buttons must match.
        RecyclerView.ViewHolder row = firstRow(list(screen));
        String shown = tap(screen, row.itemView.findViewById(R.id.imageMain), "normal");

        // Save and share open the same preview on the same wallpaper, with TIPO set to "save" and
        // "share".
        assertEquals(shown, tap(screen, row.itemView.findViewById(R.id.button_save), "save"));
        assertEquals(shown, tap(screen, row.itemView.findViewById(R.id.button_share), "share"));

        // The first heart click adds the wallpaper to fav_wallpapers; the second click below
        // removes it.
        row.itemView.findViewById(R.id.button_fav).performClick();
        assertEquals(shown, ((ImageEntry) store().getList("fav_wallpapers").get(0)).getImage());
        row.itemView.findViewById(R.id.button_fav).performClick();
        assertTrue(store().getList("fav_wallpapers").isEmpty());
    }

    private static List<String> menuTitles(MainActivity main) {
        // Idling first lets menu changes from a section switch be applied.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void mainScreenMenuShowsEachEntryOnceWithOrWithoutTheSectionsOwn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> appEntries = Arrays.asList(main.getString(R.string.action_language), main.getString(R.string.action_shareapp),
                main.getString(R.string.action_moreapps), main.getString(R.string.name_activity_about));
        List<String> wallpapers = new ArrayList<>(Arrays.asList(main.getString(R.string.action_layout), main.getString(R.string.action_refresh)));
        wallpapers.addAll(appEntries);

        // The wallpapers section adds layout and refresh ahead of the four app entries and
        // categories drops them. Switching back and forth checks that no entry is added twice.
        assertEquals(wallpapers, menuTitles(main));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_categories, 0);
        assertEquals(appEntries, menuTitles(main));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        assertEquals(wallpapers, menuTitles(main));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_categories, 0);
        assertEquals(appEntries, menuTitles(main));
        // clickMenuItem goes through the activity's own options handling, so About must open from
        // the menu.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryMenuOpensAboutLanguageShareAndMoreApps() throws Exception {
        ItemCategoryWallpapersActivity screen = openCategory("1", "en");

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_shareapp));
        assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_moreapps));
        // More apps opens an intent whose data is the play_more_apps string.
        assertEquals(screen.getString(R.string.play_more_apps), shadowOf(screen).getNextStartedActivity().getDataString());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_language));
        // Language opens a dialog that contains the bt_portugues button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_portugues) != null);
    }
}
