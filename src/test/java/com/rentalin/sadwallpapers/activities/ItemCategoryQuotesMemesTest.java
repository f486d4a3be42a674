/*
 * Drives the quotes and memes category screens under Robolectric the way a user does, and checks
 * what they show against a direct fetch of the same URL and against the per-language cache tables.
 * A test opens a screen in one of two ways: it seeds the language preference and the chosen
 * category into var_cat and builds the screen, or it taps the first category in the main screen's
 * categories tab. Then it idles the main looper until a list, pager or empty text appears. Helpers
 * read each shown item by tapping its row and reading the ImageEntry the tap leaves first in
 * var_image.
 */
package com.rentalin.sadwallpapers.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.fragments.CategoryItemsFragment2;
import com.rentalin.sadwallpapers.fragments.ImagesChildFragment;
import com.rentalin.sadwallpapers.fragments.MemesCategoryFragment;
import com.rentalin.sadwallpapers.fragments.MemesPagerFragment;
import com.rentalin.sadwallpapers.fragments.QuotesCategoryFragment;
import com.rentalin.sadwallpapers.fragments.QuotesPagerFragment;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on the Robolectric runner, so activities, dialogs, the main looper and connectivity are
 * simulated and are steered through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemCategoryQuotesMemesTest {

    /**
     * Runs once, before the first test of the class, so the content server is up for every test
     * that goes online.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Each call builds a new store on the application context; the tests rely on reads through it
     * seeing the rows the screens wrote.
     */
    private static FavoritesStore store() {
        return new FavoritesStore(RuntimeEnvironment.getApplication());
    }

    // opens a category screen the way the categories list does: the chosen category in var_cat, then the screen
    private static <T extends AppCompatActivity> T open(Class<T> screen, String language, String cid) throws Exception {
        FavoritesStore store = store();
        store.setValue("1", "preferences", "language", language);
        // Clearing first leaves the seeded category as the only row of var_cat, so the screen
        // reads this cid rather than one left by an earlier open in the same test.
        store.clearTable("var_cat");
        store.addItem(new CategoryItem(cid, "Category " + cid, "", "", "4", "0", "0"), "var_cat");
        // setup() takes the activity through create, start and resume, and waitForList then lets
        // its download land.
        return waitForList(Robolectric.buildActivity(screen).setup().get());
    }

    /**
     * The screens replace this fragment when the layout changes or on refresh, so callers look it
     * up again after each switch instead of holding it.
     */
    private static Fragment content(AppCompatActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    // lets the screen's download finish and hand its answer to the main thread
    private static <T extends AppCompatActivity> T waitForList(T screen) throws Exception {
        // Polls up to 100 times with 50 ms sleeps, about five seconds in all, because the download
        // finishes off the main thread and only reaches the views once the looper is idled.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = content(screen).getView();
            RecyclerView list = root.findViewById(R.id.recyclerView_fav);
            ViewPager pager = root.findViewById(R.id.view_pager);
            // The feed and grid layouts have recyclerView_fav and the pager layout has view_pager.
            // Whichever one exists must have an adapter, or else the empty text must be visible,
            // as it is when the screen is offline with nothing cached.
            if ((list != null ? list.getAdapter() : pager.getAdapter()) != null
                    || root.findViewById(R.id.txt_sin_elementos).getVisibility() == View.VISIBLE) {
                return screen;
            }
            Thread.sleep(50);
        }
        // Fails the test instead of letting it hang when neither a list nor the empty text appears
        // in time.
        throw new AssertionError("the list never loaded");
    }

    private static void pickLayout(AppCompatActivity screen, int button) throws Exception {
        // Opens the layout dialog through the action_layout menu item, then clicks one of its
        // bt_layout_* buttons. The new fragment loads its own list, so the helper waits again.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        waitForList(screen);
    }

    // the views of that id in every row or page on show, the list first laid out whole
    private static List<View> rows(AppCompatActivity screen, int id) {
        View root = content(screen).getView();
        RecyclerView list = root.findViewById(R.id.recyclerView_fav);
        if (list != null) {
            // Measures and lays out the list at exactly 1000 by 100000 pixels, which is tall
            // enough for RecyclerView to attach a child for each item in these short lists;
            // without it the list has no laid-out rows to find.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 100000);
        }
        List<View> views = new ArrayList<>();
        collect(root, id, views);
        return views;
    }

    /**
     * Depth-first walk that adds the view and then each descendant with a matching id, in child
     * order.
     */
    private static void collect(View view, int id, List<View> views) {
        if (view.getId() == id) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, views);
            }
        }
    }

    // the item each row hands to the preview when it is tapped
    private static List<String> shown(AppCompatActivity screen) {
        // Pager pages carry their picture under R.id.image, while list rows carry it under
        // R.id.imageMain.
        boolean pager = content(screen).getView().findViewById(R.id.view_pager) != null;
        List<String> images = new ArrayList<>();
        for (View image : rows(screen, pager ? R.id.image : R.id.imageMain)) {
            // The tap is expected to leave that row's item as the first entry of var_image, which
            // is read right after it, so the result has one image per shown row, in view order.
            image.performClick();
            images.add(((ImageEntry) store().getList("var_image").get(0)).getImage());
        }
        return images;
    }

    private static Set<String> server(String url) throws Exception {
        // Fetches the URL the screen uses and takes wallpaper_image from each entry of the
        // HD_WALLPAPER array. Returning a set lets the comparisons ignore order and duplicates.
        JSONArray list = new JSONObject(NetworkUtils.getJsonFromUrl(url)).getJSONArray("HD_WALLPAPER");
        Set<String> images = new HashSet<>();
        for (int i = 0; i < list.length(); i++) {
            images.add(list.getJSONObject(i).getString("wallpaper_image"));
        }
        return images;
    }

    /**
     * The cache tables are split by language: itemcat_quotes_en, itemcat_quotes_pt, and plain
     * itemcat_quotes, which these tests use for Spanish.
     */
    private static Set<String> cached(String table, String cid) {
        Set<String> images = new HashSet<>();
        for (ImageEntry item : store().getItemsByCategory(cid, table)) {
            images.add(item.getImage());
        }
        return images;
    }

    // the main screen's categories in the language; a tap on the tab's first category (after the list's top space)
    // opens its screen
    private static <T extends AppCompatActivity> T openFromCategories(Class<T> screen, String language, String tab) throws Exception {
        store().setValue("1", "preferences", "language", language);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_categories, 0);
        // Drains the started-activity queue, so the next intent read is the one the category tap
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // forget the screens that earlier steps opened
        }
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The categories screen holds its tab pages as child fragments. Each one is searched
            // for a child tagged with the tab's name whose category list already has an adapter.
            for (Fragment sub : content(main).getChildFragmentManager().getFragments()) {
                Fragment child = sub.getChildFragmentManager().findFragmentByTag(tab);
                RecyclerView list = child == null || child.getView() == null ? null : (RecyclerView) child.getView().findViewById(R.id.recyclerView_cat);
                if (list != null && list.getAdapter() != null) {
                    // Creates and binds a row by hand for adapter position 1, skipping the top
                    // space at position 0, and clicks it. The opened screen is expected to find
                    // the tapped category first in var_cat.
                    RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
                    list.getAdapter().bindViewHolder(row, 1);
                    row.itemView.performClick();
                    opened = shadowOf(main).getNextStartedActivity();
                }
            }
            Thread.sleep(50);
        }
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The started intent is used to build the screen, so the screen receives the same extras
        // the tap put in it.
        return waitForList(Robolectric.buildActivity(screen, opened).setup().get());
    }

    @Test
    public void aCategoryListsTheServersItemsOfTheAppLanguageAndCachesThem() throws Exception {
        // English quotes, opened from the Quotes tab; the category the tap stored is read back to
        // learn which id the screen uses.
        ItemCategoryQuotesActivity quotes = openFromCategories(ItemCategoryQuotesActivity.class, "en", "Quotes");
        CategoryItem category = (CategoryItem) store().getList("var_cat").get(0);
        assertEquals(category.getName(), quotes.getSupportActionBar().getTitle().toString());
        assertTrue(content(quotes) instanceof QuotesCategoryFragment);
        Set<String> expected = server(ApiConfig.QUOTES_URL_EN + category.getId());
        // The server holds four items for this category, so the equalities below compare real
        // content and not two empty sets.
        assertEquals(4, expected.size());
        assertEquals(expected, new HashSet<>(shown(quotes)));
        // After loading, the English table holds exactly the fetched items for the category.
        assertEquals(expected, cached("itemcat_quotes_en", category.getId()));

        // Portuguese memes go through the memes URL and the itemcat_memes_pt table.
        ItemCategoryMemesActivity memes = openFromCategories(ItemCategoryMemesActivity.class, "pt", "Memes");
        category = (CategoryItem) store().getList("var_cat").get(0);
        assertTrue(content(memes) instanceof MemesCategoryFragment);
        expected = server(ApiConfig.MEMES_CATEGORY_URL_PT + category.getId());
        assertEquals(4, expected.size());
        assertEquals(expected, new HashSet<>(shown(memes)));
        assertEquals(expected, cached("itemcat_memes_pt", category.getId()));
    }

    @Test
    public void theLayoutDialogSwitchesBetweenFeedPagerAndGridAndRefreshReloads() throws Exception {
        // A direct open lands on the default layout; the dialog then switches the quotes screen to
        // the pager and then to the grid.
        ItemCategoryQuotesActivity quotes = open(ItemCategoryQuotesActivity.class, "es", "33");
        Set<String> expected = server(ApiConfig.QUOTES_URL_ES + "33");
        pickLayout(quotes, R.id.bt_layout_pager);
        assertTrue(content(quotes) instanceof QuotesPagerFragment);
        assertEquals(expected, new HashSet<>(shown(quotes)));
        pickLayout(quotes, R.id.bt_layout_grid);
        assertTrue(content(quotes) instanceof ImagesChildFragment);
        assertEquals(expected, new HashSet<>(shown(quotes)));
        Fragment grid = content(quotes);
        quotes.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitForList(quotes);
        // assertNotSame shows that refresh puts a new fragment of the same layout in frame_layout,
        // and does not just reload the old one.
        assertNotSame(grid, content(quotes));
        assertTrue(content(quotes) instanceof ImagesChildFragment);
        assertEquals(expected, new HashSet<>(shown(quotes)));

        ItemCategoryMemesActivity memes = open(ItemCategoryMemesActivity.class, "en", "41");
        expected = server(ApiConfig.MEMES_CATEGORY_URL_EN + "41");
        pickLayout(memes, R.id.bt_layout_grid);
        // Memes use their own fragment classes per layout: CategoryItemsFragment2 for the grid,
        // MemesPagerFragment for the pager and MemesCategoryFragment for the feed.
        assertTrue(content(memes) instanceof CategoryItemsFragment2);
        assertEquals(expected, new HashSet<>(shown(memes)));
        pickLayout(memes, R.id.bt_layout_pager);
        assertTrue(content(memes) instanceof MemesPagerFragment);
        assertEquals(expected, new HashSet<>(shown(memes)));
        Fragment pager = content(memes);
        memes.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitForList(memes);
        assertNotSame(pager, content(memes));
        assertEquals(expected, new HashSet<>(shown(memes)));
        pickLayout(memes, R.id.bt_layout_feed);
        assertTrue(content(memes) instanceof MemesCategoryFragment);
    }

    private static void goOffline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screens see no connection for the rest of the test.
        shadowOf(network).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineTheListComesFromTheLanguagesCacheAndLoadsMoreOnScroll() throws Exception {
        FavoritesStore store = store();
        List<String> cachedImages = new ArrayList<>();
        // Twelve Portuguese items for category 35, with ids "90" through "911", kept in insertion
        // order for the list comparison below.
        for (int i = 0; i < 12; i++) {
            cachedImages.add("http://cache/pt" + i + ".png");
            store.addItem(new ImageEntry("9" + i, "35", cachedImages.get(i), "", "Desamor", "0", "0"), "itemcat_quotes_pt");
        }
        // A single Spanish row for the same category; it must not appear, because the screen is
        // set to Portuguese.
        store.addItem(new ImageEntry("99", "35", "http://cache/es.png", "", "Desamor", "0", "0"), "itemcat_quotes");
        goOffline();

        // a page of ten rows, an ad after the fourth item; scrolling to its end brings the rest
        ItemCategoryQuotesActivity quotes = open(ItemCategoryQuotesActivity.class, "pt", "35");
        RecyclerView list = content(quotes).getView().findViewById(R.id.recyclerView_fav);
        assertEquals(10, list.getAdapter().getItemCount());
        // View type 1 at position 4 is the ad row after the fourth item.
        assertEquals(1, list.getAdapter().getItemViewType(4));
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Advances the looper clock by 2.5 seconds, so a load-more that was delayed after the
        // scroll gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Thirteen rows fit the 12 cached items plus a single ad row.
        assertEquals(13, list.getAdapter().getItemCount());
        list.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        // A list equality, so both the order and the full count of cached items are checked. This
        // holds only while ad rows have no imageMain view that shown() would click.
        assertEquals(cachedImages, shown(quotes));

        // the meme pager shows its cached pages as pages, not as ads
        store.addItem(new ImageEntry("98", "43", "http://cache/meme.png", "", "Lunes", "0", "0"), "itemcat_memes");
        // Spanish memes read the plain itemcat_memes table; the pager must show its one cached
        // entry as a single page.
        ItemCategoryMemesActivity memes = open(ItemCategoryMemesActivity.class, "es", "43");
        pickLayout(memes, R.id.bt_layout_pager);
        assertEquals(Collections.singletonList("http://cache/meme.png"), shown(memes));
    }

    @Test
    public void offlineWithNothingCachedTheScreenAsksForAConnection() throws Exception {
        goOffline();
        ItemCategoryMemesActivity memes = open(ItemCategoryMemesActivity.class, "en", "42");
        TextView message = content(memes).getView().findViewById(R.id.txt_sin_elementos);
        // With no network and no cached rows, the empty text asks for a first load online, and no
        // row is shown.
        assertEquals(memes.getString(R.string.first_load_internet), message.getText().toString());
        assertTrue(shown(memes).isEmpty());
    }

    @Test
    public void switchingTheLanguageReloadsTheScreenFromThatLanguagesListAndTable() throws Exception {
        ItemCategoryQuotesActivity english = open(ItemCategoryQuotesActivity.class, "en", "32");
        english.onOptionsItemSelected(new RoboMenuItem(R.id.action_language));
        // Choosing Spanish stores "es" in preferences row "1", finishes the screen and starts the
        // same screen again.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_espanol).performClick();
        assertEquals("es", store().getPreference("1", "preferences").getValue());
        assertTrue(english.isFinishing());
        Intent restart = shadowOf(english).getNextStartedActivity();
        assertEquals(ItemCategoryQuotesActivity.class.getName(), restart.getComponent().getClassName());

        // back in the categories list, now in Spanish, a Spanish category is chosen
        store().clearTable("var_cat");
        store().addItem(new CategoryItem("34", "Soledad", "", "", "4", "0", "0"), "var_cat");
        ItemCategoryQuotesActivity spanish = waitForList(Robolectric.buildActivity(ItemCategoryQuotesActivity.class, restart).setup().get());
        Set<String> expected = server(ApiConfig.QUOTES_URL_ES + "34");
        assertEquals(expected, new HashSet<>(shown(spanish)));
        // The Spanish list is cached in the plain itemcat_quotes table.
        assertEquals(expected, cached("itemcat_quotes", "34"));
        // The English cache of category 32 is still there after the switch, so changing language
        // does not clear the other language's table.
        assertEquals(server(ApiConfig.QUOTES_URL_EN + "32"), cached("itemcat_quotes_en", "32"));
    }

    // a tap, save and share on the first row or page open the preview so, with the row's item in var_image
    private static void assertRowActions(AppCompatActivity screen, int image, Class<?> preview, Set<String> items) {
        // The buttons pair by index with the TIPO extra the preview must receive: the image gives
        // normal, save gives save and share gives share.
        int[] buttons = {image, R.id.button_save, R.id.button_share};
        String[] modes = {"normal", "save", "share"};
        for (int i = 0; i < buttons.length; i++) {
            rows(screen, buttons[i]).get(0).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(preview.getName(), opened.getComponent().getClassName());
            assertEquals(modes[i], opened.getStringExtra("TIPO"));
            // Membership rather than equality, because which item comes first depends on row
            // order.
            assertTrue(items.contains(((ImageEntry) store().getList("var_image").get(0)).getImage()));
        }
    }

    @Test
    public void aRowOrPageOpensThePreviewToShowSaveOrShareItsItem() throws Exception {
        // Quotes in the default layout use imageMain for their rows; the memes pager pages use
        // image.
        ItemCategoryQuotesActivity quotes = open(ItemCategoryQuotesActivity.class, "en", "31");
        assertRowActions(quotes, R.id.imageMain, PreviewQuotesActivity.class, server(ApiConfig.QUOTES_URL_EN + "31"));

        ItemCategoryMemesActivity memes = open(ItemCategoryMemesActivity.class, "pt", "46");
        pickLayout(memes, R.id.bt_layout_pager);
        assertRowActions(memes, R.id.image, PreviewMemesActivity.class, server(ApiConfig.MEMES_CATEGORY_URL_PT + "46"));
    }

    // the heart of the first row or page adds its item to the table, and a second tap takes it out
    private static void assertHeartToggles(AppCompatActivity screen, String table, Set<String> items) {
        ImageView heart = (ImageView) rows(screen, R.id.button_fav).get(0);
        heart.performClick();
        List<ImageEntry> favourites = store().getList(table);
        // Exactly one favourite means the table was empty before the tap, which holds because each
        // call ends by removing the favourite it added.
        assertEquals(1, favourites.size());
        assertTrue(items.contains(favourites.get(0).getImage()));
        // The heart's drawable is checked by the resource it was created from: on after the first
        // tap, off after the second.
        assertEquals(R.drawable.button_action_fav_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertTrue(store().getList(table).isEmpty());
        assertEquals(R.drawable.button_action_fav_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theHeartTogglesTheFavouriteInEveryLayout() throws Exception {
        int[] layouts = {R.id.bt_layout_pager, R.id.bt_layout_grid, R.id.bt_layout_feed};
        ItemCategoryQuotesActivity quotes = open(ItemCategoryQuotesActivity.class, "es", "34");
        // Each layout is tried in turn on the same screen, and every pass leaves the favourites
        // table empty for the next one.
        for (int layout : layouts) {
            pickLayout(quotes, layout);
            assertHeartToggles(quotes, "fav_quotes", server(ApiConfig.QUOTES_URL_ES + "34"));
        }
        ItemCategoryMemesActivity memes = open(ItemCategoryMemesActivity.class, "en", "42");
        for (int layout : layouts) {
            pickLayout(memes, layout);
            assertHeartToggles(memes, "fav_memes", server(ApiConfig.MEMES_CATEGORY_URL_EN + "42"));
        }
    }

    @Test
    public void theMenuOpensAboutTheLanguageDialogAndSharesOrPromotesTheApp() throws Exception {
        // Both screens are opened before the loop; each has the same four menu actions checked.
        for (AppCompatActivity screen : new AppCompatActivity[]{open(ItemCategoryQuotesActivity.class, "en", "31"),
                open(ItemCategoryMemesActivity.class, "en", "41")}) {
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_language));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_portugues) != null);
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_shareapp));
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The share text is expected to end with the app's store id.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.rentalin.sadwallpapers"));
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_moreapps));
            Intent moreApps = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
            // More apps opens a VIEW intent on the play_more_apps string as its data.
            assertEquals(screen.getString(R.string.play_more_apps), moreApps.getDataString());
        }
    }
}
