/*
 * Shows one meme category as a single-column list with ad placeholders mixed in, loading from the
 * network or from a local cache. onCreateView inflates the layout, and initViews wires the views,
 * picks the language-specific cache table, URL and load-state key, then calls loadItems. loadItems
 * checks the load-state flag and the cache, then starts MemesFetchTask, builds the list from
 * cached rows through buildDisplayList, or shows a message. Both the cache path and the fetch path
 * copy loadedItems into displayItems with placeholders and finish in showItems, which creates the
 * adapter. A floating card offers a video ad from whichever host activity holds the fragment.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.ItemCategoryGifsActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryMemesActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryQuotesActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryWallpapersActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.adapters.FeedAdapter2;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on onAttach having stored the host in activity before onCreateView, because initViews
 * uses it for the toolbar, the stores and the layout manager.
 */
public class MemesCategoryFragment extends Fragment {

    com.rentalin.sadwallpapers.util.FavoritesStore database;
    /**
     * Items as fetched or read from the cache, without placeholders; initViews recreates the list,
     * and after that it is only appended to.
     */
    private ArrayList<com.rentalin.sadwallpapers.models.ImageEntry> loadedItems;
    /**
     * What the adapter shows: loadedItems in order, with a type "1" placeholder entry inserted at
     * each ad position.
     */
    private ArrayList<com.rentalin.sadwallpapers.models.ImageEntry> displayItems;
    /**
     * Set to 4 in initViews; the first placeholder follows the 4th loaded item.
     */
    private int firstAdPosition;
    /**
     * Set to 10 in initViews; after the first placeholder, placeholders fall every 10 display
     * positions. The same value is passed to the adapter.
     */
    private int adInterval;
    private Toolbar toolbar;
    private String categoryId;
    private CardView floatCard;
    private ProgressBar bottomProgress;
    /**
     * Load flag per (cacheKey, categoryId); a getState of 0 sends loadItems to the network first,
     * and any other value sends it to the cache first.
     */
    com.rentalin.sadwallpapers.util.LoadStateStore loadStatus;
    /**
     * Host activity set in onAttach; stays null if the attached context is not an Activity.
     */
    public Activity activity;
    private View rootView;
    private GridLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private FeedAdapter2 adapter;
    private LinearLayout progressLayout;
    private TextView emptyText;


    /**
     * These four start with defaults, and initViews overwrites all of them from the stored
     * language preference before any load.
     */
    private String language = "en";
    private String cacheTable = "itemcat_memes_en";
    private String apiUrl = com.rentalin.sadwallpapers.util.ApiConfig.MEMES_CATEGORY_URL_EN;
    private String cacheKey = "cat_quotes_en";

    /**
     * Stores the category id under "idcat", which readArguments reads back during initViews, so
     * create the fragment through this factory.
     */
    public static MemesCategoryFragment newInstance(String idcat) {
        Bundle bundle = new Bundle();
        bundle.putString("idcat", idcat);
        MemesCategoryFragment fragment = new MemesCategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * With no arguments categoryId stays null, and that value is then used both as the cache
     * lookup key and in the fetch URL.
     */
    private void readArguments(Bundle bundle) {

        if (bundle != null) {
            categoryId = bundle.getString("idcat");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews runs, since every child view is looked up
        // through it.
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);
        initViews();
        return rootView;

    }

    private void initViews() {

        floatCard = rootView.findViewById(R.id.containerfloatcard);
        // The toolbar is found in the host activity, not in this layout, so setToolbarScrolling
        // changes the activity's toolbar.
        toolbar = activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);

        // Span count 1 gives a one-column grid; showItems hands the same manager to the adapter.
        layoutManager = new GridLayoutManager(activity, 1);

        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);

        setToolbarScrolling(true);

        readArguments(getArguments());

        database = new com.rentalin.sadwallpapers.util.FavoritesStore(activity);

        loadStatus = new com.rentalin.sadwallpapers.util.LoadStateStore(activity);

        // Preference row "1" of the "preferences" table holds the language code that selects the
        // table, URL and state key below.
        language = database.getPreference("1", "preferences").getValue();

        // Any code other than "en" or "es" falls to the _pt set, e.g. "fr" uses itemcat_memes_pt
        // and cat_memes_pt.
        if (language.equals("en")) {
            cacheTable = "itemcat_memes_en";
            apiUrl = com.rentalin.sadwallpapers.util.ApiConfig.MEMES_CATEGORY_URL_EN;
            cacheKey = "cat_memes_en";
        } else if (language.equals("es")) {
            cacheTable = "itemcat_memes";
            apiUrl = com.rentalin.sadwallpapers.util.ApiConfig.MEMES_CATEGORY_URL_ES;
            cacheKey = "cat_memes";
        } else {
            cacheTable = "itemcat_memes_pt";
            apiUrl = com.rentalin.sadwallpapers.util.ApiConfig.MEMES_CATEGORY_URL_PT;
            cacheKey = "cat_memes_pt";
        }


        firstAdPosition = 4;
        adInterval = 10;


        // New lists for each view creation, so nothing from an earlier view carries into the new
        // adapter.
        loadedItems = new ArrayList<>();
        displayItems = new ArrayList<>();

        final ViewTreeObserver vto = floatCard.getViewTreeObserver();

        // Waits for the first layout so the measured height is real, then removes itself so the
        // radius is set only once. Half the height rounds the ends fully: 96 px gives radius 48,
        // and 97 px also gives 48 through integer division.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Below API 16 only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    floatCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                floatCard.setRadius(floatCard.getMeasuredHeight() / 2);
            }
        });

        floatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each host type has its own readiness flag. The ad is shown only when the flag is
                // set, and the card is then hidden until onResume finds the flag set again.
                if (activity instanceof MainActivity) {
                    if (((MainActivity) activity).videoLoaded) {
                        ((MainActivity) activity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }

                } else if (activity instanceof ItemCategoryMemesActivity) {
                    if (((ItemCategoryMemesActivity) activity).interstitialReady) {
                        ((ItemCategoryMemesActivity) activity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }

                } else if (activity instanceof ItemCategoryQuotesActivity) {
                    if (((ItemCategoryQuotesActivity) activity).videoReady) {
                        ((ItemCategoryQuotesActivity) activity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }

                } else if (activity instanceof ItemCategoryWallpapersActivity) {
                    if (((ItemCategoryWallpapersActivity) activity).videoReady) {
                        ((ItemCategoryWallpapersActivity) activity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // Any host not matched above is cast to ItemCategoryGifsActivity, so the
                    // fragment must be hosted by one of these five activity types.
                    if (((ItemCategoryGifsActivity) activity).videoReady) {
                        ((ItemCategoryGifsActivity) activity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });

        // The list stays hidden behind the progress layout until showItems makes it visible.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        loadItems();
    }

    /**
     * State 0 and online fetches. State 0 and offline uses the cache. A nonzero state uses the
     * cache, and fetches only if the cache is empty and the device is online. An empty cache while
     * offline shows first_load_internet and marks the category not loaded. Here only a
     * nonzero-state cache hit marks it loaded; a fetch marks it in onPostExecute.
     */
    public void loadItems() {
        if (loadStatus.getState(cacheKey, categoryId) == 0) {
            if (com.rentalin.sadwallpapers.util.NetworkUtils.isNetworkAvailable(activity)) {
                // The id is appended directly to the base URL, e.g. category "7" gives apiUrl +
                // "7".
                new MemesFetchTask().execute(apiUrl + categoryId);
            } else {

                loadedItems.addAll(database.getItemsByCategory(categoryId, cacheTable));
                if (loadedItems.size() == 0) {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    com.rentalin.sadwallpapers.util.ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    com.rentalin.sadwallpapers.util.ViewUtils.showView(emptyText);
                    loadStatus.markNotLoaded(cacheKey, categoryId);
                } else {
                    buildDisplayList();
                }

            }
        } else {

            loadedItems.addAll(database.getItemsByCategory(categoryId, cacheTable));
            if (loadedItems.size() == 0) {


                if (com.rentalin.sadwallpapers.util.NetworkUtils.isNetworkAvailable(activity)) {
                    new MemesFetchTask().execute(apiUrl + categoryId);
                } else {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    com.rentalin.sadwallpapers.util.ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    com.rentalin.sadwallpapers.util.ViewUtils.showView(emptyText);
                    loadStatus.markNotLoaded(cacheKey, categoryId);
                }
            } else {
                buildDisplayList();
                loadStatus.markLoaded(cacheKey, categoryId);
            }
        }
    }

    /**
     * Creates a new adapter over displayItems on each call. The adapter gets the shared layout
     * manager, the bottom progress bar and adInterval, and is hooked to the RecyclerView's
     * scrolling before it is set.
     */
    public void showItems() {

        recyclerView.setVisibility(View.VISIBLE);
        adapter = new FeedAdapter2(activity, displayItems, 2, bottomProgress, adInterval);
        adapter.setLayoutManager(layoutManager);
        adapter.attachLoadMoreListener(recyclerView);
        recyclerView.setAdapter(adapter);
        com.rentalin.sadwallpapers.util.ViewUtils.hideView(progressLayout);

    }


    /**
     * Returns early if the fragment is no longer attached, since getActivity would then be null.
     */
    public void buildDisplayList() {

        Activity activity = getActivity();
        if (!isAdded() || activity == null)
            return;

        // Shuffles only when online, so offline the cached order is kept.
        if (com.rentalin.sadwallpapers.util.NetworkUtils.isNetworkAvailable(activity))
            Collections.shuffle(loadedItems);


        // insert an ad placeholder after the first few items and then at a fixed interval
        int cursor = firstAdPosition;
        for (int i = 0; i < loadedItems.size(); i++) {
            displayItems.add(loadedItems.get(i));
            if (i == cursor - 1) {
                // All-null fields with type "1" mark a placeholder; fetched entries always get
                // type "0".
                displayItems.add(new com.rentalin.sadwallpapers.models.ImageEntry(null, null, null, null, null, null, "1"));
                // The cursor grows by adInterval - 1 because each placeholder takes a display
                // slot. With 4 and 10, placeholders follow loaded indexes 3, 12 and 21, landing at
                // display positions 4, 14 and 24.
                cursor += (adInterval - 1);
            }
        }

        showItems();
    }


    /**
     * Only ever called with true in this class, so the toolbar always receives flags 5; the else
     * branch would clear all flags.
     */
    private void setToolbarScrolling(Boolean state) {

        if (state) {

            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(5);
            toolbar.setLayoutParams(params);

        } else {

            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0); // clear all scroll flags
            toolbar.setLayoutParams(params);

        }

    }


    /**
     * Shows the float card again when the host reports its ad ready, undoing the hide done on
     * click. The host-type chain matches the click listener, including the Gifs cast in the final
     * branch.
     */
    @Override
    public void onResume() {

        if (activity instanceof MainActivity) {
            if (((MainActivity) activity).videoLoaded) {
                floatCard.setVisibility(View.VISIBLE);
            }

        } else if (activity instanceof ItemCategoryMemesActivity) {
            if (((ItemCategoryMemesActivity) activity).interstitialReady) {
                floatCard.setVisibility(View.VISIBLE);
            }

        } else if (activity instanceof ItemCategoryQuotesActivity) {
            if (((ItemCategoryQuotesActivity) activity).videoReady) {
                floatCard.setVisibility(View.VISIBLE);
            }

        } else if (activity instanceof ItemCategoryWallpapersActivity) {
            if (((ItemCategoryWallpapersActivity) activity).videoReady) {
                floatCard.setVisibility(View.VISIBLE);
            }

        } else {
            if (((ItemCategoryGifsActivity) activity).videoReady) {
                floatCard.setVisibility(View.VISIBLE);
            }

        }
        super.onResume();
    }

    /**
     * The fragment lifecycle runs this before onCreateView, so activity is set by the time
     * initViews reads it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }



    /**
     * Downloads the category JSON off the main thread, then replaces the cached rows and builds
     * the list on the main thread.
     */
    private class MemesFetchTask extends AsyncTask<String, String, String> {


        protected void onPreExecute() {
            super.onPreExecute();

            // Progress is shown only when nothing has been loaded yet, and its alpha is reset to
            // fully opaque.
            if (loadedItems.size() == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1.0f);
            }
        }

        protected String doInBackground(String... args) {
            // Runs on a background thread and returns the raw body; a null or empty body leads to
            // the no_data_found branch.
            return com.rentalin.sadwallpapers.util.NetworkUtils.getJsonFromUrl(args[0]);
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The fragment may have been detached while the request ran; in that case all UI work
            // is skipped.
            Activity activity = getActivity();
            if (!isAdded() || activity == null)
                return;

            if (response != null && response.length() != 0) {

                try {
                    JSONObject mainJson = new JSONObject(response);
                    // If the body is not an object or lacks "HD_WALLPAPER", this throws before the
                    // delete, so the old cached rows are kept.
                    JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");

                    // Deletes the old rows for this category first, so the table then holds only
                    // this response, added row by row as each entry is parsed.
                    database.deleteCategoryItems(cacheTable, categoryId);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);


                        // getString throws on a missing field and ends the loop. Entries parsed
                        // before that stay in loadedItems and in the cache, and markLoaded is
                        // skipped.
                        String id = objJson.getString("id");
                        String cid = objJson.getString("cid");
                        String img = objJson.getString("wallpaper_image");
                        String img_thumb = objJson.getString("wallpaper_image_thumb");
                        String cat_name = objJson.getString("category_name");
                        String views = objJson.getString("total_views");
                        String type="0";

                        com.rentalin.sadwallpapers.models.ImageEntry objItem = new com.rentalin.sadwallpapers.models.ImageEntry(id, cid, img, img_thumb, cat_name, views, type);
                        database.addItem(objItem, cacheTable);
                        loadedItems.add(objItem);
                    }

                    // Reached only if every entry parsed.
                    loadStatus.markLoaded(cacheKey, categoryId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Uses the same placeholder placement as buildDisplayList but does not shuffle, so
                // fetched items keep the server's order.
                int cursor = firstAdPosition;
                for (int i = 0; i < loadedItems.size(); i++) {
                    displayItems.add(loadedItems.get(i));
                    if (i == cursor - 1) {
                        displayItems.add(new com.rentalin.sadwallpapers.models.ImageEntry(null, null, null, null, null, null, "1"));
                        cursor += (adInterval - 1);
                    }
                }

                showItems();

            } else {
                // A null or empty response shows no_data_found and leaves the load state
                // unchanged.
                emptyText.setText(getResources().getString(R.string.no_data_found));
                com.rentalin.sadwallpapers.util.ViewUtils.hideView(progressLayout);
                emptyText.setVisibility(View.VISIBLE);
                com.rentalin.sadwallpapers.util.ViewUtils.showView(emptyText);

            }

        }
    }

}
