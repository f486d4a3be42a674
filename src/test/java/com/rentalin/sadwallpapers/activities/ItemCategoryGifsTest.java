/*
 * Robolectric tests of the gif category screen against the local content server. Each test sets up
 * state the way the rest of the app would: the language preference and the chosen category in
 * FavoritesStore's var_cat table, cached gifs in itemcat_gifs, load states in LoadStateStore, and
 * the device's connectivity. It then opens ItemCategoryGifsActivity. The helpers poll the main
 * looper until rows or pages appear, tap them, and read which gif was written to var_image. Those
 * ids are compared with the server's own list, fetched through NetworkUtils. Menu items are fired
 * through onOptionsItemSelected, and their dialogs through the latest dialog shown.
 */
package com.rentalin.sadwallpapers.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.adapters.FeedAdapter;
import com.rentalin.sadwallpapers.adapters.ImageFeedAdapter;
import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.LoadStateStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// a tall screen, so that the lists lay out all the rows of a category
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ItemCategoryGifsTest {

    /**
     * Robolectric gives each test a new application, and the store reads and writes through this
     * one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FavoritesStore store = new FavoritesStore(app);

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; every test and several helpers read from it.
        ContentServer.start();
    }

    // the load states live as long as the app: each test starts as a fresh start of the app
    @Before
    public void freshStart() {
        for (String category : new String[]{"21", "22", "23"}) {
            // LoadStateStore's map is static, so this instance's marks reach the screen's;
            // markNotLoaded stores 0 under cat_gifs/<cid>, which sends the next load of that
            // category to the network.
            new LoadStateStore(app).markNotLoaded("cat_gifs", category);
        }
    }

    // the server's name of a gif category, one per language: "es@en@pt"
    private static String serverName(String cid) throws Exception {
        // Fetched fresh on every call, straight from the server, not from the app's cache.
        JSONArray categories = new JSONObject(NetworkUtils.getJsonFromUrl(ApiConfig.GIF_CATEGORY_LIST_URL)).getJSONArray("HD_WALLPAPER");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("cid").equals(cid)) {
                return categories.getJSONObject(i).getString("category_name");
            }
        }
        // Null for an unknown cid, so the split in open would then throw.
        return null;
    }

    // opens the category as the categories list does: var_cat holds it under its name in the app's language
    private ItemCategoryGifsActivity open(String cid, String language) throws Exception {
        store.setValue("1", "preferences", "language", language);
        // With en, index 1 picks the middle part; any language other than es or en takes the
        // third.
        String name = serverName(cid).split("@")[language.equals("es") ? 0 : language.equals("en") ? 1 : 2];
        // Cleared first, so the one category added is the only entry the screen can read.
        store.clearTable("var_cat");
        store.addItem(new CategoryItem(cid, name, null, null, null, "0", null), "var_cat");
        // Built with no intent: everything the screen needs here is in the store.
        return Robolectric.buildActivity(ItemCategoryGifsActivity.class).setup().get();
    }

    private static Set<String> serverGifs(String cid) throws Exception {
        JSONArray list = new JSONObject(NetworkUtils.getJsonFromUrl(ApiConfig.CATEGORY_GIFS_URL + cid)).getJSONArray("HD_WALLPAPER");
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    private static void findAll(View view, int id, List<View> found) {
        // The view itself counts, then its children depth-first, so nested matches are all
        // collected.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    // lets the screen's download finish, then returns the views of that id the list or pager shows
    private static List<View> shown(ItemCategoryGifsActivity screen, int id) throws InterruptedException {
        List<View> found = new ArrayList<>();
        // Up to 100 rounds of 50 ms, about five seconds; stops once any view is found and may
        // return an empty list if none appeared.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            findAll(screen.findViewById(R.id.frame_layout), id, found);
        }
        return found;
    }

    private String handedOn() {
        // The first entry of var_image is the gif the latest tap handed on.
        return ((ImageEntry) store.getList("var_image").get(0)).getId();
    }

    // taps the picture of every row or page shown and collects the gifs they hand to the preview
    private Set<String> shownGifs(ItemCategoryGifsActivity screen, int pictureId) throws InterruptedException {
        Set<String> ids = new HashSet<>();
        for (View picture : shown(screen, pictureId)) {
            // Each tap overwrites var_image, so the id is read right after its own click; the set
            // drops duplicates, so comparisons cover which gifs are shown, not their order or
            // count.
            picture.performClick();
            ids.add(handedOn());
        }
        return ids;
    }

    private static void chooseLayout(ItemCategoryGifsActivity screen, int button) {
        // The layout item opens a dialog; the button chosen in it switches the layout.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, NetworkUtils.isNetworkAvailable reports false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private void assertPreview(ItemCategoryGifsActivity screen, String tipo, String gif) {
        // getNextStartedActivity also consumes the intent, so consecutive checks each see their
        // own click's start.
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewGifsActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(tipo, preview.getStringExtra("TIPO"));
        assertEquals(gif, handedOn());
    }

    // the Gifs tab of the main screen's categories, once its categories are in
    private static RecyclerView gifCategories(MainActivity main) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_categories, 0);
        // Up to 100 rounds: the categories fragment holds tab fragments, and the Gifs tab counts
        // as ready only once its list has an adapter; after about five seconds the test fails.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment tab : main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getChildFragmentManager().getFragments()) {
                Fragment gifs = tab.getChildFragmentManager().findFragmentByTag("Gifs");
                if (gifs != null && gifs.getView() != null && ((RecyclerView) gifs.getView().findViewById(R.id.recyclerView_cat)).getAdapter() != null) {
                    return gifs.getView().findViewById(R.id.recyclerView_cat);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the Gifs tab listed no categories");
    }

    @Test
    public void aGifCategoryTappedInTheCategoriesFeedsTheServersGifsUnderItsNameInTheAppLanguage() throws Exception {
        // Set before MainActivity starts, so both the categories and the screen use the pt names.
        store.setValue("1", "preferences", "language", "pt");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = gifCategories(main);
        // the first category row, after the list's top spacer
        RecyclerView.ViewHolder row = categories.getAdapter().createViewHolder(categories, 0);
        // Binding position 1 by hand avoids waiting for layout; the tapped category is read back
        // from var_cat below.
        categories.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        CategoryItem category = (CategoryItem) store.getList("var_cat").get(0);

        // The intent MainActivity started opens the screen, as a real tap would.
        ItemCategoryGifsActivity screen = Robolectric.buildActivity(ItemCategoryGifsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Index 2 is the pt part of the server's name, matching the language set above.
        assertEquals(serverName(category.getId()).split("@")[2], screen.getSupportActionBar().getTitle());
        assertEquals(serverGifs(category.getId()), shownGifs(screen, R.id.imageMain));
        // The default layout's list uses FeedAdapter.
        assertTrue(((RecyclerView) screen.findViewById(R.id.recyclerView_fav)).getAdapter() instanceof FeedAdapter);
    }

    @Test
    public void theFeedShowsTenRowsAndScrollingOnBringsTheRest() throws Exception {
        // an earlier visit this run left fifteen gifs of the category in the cache
        for (int i = 0; i < 15; i++) {
            // Ids 90 to 914, all in category 22, all pointing at the same gif files.
            store.addItem(new ImageEntry("9" + i, "22", ApiConfig.BASE_URL + "img/105.gif", ApiConfig.BASE_URL + "img/105_thumb.gif", "Goodbye", "0", "0"), "itemcat_gifs");
        }
        // Marked loaded, so this open reads the fifteen cached rows instead of the server's list.
        new LoadStateStore(app).markLoaded("cat_gifs", "22");
        ItemCategoryGifsActivity screen = open("22", "en");
        shown(screen, R.id.imageMain);
        RecyclerView list = screen.findViewById(R.id.recyclerView_fav);
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling far past the end asks for more, and three seconds of looper time let the rest
        // arrive: 15 gifs + 2 ad rows = 17.
        list.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the fifteen gifs and an ad row after the fourth and the thirteenth
        assertEquals(17, list.getAdapter().getItemCount());
    }

    @Test
    public void theLayoutDialogShowsTheGifsInAPagerOrAGridAndRefreshReloadsThem() throws Exception {
        ItemCategoryGifsActivity screen = open("22", "en");
        Set<String> gifs = serverGifs("22");
        shown(screen, R.id.imageMain);

        // Pager pages show the gif in R.id.image, feed rows in imageMain.
        chooseLayout(screen, R.id.bt_layout_pager);
        assertEquals(gifs, shownGifs(screen, R.id.image));

        chooseLayout(screen, R.id.bt_layout_grid);
        assertEquals(gifs, shownGifs(screen, R.id.imageMain));
        assertTrue(((RecyclerView) screen.findViewById(R.id.recyclerView_fav)).getAdapter() instanceof ImageFeedAdapter);

        // The grid fragment before the refresh, kept to check that the refresh replaces it rather
        // than reusing it.
        Object grid = screen.getSupportFragmentManager().findFragmentByTag("fggrid");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(gifs, shownGifs(screen, R.id.imageMain));
        assertNotSame(grid, screen.getSupportFragmentManager().findFragmentByTag("fggrid"));
    }

    @Test
    public void offlineTheFeedAndThePagerShowTheGifsCachedOnAnEarlierVisit() throws Exception {
        // The first open, online, fetches category 23; freshStart then marks it not loaded, as a
        // new start of the app would.
        shown(open("23", "en"), R.id.imageMain);
        freshStart();
        // Offline, the state 0 set by freshStart can't be met from the network, so the gifs must
        // come from the cache.
        goOffline();

        ItemCategoryGifsActivity screen = open("23", "en");
        assertEquals(serverGifs("23"), shownGifs(screen, R.id.imageMain));
        chooseLayout(screen, R.id.bt_layout_pager);
        assertEquals(serverGifs("23"), shownGifs(screen, R.id.image));
    }

    @Test
    public void aRowOpensThePreviewToViewSaveOrShareItsGifAndItsHeartTogglesTheFavourite() throws Exception {
        ItemCategoryGifsActivity screen = open("21", "en");
        shown(screen, R.id.imageMain);
        // Row 0 of the feed; every check below uses this one row.
        View row = ((ViewGroup) screen.findViewById(R.id.recyclerView_fav)).getChildAt(0);

        row.findViewById(R.id.imageMain).performClick();
        String gif = handedOn();
        // Picture, save and share each open PreviewGifsActivity for the same gif, with TIPO
        // normal, save or share.
        assertPreview(screen, "normal", gif);
        row.findViewById(R.id.button_save).performClick();
        assertPreview(screen, "save", gif);
        row.findViewById(R.id.button_share).performClick();
        assertPreview(screen, "share", gif);

        row.findViewById(R.id.button_fav).performClick();
        // The heart adds the gif to fav_gifs, and a second tap removes it.
        assertEquals(gif, store.findById(gif, "fav_gifs").get(0).getId());
        row.findViewById(R.id.button_fav).performClick();
        assertTrue(store.findById(gif, "fav_gifs").isEmpty());
    }

    @Test
    public void aPagersPageSavesSharesAndFavouritesTheGifItShows() throws Exception {
        ItemCategoryGifsActivity screen = open("21", "en");
        shown(screen, R.id.imageMain);
        chooseLayout(screen, R.id.bt_layout_pager);
        shown(screen, R.id.image);
        // The pager's first child page, checked the same way as the feed row.
        View page = ((ViewGroup) screen.findViewById(R.id.view_pager)).getChildAt(0);

        page.findViewById(R.id.image).performClick();
        String gif = handedOn();
        assertPreview(screen, "normal", gif);
        page.findViewById(R.id.button_save).performClick();
        assertPreview(screen, "save", gif);
        page.findViewById(R.id.button_share).performClick();
        assertPreview(screen, "share", gif);

        page.findViewById(R.id.button_fav).performClick();
        assertEquals(gif, store.findById(gif, "fav_gifs").get(0).getId());
        page.findViewById(R.id.button_fav).performClick();
        assertTrue(store.findById(gif, "fav_gifs").isEmpty());
    }

    @Test
    public void theMenuOpensAboutChangesTheLanguageSharesTheAppAndShowsMoreApps() throws Exception {
        ItemCategoryGifsActivity screen = open("21", "en");

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_shareapp));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with details?id= and the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_moreapps));
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(screen.getString(R.string.play_more_apps), more.getDataString());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_language));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_espanol).performClick();
        assertEquals("es", store.getPreference("1", "preferences").getValue());
        // Choosing Español stores es as preference 1 and restarts this same screen.
        assertEquals(ItemCategoryGifsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineWithNothingCachedTheFeedAsksForAFirstLoadOnline() throws Exception {
        goOffline();
        ItemCategoryGifsActivity screen = open("22", "en");
        // State 0, no network and an empty cache: the empty-list text asks for a first load
        // online.
        TextView empty = screen.findViewById(R.id.txt_sin_elementos);
        assertEquals(screen.getString(R.string.first_load_internet), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void thePagerPutsAnAdPageAfterEveryTenGifs() throws Exception {
        // Twelve cached gifs, ids 80 to 811, with no markLoaded; offline, the cache is all there
        // is.
        for (int i = 0; i < 12; i++) {
            store.addItem(new ImageEntry("8" + i, "22", ApiConfig.BASE_URL + "img/105.gif", ApiConfig.BASE_URL + "img/105_thumb.gif", "Goodbye", "0", "0"), "itemcat_gifs");
        }
        goOffline();
        ItemCategoryGifsActivity screen = open("22", "en");
        shown(screen, R.id.imageMain);
        chooseLayout(screen, R.id.bt_layout_pager);
        shown(screen, R.id.image);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // 13 pages: the 12 gifs plus one ad page.
        assertEquals(13, pager.getAdapter().getCount());

        // Position 10 has no image, so it is the ad page; gifs 80 to 89 sit at 0 to 9, which puts
        // 810 at 11 and 811 at 12.
        assertNull(((View) pager.getAdapter().instantiateItem(pager, 10)).findViewById(R.id.image));
        ((View) pager.getAdapter().instantiateItem(pager, 11)).findViewById(R.id.image).performClick();
        assertEquals("810", handedOn());
    }
}
