/*
 * Wraps one SQLite database and turns its rows into model objects. onCreate lays out every table
 * on first open: seven-column item and category tables, a value table, and two one-row settings
 * tables. Callers then read and write by id or category id. query maps item and category rows
 * alike, telling them apart by a name column, and getPreference returns a settings row as a map.
 */
package com.rentalin.sadwallpapers.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.models.ImageEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's SQLite store: the preference rows, the favourites, the tables through which the screens
 * hand the chosen item on, and the offline caches of the category lists and their items.
 */
public class FavoritesStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sadwallpapers.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Every name here gets the same seven-column item layout, so query can read any of them by
     * column position.
     */
    private static final String[] IMAGE_TABLES = {"fav_wallpapers", "fav_quotes", "fav_gifs", "fav_memes", "var_image",
            "itemcat_wallpapers", "itemcat_gifs", "itemcat_quotes", "itemcat_quotes_en", "itemcat_quotes_pt",
            "itemcat_memes", "itemcat_memes_en", "itemcat_memes_pt"};
    /**
     * Every name here gets the seven-column category layout, in CategoryItem's constructor order.
     */
    private static final String[] CATEGORY_TABLES = {"var_cat", "cat_wallpapers", "cat_gifs", "cat_quotes",
            "cat_quotes_en", "cat_quotes_pt", "cat_memes", "cat_memes_en", "cat_memes_pt"};
    /**
     * Column names of the one-row preferences table; each starts as "0".
     */
    private static final String[] PREFERENCE_COLUMNS = {"language", "push", "dialogshare", "cat_quotes_count",
            "cat_quotes_en_count", "cat_quotes_pt_count", "cat_memes_count", "cat_memes_en_count", "cat_memes_pt_count",
            "cat_gifs_count", "cat_wallpapers_count", "push_alarm_first", "sw_language"};
    private static final String[] MOTORADS_COLUMNS = {"totalpoints", "totalpointssocial", "totalpointscreate"};

    public FavoritesStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so while
        // the version stays 1 a table added here reaches only fresh installs.
        for (String table : IMAGE_TABLES) {
            db.execSQL("CREATE TABLE " + table + " (id TEXT, cid TEXT, image TEXT, image_thumb TEXT, cname TEXT, views TEXT, sw_state TEXT)");
        }
        for (String table : CATEGORY_TABLES) {
            db.execSQL("CREATE TABLE " + table + " (id TEXT, name TEXT, image TEXT, image_thumb TEXT, count TEXT, type TEXT, extra TEXT)");
        }
        // The integer primary key gives each saved value an id, 1 for the first save into an empty
        // table; getString reads values back by that id.
        db.execSQL("CREATE TABLE var_image_saved (id INTEGER PRIMARY KEY, value TEXT)");
        createSingleRow(db, "preferences", PREFERENCE_COLUMNS);
        createSingleRow(db, "motorads", MOTORADS_COLUMNS);
    }

    // a table of one row, id "1", every column "0": a language of "0" marks the first run
    private void createSingleRow(SQLiteDatabase db, String table, String[] columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (id TEXT PRIMARY KEY");
        ContentValues values = new ContentValues();
        values.put("id", "1");
        for (String column : columns) {
            sql.append(", ").append(column).append(" TEXT");
            values.put(column, "0");
        }
        db.execSQL(sql.append(")").toString());
        // The row is inserted at once, so setValue's updates by id "1" find it.
        db.insert(table, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database now, running onCreate on first use instead of on the first read or write.
     */
    public void open() throws IOException {
        getWritableDatabase();
    }

    public Preferences getPreference(String id, String table) {
        // With no matching row the map stays empty, so every get on the result returns null.
        Cursor cursor = getReadableDatabase().query(table, null, "id = ?", new String[]{id}, null, null, null);
        HashMap<String, String> values = new HashMap<>();
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return new Preferences(values);
    }

    public void setValue(String id, String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // update only changes existing rows; an id with no row changes nothing and adds no row.
        getWritableDatabase().update(table, values, "id = ?", new String[]{id});
    }

    /**
     * Rows are appended without a duplicate check, so adding the same entry twice stores two rows,
     * and deleteById removes both.
     */
    public void addItem(ImageEntry entry, String table) {
        ContentValues values = new ContentValues();
        values.put("id", entry.getId());
        values.put("cid", entry.getCid());
        values.put("image", entry.getImage());
        values.put("image_thumb", entry.getImageThumb());
        values.put("cname", entry.getCname());
        values.put("views", entry.getViews());
        values.put("sw_state", entry.getSwState());
        getWritableDatabase().insert(table, null, values);
    }

    public void addItem(CategoryItem item, String table) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("name", item.getName());
        values.put("image", item.getImageUrl());
        values.put("image_thumb", item.getDescription());
        values.put("count", item.getViewCount());
        values.put("type", item.getType());
        values.put("extra", item.getExtra());
        getWritableDatabase().insert(table, null, values);
    }

    /**
     * Among the tables onCreate makes, only var_image_saved has a value column.
     */
    public void saveValue(String value, String table) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        getWritableDatabase().insert(table, null, values);
    }

    public String getString(String id, String table) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"value"}, "id = ?", new String[]{id}, null, null, null);
        // Null when no row has this id.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    public void clearTable(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    public void deleteById(String id, String table) {
        getWritableDatabase().delete(table, "id = ?", new String[]{id});
    }

    public ArrayList<ImageEntry> findById(String id, String table) {
        // a preview opened with nothing stored has no id, and so no favourite
        return id == null ? new ArrayList<ImageEntry>() : query(table, "id = ?", id);
    }

    /**
     * The caller's target type decides the cast: item tables yield ImageEntry and category tables
     * CategoryItem, and a mismatch fails only when an element is used.
     */
    public <T> ArrayList<T> getList(String table) {
        return query(table, null);
    }

    public ArrayList<ImageEntry> getItemsByCategory(String categoryId, String table) {
        return query(table, "cid = ?", categoryId);
    }

    public void deleteCategoryItems(String table, String categoryId) {
        getWritableDatabase().delete(table, "cid = ?", new String[]{categoryId});
    }

    public void saveViews(String id, String views) {
        addView("itemcat_gifs", id, views);
    }

    public void updateViews(String id, String views) {
        addView("itemcat_wallpapers", id, views);
    }

    public void saveViewsEs(String id, String views) {
        addView("itemcat_quotes", id, views);
    }

    public void saveViewsPt(String id, String views) {
        addView("itemcat_quotes_pt", id, views);
    }

    public void saveViewsDefault(String id, String views) {
        addView("itemcat_quotes_en", id, views);
    }

    // the cached item counts the view that its screen has just sent to the server
    private void addView(String table, String id, String views) {
        ContentValues values = new ContentValues();
        // Adds one to the count passed in, not to the stored one: with views "41", every row with
        // this id gets "42"; a non-numeric count throws NumberFormatException.
        values.put("views", String.valueOf(Integer.parseInt(views) + 1));
        getWritableDatabase().update(table, values, "id = ?", new String[]{id});
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> query(String table, String selection, String... args) {
        // Ordering by rowid returns rows in insertion order; args are dropped when selection is
        // null, so getList takes every row.
        Cursor cursor = getReadableDatabase().query(table, null, selection, selection == null ? null : args, null, null, "rowid");
        ArrayList<T> rows = new ArrayList<>();
        // Among the tables onCreate makes, only category tables have a name column, so its
        // presence picks the model class.
        boolean categories = cursor.getColumnIndex("name") >= 0;
        while (cursor.moveToNext()) {
            // The first seven columns are read by position; for both kinds of table they match the
            // constructor order of the model built.
            String[] v = new String[7];
            for (int i = 0; i < 7; i++) {
                v[i] = cursor.getString(i);
            }
            rows.add((T) (categories ? new CategoryItem(v[0], v[1], v[2], v[3], v[4], v[5], v[6])
                    : new ImageEntry(v[0], v[1], v[2], v[3], v[4], v[5], v[6])));
        }
        cursor.close();
        return rows;
    }

    /**
     * A copy of one row as column-to-value strings; later setValue calls do not change it.
     */
    public static class Preferences {
        private HashMap<String, String> values;

        Preferences(HashMap<String, String> values) {
            this.values = values;
        }

        public String get(String column) {
            return values.get(column);
        }

        /**
         * Returns the language column, "0" until one has been stored.
         */
        public String getValue() {
            return values.get("language");
        }

        public String getDialogShare() {
            return values.get("dialogshare");
        }
    }
}
