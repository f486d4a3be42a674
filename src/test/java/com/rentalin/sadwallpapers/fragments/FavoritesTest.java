/*
 * Checks the Favourites section of the main screen under Robolectric, with a local content server.
 * Before each test the user's hearts are replayed from each kind's category screen, so the four
 * favourite tables hold 2, 1, 1 and 1 rows. Each test then opens Favourites and pages through the
 * four tabs. A tab shows one inner fragment in frame_layout_fg, which the tests switch through the
 * layout dialog and refresh through the tab's options menu. Taps are checked against the preview
 * started and "var_image", and hearts against the table and the list. TABLES, GRIDS, FEEDS and
 * PREVIEWS are all indexed by tab position, so their orders must match the pager's.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.ItemCategoryGifsActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryMemesActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryQuotesActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryWallpapersActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewGifsActivity;
import com.rentalin.sadwallpapers.activities.PreviewMemesActivity;
import com.rentalin.sadwallpapers.activities.PreviewQuotesActivity;
import com.rentalin.sadwallpapers.activities.PreviewWallpapersActivity;
import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    // the four tabs in their order: table, grid, feed, the preview a tap opens
    private static final String[] TABLES = {"fav_wallpapers", "fav_quotes", "fav_gifs", "fav_memes"};
    /**
     * the grid is the layout each tab shows first, and the feed is what the feed button of the
     * layout dialog switches to.
     */
    private static final Class<?>[] GRIDS = {ImageListFragment3.class, ImageGridFragment2.class,
            ImageGridFragment.class, ImageGridSpanFragment.class};
    private static final Class<?>[] FEEDS = {ImageListPlainFragment.class, ImageListFragment2.class,
            ImagesFragment.class, ImageListFragment.class};
    private static final Class<?>[] PREVIEWS = {PreviewWallpapersActivity.class, PreviewQuotesActivity.class,
            PreviewGifsActivity.class, PreviewMemesActivity.class};

    /**
     * built at field initialisation, so each test instance gets its own store.
     */
    private final FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void startServer() throws Exception {
        // one server for the class, started before the first @Before fetches a category screen.
        ContentServer.start();
    }

    // the user hearts the first rows of each kind's category screen: two wallpapers, one quote, gif and meme
    @Before
    public void heartSomeItems() throws Exception {
        // English is set before any category screen is built.
        store.setValue("1", "preferences", "language", "en");
        // the counts here are the ones eachTabListsTheRowsOfItsTableWithTheirPictures expects for
        // each table.
        heartFirstRows(ItemCategoryWallpapersActivity.class, 2);
        heartFirstRows(ItemCategoryQuotesActivity.class, 1);
        heartFirstRows(ItemCategoryGifsActivity.class, 1);
        heartFirstRows(ItemCategoryMemesActivity.class, 1);
    }

    // a category screen opened as the category list opens it (all items), then the hearts of its first rows
    private void heartFirstRows(Class<? extends Activity> screen, int rows) throws Exception {
        // cleared first so "var_cat" holds only the category added next.
        store.clearTable("var_cat");
        store.addItem(new CategoryItem("0", "Todo@All@Tudo", null, null, "0", "0", null), "var_cat");
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.recyclerView_fav);
        for (int i = 0; i < rows; i++) {
            // each row is looked up through row, so every heart waits until its row has been laid
            // out.
            row(list, i).findViewById(R.id.button_fav).performClick();
        }
    }

    // lets the list's download (or picture) arrive on the main thread, then the row laid out at that position
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // a holder exists only after the adapter has its data and layout has run, so the loop
        // polls up to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static MainActivity openFavourites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment tab(MainActivity main, int position) {
        FavoritesFragment favorites = (FavoritesFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        ((ViewPager) favorites.getView().findViewById(R.id.view_pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // the page is looked up by the tag FragmentPagerAdapter gives its fragments, built from
        // the pager id and the position.
        return favorites.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static Fragment shown(Fragment tab) {
        // the inner fragment the tab currently shows, which the layout choice swaps out.
        return tab.getChildFragmentManager().findFragmentById(R.id.frame_layout_fg);
    }

    private static RecyclerView list(Fragment tab) {
        return (RecyclerView) shown(tab).getView().findViewById(R.id.recyclerView_fav);
    }

    private static void menu(Fragment tab, int item) {
        // the tab's handler is called directly with a fake item, without going through an action
        // bar.
        tab.onOptionsItemSelected(new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickLayout(Fragment tab, int button) {
        menu(tab, R.id.action_layout);
        // the dialog opened by the layout action; the button chooses grid, feed or pager.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> ids(List<ImageEntry> rows) {
        List<String> ids = new ArrayList<>();
        for (ImageEntry row : rows) {
            ids.add(row.getId());
        }
        return ids;
    }

    @Test
    public void eachTabListsTheRowsOfItsTableWithTheirPictures() throws Exception {
        MainActivity main = openFavourites();
        // rows per table in TABLES order, as heartSomeItems left them.
        int[] hearted = {2, 1, 1, 1};
        for (int t = 0; t < TABLES.length; t++) {
            assertEquals(TABLES[t], hearted[t], store.getList(TABLES[t]).size());
            Fragment tab = tab(main, t);
            assertEquals(GRIDS[t], shown(tab).getClass());
            RecyclerView list = list(tab);
            assertEquals(TABLES[t], hearted[t], list.getAdapter().getItemCount());
            ImageView picture = (ImageView) row(list, 0).findViewById(R.id.imageMain);
            // pictures load asynchronously, so the test polls until the image view has a drawable.
            for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(TABLES[t], picture.getDrawable());
        }
    }

    @Test
    public void theLayoutDialogSwitchesEachTabBetweenGridFeedAndPagerAndRefreshKeepsTheLayout() {
        MainActivity main = openFavourites();
        for (int t = 0; t < TABLES.length; t++) {
            Fragment tab = tab(main, t);
            pickLayout(tab, R.id.bt_layout_feed);
            assertEquals(FEEDS[t], shown(tab).getClass());
            pickLayout(tab, R.id.bt_layout_pager);
            // the pager layout uses one fragment class for all four tabs.
            assertEquals(ImagesPagerFragment2.class, shown(tab).getClass());
            Fragment pager = shown(tab);
            menu(tab, R.id.action_refresh);
            assertEquals(ImagesPagerFragment2.class, shown(tab).getClass());
            // refresh builds a new fragment but keeps the layout that was chosen.
            assertNotSame(pager, shown(tab));
            pickLayout(tab, R.id.bt_layout_grid);
            assertEquals(GRIDS[t], shown(tab).getClass());
        }
    }

    // a tap in the grid, and in the pager, which picks the preview by its table
    @Test
    public void aTapOpensThePreviewOfItsKindWithTheItemInVarImage() throws Exception {
        MainActivity main = openFavourites();
        for (int t = 0; t < TABLES.length; t++) {
            Fragment tab = tab(main, t);
            // a tap on the first grid row saves that row into "var_image" as its first entry.
            row(list(tab), 0).findViewById(R.id.imageMain).performClick();
            Intent preview = shadowOf(main).getNextStartedActivity();
            assertEquals(PREVIEWS[t].getName(), preview.getComponent().getClassName());
            assertEquals(ids(store.<ImageEntry>getList(TABLES[t])).get(0), ((ImageEntry) store.getList("var_image").get(0)).getId());

            pickLayout(tab, R.id.bt_layout_pager);
            ViewPager pages = (ViewPager) shown(tab).getView().findViewById(R.id.view_pager);
            pages.getChildAt(0).findViewById(R.id.image).performClick();
            assertEquals(PREVIEWS[t].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // for the pager the test only requires that the saved id is one of the table's rows.
            assertTrue(ids(store.<ImageEntry>getList(TABLES[t])).contains(((ImageEntry) store.getList("var_image").get(0)).getId()));
        }
    }

    @Test
    public void theHeartTakesTheRowOutOfTheTableAndRefreshOutOfTheList() throws Exception {
        MainActivity main = openFavourites();
        Fragment wallpapers = tab(main, 0);
        // the second wallpaper, which should move to first place once the first row's heart
        // removes it.
        String kept = ids(store.<ImageEntry>getList("fav_wallpapers")).get(1);
        row(list(wallpapers), 0).findViewById(R.id.button_fav).performClick();
        assertEquals(kept, ids(store.<ImageEntry>getList("fav_wallpapers")).get(0));
        // the table shrinks at once, while the list's count is checked only after refresh.
        assertEquals(1, store.getList("fav_wallpapers").size());
        menu(wallpapers, R.id.action_refresh);
        assertEquals(1, list(wallpapers).getAdapter().getItemCount());

        // the last gif out: the tab shows its empty text
        Fragment gifs = tab(main, 2);
        // the only gif, so the table becomes empty.
        row(list(gifs), 0).findViewById(R.id.button_fav).performClick();
        assertTrue(store.getList("fav_gifs").isEmpty());
        menu(gifs, R.id.action_refresh);
        assertEquals(View.VISIBLE, shown(gifs).getView().findViewById(R.id.txt_sin_elementos).getVisibility());
    }
}
