package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.a.j;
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

import static com.rentalin.sadwallpapers.util.AnimUtils.fadeIn;
import static com.rentalin.sadwallpapers.util.AnimUtils.fadeOut;
import static com.rentalin.sadwallpapers.util.ApiConfig.CATEGORY_WALLPAPERS_URL;
import static com.rentalin.sadwallpapers.util.NetworkUtils.isOnline;

public class CategoryWallpapersFragment extends j {

    private String loadStateKey = "cat_wallpapers";
    private ArrayList<ImageEntry> gridItems,fetchedItems;
    private WallpaperListAdapter wallpaperAdapter;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar bottomProgress;
    LoadStateStore loadStateStore;
    FavoritesStore itemDatabase;
    private int firstAdPosition, adInterval;
    private LinearLayout loadingLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private String categoryId;
    private TextView emptyText;
    public Activity activity;
    private View rootView;
    private CardView floatingCard;

    public static CategoryWallpapersFragment newInstance(String idcat) {
        Bundle args = new Bundle();
        args.putString("idcat", idcat);
        CategoryWallpapersFragment f = new CategoryWallpapersFragment();
        f.g(args);
        return f;
    }

    private void readArguments(Bundle dataBundle) {
        if (dataBundle != null) {
            categoryId = dataBundle.getString("idcat");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);
        initViews();
        return rootView;
    }

    private void initViews()
    {
        floatingCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);

        setToolbarScrollFlags(true);

        readArguments(i());

        itemDatabase = new FavoritesStore(activity);
        loadStateStore = new LoadStateStore(activity);
        loadStateKey = "cat_wallpapers";
        gridLayoutManager.a(new GridLayoutManager.c_2() {
            // view types 1 and 3 take both columns
            @Override
            public int a(int position)
            {
                return wallpaperAdapter.b(position) == 3 || wallpaperAdapter.b(position) == 1 ? 2 : 1;
            }
        });
        firstAdPosition = 12;
        adInterval = 25;
        fetchedItems = new ArrayList<>();
        gridItems = new ArrayList<>();

        ViewTreeObserver vto = floatingCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    floatingCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatingCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                floatingCard.setRadius((floatingCard.getMeasuredHeight() / 2));
            }
        });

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
                    if(((ItemCategoryGifsActivity) activity).videoReady){
                        ((ItemCategoryGifsActivity) activity).showVideoAd();
                        floatingCard.setVisibility(View.INVISIBLE);
                    }
                }


            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setVisibility(View.GONE);
        recyclerView.a(new GridSpacingDecoration(2, MenuTinter.dpToPx(k(), 8), true));
        loadingLayout.setVisibility(View.VISIBLE);

        loadWallpapers();
    }

    public void loadWallpapers()
    {
        if (loadStateStore.getState(loadStateKey, categoryId) == 0)
        {

            if(isOnline(activity)) {
                (new CategoryWallpapersFragment.LoadWallpapersTask()).execute(new String[]{CATEGORY_WALLPAPERS_URL + categoryId});
            }else{
                fetchedItems.addAll(itemDatabase.getCached(categoryId, "itemcat_wallpapers"));

                if (fetchedItems.size() == 0) {
                    emptyText.setText(m().getString(R.string.first_load_internet));
                    fadeOut(loadingLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    fadeIn(emptyText);

                    loadStateStore.markEmpty(loadStateKey, categoryId);
                } else {
                    fillGridItems();
                }
            }

        }
        else
        {
            fetchedItems.addAll(itemDatabase.getCached(categoryId, "itemcat_wallpapers"));

            if (fetchedItems.size() == 0) {

                if(isOnline(activity)) {
                    (new CategoryWallpapersFragment.LoadWallpapersTask()).execute(new String[]{CATEGORY_WALLPAPERS_URL + categoryId});
                }else {

                    emptyText.setText(m().getString(R.string.first_load_internet));
                    fadeOut(loadingLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    fadeIn(emptyText);

                    loadStateStore.markEmpty(loadStateKey, categoryId);
                }

            }
            else
            {
                fillGridItems();
                loadStateStore.markLoaded(loadStateKey, categoryId);
            }
        }
    }

    public void setupAdapter()
    {
        recyclerView.setVisibility(View.VISIBLE);
        wallpaperAdapter = new WallpaperListAdapter(activity, gridItems, 2, bottomProgress,adInterval);
        wallpaperAdapter.a(gridLayoutManager);
        wallpaperAdapter.c(recyclerView);
        recyclerView.setAdapter(wallpaperAdapter);

        fadeOut(loadingLayout);
    }

    public void fillGridItems()
    {
        Activity activity = l();
        if (r() && activity != null)
        {
            if(isOnline(activity)){
                Collections.shuffle(fetchedItems);
            }
            // an ad placeholder follows the first block, then every adInterval - 1 items
            int canto = firstAdPosition;
            for (int i = 0; i < fetchedItems.size(); i++)
            {

                gridItems.add(fetchedItems.get(i));

                if (i == canto - 1) {
                    gridItems.add(new ImageEntry(null,null, null, null, null,null,"1"));
                    canto += adInterval - 1;
                }

            }
            setupAdapter();
        }
    }

    private class LoadWallpapersTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (fetchedItems.size() == 0) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setAlpha(1f);
            }
        }

        protected String fetchJson(String... params)
        {
            return NetworkUtils.downloadString(params[0]);
        }

        @Override
        protected String doInBackground(String[] string) {
            return fetchJson(string);
        }

        @Override
        protected void onPostExecute(String data) {
            parseResponse(data);
        }

        protected void parseResponse(String data)
        {
            super.onPostExecute(data);
            Activity activity = l();
            if (r() && activity != null)
            {
                if (data != null && data.length() != 0)
                {

                    try
                    {
                        JSONObject mainJson = new JSONObject(data);
                        JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");

                        itemDatabase.clearCache("itemcat_wallpapers", categoryId);

                        for (int i = 0; i < jsonArray.length(); i++)
                        {

                            JSONObject objJson = jsonArray.getJSONObject(i);
                            final String id = objJson.getString("id");
                            final String cid = objJson.getString("cid");
                            final String img = objJson.getString("wallpaper_image");
                            final String img_thumb = objJson.getString("wallpaper_image_thumb");
                            final String cat_name = objJson.getString("category_name");
                            final String views = objJson.getString("total_views");


                            final ImageEntry objItem = new ImageEntry(id, cid, img, img_thumb, cat_name,views,"0");

                            itemDatabase.saveCached(objItem, "itemcat_wallpapers");
                            fetchedItems.add(objItem);

                        }

                        loadStateStore.markLoaded(loadStateKey, categoryId);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }



                    int canto = firstAdPosition;
                    for (int i = 0; i < fetchedItems.size(); i++)
                    {
                        gridItems.add(fetchedItems.get(i));
                        if (i == canto - 1) {
                            gridItems.add(new ImageEntry(null,null, null, null, null,null,"1"));
                            canto += adInterval - 1;
                        }

                    }
                    if (r()) {
                        setupAdapter();
                    }
                }
                else
                {
                    emptyText.setText(m().getString(R.string.no_data_found));
                    fadeOut(loadingLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    fadeIn(emptyText);

                }
            }
        }
    }

    private void setToolbarScrollFlags(Boolean state) {
        if (state) {
            AppBarLayout.a_2 param = (AppBarLayout.a_2)toolbar.getLayoutParams();
            // scroll | enterAlways
            param.a(5);
            toolbar.setLayoutParams(param);
        } else {
            AppBarLayout.a_2 param = (AppBarLayout.a_2)toolbar.getLayoutParams();
            param.a(0);
            toolbar.setLayoutParams(param);
        }
    }

    @Override
    public void w() {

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


        super.w();
    }

    @Override
    public void a(Context context) {
        super.a(context);

        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

}
