/*
 * Shows the entries of one meme category in a two-column grid, taken either from the local
 * FavoritesStore or from the server. The stored language preference picks the local item table,
 * the state key and the base URL; the category id comes from the fragment arguments. onCreateView
 * runs initViews, which ends in loadData: that method either starts LoadItemsTask or reads cached
 * rows, and both paths fill items, insert placeholder entries into displayItems and call
 * setupAdapter. A floating card is shown on resume when the host activity reports a video ad as
 * ready, and tapping it plays that ad.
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
import com.rentalin.sadwallpapers.adapters.MemeFeedAdapter;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.GridSpacingDecoration;
import com.rentalin.sadwallpapers.util.LoadStateStore;
import com.rentalin.sadwallpapers.util.MenuTinter;
import com.rentalin.sadwallpapers.util.NetworkUtils;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItemsFragment2 extends Fragment {

    /**
     * Host activity, assigned in onAttach; initViews needs it, and the fragment lifecycle runs
     * onAttach before onCreateView.
     */
    public Activity activity;
    FavoritesStore db;
    LoadStateStore loadStateStore;
    private View rootView;
    private CardView floatingCard;
    private Toolbar toolbar;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MemeFeedAdapter adapter;
    private LinearLayout progressLayout;
    private TextView emptyText;
    /**
     * Dados para el backend
     */
    private String language="en";
    /**
     * Read from the "idcat" argument; it is both the key in LoadStateStore and the suffix appended
     * to baseUrl.
     */
    private  String categoryId;
    /**
     * These three defaults are the English values; initViews always replaces them from the
     * language preference before loadData runs.
     */
    private String itemTable = "itemcat_memes_en";
    private String baseUrl = ApiConfig.MEMES_CATEGORY_URL_EN;
    private String categoryTable = "cat_memes_en";
    /**
     * Raw entries from the server or the local table, in the order they are shown except for
     * placeholders.
     */
    private ArrayList<ImageEntry> items;
    /**
     * items with a placeholder entry inserted at fixed positions; this is the list handed to the
     * adapter.
     */
    private ArrayList<ImageEntry> displayItems;
    /**
     * Number of entries before the first placeholder; set to 12 in initViews.
     */
    private  int firstPageSize ;
    private ProgressBar bottomProgress;
    /**
     * Spacing between placeholders; the insertion loops advance by adPeriod - 1 real entries, and
     * the adapter also receives this value.
     */
    private int adPeriod ;



    /**
     * Stores the category id under "idcat", the key readArguments reads back.
     */
    public static CategoryItemsFragment2 newInstance(String idcat) {
        Bundle args = new Bundle();
        args.putString("idcat", idcat);
        CategoryItemsFragment2 fragment = new CategoryItemsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With a null bundle categoryId stays null, so the URL and database lookups use a null id.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            categoryId = bundle.getString("idcat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);
        initViews();
        return rootView;
    }
    private void initViews() {
        floatingCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        // The toolbar belongs to the host activity's layout, not to this fragment's view.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        layoutManager = new GridLayoutManager(activity, 2);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);
        // Needs the toolbar found above; its layout params must be AppBarLayout.LayoutParams for
        // the cast inside to succeed.
        setToolbarScrollFlags(true);
        readArguments(getArguments());
        db = new FavoritesStore(activity);
        loadStateStore = new LoadStateStore(activity);
        //Cargando el idioma
        language=db.getPreference("1","preferences").getValue();

        // "en" and "es" get their own tables and URL; any other stored value falls through to the
        // "_pt" set.
        if (language.equals("en")){
            itemTable ="itemcat_memes_en" ;
            baseUrl = ApiConfig.MEMES_CATEGORY_URL_EN;
            categoryTable = "cat_memes_en";

        }else if (language.equals("es")){
            itemTable = "itemcat_memes" ;
            baseUrl = ApiConfig.MEMES_CATEGORY_URL_ES;
            categoryTable = "cat_memes";

        }else {
            itemTable ="itemcat_memes_pt" ;
            baseUrl = ApiConfig.MEMES_CATEGORY_URL_PT;
            categoryTable = "cat_memes_pt";
        }
        // Positions whose adapter view type is 1 or 3 take both columns of the grid, and all
        // others take one. The lookup reads adapter, which is assigned only in setupAdapter;
        // before that the grid has no adapter, so no positions are laid out.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.getItemViewType(position) == 3
                        || adapter.getItemViewType(position) == 1)? 2 : 1;
            }
        });

         firstPageSize = 12;
         adPeriod = 25;
        items = new ArrayList<ImageEntry>();
        displayItems = new ArrayList<>();
        // The height is known only after layout, so the radius is set in a one-shot global layout
        // callback.
        ViewTreeObserver vto = floatingCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older versions use the
                // deprecated name. Removing the listener keeps the radius from being recomputed on
                // every layout pass.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    floatingCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatingCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Half the measured height rounds the short ends fully, giving a pill shape.
                floatingCard.setRadius((floatingCard.getMeasuredHeight()) / 2);
            }
        });
        // Each branch checks the host type's ready flag, plays the ad and hides the card. The card
        // stays visible when the flag is false.
        floatingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity instanceof MainActivity) {
                    if (((MainActivity) activity).videoLoaded) {
                        ((MainActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                } else if (activity instanceof ItemCategoryMemesActivity) {
                    if (((ItemCategoryMemesActivity) activity).interstitialReady) {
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
                } else {
                    // This cast needs the host to be an ItemCategoryGifsActivity whenever none of
                    // the earlier types match.
                    if (((ItemCategoryGifsActivity) activity).videoReady) {
                        ((ItemCategoryGifsActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The grid stays hidden and the progress layout stays visible until setupAdapter runs.
        recyclerView.setVisibility(View.GONE);
        // GridSpacingDecoration gets 2 columns and 8dp, converted to pixels for this context.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, MenuTinter.dpToPx(getContext(), 8), true));

        // load data
        progressLayout.setVisibility(View.VISIBLE);
        loadData();
    }//Inicializo la vista
    /**
     * A state of 0 means the category is not marked as loaded. In that case the network is
     * preferred and the cache is only a fallback. Otherwise the cache is read first, and the
     * network is used only when the cache is empty.
     */
    public void loadData() {
        if (loadStateStore.getState(categoryTable, categoryId) == 0) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // get data from network and store
                new LoadItemsTask().execute(baseUrl + categoryId);
            } else {
                // check DB data first
                items.addAll(db.getItemsByCategory(categoryId, itemTable));
                // With no cached rows and no connection, the "first load needs internet" text
                // replaces the progress view and the category stays marked not loaded.
                if (items.size() == 0) {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    loadStateStore.markNotLoaded(categoryTable, categoryId);
                } else {
                    buildDisplayList();
                }
            }
        } else {
            // items is appended to, not cleared, so it is expected to be empty when loadData
            // starts.
            items.addAll(db.getItemsByCategory(categoryId, itemTable));
            if (items.size() == 0) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    new LoadItemsTask().execute(baseUrl + categoryId);
                } else {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    loadStateStore.markNotLoaded(categoryTable, categoryId);
                }
            } else {
                buildDisplayList();
                // Non-empty cache confirms the loaded state, so later opens skip the network.
                loadStateStore.markLoaded(categoryTable, categoryId);
            }
        }
    }
    /**
     * Must run after displayItems is complete, because the adapter is built on that list. It also
     * registers the scroll listener that drives paging with bottomProgress.
     */
    public void setupAdapter() {
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new MemeFeedAdapter(activity, displayItems, 2, bottomProgress,adPeriod );
        adapter.setGridLayoutManager(layoutManager);
        // Load more listener
        adapter.addLoadMoreListener(recyclerView);
        recyclerView.setAdapter(adapter);
        ViewUtils.hideView(progressLayout);
    }//Crea el adaptador
    /**
     * Guards on isAdded and a live activity, since it can run after the fragment has been
     * detached.
     */
    public void buildDisplayList() {
        Activity activity = getActivity();
        if (isAdded() && activity != null) {
            // Shuffling only when online means offline users see entries in the order the database
            // returns them.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                Collections.shuffle(items);
            }
            // With 12 and 25, placeholders go after entries at indexes 11, 35 and 59, so there is
            // one after the first 12 entries and then one after every 24 more.
            int canto = firstPageSize;
            for (int i = 0; i < items.size(); i++) {
                displayItems.add(items.get(i));
                if (i == canto-1) {
                    // The placeholder has all data fields null and its last field set to "1"; real
                    // entries use "0".
                    displayItems.add(new ImageEntry(null, null, null, null, null, null,"1"));
                    canto += adPeriod - 1 ;
                }
            }
            setupAdapter();
        }
    }

    /**
     * true lets the toolbar scroll away with the content and come back on any upward scroll; false
     * clears the flags so it stays fixed.
     */
    private void setToolbarScrollFlags(Boolean isAppBar) {
        if (isAppBar) {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            toolbar.setLayoutParams(layoutParams);
        } else {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.setScrollFlags(0);
            toolbar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows the floating card when the host reports a ready ad. It never hides the card here, so a
     * card already visible stays visible.
     */
    @Override
    public void onResume() {
        // To show fab
        if (activity instanceof MainActivity) {
            if (((MainActivity) activity).videoLoaded) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        } else if (activity instanceof ItemCategoryMemesActivity) {
            if (((ItemCategoryMemesActivity) activity).interstitialReady) {
                floatingCard.setVisibility(View.VISIBLE);
            }

        }  else if (activity instanceof ItemCategoryQuotesActivity) {
            if (((ItemCategoryQuotesActivity) activity).videoReady) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        } else if (activity instanceof ItemCategoryWallpapersActivity) {
            if (((ItemCategoryWallpapersActivity) activity).videoReady) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        }else {
            if (((ItemCategoryGifsActivity) activity).videoReady) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;

        }
    }
    /**
     * Fetches one category's JSON off the main thread, then updates the database and the views on
     * the main thread.
     */
    private class LoadItemsTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a background thread; it only does the network read and touches no views.
         */
        @Override
        protected String doInBackground(String... strings) {
            return fetchJson(strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is forced visible only when nothing has been loaded yet.
            if (items.size() == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1.0F);
            }
        }

        /**
         * Only the first argument is used, the full URL built from baseUrl and categoryId.
         */
        protected String fetchJson(String... params) {
            return NetworkUtils.getJsonFromUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String jsonData) {
            parseResponse(jsonData);
        }

        /**
         * Shares the same detach guard as buildDisplayList, because the response can arrive after
         * the fragment has left its activity.
         */
        protected void parseResponse(String jsonData) {
            super.onPostExecute(jsonData);
            Activity activity = getActivity();
            if (isAdded() && activity != null) {
                if (jsonData != null && jsonData.length() != 0) {
                    try {
                        JSONObject mainJson = new JSONObject(jsonData);
                        // The entries are expected under the "HD_WALLPAPER" array. A missing key
                        // throws before the cached rows are deleted.
                        JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");
                        // Cached rows for this category are cleared before the new ones are
                        // inserted, so the table mirrors the latest response.
                        db.deleteCategoryItems(itemTable,categoryId);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            // getString throws JSONException for any missing field. Entries parsed
                            // before that point stay in both the database and items.
                            String id = objJson.getString("id");
                            String cid = objJson.getString("cid");
                            String img = objJson.getString("wallpaper_image");
                            String img_thumb = objJson.getString("wallpaper_image_thumb");
                            String cat_name = objJson.getString("category_name");
                            String views = objJson.getString("total_views");
                            ImageEntry objItem = new ImageEntry(id, cid, img, img_thumb, cat_name, views, "0");

                            // store in local DB
                            db.addItem(objItem, itemTable);
                            // add to data list
                            items.add(objItem);
                        }
                        // Reached only when every entry parsed, so a partial parse leaves the load
                        // state unchanged.
                        loadStateStore.markLoaded(categoryTable, categoryId); // success
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same placeholder spacing as buildDisplayList, but without the shuffle, so
                    // network results keep server order.
                    int canto = firstPageSize;
                    for (int i = 0; i < items.size(); i++) {
                        displayItems.add(items.get(i));
                        if (i == canto - 1) {
                            displayItems.add(new ImageEntry(null, null, null, null, null, null, "1"));
                            canto += adPeriod - 1;
                        }
                    }
                    if (isAdded()) {
                        setupAdapter();
                    }
                } else {
                    // A null or empty response shows the "no data" text and leaves the load state
                    // unchanged.
                    emptyText.setText(getResources().getString(R.string.no_data_found));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                }
            }
        }
    }
}
