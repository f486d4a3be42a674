/*
 * Shows the categories for one content type in a paged, single-column list, with a floating title
 * card that hides while scrolling down. The type and the feed URL come from the fragment
 * arguments. loadCategories chooses between the network and the local cache, based on the stored
 * load state and on connectivity. Either path fills categories, then expands it into allItems by
 * adding a leading header item and periodic marker items. showNextPage then copies allItems into
 * visibleItems one chunk at a time, and the endless-scroll listener asks for each further chunk.
 * The adapter, the three lists and the loadingMore flag are shared state between the scroll
 * callbacks, the async task and the paging code.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.adapters.MixedContentAdapter;
import com.rentalin.sadwallpapers.models.CategoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a MainActivity, because onAttach casts the context to that class and
 * initViews uses it to find the toolbar.
 */
public class CategoryChildFragment extends Fragment {

    /**
     * Local per-type store of category items, keyed by type; it is cleared and refilled after each
     * successful download.
     */
    com.rentalin.sadwallpapers.util.FavoritesStore cache;
    /**
     * Per-type load state; a state of 0 sends the first load to the network, and any other state
     * tries the cache first.
     */
    com.rentalin.sadwallpapers.util.LoadStateStore loadState;

    private View rootView;

    private Toolbar toolbar;
    private CardView floatCard;
    private ImageView icon;
    private TextView title;
    private TextView emptyText;
    private LinearLayout progressLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    public MainActivity activity;

    private String type;
    private String url;
    private String label;

    /**
     * Paging and marker spacing, set in initViews: the first marker follows the 7th category, and
     * each page holds 14 entries.
     */
    private int adFirstPosition;
    private int adInterval;

    /**
     * Raw category items, from the JSON feed or from the cache, with no header or marker entries.
     */
    private ArrayList<CategoryItem> categories;
    /**
     * Categories plus one header item at index 0 and marker items inserted at fixed gaps; this is
     * the source that pages are copied from.
     */
    private ArrayList<CategoryItem> allItems;
    /**
     * The prefix of allItems that has been released so far; it is the list handed to the adapter.
     */
    private ArrayList<CategoryItem> visibleItems;

    boolean floatHidden = false;

    /**
     * Guards the endless-scroll callback: while true, no further page is requested, and it stays
     * true once the last page has been shown.
     */
    private Boolean loadingMore;



    private MixedContentAdapter adapter;

    /**
     * Keys "tb" and "url" must match the ones written by newInstance; without arguments, type and
     * url stay null.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            type = args.getString("tb");
            url = args.getString("url");
        }
    }

    public static CategoryChildFragment newInstance(String param1, String param2) {
        CategoryChildFragment fragment = new CategoryChildFragment();
        Bundle args = new Bundle();
        args.putString("tb", param1);
        args.putString("url", param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_categories_child, container, false);

        // rootView must be assigned before initViews, because every view lookup except the toolbar
        // goes through it.
        initViews();

        return rootView;
    }

    private void initViews() {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        floatCard = rootView.findViewById(R.id.containerfloatcard);
        icon = rootView.findViewById(R.id.icon);
        title = rootView.findViewById(R.id.title);
        emptyText = rootView.findViewById(R.id.txt_sin_elementos);
        progressLayout = rootView.findViewById(R.id.lyt_progress);
        recyclerView = rootView.findViewById(R.id.recyclerView_cat);

        // Span count is 1, so every row is full width whatever the span lookup returns.
        layoutManager = new GridLayoutManager(activity, 1);

        loadingMore = false;

        readArguments(getArguments());

        // Only ever called here with true, so the toolbar always gets scroll flags 5 from this
        // fragment.
        setToolbarCollapsed(true);

        cache = new com.rentalin.sadwallpapers.util.FavoritesStore(activity);
        loadState = new com.rentalin.sadwallpapers.util.LoadStateStore(activity);

        // Maps the type to a title, an icon and the label passed to the adapter; for any other
        // type, label stays null and the title and icon keep their layout defaults.
        if (type.equals("cat_quotes") || type.equals("cat_quotes_en") || type.equals("cat_quotes_pt")) {
            label = "Quotes";
            title.setText(getString(R.string.tab_name_quotes));
            icon.setImageResource(R.drawable.ic_floatcard_quote);
        } else if (type.equals("cat_wallpapers")) {
            title.setText(getString(R.string.tab_name_wallpaper));
            label = "Wallpapers";
            icon.setImageResource(R.drawable.ic_floatcard_wall);
        } else if (type.equals("cat_gifs")) {
            title.setText(getString(R.string.tab_name_gif));
            label = "Gifs";
            icon.setImageResource(R.drawable.ic_floatcard_gif);
        } else if (type.equals("cat_memes") || type.equals("cat_memes_en") || type.equals("cat_memes_pt")) {
            title.setText(getString(R.string.tab_name_meme));
            label = "Memes";
            icon.setImageResource(R.drawable.ic_floatcard_meme);
        }

        adFirstPosition = 7;
        adInterval = 14;

        // Full-width rows for the items the adapter marks, single span otherwise
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // With a single span, both branches return 1; this only matters if the span count is
            // raised.
            public int getSpanSize(int position) {
                return adapter.isLastPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        categories = new ArrayList<>();
        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();

        // One-shot layout listener: it removes itself on the first layout, then rounds the card
        // with a radius of half its measured height to give pill-shaped ends. The pre-16 removal
        // method is used on older APIs because removeOnGlobalLayoutListener only exists from API
        // 16.
        ViewTreeObserver vto = floatCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    floatCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                floatCard.setRadius(floatCard.getMeasuredHeight() / 2);
            }
        });



        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.GONE);
        // Appends a loading row, then shows the next page after 600 ms, but only if the fragment
        // is still added to an activity by then. loadingMore stops repeated triggers during that
        // delay.
        recyclerView.addOnScrollListener(new com.rentalin.sadwallpapers.util.EndlessScrollListener(layoutManager) {
            public void onLoadMore(int page, int totalItemsCount) {
                if (!loadingMore) {
                    adapter.addLoadingItem();
                    loadingMore = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Activity activity = getActivity();
                            if (isAdded() && activity != null) {
                                showNextPage();
                            }
                        }
                    }, 600);
                }
            }
        });
        // Any downward scroll hides the card and any upward scroll shows it; animateFloatCard
        // ignores repeats in the same direction.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    animateFloatCard(true);
                } else if (dy < 0) {
                    animateFloatCard(false);
                }
            }
        });

        progressLayout.setVisibility(View.VISIBLE);

        loadCategories();
    }


    /**
     * With state 0 and a connection, the network is used. With state 0 and no connection, the
     * cache is used, and if it is empty the "first load" message appears and the type is marked
     * not loaded. With any other state, the cache is used first; an empty cache falls back to the
     * network or to the same message. Items are added to categories, not replaced, so this expects
     * an empty list.
     */
    public void loadCategories() {
        if (loadState.getState(type) == 0) {

            if (com.rentalin.sadwallpapers.util.NetworkUtils.isNetworkAvailable(activity)) {
                new CategoryLoadTask().execute(url);
            } else {
                categories.addAll(cache.getList(type));
                if (categories.size() == 0) {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    com.rentalin.sadwallpapers.util.ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    com.rentalin.sadwallpapers.util.ViewUtils.showView(emptyText);
                    loadState.markNotLoaded(type);
                } else {
                    buildVisibleItems();
                }
            }

        } else {
            categories.addAll(cache.getList(type));
            if (categories.size() == 0) {

                if (com.rentalin.sadwallpapers.util.NetworkUtils.isNetworkAvailable(activity)) {
                    new CategoryLoadTask().execute(url);
                } else {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    com.rentalin.sadwallpapers.util.ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    com.rentalin.sadwallpapers.util.ViewUtils.showView(emptyText);
                    loadState.markNotLoaded(type);
                }
            } else {
                buildVisibleItems();
                loadState.markLoaded(type);
            }
        }

    }

    /**
     * Copies the next chunk of allItems into visibleItems. Example with 30 entries: the first call
     * copies indices 0–13 (end 14 < 30), loadingMore becomes false, and since size 14 ≤ 14 a new
     * adapter is created and the progress view hidden. The next call starts at 13 with end 27 <
     * 30, copies 13–26, and only notifies the existing adapter and removes its loading rows.
     */
    public void showNextPage() {
        int start = 0;
        if (visibleItems.size() != 0) {
            start = visibleItems.size() - 1;
        }
        int end = start + adInterval;

        // When the chunk reaches the end of allItems, the rest is copied and loadingMore stays
        // true, so the scroll listener requests nothing more.
        if (end < allItems.size()) {
            for (int i = start; i < end; i++) {
                visibleItems.add(allItems.get(i));
            }
            loadingMore = false;
        } else {
            for (int i = start; i < allItems.size(); i++) {
                visibleItems.add(allItems.get(i));
            }
            loadingMore = true;
        }
        recyclerView.setVisibility(View.VISIBLE);
        // A size of at most one page means this is the first fill, so the adapter is created here;
        // every later call relies on that adapter already existing.
        if (visibleItems.size() <= adInterval) {
            adapter = new MixedContentAdapter(activity, visibleItems, 2, label);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            com.rentalin.sadwallpapers.util.ViewUtils.hideView(progressLayout);
        } else {
            adapter.notifyDataSetChanged();
            adapter.removeLoadingItems();
        }
    }

    /**
     * Fills allItems rather than visibleItems. Example: the header goes to index 0 and categories
     * 0–6 to indices 1–7. After category 6 (canto 7), a marker lands at index 8 and canto becomes
     * 20. The next marker follows category 19 at index 22, and canto becomes 33. Markers therefore
     * fall 14 apart after the first.
     */
    public void buildVisibleItems() {
        allItems.add(new CategoryItem(null, null, null, null, null, "2", null));
        int canto = adFirstPosition;
        for (int i = 0; i < categories.size(); i++) {
            allItems.add(categories.get(i));
            if (i == canto - 1) {
                allItems.add(new CategoryItem(null, null, null, null, null, "1", null));
                canto += adInterval - 1;
            }
        }
        // Paging is skipped when the fragment is no longer added, since showNextPage touches views
        // and the activity.
        Activity activity = getActivity();
        if (isAdded() && activity != null) {
            showNextPage();
        }
    }

    /**
     * Downloads the feed for url on a background thread, then on the main thread parses it,
     * replaces the cached items for this type and builds the pages.
     */
    private class CategoryLoadTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is only forced visible when nothing is shown yet.
            if (categories.size() == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1.0f);
            }
        }

        protected String doInBackground(String... params) {
            return com.rentalin.sadwallpapers.util.NetworkUtils.getJsonFromUrl(params[0]);
        }

        /**
         * All UI work is skipped when the fragment has been detached while the download ran.
         */
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            Activity activity = getActivity();
            if (isAdded() && activity != null) {
                if (categories.size() == 0) {
                    com.rentalin.sadwallpapers.util.ViewUtils.hideView(progressLayout);
                }
                // A null or empty response shows the "no data" message and stops, leaving the
                // cache and the lists unchanged.
                if (output == null || output.length() == 0) {
                    emptyText.setText(getResources().getString(R.string.no_data_found));
                    com.rentalin.sadwallpapers.util.ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    com.rentalin.sadwallpapers.util.ViewUtils.showView(emptyText);
                    return;
                }
                try {
                    JSONObject mainJson = new JSONObject(output);
                    JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");

                    String cache_countitem = "0";
                    // Records whether the cache held items for this type before the refresh, and
                    // stores that as the last field of every new item.
                    if(cache.getList(type).size()>0) cache_countitem = "1";

                    // Clearing only after the array has been read means a response without
                    // "HD_WALLPAPER" leaves the old cache in place.
                    cache.clearTable(type);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        String id = objJson.getString("cid");
                        String name = objJson.getString("category_name");
                        String img = objJson.getString("category_image");
                        String img_thumb = objJson.getString("category_image_thumb");
                        String tot_wall = objJson.getString("total_wallpaper");

                        CategoryItem itemCategory = new CategoryItem(id, name, img, img_thumb, tot_wall,"0",cache_countitem);
                        cache.addItem(itemCategory, type);
                        categories.add(itemCategory);
                    }
                    loadState.markLoaded(type);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure disables endless loading; items parsed before the failure
                    // are still kept and paged below.
                    loadingMore = true;
                }
                // Same header and marker layout as buildVisibleItems, built from the freshly
                // parsed categories.
                allItems.add(new CategoryItem(null, null, null, null, null, "2", null));
                int canto = adFirstPosition;
                for (int i = 0; i < categories.size(); i++) {
                    allItems.add(categories.get(i));
                    if (i == canto - 1) {
                        allItems.add(new CategoryItem(null, null, null, null, null, "1", null));
                        canto += adInterval - 1;
                    }
                }
                showNextPage();
            }
        }
    }

    private void setToolbarCollapsed(Boolean Collapsed) {
        if (Collapsed) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // A flag value of 0 clears all scroll flags, so the toolbar stays fixed.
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
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Runs before onCreateView, so activity is set by the time initViews uses it; a
            // context that is an Activity but not a MainActivity makes the cast throw.
            activity = (MainActivity) context;
        }
    }

    private void animateFloatCard(boolean hide) {
        // Acts only when hide differs from floatHidden, so repeated scroll events in one direction
        // start no new animation.
        if (!floatHidden || !hide) {
            if (floatHidden || hide) {
                floatHidden = hide;
                // Hiding moves the card up by twice its height to take it fully off its position;
                // showing returns it to 0, after a 100 ms delay over 300 ms.
                int translation = hide ? floatCard.getHeight() * -2 : 0;
                ViewPropertyAnimator animator = floatCard.animate().translationY((float) translation).setStartDelay(100).setDuration(300);
                animator.start();
            }
        }
    }
}
