/*
 * Exercises FavoritesStore on a Robolectric application. It covers the preferences row a fresh
 * store holds, favourites that are added, found and deleted by id within one table, per-category
 * cache rows that are replaced, and hand-off tables that are cleared before each write so that
 * only the last choice is read back. setUp opens the store before every test. Some checks read
 * through a second FavoritesStore, so the values must come from storage that instances share.
 */
package com.rentalin.sadwallpapers.util;

import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.models.ImageEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesStoreTest {
    private FavoritesStore store;

    @Before
    public void setUp() throws IOException {
        store = new FavoritesStore(RuntimeEnvironment.getApplication());
        store.open();
    }

    /**
     * Builds an entry whose image address is the id plus ".jpg" and whose thumbnail address is the
     * id plus "_t.jpg" on the same host. For example, id 101 gives an image ending "/101.jpg". cid
     * is the category that getItemsByCategory later filters on.
     */
    private static ImageEntry entry(String id, String cid) {
        return new ImageEntry(id, cid, "http://host/" + id + ".jpg", "http://host/" + id + "_t.jpg", "Sadness", "7", "0");
    }

    @Test
    public void freshInstallHoldsTheFirstRunRowUntilTheLanguageIsSet() {
        // On a fresh store, row "1" of the preferences table already exists, and both its value
        // and its dialog-share field read "0".
        assertEquals("0", store.getPreference("1", "preferences").getValue());
        assertEquals("0", store.getPreference("1", "preferences").getDialogShare());

        // Writing the "language" column changes what getValue returns. A new instance then reads
        // "pt", not "0".
        store.setValue("1", "preferences", "language", "pt");
        assertEquals("pt", new FavoritesStore(RuntimeEnvironment.getApplication()).getPreference("1", "preferences").getValue());
    }

    @Test
    public void favouriteIsAddedFoundByIdAndRemoved() {
        store.addItem(entry("101", "1"), "fav_wallpapers");
        store.addItem(entry("102", "1"), "fav_wallpapers");

        ArrayList<ImageEntry> found = store.findById("101", "fav_wallpapers");
        assertEquals(1, found.size());
        assertEquals("http://host/101.jpg", found.get(0).getImage());
        // The same id in another table finds nothing, so lookups are confined to the table named.
        assertTrue(store.findById("101", "fav_quotes").isEmpty());

        // Deleting 101 must leave 102 in place, which the next assertion checks.
        store.deleteById("101", "fav_wallpapers");
        assertTrue(store.findById("101", "fav_wallpapers").isEmpty());
        assertEquals(1, store.findById("102", "fav_wallpapers").size());
    }

    @Test
    public void categoryCacheIsReplacedAndReadBackByCategory() {
        store.addItem(entry("1", "5"), "itemcat_gifs");
        store.addItem(entry("2", "5"), "itemcat_gifs");
        store.addItem(entry("3", "6"), "itemcat_gifs");

        // Only rows of category 5 go. Of the three rows, ids 1 and 2 are removed and id 3
        // (category 6) stays. After entry 4 is added, category 5 holds exactly one row.
        store.deleteCategoryItems("itemcat_gifs", "5");
        store.addItem(entry("4", "5"), "itemcat_gifs");

        ArrayList<ImageEntry> items = store.getItemsByCategory("5", "itemcat_gifs");
        assertEquals(1, items.size());
        assertEquals("4", items.get(0).getId());
        assertEquals(1, store.getItemsByCategory("6", "itemcat_gifs").size());
    }

    @Test
    public void handOffTablesGiveBackTheLastChoice() {
        // Clearing before each add keeps a single row. The first element of getList is then 8, not
        // 7.
        store.clearTable("var_image");
        store.addItem(entry("7", "1"), "var_image");
        store.clearTable("var_image");
        store.addItem(entry("8", "1"), "var_image");
        assertEquals("8", ((ImageEntry) store.getList("var_image").get(0)).getId());

        // getList returns plain objects, so each table's rows are cast to the type that was stored
        // there: ImageEntry for var_image, CategoryItem for var_cat.
        store.addItem(new CategoryItem("23", "Gif stickers", null, null, null, "0", null), "var_cat");
        assertEquals("Gif stickers", ((CategoryItem) store.getList("var_cat").get(0)).getName());

        store.clearTable("var_image_saved");
        store.saveValue("first.png", "var_image_saved");
        store.clearTable("var_image_saved");
        store.saveValue("second.png", "var_image_saved");
        // After a clear, the newly saved value is expected under row id "1". That row must hold
        // "second.png".
        assertEquals("second.png", store.getString("1", "var_image_saved"));
    }
}
