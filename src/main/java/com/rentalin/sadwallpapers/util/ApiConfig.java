package com.rentalin.sadwallpapers.util;

/**
 * Addresses of the content server and the ad placement ids. Every URL below is built on BASE_URL; the
 * callers append a category id (R.string.app_id for all items), an item id or a number.
 */
public class ApiConfig {

    public static final String BASE_URL = "http://127.0.0.1:18931/";

    // category lists, one per category table: cat_wallpapers, cat_gifs, cat_quotes(_en|_pt), cat_memes(_en|_pt)
    public static final String WALLPAPER_CATEGORY_LIST_URL = BASE_URL + "categories?type=wallpapers";
    public static final String GIF_CATEGORY_LIST_URL = BASE_URL + "categories?type=gifs";
    /**
     * SubFragment uses _ES for language "es", _PT for "pt", and _EN for anything else, "0"
     * included.
     */
    public static final String QUOTE_CATEGORY_LIST_URL_EN = BASE_URL + "categories?type=quotes&lang=en";
    public static final String QUOTE_CATEGORY_LIST_URL_ES = BASE_URL + "categories?type=quotes&lang=es";
    public static final String QUOTE_CATEGORY_LIST_URL_PT = BASE_URL + "categories?type=quotes&lang=pt";
    public static final String MEME_CATEGORY_LIST_URL_EN = BASE_URL + "categories?type=memes&lang=en";
    public static final String MEME_CATEGORY_LIST_URL_ES = BASE_URL + "categories?type=memes&lang=es";
    public static final String MEME_CATEGORY_LIST_URL_PT = BASE_URL + "categories?type=memes&lang=pt";

    // items of a category
    public static final String CATEGORY_WALLPAPERS_URL = BASE_URL + "items?type=wallpapers&cat_id=";
    /**
     * The category id goes at the end, e.g. "items?type=gifs&cat_id=" + "12".
     */
    public static final String CATEGORY_GIFS_URL = BASE_URL + "items?type=gifs&cat_id=";
    public static final String QUOTES_URL_EN = BASE_URL + "items?type=quotes&lang=en&cat_id=";
    public static final String QUOTES_URL_ES = BASE_URL + "items?type=quotes&lang=es&cat_id=";
    public static final String QUOTES_URL_PT = BASE_URL + "items?type=quotes&lang=pt&cat_id=";
    public static final String MEMES_CATEGORY_URL_EN = BASE_URL + "items?type=memes&lang=en&cat_id=";
    public static final String MEMES_CATEGORY_URL_ES = BASE_URL + "items?type=memes&lang=es&cat_id=";
    public static final String MEMES_CATEGORY_URL_PT = BASE_URL + "items?type=memes&lang=pt&cat_id=";

    /**
     * The number is appended as the last parameter.
     */
    public static final String GIF_OF_DAY_URL = BASE_URL + "gif_of_day?number=";

    // view pings, one more view for the item id appended
    public static final String URL_ADD_VIEW = BASE_URL + "view?type=wallpapers&id=";
    /**
     * VIEW_COUNT_URL counts gif views and URL_ADD_VIEW counts wallpaper views. VIEWS_URL_DEFAULT
     * is the English quotes one.
     */
    public static final String VIEW_COUNT_URL = BASE_URL + "view?type=gifs&id=";
    public static final String VIEWS_URL_DEFAULT = BASE_URL + "view?type=quotes&lang=en&id=";
    public static final String VIEWS_URL_ES = BASE_URL + "view?type=quotes&lang=es&id=";
    public static final String VIEWS_URL_PT = BASE_URL + "view?type=quotes&lang=pt&id=";

    public static final long INMOBI_INTERSTITIAL_ID = 1500000000001L;
    public static final long INMOBI_VIDEO_ID = 1500000000002L;
}
