/*
 * Shows one category's wallpapers in a two-column grid, taking entries either from the network or
 * from a local cache kept in FavoritesStore. loadWallpapers picks the source from the per-category
 * load state in LoadStateStore and from network availability. A network result runs through
 * LoadWallpapersTask, which replaces the cached rows for the category, while cached entries go
 * through fillGridItems. Both paths copy fetchedItems into gridItems with ad placeholder entries
 * inserted, and then setupAdapter swaps the loading view for the grid. A floating card asks the
 * host activity to show a video ad; it hides when clicked with an ad ready and reappears on resume
 * when one is ready again.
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
import com.rentalin.sadwallpapers.adapters.WallpaperListAdapter;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.GridSpacingDecoration;
import com.rentalin.sadwallpapers.util.LoadStateStore;
import com.rentalin.sadwallpapers.util.MenuTinter;
import com.rentalin.sadwallpapers.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.rentalin.sadwallpapers.util.ViewUtils.showView;
import static com.rentalin.sadwallpapers.util.ViewUtils.hideView;
import static com.rentalin.sadwallpapers.util.ApiConfig.CATEGORY_WALLPAPERS_URL;
import static com.rentalin.sadwallpapers.util.NetworkUtils.isNetworkAvailable;

/**
 * Relies on onAttach having set activity before onCreateView, since initViews reads the toolbar
 * from it and builds both stores with it.
 */
public class CategoryWallpapersFragment extends Fragment {

    /**
     * Key under which LoadStateStore tracks each category id; loadWallpapers treats state 0 as
     * needing a network fetch first and any other state as cache first.
     */
    private String loadStateKey = "cat_wallpapers";
    /**
     * fetchedItems holds the plain entries from the network or the cache; gridItems is what the
     * adapter shows, the same entries plus ad placeholders. Neither list is cleared here, so each
     * load appends to them.
     */
    private ArrayList<ImageEntry> gridItems,fetchedItems;
    private WallpaperListAdapter wallpaperAdapter;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar bottomProgress;
    LoadStateStore loadStateStore;
    FavoritesStore itemDatabase;
    /**
     * firstAdPosition is the item count after which the first placeholder goes; adInterval sets
     * the spacing of later ones and is also passed to the adapter.
     */
    private int firstAdPosition, adInterval;
    private LinearLayout loadingLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private String categoryId;
    private TextView emptyText;
    public Activity activity;
    private View rootView;
    private CardView floatingCard;

    /**
     * Stores the category id under "idcat"; readArguments reads it back when the view is built.
     */
    public static CategoryWallpapersFragment newInstance(String idcat) {
        Bundle args = new Bundle();
        args.putString("idcat", idcat);
        CategoryWallpapersFragment f = new CategoryWallpapersFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * With no arguments bundle, categoryId stays null.
     */
    private void readArguments(Bundle dataBundle) {
        if (dataBundle != null) {
            categoryId = dataBundle.getString("idcat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);
        // initViews also starts loading, so views and data are set up together each time the view
        // is created.
        initViews();
        return rootView;
    }

    private void initViews()
    {
        floatingCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        // The toolbar belongs to the host activity, not this layout, so activity must already be
        // set here.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);

        setToolbarScrollFlags(true);

        // Read before loadWallpapers so categoryId is ready for the state lookup, the request URL
        // and the cache queries.
        readArguments(getArguments());

        itemDatabase = new FavoritesStore(activity);
        loadStateStore = new LoadStateStore(activity);
        loadStateKey = "cat_wallpapers";
        // wallpaperAdapter is only assigned in setupAdapter; the lookup is consulted during
        // layout, which the RecyclerView performs only once an adapter is set.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // view types 1 and 3 take both columns
            @Override
            public int getSpanSize(int position)
            {
                return wallpaperAdapter.getItemViewType(position) == 3 || wallpaperAdapter.getItemViewType(position) == 1 ? 2 : 1;
            }
        });
        firstAdPosition = 12;
        adInterval = 25;
        fetchedItems = new ArrayList<>();
        gridItems = new ArrayList<>();

        // Waits for the card's first layout so its measured height is known, then removes itself
        // so the radius is set only once.
        ViewTreeObserver vto = floatingCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // API levels below 16 only have the older removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT < 16) {
                    floatingCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatingCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Half the height gives fully rounded ends: a card 48 px tall gets radius 24.
                // Integer division drops the half pixel for odd heights.
                floatingCard.setRadius((floatingCard.getMeasuredHeight() / 2));
            }
        });

        // Each host activity type exposes its own ready flag and showVideoAd; the card hides only
        // when an ad is actually shown, so a click with no ad ready does nothing.
        floatingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(activity instanceof MainActivity) {
                    if (((MainActivity) activity).videoLoaded) {
                        ((MainActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                }
                else if(activity instanceof ItemCategoryMemesActivity){
                    if(((ItemCategoryMemesActivity) activity).interstitialReady){
                        ((ItemCategoryMemesActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                }
                else if(activity instanceof ItemCategoryQuotesActivity){
                    if(((ItemCategoryQuotesActivity) activity).videoReady){
                        ((ItemCategoryQuotesActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                }
                else if(activity instanceof ItemCategoryWallpapersActivity){
                    if(((ItemCategoryWallpapersActivity) activity).videoReady){
                        ((ItemCategoryWallpapersActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    // Any host not matched by the branches above is cast to
                    // ItemCategoryGifsActivity.
                    if(((ItemCategoryGifsActivity) activity).videoReady){
                        ((ItemCategoryGifsActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                }


            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The grid stays hidden behind the loading layout until setupAdapter makes it visible.
        recyclerView.setVisibility(View.GONE);
        // Two columns with 8 dp spacing converted to pixels, matching the two spans of the layout
        // manager.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, MenuTinter.dpToPx(getContext(), 8), true));
        loadingLayout.setVisibility(View.VISIBLE);

        loadWallpapers();
    }

    /**
     * With state 0 the network is tried first and the cache is only the offline fallback;
     * otherwise the cache is tried first and the network is used only if the cache is empty. When
     * neither gives entries, the first-load message replaces the spinner and the category is
     * marked not loaded, so the next visit tries the network first.
     */
    public void loadWallpapers()
    {
        if (loadStateStore.getState(loadStateKey, categoryId) == 0)
        {

            if(isNetworkAvailable(activity)) {
                (new CategoryWallpapersFragment.LoadWallpapersTask()).execute(new String[]{CATEGORY_WALLPAPERS_URL + categoryId});
            }else{
                // Offline fallback; entries shown from this path leave the load state unchanged.
                fetchedItems.addAll(itemDatabase.getItemsByCategory(categoryId, "itemcat_wallpapers"));

                if (fetchedItems.size() == 0) {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    hideView(loadingLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    showView(emptyText);

                    loadStateStore.markNotLoaded(loadStateKey, categoryId);
                } else {
                    fillGridItems();
                }
            }

        }
        else
        {
            fetchedItems.addAll(itemDatabase.getItemsByCategory(categoryId, "itemcat_wallpapers"));

            if (fetchedItems.size() == 0) {

                if(isNetworkAvailable(activity)) {
                    (new CategoryWallpapersFragment.LoadWallpapersTask()).execute(new String[]{CATEGORY_WALLPAPERS_URL + categoryId});
                }else {

                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    hideView(loadingLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    showView(emptyText);

                    loadStateStore.markNotLoaded(loadStateKey, categoryId);
                }

            }
            else
            {
                fillGridItems();
                // Confirms the state so later visits keep reading from the cache first.
                loadStateStore.markLoaded(loadStateKey, categoryId);
            }
        }
    }

    /**
     * Builds a fresh adapter over gridItems on each call, wires its scroll-driven loading to the
     * RecyclerView through attachScrollLoader, then hides the loading layout.
     */
    public void setupAdapter()
    {
        recyclerView.setVisibility(View.VISIBLE);
        wallpaperAdapter = new WallpaperListAdapter(activity, gridItems, 2, bottomProgress,adInterval);
        wallpaperAdapter.setLayoutManager(gridLayoutManager);
        wallpaperAdapter.attachScrollLoader(recyclerView);
        recyclerView.setAdapter(wallpaperAdapter);

        hideView(loadingLayout);
    }

    public void fillGridItems()
    {
        // Uses getActivity rather than the field and checks isAdded, so nothing is built if the
        // fragment has been detached in the meantime.
        Activity activity = getActivity();
        if (isAdded() && activity != null)
        {
            // Order is shuffled only when online; offline the cached order is kept.
            if(isNetworkAvailable(activity)){
                Collections.shuffle(fetchedItems);
            }
            // an ad placeholder follows the first block, then every adInterval - 1 items
            int canto = firstAdPosition;
            // Example with firstAdPosition 12 and adInterval 25: a placeholder goes after index 11
            // and canto becomes 36, the next goes after index 35 and canto becomes 60, so 24 real
            // items separate placeholders; 40 fetched items give 42 grid entries.
            for (int i = 0; i < fetchedItems.size(); i++)
            {

                gridItems.add(fetchedItems.get(i));

                if (i == canto - 1) {
                    // Placeholder entry: every field null and the last one set to "1", while
                    // network entries are built with "0".
                    gridItems.add(new ImageEntry(null,null, null, null, null,null,"1"));
                    canto += adInterval - 1;
                }

            }
            setupAdapter();
        }
    }

    /**
     * Downloads the category JSON off the main thread, then back on the main thread parses it,
     * refreshes the cache and fills the grid.
     */
    private class LoadWallpapersTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The spinner is forced visible only when nothing has been fetched yet.
            if (fetchedItems.size() == 0) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setAlpha(1f);
            }
        }

        protected String fetchJson(String... params)
        {
            return NetworkUtils.getJsonFromUrl(params[0]);
        }

        @Override
        protected String doInBackground(String[] string) {
            // Runs on a background thread; parseResponse treats a null or empty result as no data.
            return fetchJson(string);
        }

        @Override
        protected void onPostExecute(String data) {
            // Runs on the main thread, where touching views is allowed.
            parseResponse(data);
        }

        protected void parseResponse(String data)
        {
            super.onPostExecute(data);
            Activity activity = getActivity();
            // The request can outlive the fragment; if it has been detached, the response is
            // dropped without touching views or the cache.
            if (isAdded() && activity != null)
            {
                if (data != null && data.length() != 0)
                {

                    try
                    {
                        JSONObject mainJson = new JSONObject(data);
                        // A missing HD_WALLPAPER key throws here, before the delete, so the cached
                        // rows survive such a response.
                        JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");

                        // Old rows of this category are removed so the cache matches the new list.
                        itemDatabase.deleteCategoryItems("itemcat_wallpapers", categoryId);

                        for (int i = 0; i < jsonArray.length(); i++)
                        {

                            JSONObject objJson = jsonArray.getJSONObject(i);
                            // Every key is required; a missing one throws and ends the loop,
                            // keeping the entries already added and skipping markLoaded.
                            final String id = objJson.getString("id");
                            final String cid = objJson.getString("cid");
                            final String img = objJson.getString("wallpaper_image");
                            final String img_thumb = objJson.getString("wallpaper_image_thumb");
                            final String cat_name = objJson.getString("category_name");
                            final String views = objJson.getString("total_views");


                            final ImageEntry objItem = new ImageEntry(id, cid, img, img_thumb, cat_name,views,"0");

                            itemDatabase.addItem(objItem, "itemcat_wallpapers");
                            fetchedItems.add(objItem);

                        }

                        // Reached only when the whole array has parsed.
                        loadStateStore.markLoaded(loadStateKey, categoryId);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }



                    // Same placeholder spacing as fillGridItems but without the shuffle; the grid
                    // is built even after a parse error, from whatever entries were added before
                    // it.
                    int canto = firstAdPosition;
                    for (int i = 0; i < fetchedItems.size(); i++)
                    {
                        gridItems.add(fetchedItems.get(i));
                        if (i == canto - 1) {
                            gridItems.add(new ImageEntry(null,null, null, null, null,null,"1"));
                            canto += adInterval - 1;
                        }

                    }
                    if (isAdded()) {
                        setupAdapter();
                    }
                }
                else
                {
                    // Null or empty response: the no-data message replaces the spinner and the
                    // load state is left as it was.
                    emptyText.setText(getResources().getString(R.string.no_data_found));
                    hideView(loadingLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    showView(emptyText);

                }
            }
        }
    }

    /**
     * true makes the toolbar scroll away with the content and come back on any upward scroll;
     * false clears the flags so it stays pinned.
     */
    private void setToolbarScrollFlags(Boolean state) {
        if (state) {
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
            // scroll | enterAlways
            param.setScrollFlags(5);
            toolbar.setLayoutParams(param);
        } else {
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
            param.setScrollFlags(0);
            toolbar.setLayoutParams(param);
        }
    }

    /**
     * Shows the floating card again whenever the host's ad is ready, undoing the hide done on
     * click; the type checks mirror those of the click handler.
     */
    @Override
    public void onResume() {

        if(activity instanceof MainActivity) {
            if(((MainActivity) activity).videoLoaded) {
                floatingCard.setVisibility(View.VISIBLE);
            }
        }else if(activity instanceof ItemCategoryMemesActivity){
            if(((ItemCategoryMemesActivity) activity).interstitialReady){
                floatingCard.setVisibility(View.VISIBLE);
            }
        }else if(activity instanceof ItemCategoryQuotesActivity){
            if(((ItemCategoryQuotesActivity) activity).videoReady){
                floatingCard.setVisibility(View.VISIBLE);
            }
        }else if(activity instanceof ItemCategoryWallpapersActivity){
            if(((ItemCategoryWallpapersActivity) activity).videoReady){
                floatingCard.setVisibility(View.VISIBLE);
            }
        }else{
            if(((ItemCategoryGifsActivity) activity).videoReady){
                floatingCard.setVisibility(View.VISIBLE);
            }

        }


        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept; otherwise activity keeps its previous value.
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

}
