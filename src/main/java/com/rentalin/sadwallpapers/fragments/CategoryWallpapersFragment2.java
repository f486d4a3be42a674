/*
 * Shows one category's wallpapers in a single-column grid, with a banner placeholder after the 4th
 * item and then after every 9 more. onCreateView wires the views, reads the category id from the
 * arguments and calls loadWallpapers. That method checks the LoadStateStore state and network
 * availability. It then either fetches the category's JSON feed in WallpaperLoadTask or reuses
 * entries from FavoritesStore. Both paths fill loadedItems, derive displayItems from it and hand
 * displayItems to WallpaperFeedAdapter. A floating card plays the host activity's video ad and is
 * shown again on resume when that activity reports one ready.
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
import com.rentalin.sadwallpapers.adapters.WallpaperFeedAdapter;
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
 * The host activity is expected to be one of the four checked activity types; any other host is
 * cast to ItemCategoryGifsActivity in the click listener and in onResume.
 */
public class CategoryWallpapersFragment2 extends Fragment {

    /**
     * Assigned in onAttach, which the framework runs before onCreateView, so initViews can use it
     * for view lookups, stores and the adapter.
     */
    public Activity activity;

    private Toolbar toolbar;
    private CardView floatCard;

    private View rootView;
    private GridLayoutManager layoutManager;
    LoadStateStore loadStateStore;
    private ProgressBar bottomProgress;
    private LinearLayout progressLayout;
    private RecyclerView favRecyclerView;
    private TextView emptyText;

    private String categoryId;
    private WallpaperFeedAdapter adapter;

    // Caché local
    FavoritesStore itemCache;
    /**
     * Key under which LoadStateStore keeps a load state for each category id; initViews sets the
     * same value again.
     */
    private String cacheKey = "cat_wallpapers";

    /**
     * Real entries, in feed order or cache order, before any banner is inserted.
     */
    private ArrayList<ImageEntry> loadedItems;
    /**
     * loadedItems with banner placeholders inserted; this is the list the adapter displays.
     */
    private ArrayList<ImageEntry> displayItems;

    /**
     * Both are set in initViews (4 and 10) and are read when the banner positions are built.
     */
    private int firstAdPosition, adInterval;

    /**
     * The id is stored under "idcat", the key readArguments reads back. It is later appended to
     * the feed URL and used as the cache and load-state key.
     */
    public static CategoryWallpapersFragment2 newInstance(String categoryId) {
        Bundle args = new Bundle();

        args.putString("idcat", categoryId);

        CategoryWallpapersFragment2 fragment = new CategoryWallpapersFragment2();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With null arguments, categoryId stays null and is still used in the URL and the cache
     * lookups.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            categoryId = arguments.getString("idcat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);

        initViews();

        return rootView;
    }

    private void initViews() {
        floatCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        // The toolbar is looked up in the activity's layout, not the fragment's. Its layout params
        // are cast to AppBarLayout.LayoutParams, so it must sit inside an AppBarLayout.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        favRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText =  (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        layoutManager = new GridLayoutManager(activity, 1);

        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);

        setToolbarScroll(true);
        // Must run before loadWallpapers, which needs categoryId for the state lookup, the URL and
        // the cache query.
        readArguments(getArguments());
        itemCache = new FavoritesStore(activity);
        loadStateStore = new LoadStateStore(activity);

        firstAdPosition = 4;
        adInterval = 10;
        cacheKey = "cat_wallpapers";

        loadedItems = new ArrayList<>();
        displayItems = new ArrayList<>();

        // The card's height is only known after layout. The listener removes itself on the first
        // pass, so the radius (half the measured height, a pill shape) is set once. Before Jelly
        // Bean only the older method name exists.
        ViewTreeObserver vto = floatCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    floatCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                floatCard.setRadius(floatCard.getMeasuredHeight() / 2);
            }
        });
        // Plays the host's video ad only if that host reports one ready, then hides the card until
        // onResume shows it again.
        floatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity instanceof MainActivity) {
                    if (((MainActivity) activity).videoLoaded) {
                        ((MainActivity) activity).showVideoAd();
                        floatCard.setVisibility(View.INVISIBLE);
                    }
                } else if (activity instanceof ItemCategoryMemesActivity) {
                    if (((ItemCategoryMemesActivity) activity).videoReady) {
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
                } else if (((ItemCategoryGifsActivity) activity).videoReady) {
                    ((ItemCategoryGifsActivity) activity).showVideoAd();
                    floatCard.setVisibility(View.INVISIBLE);
                }
            }
        });

        favRecyclerView.setHasFixedSize(true);
        favRecyclerView.setLayoutManager(layoutManager);
        // The list stays hidden behind the progress layout until displayGrid runs or an empty
        // message replaces it.
        favRecyclerView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        loadWallpapers();
    }

    /**
     * When getState returns 0, the network is preferred: online, the feed is fetched; offline, the
     * cache is used. Any other state prefers the cache and only fetches when the cache is empty.
     * In that branch a non-empty cache is marked loaded, and a category with nothing to show is
     * marked not loaded.
     */
    public void loadWallpapers() {
        // Compruebe el estado de carga de la categoría
        if (loadStateStore.getState(cacheKey, categoryId) == 0) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // Conexión disponible: cargue los ítems desde el servidor
                WallpaperLoadTask loadTask = new WallpaperLoadTask();
                // For example, category id "7" yields CATEGORY_WALLPAPERS_URL + "7".
                String feedURL = ApiConfig.CATEGORY_WALLPAPERS_URL + categoryId;
                loadTask.execute(feedURL);
            } else {
                // No hay conexión: use los ítems en caché
                loadedItems.addAll(itemCache.getItemsByCategory(categoryId, "itemcat_wallpapers"));
                // Offline with an empty cache: the progress layout is swapped for the first-load
                // message.
                if (loadedItems.size() == 0) {
                    // No hay elementos en caché: muestre el mensaje de primera carga
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);

                    // Mueva el cacheKey al estado de carga
                    loadStateStore.markNotLoaded(cacheKey, categoryId);
                } else {
                    buildDisplayList();
                }
            }
        } else {
            // Cached entries are appended to loadedItems, which is not cleared first.
            loadedItems.addAll(itemCache.getItemsByCategory(categoryId, "itemcat_wallpapers"));
            if (loadedItems.size() == 0) {
                // No hay elementos en el caché, se ve si hay acceso a Internet
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // Conexión disponible: cargue los ítems desde el servidor
                    WallpaperLoadTask loadTask = new WallpaperLoadTask();
                    String feedURL = ApiConfig.CATEGORY_WALLPAPERS_URL + categoryId;
                    loadTask.execute(feedURL);
                } else {
                    // No hay conexión: muestre al usuario que intente cargar la próxima vez
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);

                    // Mueva el cacheKey al estado de carga
                    loadStateStore.markNotLoaded(cacheKey, categoryId);
                }
            } else {
                // A non-empty cache is shown directly, without a network request.
                buildDisplayList();

                // Mueva el cacheKey al estado activado
                loadStateStore.markLoaded(cacheKey, categoryId);
            }
        }
    }

    /**
     * Passes displayItems (banners included) and adInterval to the adapter. The layout manager and
     * load-more listener are set before the adapter is attached, and the progress layout is hidden
     * last.
     */
    public void displayGrid() {
        // Construya el adaptador y configúrelo para su visualización
        favRecyclerView.setVisibility(View.VISIBLE);
        adapter = new WallpaperFeedAdapter(activity, displayItems, 2, bottomProgress, adInterval);
        adapter.setLayoutManager(layoutManager);
        adapter.setupLoadMoreListener(favRecyclerView);
        favRecyclerView.setAdapter(adapter);
        ViewUtils.hideView(progressLayout);
    }

    /**
     * Uses its own local activity and returns early if the fragment is detached, so nothing is
     * built for a dead view.
     */
    public void buildDisplayList() {
        // Solo continúe si el fragmento sigue agregado a la actividad
        Activity activity = getActivity();
        if (!isAdded() || activity == null) return;

        // Con conexión, mezcle los ítems
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Only online is the order shuffled; offline keeps the cache order.
            Collections.shuffle(loadedItems);
        }

        // Recorra los ítems y el adaptador de datos de construcción con un banner cada cierto número de ítems
        int canto = firstAdPosition;
        // With firstAdPosition 4 and adInterval 10, a banner follows i=3 (the 4th item). canto
        // then becomes 13, so the next banner follows i=12, then i=21, and so on. That puts
        // banners at display positions 4, 14, 24 and so on, one per 10 slots. Fewer than 4 items
        // means no banner at all.
        for (int i = 0; i < loadedItems.size(); i++) {
            displayItems.add(loadedItems.get(i));
            if (i == canto - 1) {
                // A banner placeholder has every field null and the last argument "1"; real
                // entries built in parseResult use "0".
                displayItems.add(new ImageEntry(null, null, null, null, null, null, "1"));
                canto = canto + adInterval - 1;
            }
        }
        // Mostrar el contenido del RecyclerView
        displayGrid();
    }

    /**
     * true sets SCROLL | ENTER_ALWAYS, so the toolbar scrolls away with the list and comes back on
     * any upward scroll. false clears the flags and pins it. Only true is passed in this class.
     */
    private void setToolbarScroll(Boolean scroll) {
        if (scroll) {
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            p.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.setLayoutParams(p);
        } else {
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            p.setScrollFlags(0);
            toolbar.setLayoutParams(p);
        }
    }

    /**
     * An inner class, so it reads and fills the fragment's lists and views directly. fetchJson
     * runs off the main thread, and parseResult runs on the main thread through onPostExecute.
     */
    private class WallpaperLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Mostrar la progressbar mientras carga el contenido si aún no hay ítems
            if (loadedItems.size() == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1.0f);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseResult(result);
        }

        // Método para obtener nuestro archivo JSON de una URL
        protected String fetchJson(String... params) {
            // The result may be null or empty; parseResult treats both as "no data found".
            String webContent = NetworkUtils.getJsonFromUrl(params[0]);
            return webContent;
        }

        // Método para analizar el archivo JSON
        protected void parseResult(String result) {
            super.onPostExecute(result);

            // Solo continúe si el fragmento sigue agregado a la actividad
            Activity activity = getActivity();
            // If the fragment was detached during the download, the result is dropped and the
            // cache is left untouched.
            if (!isAdded() || activity == null) return;

            if (result != null && !(result.length() == 0)) {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    // Expects a top-level object holding the array "HD_WALLPAPER". Each element
                    // must have all six string keys; a missing key throws JSONException, which
                    // skips the rest of the array.
                    JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");

                    // Borrar los ítems en caché de esta categoría antes de guardar los nuevos
                    itemCache.deleteCategoryItems("itemcat_wallpapers", categoryId);

                    // En primer lugar, debemos extraer todos los ítems desde JSON
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        String id = objJson.getString("id");
                        String cid = objJson.getString("cid");
                        String img = objJson.getString("wallpaper_image");
                        String img_thumb = objJson.getString("wallpaper_image_thumb");
                        String cat_name = objJson.getString("category_name");
                        String views = objJson.getString("total_views");

                        // Any entry added from this method is not a Banner
                        ImageEntry objItem = new ImageEntry(id, cid, img, img_thumb, cat_name, views, "0");

                        // Guardar los ítems en caché
                        itemCache.addItem(objItem, "itemcat_wallpapers");

                        loadedItems.add(objItem);
                    }
                    // Se ha realizado la carga de ítems en caché, se puede activar
                    loadStateStore.markLoaded(cacheKey, categoryId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Recorra los ítems y el adaptador de datos de construcción con un banner cada cierto número de ítems
                int canto = firstAdPosition;
                for (int i = 0; i < loadedItems.size(); i++) {
                    displayItems.add(loadedItems.get(i));
                    if (i == canto - 1) {
                        displayItems.add(new ImageEntry(null, null, null, null, null, null, "1"));
                        canto = canto + adInterval - 1;
                    }
                }

                // Mostrar el contenido del RecyclerView
                displayGrid();
            } else {
                // Reached when the download returned null or an empty string; the list stays
                // hidden.
                emptyText.setText(getResources().getString(R.string.no_data_found));
                ViewUtils.hideView(progressLayout);
                emptyText.setVisibility(View.VISIBLE);
                ViewUtils.showView(emptyText);
            }
        }
    }

    /**
     * Mirrors the click listener's host checks but only ever makes the card visible; hiding
     * happens on click.
     */
    @Override
    public void onResume() {

        if (activity instanceof MainActivity) {
            if (((MainActivity) activity).videoLoaded) {
                floatCard.setVisibility(View.VISIBLE);
            }
        } else if (activity instanceof ItemCategoryMemesActivity) {
            if (((ItemCategoryMemesActivity) activity).videoReady) {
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
        } else if (((ItemCategoryGifsActivity) activity).videoReady) {
            floatCard.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context is not an Activity, the field is never assigned.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
