/*
 * Loads the items of one gif category and shows them in a single-column feed, with a placeholder
 * entry inserted at fixed gaps. A floating card plays the host activity's video ad. setupViews
 * wires the views and calls loadData, which chooses between the itemcat_gifs rows kept by dbHelper
 * and a download from the category URL, guided by the LoadStateStore flag for cat_gifs and this
 * category. A download runs through LoadItemsTask, whose parseResponse replaces the stored rows.
 * Both paths end by filling displayItems and calling showItems.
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
import com.rentalin.sadwallpapers.adapters.FeedAdapter;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.LoadStateStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gif category's items in one column (the feed), the twin of CategoryItemsFragment's grid.
 */
public class CategoryItemsFragment3 extends Fragment {
    FavoritesStore dbHelper;
    /**
     * Set in onAttach. setupViews reads it, which works because the fragment lifecycle attaches
     * the fragment before its view is created.
     */
    public Activity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private FeedAdapter adapter;
    private LinearLayout progressLayout;
    private String categoryId;
    private TextView emptyText;
    /**
     * loadedItems holds entries from the store or the download; displayItems is that list with
     * placeholders added, and it is what the adapter shows.
     */
    private ArrayList<ImageEntry> loadedItems;
    private ArrayList<ImageEntry> displayItems;
    /**
     * Both are set in setupViews: the first placeholder comes after item 4, then one more after
     * every 9 further items (adInterval - 1).
     */
    private int adInterval;
    private int firstAdPosition;
    private ProgressBar bottomProgress;
    private CardView floatingCard;
    private Toolbar toolbar;

    LoadStateStore cacheState;
    /**
     * Together with categoryId this keys the load-state flag, so each gif category keeps its own
     * state.
     */
    private String cacheKey = "cat_gifs";

    /**
     * The category id travels in the arguments bundle and is read back in setupViews, so it
     * survives recreation of the fragment.
     */
    public static CategoryItemsFragment3 newInstance(String idcat) {
        Bundle bundle = new Bundle();
        bundle.putString("idcat", idcat);
        CategoryItemsFragment3 fragment = new CategoryItemsFragment3();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle bundle) {
        // With no arguments, categoryId stays null, and string concatenation in loadData then
        // appends the text null to the URL.
        if (bundle != null) {
            categoryId = bundle.getString("idcat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        floatingCard = (CardView) rootView.findViewById(R.id.containerfloatcard);

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        // A span count of 1 gives a single column, so the grid manager acts as a list.
        layoutManager = new GridLayoutManager(activity, 1);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);

        setToolbarScrolling(true);

        readArguments(getArguments());

        dbHelper = new FavoritesStore(activity);
        cacheState = new LoadStateStore(activity);

        cacheKey = "cat_gifs";

        firstAdPosition = 4;
        adInterval = 10;

        loadedItems = new ArrayList<>();
        displayItems = new ArrayList<>();

        ViewTreeObserver vto = floatingCard.getViewTreeObserver();
        // Runs once, after the first layout. It removes itself, then sets the card's radius to
        // half its measured height; for example, a card 48 px tall gets 24, which makes its ends
        // semicircles.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Below API 16, removeGlobalOnLayoutListener is the name of the same removal call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    floatingCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatingCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                floatingCard.setRadius(floatingCard.getMeasuredHeight() / 2);
            }
        });

        // Each host type keeps its own ready flag. The card plays the ad only when that flag is
        // set, then hides itself until onResume shows it again. Any host not matched by the
        // earlier checks is cast to ItemCategoryGifsActivity.
        floatingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof MainActivity) {
                    if (((MainActivity) activity).videoLoaded) {
                        ((MainActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                } else if (activity instanceof ItemCategoryMemesActivity) {
                    if (((ItemCategoryMemesActivity) activity).videoReady) {
                        ((ItemCategoryMemesActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                } else if (activity instanceof ItemCategoryQuotesActivity) {
                    if (((ItemCategoryQuotesActivity) activity).videoReady) {
                        ((ItemCategoryQuotesActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                } else if (activity instanceof ItemCategoryWallpapersActivity) {
                    if (((ItemCategoryWallpapersActivity) activity).videoReady) {
                        ((ItemCategoryWallpapersActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                } else if (((ItemCategoryGifsActivity) activity).videoReady) {
                    ((ItemCategoryGifsActivity) activity).showVideoAd();
                    floatingCard.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The list stays hidden behind the progress layout until showItems makes it visible.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.GONE);

        progressLayout.setVisibility(View.VISIBLE);

        loadData();
    }

    /**
     * A state of 0 tries the network first and falls back to the stored rows; any other state
     * tries the stored rows first and falls back to the network. In both branches, an empty
     * offline result shows the first_load_internet text and resets the flag. Items are appended to
     * loadedItems without clearing it first.
     */
    public void loadData() {

        if (cacheState.getState(cacheKey, categoryId).intValue() == 0) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                new LoadItemsTask().execute(ApiConfig.CATEGORY_GIFS_URL + categoryId);
            } else {
                // When offline, whatever an earlier download stored is shown unshuffled, because
                // buildDisplayList shuffles only when online.
                loadedItems.addAll(dbHelper.getItemsByCategory(categoryId, "itemcat_gifs"));
                if (loadedItems.size() == 0) {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);

                    // Resets the flag after an offline load finds nothing.
                    cacheState.markNotLoaded(cacheKey, categoryId);
                } else {
                    buildDisplayList();
                }
            }
        } else {

            loadedItems.addAll(dbHelper.getItemsByCategory(categoryId, "itemcat_gifs"));
            if (loadedItems.size() == 0) {

                if (NetworkUtils.isNetworkAvailable(activity)) {
                    new LoadItemsTask().execute(ApiConfig.CATEGORY_GIFS_URL + categoryId);
                } else {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    cacheState.markNotLoaded(cacheKey, categoryId);
                }
            } else {
                buildDisplayList();
                cacheState.markLoaded(cacheKey, categoryId);
            }
        }
    }

    private class LoadItemsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The full progress layout appears only for a first load; if items are already
            // present, the screen is left as it is.
            if (loadedItems.size() == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1.0f);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String s) {
            parseResponse(s);
        }

        /**
         * Runs on the background thread and returns the raw body fetched by NetworkUtils;
         * parseResponse treats a null or zero-length body as no data.
         */
        protected String download(String... params) {
            return NetworkUtils.getJsonFromUrl(params[0]);
        }

        protected void parseResponse(String result) {
            super.onPostExecute(result);
            Activity activity = getActivity();

            // The task can finish after the fragment is detached; returning here keeps
            // getResources and the views from being used at that point.
            if (!isAdded() || activity == null)
                return;

            // With no response, the no_data_found text is shown, and both loadedItems and the
            // stored rows are left as they were.
            if (result == null || result.length() == 0) {

                emptyText.setText(getResources().getString(R.string.no_data_found));
                ViewUtils.hideView(progressLayout);
                emptyText.setVisibility(View.VISIBLE);
                ViewUtils.showView(emptyText);
            } else {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");

                    // The stored rows for this category are cleared before parsing. Afterwards the
                    // store holds only this download's rows, or only those parsed before a JSON
                    // error.
                    dbHelper.deleteCategoryItems("itemcat_gifs", categoryId);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);

                        String id = objJson.getString("id");
                        String cid = objJson.getString("cid");
                        String img = objJson.getString("wallpaper_image");
                        String img_thumb = objJson.getString("wallpaper_image_thumb");
                        String cat_name = objJson.getString("category_name");
                        String views = objJson.getString("total_views");

                        // Type "0" marks a real item, as opposed to the placeholder's "1".
                        ImageEntry objItem = new ImageEntry(id, cid, img,
                                img_thumb, cat_name, views, "0");
                        dbHelper.addItem(objItem,
                                "itemcat_gifs");

                        loadedItems.add(objItem);
                    }

                    // The flag is set only when the whole array parses. On a JSON error it stays
                    // unset, yet the items parsed so far are still shown below.
                    cacheState.markLoaded(cacheKey, categoryId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // insert a placeholder entry (type "1") at fixed intervals
                int canto = firstAdPosition;
                for (int i = 0; i < loadedItems.size(); i++) {
                    displayItems.add(loadedItems.get(i));
                    // With firstAdPosition 4 and adInterval 10, canto starts at 4. A placeholder
                    // follows index 3 and canto becomes 13; the next follows index 12, then index
                    // 21. Five items give 6 entries, and an empty list gives none.
                    if (i == canto - 1) {
                        displayItems.add(new ImageEntry(null, null, null, null, null, null, "1"));
                        canto += adInterval - 1;
                    }
                }

                // Downloaded items are shown in server order; unlike buildDisplayList, this path
                // does not shuffle.
                showItems();
            }
        }
    }

    /**
     * Builds a new FeedAdapter over displayItems on every call and lets it follow the list's
     * scrolling through the layout manager. The progress layout hides once the adapter is set.
     */
    public void showItems() {
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new FeedAdapter(activity, displayItems, 2, bottomProgress, adInterval);
        adapter.setLayoutManager(layoutManager);
        adapter.attachScrollListener(recyclerView);
        recyclerView.setAdapter(adapter);

        ViewUtils.hideView(progressLayout);
    }

    /**
     * Used for stored rows: shuffles them when online, adds placeholders by the same rule as
     * parseResponse, then shows them.
     */
    public void buildDisplayList() {
        Activity activity = getActivity();

        if (!isAdded() || activity == null)
            return;

        if (NetworkUtils.isNetworkAvailable(activity)) {
            Collections.shuffle(loadedItems);
        }

        // insert a placeholder entry (type "1") at fixed intervals
        int canto = firstAdPosition;
        for (int i = 0; i < loadedItems.size(); i++) {
            displayItems.add(loadedItems.get(i));
            if (i == canto - 1) {
                displayItems.add(new ImageEntry(null, null, null, null, null, null, "1"));
                canto += adInterval - 1;
            }
        }

        showItems();
    }

    /**
     * Scroll flags 5 combine SCROLL (1) and ENTER_ALWAYS (4), so the toolbar leaves when the list
     * scrolls down and returns on any scroll up; flags 0 pin it in place.
     */
    private void setToolbarScrolling(Boolean state) {
        if (state) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(5);
            toolbar.setLayoutParams(params);
        } else {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        // On return, the floating card is shown again if the host reports its video ad ready,
        // using the same host checks as the click handler.
        if (activity instanceof MainActivity) {
            if (((MainActivity) activity).videoLoaded) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        } else if (activity instanceof ItemCategoryMemesActivity) {
            if (((ItemCategoryMemesActivity) activity).videoReady) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        } else if (activity instanceof ItemCategoryQuotesActivity) {
            if (((ItemCategoryQuotesActivity) activity).videoReady) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        } else if (activity instanceof ItemCategoryWallpapersActivity) {
            if (((ItemCategoryWallpapersActivity) activity).videoReady) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        } else {
            if (((ItemCategoryGifsActivity) activity).videoReady) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the context is not an Activity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
}
