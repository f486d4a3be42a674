/*
 * Shows one category's image entries in a two-column grid, with ad placeholder entries mixed in at
 * fixed intervals. The entries come either from a language-specific URL or from the local store.
 * onCreateView inflates the layout and hands off to initViews, which wires the views, picks the
 * language keys and calls loadItems. loadItems uses the per-category load state and network
 * availability to choose between WallpaperLoadTask and the cached rows. Both paths fill items,
 * copy it into displayItems with placeholders, and then call setupAdapter. A floating card plays
 * the host activity's video ad, and onResume shows the card again once the host reports a video is
 * ready.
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
import com.rentalin.sadwallpapers.adapters.ImageFeedAdapter2;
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

public class ImagesChildFragment extends Fragment {

    /**
     * Set in onAttach, and only when the context is an Activity. initViews reads it for the
     * toolbar, the stores and the layout manager, so the fragment must be attached before
     * onCreateView runs.
     */
    public Activity hostActivity;
    LoadStateStore loadStatus;
    FavoritesStore database;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayout progressLayout;
    private GridLayoutManager layoutManager;
    private ImageFeedAdapter2 adapter;
    private ProgressBar bottomProgress;
    private View rootView;
    /**
     * Raw entries in load order; buildItemList shuffles them when online.
     */
    private ArrayList<ImageEntry> items;
    /**
     * The items plus ad placeholder entries, in the order shown; this same list is handed to the
     * adapter.
     */
    private ArrayList<ImageEntry> displayItems;
    private TextView messageText;
    private CardView floatCard;
    private String categoryId;
    private int adInterval;
    private int adStartIndex;
    /**
     * These defaults match the English branch in initViews, which overwrites all four fields.
     */
    private String language = "en";
    private String categoryCacheKey = "cat_quotes_en";
    private String itemCacheKey = "itemcat_quotes_en";
    private String baseUrl = ApiConfig.QUOTES_URL_EN;

    /**
     * The category id travels through the arguments Bundle under "idcat", so it survives fragment
     * recreation; readArguments reads it back.
     */
    public static ImagesChildFragment newInstance(String idcat) {
        Bundle bundle = new Bundle();
        bundle.putString("idcat", idcat);
        ImagesChildFragment fragment = new ImagesChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With a null bundle, categoryId stays null.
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
        floatCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        // The toolbar is looked up in the host activity's layout, not in this fragment's view.
        toolbar = (Toolbar) hostActivity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        messageText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        layoutManager = new GridLayoutManager(hostActivity, 2);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);
        setToolbarScroll(true);
        readArguments(getArguments());
        database = new FavoritesStore(hostActivity);
        loadStatus = new LoadStateStore(hostActivity);
        // The stored preference value selects the language; any value other than "en" or "es"
        // falls through to the Portuguese keys and URL.
        language = database.getPreference("1", "preferences").getValue();

        if (language.equals("en")) {
            itemCacheKey = "itemcat_quotes_en";
            baseUrl = ApiConfig.QUOTES_URL_EN;
            categoryCacheKey = "cat_quotes_en";
        } else if (language.equals("es")) {
            itemCacheKey = "itemcat_quotes";
            baseUrl = ApiConfig.QUOTES_URL_ES;
            categoryCacheKey = "cat_quotes";
        } else {
            itemCacheKey = "itemcat_quotes_pt";
            baseUrl = ApiConfig.QUOTES_URL_PT;
            categoryCacheKey = "cat_quotes_pt";
        }

        // View types 1 and 3 span the full width of the grid
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span 2 fills a whole row of the 2-column grid. The lookup calls adapter, which
                // only exists after setupAdapter, so it relies on the grid querying spans only
                // once the adapter has been set.
                return (adapter.getItemViewType(position) == 3 || adapter.getItemViewType(position) == 1 ? 2 : 1);
            }
        });

        adStartIndex = 12;
        adInterval = 25;
        items = new ArrayList<>();
        displayItems = new ArrayList<>();
        // Waits until the card has been measured, because its height is 0 before layout.
        ViewTreeObserver vto = floatCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Below API 16 the removal method has the older name. Removing the listener makes
                // the radius setup run only once.
                if (Build.VERSION.SDK_INT < 16) {
                    floatCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Half the height gives fully rounded ends; for example, a height of 48 px gives
                // radius 24 (integer division).
                floatCard.setRadius(floatCard.getMeasuredHeight() / 2);
            }
        });

        // Does nothing unless the host reports a video ready. The card is then hidden until
        // onResume shows it again. Any host that is not one of the first four types is cast to
        // ItemCategoryGifsActivity.
        floatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity instanceof MainActivity) {
                    if (((MainActivity) hostActivity).videoLoaded) {
                        ((MainActivity) hostActivity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }
                } else if (hostActivity instanceof ItemCategoryMemesActivity) {
                    if (((ItemCategoryMemesActivity) hostActivity).videoReady) {
                        ((ItemCategoryMemesActivity) hostActivity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }
                } else if (hostActivity instanceof ItemCategoryQuotesActivity) {
                    if (((ItemCategoryQuotesActivity) hostActivity).videoReady) {
                        ((ItemCategoryQuotesActivity) hostActivity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }
                } else if (hostActivity instanceof ItemCategoryWallpapersActivity) {
                    if (((ItemCategoryWallpapersActivity) hostActivity).videoReady) {
                        ((ItemCategoryWallpapersActivity) hostActivity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (((ItemCategoryGifsActivity) hostActivity).videoReady) {
                        ((ItemCategoryGifsActivity) hostActivity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The grid stays hidden and the progress layout visible until setupAdapter swaps them.
        recyclerView.setVisibility(View.GONE);
        // Two columns with 8 dp spacing, converted to pixels for this context.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, MenuTinter.dpToPx(getContext(),8), true));
        progressLayout.setVisibility(View.VISIBLE);
        loadItems();
    }

    /**
     * State 0 means a network fetch is tried first and the cache is used only when offline. Any
     * other state means the cache is read first and the network is used only when the cache is
     * empty. The empty-and-offline case in either branch shows the first-load message instead of
     * the grid.
     */
    public void loadItems() {
        if (loadStatus.getState(categoryCacheKey, categoryId) == 0) {
            if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                new WallpaperLoadTask().execute(baseUrl + categoryId);
            } else {
                items.addAll(database.getItemsByCategory(categoryId, itemCacheKey));
                if (items.size() == 0) {
                    messageText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    messageText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(messageText);
                    // Records the not-loaded state for this category key so later calls see it.
                    loadStatus.markNotLoaded(categoryCacheKey, categoryId);
                } else {
                    buildItemList();
                }
            }
        } else {
            items.addAll(database.getItemsByCategory(categoryId, itemCacheKey));
            if (items.size() == 0) {
                if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                    new WallpaperLoadTask().execute(baseUrl + categoryId);
                } else {
                    messageText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    messageText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(messageText);
                    loadStatus.markNotLoaded(categoryCacheKey, categoryId);
                }
            } else {
                buildItemList();
                // Only the cache path marks the category loaded here; the network path does so in
                // parseResult.
                loadStatus.markLoaded(categoryCacheKey, categoryId);
            }
        }
    }

    /**
     * The adapter gets displayItems, the column count, the bottom progress bar and adInterval. Its
     * load-more listener is attached to the RecyclerView before the adapter is set.
     */
    public void setupAdapter() {
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new ImageFeedAdapter2(hostActivity, displayItems, 2, bottomProgress, adInterval);
        adapter.setGridLayoutManager(layoutManager);
        adapter.addLoadMoreScrollListener(recyclerView);
        recyclerView.setAdapter(adapter);
        ViewUtils.hideView(progressLayout);
    }

    /**
     * Returns early when the fragment is detached, because getResources and the views would no
     * longer be usable.
     */
    public void buildItemList() {
        Activity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }
        // Cached entries are shuffled only when the network is available; offline they keep the
        // order returned by the store.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            Collections.shuffle(items);
        }
        // Insert an ad placeholder entry at regular intervals
        int canto = adStartIndex;
        // Worked example with adStartIndex 12 and adInterval 25: at i = 11 a placeholder follows
        // the 12th item and canto becomes 36; at i = 35 one follows the 36th item and canto
        // becomes 60. Placeholders are identified by the last field "1", while real entries use
        // "0".
        for (int i = 0; i < items.size(); i++) {
            displayItems.add(items.get(i));
            if (i == canto - 1) {
                displayItems.add(new ImageEntry(null, null, null, null, null, null, "1"));
                canto += adInterval - 1;
            }
        }
        if (!isAdded()) {
            return;
        }
        setupAdapter();
    }

    /**
     * True makes the toolbar scroll away with content and reappear on any upward scroll; false
     * clears the flags so it stays pinned.
     */
    private void setToolbarScroll(Boolean state) {
        if (state) {
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            toolbar.setLayoutParams(params);
        } else {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        // Brings back the floating card that onClick hid, but only once the host reports a new
        // video ready. It uses the same host-type dispatch as the click handler.
        if (hostActivity instanceof MainActivity) {
            if (((MainActivity) hostActivity).videoLoaded) {
                floatCard.setVisibility(View.VISIBLE);
            }
        } else if (hostActivity instanceof ItemCategoryMemesActivity) {
            if (((ItemCategoryMemesActivity) hostActivity).videoReady) {
                floatCard.setVisibility(View.VISIBLE);
            }
        } else if (hostActivity instanceof ItemCategoryQuotesActivity) {
            if (((ItemCategoryQuotesActivity) hostActivity).videoReady) {
                floatCard.setVisibility(View.VISIBLE);
            }
        } else if (hostActivity instanceof ItemCategoryWallpapersActivity) {
            if (((ItemCategoryWallpapersActivity) hostActivity).videoReady) {
                floatCard.setVisibility(View.VISIBLE);
            }
        } else {
            if (((ItemCategoryGifsActivity) hostActivity).videoReady) {
                floatCard.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // hostActivity stays null if the context is not an Activity.
        if (context instanceof Activity) {
            this.hostActivity = (Activity) context;
        }
    }

    /**
     * Fetches the category JSON off the main thread, then parses it and updates the UI on the main
     * thread.
     */
    private class WallpaperLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            return download(uri);
        }

        @Override
        protected void onPostExecute(String stringData) {
            parseResult(stringData);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen progress appears only when nothing has been loaded yet.
            if (items.size() == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1.0f);
            }
        }

        /**
         * Only the first URI is used.
         */
        protected String download(String... uri) {
            return NetworkUtils.getJsonFromUrl(uri[0]);
        }

        protected void parseResult(String result) {
            // Runs on the main thread because onPostExecute calls it. It returns without touching
            // views if the fragment was detached while the download ran.
            super.onPostExecute(result);
            Activity activity = getActivity();
            if (!isAdded() || activity == null) return;
            // A null or empty response skips parsing and shows the no-data message.
            if (result != null && result.length() != 0) {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");
                    // Cached rows for this category are deleted before the new ones are inserted,
                    // so the store mirrors the latest response.
                    database.deleteCategoryItems(itemCacheKey, categoryId);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        String id = objJson.getString("id");
                        String cid = objJson.getString("cid");
                        String img = objJson.getString("wallpaper_image");
                        String img_thumb = objJson.getString("wallpaper_image_thumb");
                        String cat_name = objJson.getString("category_name");
                        String views = objJson.getString("total_views");
                        ImageEntry objItem = new ImageEntry(id, cid, img, img_thumb, cat_name, views, "0");
                        database.addItem(objItem, itemCacheKey);
                        items.add(objItem);
                    }
                    // Reached only if every object in the array had all six fields. On a
                    // JSONException, the entries added before the failure stay in items and are
                    // still displayed.
                    loadStatus.markLoaded(categoryCacheKey, categoryId);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Same placeholder insertion as buildItemList, but fresh network results are not
                // shuffled.
                int canto = adStartIndex;
                for (int i = 0; i < items.size(); i++) {
                    displayItems.add(items.get(i));
                    if (i == canto - 1) {
                        displayItems.add(new ImageEntry(null, null, null, null, null, null, "1"));
                        canto += adInterval - 1;
                    }
                }
                // Checks again before building the adapter, because setupAdapter uses hostActivity
                // and the views.
                if (!isAdded()) {
                    return;
                }
                setupAdapter();
            } else {
                messageText.setText(getResources().getString(R.string.no_data_found));
                ViewUtils.hideView(progressLayout);
                messageText.setVisibility(View.VISIBLE);
                ViewUtils.showView(messageText);
            }
        }
    }
}
