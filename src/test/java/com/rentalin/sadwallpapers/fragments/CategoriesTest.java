/*
 * Drives the main screen's Categories section under Robolectric against a local content server.
 * Each test reaches a tab's list through openCategories and then tab, which pumps the main looper
 * and sleeps until the list has an adapter or shows its empty text. The expected names come from
 * fetching the same URLs with NetworkUtils, and the FavoritesStore is read directly to check
 * caches, the chosen category in "var_cat" and the share counter. Between tests, freshStart resets
 * the load states but leaves the cached tables in place, so a later test can see what an earlier
 * load in the same test cached.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.ItemCategoryGifsActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryMemesActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryQuotesActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryWallpapersActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * every category table whose load state freshStart resets; quotes and memes have one table per
     * language, with the Spanish one unsuffixed.
     */
    private static final String[] TABLES = {"cat_wallpapers", "cat_gifs", "cat_quotes", "cat_quotes_en", "cat_quotes_pt",
            "cat_memes", "cat_memes_en", "cat_memes_pt"};

    /**
     * opened anew in freshStart; used to set the language preference and to read the cached
     * tables, "var_cat" and the share counter.
     */
    private FavoritesStore store;

    @BeforeClass
    public static void startServer() throws Exception {
        // one server for the whole class, started before any test opens a screen or fetches a URL.
        ContentServer.start();
    }

    // the load states live as long as the app: every test starts as a fresh start of the app
    @Before
    public void freshStart() {
        // a new store is opened for each test, and again when the offline test calls freshStart
        // directly.
        store = new FavoritesStore(RuntimeEnvironment.getApplication());
        for (String table : TABLES) {
            // only the load state is reset, not the cached rows, so the offline test's cached
            // wallpapers survive its second freshStart.
            new LoadStateStore(RuntimeEnvironment.getApplication()).markNotLoaded(table);
        }
    }

    // the main screen in the given language, on its Categories section
    private MainActivity openCategories(String language) {
        // the language goes into preferences row "1" before the activity is built, so the screen
        // sees it from the start.
        store.setValue("1", "preferences", "language", language);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_categories, 0);
        // idling lets the fragment transaction started by the menu action run before the
        // instanceof check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CategoriesFragment);
        return main;
    }

    // the list of a tab ("Wallpapers", "Quotes", "Gifs", "Memes") once its categories are in
    private static RecyclerView tab(MainActivity main, String label) throws InterruptedException {
        // the tabs are nested: the section's child fragments each hold, by tag, the fragment whose
        // view contains the list.
        Fragment categories = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // up to 100 rounds of 50 ms, about five seconds, for the background load to post its
        // result to the main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment sub : categories.getChildFragmentManager().getFragments()) {
                Fragment child = sub.getChildFragmentManager().findFragmentByTag(label);
                if (child != null && child.getView() != null) {
                    RecyclerView list = (RecyclerView) child.getView().findViewById(R.id.recyclerView_cat);
                    // a list counts as ready once it has an adapter or its empty text is shown; in
                    // the offline case it is returned with no adapter.
                    if (list.getAdapter() != null || child.getView().findViewById(R.id.txt_sin_elementos).isShown()) {
                        return list;
                    }
                }
            }
            Thread.sleep(50);
        }
        // reached only after all 100 rounds found neither an adapter nor a shown empty text.
        throw new AssertionError("the " + label + " tab showed nothing");
    }

    // the category rows of a list, bound as the list binds them
    private static List<RecyclerView.ViewHolder> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // only view type 0 rows are categories; rows of other types are skipped.
            if (adapter.getItemViewType(i) == 0) {
                // holders are created and bound by hand, so every row is bound without a layout
                // pass or scrolling, not only those that would fit on screen.
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(row, i);
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows(list)) {
            names.add(((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    // the server's category names of a list; part >= 0 picks one language of "es@en@pt"
    private static List<String> serverNames(String url, int part) throws Exception {
        // the categories sit under the "HD_WALLPAPER" key of the same JSON the app loads.
        JSONArray list = new JSONObject(NetworkUtils.getJsonFromUrl(url)).getJSONArray("HD_WALLPAPER");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            String name = list.getJSONObject(i).getString("category_name");
            names.add(part < 0 ? name : name.split("@")[part]);
        }
        return names;
    }

    private List<String> cachedNames(String table) {
        List<String> names = new ArrayList<>();
        // the cast fails if the table holds anything but CategoryItem rows.
        for (Object item : store.getList(table)) {
            names.add(((CategoryItem) item).getName());
        }
        return names;
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // with no active network info the shadowed ConnectivityManager reports no connection to
        // any code that asks it.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void eachTabListsTheServersCategoriesOfItsTypeInTheAppLanguage() throws Exception {
        MainActivity main = openCategories("en");
        // wallpapers and gifs use one list whose names are split by language, part 1 being
        // English; quotes and memes fetch an English URL and compare whole names.
        assertEquals(serverNames(ApiConfig.WALLPAPER_CATEGORY_LIST_URL, 1), names(tab(main, "Wallpapers")));
        assertEquals(serverNames(ApiConfig.QUOTE_CATEGORY_LIST_URL_EN, -1), names(tab(main, "Quotes")));
        assertEquals(serverNames(ApiConfig.GIF_CATEGORY_LIST_URL, 1), names(tab(main, "Gifs")));
        assertEquals(serverNames(ApiConfig.MEME_CATEGORY_LIST_URL_EN, -1), names(tab(main, "Memes")));
    }

    @Test
    public void theTabsOfCategoriesFavouritesAndMyGalleryShowTheirTitleWithTheirIcon() throws Exception {
        MainActivity main = openCategories("en");
        int[] kinds = {R.string.tab_name_wallpaper, R.string.tab_name_quotes, R.string.tab_name_gif, R.string.tab_name_meme};
        // each row is the menu item, the tab layout id, and how many leading kinds the section
        // lacks; My Gallery lacks wallpapers, so its three tabs are compared against the quotes,
        // gif and meme titles.
        int[][] sections = {{R.id.nav_categories, R.id.tabscat, 0}, {R.id.nav_favorites, R.id.tabsfav, 0}, {R.id.nav_gallery, R.id.tabsgall, 1}};
        for (int[] section : sections) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(section[0], 0);
            shadowOf(Looper.getMainLooper()).idle();
            TabLayout tabs = (TabLayout) main.findViewById(section[1]);
            assertEquals(kinds.length - section[2], tabs.getTabCount());
            for (int i = 0; i < tabs.getTabCount(); i++) {
                assertNotNull(tabs.getTabAt(i).getIcon());
                assertEquals(main.getString(kinds[i + section[2]]), tabs.getTabAt(i).getText().toString());
            }
        }
    }

    @Test
    public void aTapSavesTheCategoryAndOpensItsTypesScreenWhichListsItsItems() throws Exception {
        MainActivity main = openCategories("en");
        Object[][] tabs = {{"Wallpapers", ItemCategoryWallpapersActivity.class}, {"Quotes", ItemCategoryQuotesActivity.class},
                {"Gifs", ItemCategoryGifsActivity.class}, {"Memes", ItemCategoryMemesActivity.class}};
        for (Object[] tab : tabs) {
            // row index 1, so each tab must have at least two categories.
            RecyclerView.ViewHolder row = rows(tab(main, (String) tab[0])).get(1);
            row.itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own tap.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) tab[1]).getName(), opened.getComponent().getClassName());
            CategoryItem chosen = (CategoryItem) store.getList("var_cat").get(0);
            // after four taps "var_cat" still holds one entry, so each tap replaces the saved
            // category instead of adding to it.
            assertEquals(1, store.getList("var_cat").size());
            assertEquals(((TextView) row.itemView.findViewById(R.id.title)).getText().toString(), chosen.getName());
        }
        // the wallpapers screen takes the category for its title and lists the category's wallpapers
        store.clearTable("var_cat");
        rows(tab(main, "Wallpapers")).get(0).itemView.performClick();
        CategoryItem chosen = (CategoryItem) store.getList("var_cat").get(0);
        // the screen is built from the intent the tap started, the way the system would launch it.
        ItemCategoryWallpapersActivity screen = Robolectric.buildActivity(ItemCategoryWallpapersActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // the title expected is the English part of the first server category's name.
        assertEquals(serverNames(ApiConfig.WALLPAPER_CATEGORY_LIST_URL, 1).get(0), screen.getSupportActionBar().getTitle());
        List<String> shown = new ArrayList<>();
        // polls, up to 100 rounds of 50 ms, until the category's items appear in
        // "itemcat_wallpapers".
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (ImageEntry item : store.getItemsByCategory(chosen.getId(), "itemcat_wallpapers")) {
                shown.add(item.getImage());
            }
        }
        JSONArray items = new JSONObject(NetworkUtils.getJsonFromUrl(ApiConfig.CATEGORY_WALLPAPERS_URL + chosen.getId()))
                .getJSONArray("HD_WALLPAPER");
        // the counts must match and every server image must be stored, but the order is not
        // compared.
        assertEquals(items.length(), shown.size());
        for (int i = 0; i < items.length(); i++) {
            assertTrue(shown.contains(items.getJSONObject(i).getString("wallpaper_image")));
        }
    }

    @Test
    public void quotesAndMemesFollowTheLanguageInUrlAndTableEsUnsuffixed() throws Exception {
        // each row gives the language, the part of the gif names, the table suffix, and the quote
        // and meme URLs; Spanish takes part 0 and no suffix, Portuguese part 2 and "_pt".
        Object[][] languages = {{"es", 0, "", ApiConfig.QUOTE_CATEGORY_LIST_URL_ES, ApiConfig.MEME_CATEGORY_LIST_URL_ES},
                {"pt", 2, "_pt", ApiConfig.QUOTE_CATEGORY_LIST_URL_PT, ApiConfig.MEME_CATEGORY_LIST_URL_PT}};
        for (Object[] language : languages) {
            MainActivity main = openCategories((String) language[0]);
            assertEquals(serverNames((String) language[3], -1), names(tab(main, "Quotes")));
            assertEquals(serverNames((String) language[4], -1), names(tab(main, "Memes")));
            // the loaded lists are also cached under the language's own table names.
            assertEquals(serverNames((String) language[3], -1), cachedNames("cat_quotes" + language[2]));
            assertEquals(serverNames((String) language[4], -1), cachedNames("cat_memes" + language[2]));
            assertEquals(serverNames(ApiConfig.GIF_CATEGORY_LIST_URL, (Integer) language[1]), names(tab(main, "Gifs")));
        }
    }

    @Test
    public void offlineATabListsWhatTheLastLoadCachedOrAsksForTheInternet() throws Exception {
        MainActivity online = openCategories("en");
        // this online start fills the cached wallpaper and gif tables.
        tab(online, "Wallpapers");
        tab(online, "Gifs");
        // the next start is offline, and the gif categories were never loaded
        store.clearTable("cat_gifs");
        // resets the load states and reopens the store, keeping the cached wallpapers for the
        // offline start.
        freshStart();
        goOffline();

        MainActivity main = openCategories("en");
        assertEquals(serverNames(ApiConfig.WALLPAPER_CATEGORY_LIST_URL, 1), names(tab(main, "Wallpapers")));
        RecyclerView gifs = tab(main, "Gifs");
        // with no cache and no network the gif list gets no adapter.
        assertNull(gifs.getAdapter());
        // the empty text lives next to the list in the tab's view.
        TextView message = (TextView) ((View) gifs.getParent()).findViewById(R.id.txt_sin_elementos);
        assertEquals(main.getString(R.string.first_load_internet), message.getText().toString());
    }

    @Test
    public void every21stTapShowsTheShareDialogWhoseButtonSharesTheApp() throws Exception {
        MainActivity main = openCategories("en");
        RecyclerView.ViewHolder row = rows(tab(main, "Quotes")).get(0);
        // the first 20 taps each start the category screen and raise the counter to "20".
        for (int tap = 1; tap <= 20; tap++) {
            row.itemView.performClick();
            assertNotNull(shadowOf(main).getNextStartedActivity());
        }
        assertEquals("20", store.getPreference("1", "preferences").getDialogShare());
        // the 21st tap starts nothing and resets the counter to "0", showing the share dialog
        // instead.
        row.itemView.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("0", store.getPreference("1", "preferences").getDialogShare());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // the shared text ends with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.rentalin.sadwallpapers"));
        // the share button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
