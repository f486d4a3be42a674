/*
 * Shows one category's wallpapers as a swipeable pager, with an ad page inserted after every ten
 * wallpapers. After the view is created, loadWallpapers chooses between a network fetch through
 * LoadWallpapersTask and the rows cached in FavoritesStore, guided by a per-category flag in
 * LoadStateStore. Both paths end in setupPager, which builds pagerItems from wallpapers.
 * ImagePagerAdapter renders each pagerItems entry either as a wallpaper page with favourite,
 * preview, save and share actions, or as an ad page that rotates through several ad sources and
 * falls back between them when a load fails. A page counter and progress bar track the position
 * and open a seek-bar dialog to jump to any page.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.BannerAdPool;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.ItemCategoryWallpapersActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewWallpapersActivity;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.LoadStateStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one category's wallpaper pager; it relies on the activity field set in onAttach and
 * on the host layout providing the toolbar used in initViews.
 */
public class CategoryImagesFragment extends Fragment {

    /**
     * progressLayout is the loading overlay, hidden once the pager is built; headerLayout holds
     * the page counter button and progress bar.
     */
    private LinearLayout progressLayout, headerLayout;
    private View rootView;
    private TextView emptyText;
    /**
     * Set in onAttach and used throughout for views, Glide, the stores and launching previews;
     * every code path here reads it after attachment.
     */
    public Activity activity;
    /**
     * Kept from onCreateView so ImagePagerAdapter can inflate its pages with the same inflater.
     */
    private LayoutInflater inflater;
    private Toolbar toolbar;
    /**
     * wallpaperKey and categoryId together form the key under which LoadStateStore records whether
     * this category has been loaded.
     */
    private String categoryId, wallpaperKey = "cat_wallpapers";
    /**
     * wallpapers holds only real wallpaper entries; pagerItems is the list the adapter shows,
     * which is wallpapers plus ad placeholder entries, so positions in the two lists differ once
     * an ad is inserted.
     */
    private ArrayList<ImageEntry> wallpapers, pagerItems;
    private ViewPager viewPager;
    private Button pageButton;
    private ProgressBar pageProgress;
    /**
     * Index of the last pager item, equal to pagerItems.size() - 1; it sets the counter text, the
     * progress bar maximum and the seek bar maximum in the page dialog.
     */
    private int maxPageIndex;
    /**
     * Which ad source the next ad page uses, cycling 0 to 4; it is shared by every ad page the
     * adapter instantiates, so the source depends on the order in which pages are created, not on
     * their position.
     */
    private int adCycleState = 0;
    /**
     * Number of wallpapers between two ad pages; set to 10 in initViews before setupPager divides
     * by it.
     */
    private int adInterval;
    /**
     * 1 when wallpapers came from the local cache, so setupPager shuffles them (only while
     * online); 0 for freshly downloaded lists, which keep server order.
     */
    private int shuffleOnLoad = 0;
    /**
     * Per-category load flags, read and written only by loadWallpapers and parseWallpapers.
     */
    LoadStateStore prefs;
    /**
     * Local database holding the cached category items, the favourites table and the single-row
     * table passed to the preview screen.
     */
    FavoritesStore wallpaperDb;

    public CategoryImagesFragment() {}

    /**
     * Factory that stores the category id in the arguments bundle under "idcat", which
     * readArguments reads back; using it keeps the id across fragment re-creation.
     */
    public static CategoryImagesFragment newInstance(String idcat) {
        Bundle args = new Bundle();
        args.putString("idcat", idcat);
        CategoryImagesFragment fragment = new CategoryImagesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Leaves categoryId null when no arguments were set, in which case the request URL and cache
     * queries use that null id.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            categoryId = args.getString("idcat");
        }
    }

    /**
     * Inflates the pager layout, keeps the inflater for the adapter and starts loading; since
     * initViews reads activity, onAttach must already have run, which the fragment lifecycle
     * guarantees.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_images_child_pager, container, false);
        this.inflater = inflater;
        initViews();
        return rootView;
    }

    /*Setup initial views*/
    private void initViews() {
        // The toolbar comes from the host activity, not from this fragment's layout;
        // setToolbarScrollable casts its layout params to AppBarLayout.LayoutParams, so the
        // toolbar must sit inside an AppBarLayout.
        toolbar = activity.findViewById(R.id.toolbar);
        progressLayout = rootView.findViewById(R.id.lyt_progress);
        emptyText = rootView.findViewById(R.id.txt_sin_elementos);
        headerLayout = rootView.findViewById(R.id.header);
        viewPager = rootView.findViewById(R.id.view_pager);
        pageButton = rootView.findViewById(R.id.textPage);
        pageProgress = rootView.findViewById(R.id.progress);
        // Pins the toolbar in place while the pager is shown so vertical gestures do not collapse
        // it.
        setToolbarScrollable(false);
        // Arguments are read before the stores are built and before loadWallpapers, which needs
        // categoryId for the URL and the cache queries.
        readArguments(getArguments());
        wallpaperDb = new FavoritesStore(activity);
        prefs = new LoadStateStore(activity);
        // The counter stays unclickable until setupPager has a page count; the progress bar
        // listener has no such guard.
        pageButton.setClickable(false);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPageDialog();
            }
        });
        pageProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPageDialog();
            }
        });
        // Shows the loading overlay before any data arrives; setupPager or the empty-state
        // branches hide it again.
        progressLayout.setVisibility(View.VISIBLE);
        // These fields are reset here so a new view starts with a fresh ad cycle, a new interval
        // and empty lists, even if the fragment instance is reused.
        wallpaperKey = "cat_wallpapers";
        adInterval = 10;
        adCycleState = 0;
        shuffleOnLoad = 0;
        wallpapers = new ArrayList<>();
        pagerItems = new ArrayList<>();
        headerLayout.setVisibility(View.VISIBLE);
        pageButton.setClickable(false);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPageDialog();
            }
        });
        pageProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPageDialog();
            }
        });
        // Last step, after every view, store and list is ready, because loadWallpapers may call
        // setupPager synchronously when the cache has data.
        loadWallpapers();
    }

    /*Loads the category wallpapers from the server using an AsyncTask or from the local database*/
    public void loadWallpapers() {

        // State 0 means the category was not marked as loaded: prefer the network, and use the
        // cache only when offline.
        if (prefs.getState(wallpaperKey, categoryId) == 0) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // The URL is the category endpoint with the id appended; the task's
                // parseWallpapers replaces the cached rows and then builds the pager.
                new LoadWallpapersTask().execute(new String[]{ApiConfig.CATEGORY_WALLPAPERS_URL + categoryId});
            } else {
                // Offline fallback: reuse rows a previous fetch stored under "itemcat_wallpapers"
                // for this category.
                wallpapers.addAll(wallpaperDb.getItemsByCategory(categoryId, "itemcat_wallpapers"));
                if (wallpapers.size() == 0) {
                    // Nothing cached and no network: show the first-load message instead of the
                    // pager and keep the flag at not loaded, so the next visit tries the network
                    // again.
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    prefs.markNotLoaded(wallpaperKey, categoryId);
                } else {
                    // Cached data gets shuffled in setupPager, but only when the device is online
                    // at that moment.
                    shuffleOnLoad = 1;
                    setupPager();
                }
            }
        } else {
            // The category was marked loaded, so the cache is tried first and the network is
            // skipped when it has rows.
            wallpapers.addAll(wallpaperDb.getItemsByCategory(categoryId, "itemcat_wallpapers"));
            if (wallpapers.size() == 0) {
                // The flag says loaded but the cache is empty, so it refetches; offline it shows
                // the same message and resets the flag to not loaded.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    new LoadWallpapersTask().execute(new String[]{ApiConfig.CATEGORY_WALLPAPERS_URL + categoryId});
                } else {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    prefs.markNotLoaded(wallpaperKey, categoryId);
                }
            } else {
                shuffleOnLoad = 1;
                setupPager();
                // Unlike the offline-cache branch above, this one re-marks the category as loaded
                // after showing the cached rows.
                prefs.markLoaded(wallpaperKey, categoryId);
            }
        }
    }

    /*Setup pager and pagerItems to display wallpapers and Ad Views*/
    public void setupPager() {
        // Both conditions must hold: shuffleOnLoad is 1 only for cached lists, and while offline
        // the cached order is kept.
        if ((shuffleOnLoad == 1) && NetworkUtils.isNetworkAvailable(activity)) {
            Collections.shuffle(wallpapers);
        }
        // One ad per full group of adInterval wallpapers, rounded down; for example 25 wallpapers
        // with an interval of 10 give 2 ads and 27 pager items.
        int cantads = wallpapers.size() / adInterval;
        int cantu = 0;
        int canti = 0;
        // cantu counts pager slots from 1, so every slot where cantu is a multiple of adInterval +
        // 1 becomes an ad. With 25 wallpapers, slots 11 and 22 (indices 10 and 21) are ads, and
        // canti walks 0 to 24 over the other 25 slots. With exactly 20, the second ad lands on the
        // last slot.
        for (int i = 0; i < (wallpapers.size() + cantads); i++) {
            cantu++;
            if ((cantu % (adInterval + 1)) == 0) {
                // Ad placeholder: every field is null and the last argument "1" is what
                // instantiateItem checks through getSwState to choose the ad layout; real entries
                // carry "0".
                pagerItems.add(new ImageEntry(null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        "1"));
            } else {
                pagerItems.add(wallpapers.get(canti));
                canti++;
            }
        }
        // An empty wallpapers list leaves pagerItems empty and maxPageIndex at -1, so the counter
        // reads 1 of 0.
        maxPageIndex = pagerItems.size() - 1;
        pageButton.setClickable(true);
        // Counter text is 1-based, "1 of N", and the progress bar uses the same 1..N range;
        // onPageSelected keeps both in step.
        pageButton.setText("1 " + getResources().getString(R.string.of) + " " + Integer.toString(maxPageIndex + 1));
        pageProgress.setMax(maxPageIndex + 1);
        pageProgress.setProgress(1);
        ViewUtils.hideView(progressLayout);
        // Keeps up to four pages on each side alive, so several pages, including ad pages, are
        // instantiated in advance and ad requests start before the user reaches them.
        viewPager.setOffscreenPageLimit(4);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

                // Reads the pager's current item rather than the callback argument; the value is
                // 0-based and shown plus one, so page index 26 of 27 items shows "27 of 27".
                int currentPageIndex = viewPager.getCurrentItem();

                pageButton.setText(Integer.toString(currentPageIndex + 1) + " " + getResources().getString(R.string.of) + " " + Integer.toString(maxPageIndex + 1));

                pageProgress.setProgress(currentPageIndex + 1);

                // Logs event code 1 each time a page is selected.
                new EventLogger(getContext()).logEvent(1);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });
    }

    /*Sets the favorite icon depending on whether the wallpaper is in the favorites table*/
    public void updateFavIcon(int pos, ImageView imageView) {
        // Looks the entry up in the favourites table by id; an empty result means not a favourite.
        // Positions here are pager positions, so pos must not point at an ad placeholder whose id
        // is null.
        ArrayList<ImageEntry> pojolist = wallpaperDb.findById(pagerItems.get(pos).getId(), "fav_wallpapers");
        if (pojolist.size() == 0) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    /*Removes a wallpaper from favorites table*/
    public void removeFavorite(int pos) {
        // Deletes by id from the favourites table and confirms with a long toast; the caller swaps
        // the icon itself.
        wallpaperDb.deleteById(pagerItems.get(pos).getId(), "fav_wallpapers");
        showToast(getContext().getResources().getString(R.string.removed_fav));
    }

    /*Adds a wallpaper to favorites table*/
    public void addFavorite(int pos) {
        // Stores the whole entry in the favourites table, confirms with a toast and logs event
        // code 2.
        wallpaperDb.addItem(pagerItems.get(pos), "fav_wallpapers");
        showToast(getContext().getResources().getString(R.string.added_fav));
        new EventLogger(getContext()).logEvent(2);
    }

    /**
     * Raw AsyncTask: doInBackground downloads the JSON off the main thread and onPostExecute
     * parses it on the main thread, where touching views and lists is allowed.
     */
    private class LoadWallpapersTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The execute array holds a single URL, which fetchWallpapers reads as url[0].
            return fetchWallpapers((String[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            parseWallpapers((String) response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only shows the overlay when nothing is on screen yet, so a refetch over existing
            // data does not cover it.
            if (wallpapers.size() == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1.0f);
            }
        }

        protected String fetchWallpapers(String... url) {
            // Returns the response body as a string; a null or empty result is handled in
            // parseWallpapers as no data.
            return NetworkUtils.getJsonFromUrl(url[0]);
        }

        protected void parseWallpapers(String response) {
            super.onPostExecute(response);
            // The task can finish after the fragment is detached, so views and resources are
            // touched only while it is still added and has an activity.
            Activity activity = getActivity();
            if (isAdded() && activity != null) {
                if (response != null && response.length() != 0) {
                    try {
                        // Expects a top-level object with an "HD_WALLPAPER" array; a missing key
                        // throws JSONException and skips straight to the catch.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("HD_WALLPAPER");
                        // Clears this category's cached rows only after the array is found, so a
                        // malformed response does not wipe the cache; each parsed entry is written
                        // back below.
                        wallpaperDb.deleteCategoryItems("itemcat_wallpapers", categoryId);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            // Every field is read with getString, which throws when a key is
                            // absent; entries parsed before that point stay in the cache and in
                            // wallpapers.
                            String id = objJson.getString("id");
                            String cid = objJson.getString("cid");
                            String img = objJson.getString("wallpaper_image");
                            String img_thumb = objJson.getString("wallpaper_image_thumb");
                            String cat_name = objJson.getString("category_name");
                            String views = objJson.getString("total_views");

                            final ImageEntry objItem = new ImageEntry(
                                    id,
                                    cid,
                                    img,
                                    img_thumb,
                                    cat_name,
                                    views,
                                    "0");
                            // Each entry goes to both the cache, for offline and later visits, and
                            // the in-memory list that feeds the pager.
                            wallpaperDb.addItem(objItem, "itemcat_wallpapers");
                            wallpapers.add(objItem);
                        }
                        // Reached only when every entry parsed, so a partial parse leaves the flag
                        // unchanged.
                        prefs.markLoaded(wallpaperKey, categoryId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even after a JSONException, so whatever was parsed is shown;
                    // shuffleOnLoad 0 keeps the server order.
                    if (isAdded()) {
                        shuffleOnLoad = 0;
                        setupPager();
                    }
                } else {
                    // A null or empty response shows the no-data message and leaves the load flag
                    // untouched.
                    emptyText.setText(getResources().getString(R.string.no_data_found));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                }
            }
        }
    }

    /*Adapter for the ViewPager. Shows the wallpaper pages and the ad pages*/
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Copied from the fragment at construction; the fragment's field must already be set,
         * which onCreateView does before loading starts.
         */
        private LayoutInflater inflater;

        ImagePagerAdapter() {
            inflater = CategoryImagesFragment.this.inflater;
        }

        @Override
        public int getCount() {
            // Counts ad placeholders too, so positions match pagerItems, not wallpapers.
            return pagerItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View v;
            // "0" marks a wallpaper entry; anything else, in practice the "1" of placeholders from
            // setupPager, gets the ad layout.
            if (pagerItems.get(position).getSwState().equals("0")) {
                v = inflater.inflate(R.layout.items_images_pager, view, false);
                assert v != null;
                ImageView imageView = v.findViewById(R.id.image),
                        imageViewBack = v.findViewById(R.id.imageback),
                        buttonfav = v.findViewById(R.id.button_fav),
                        buttonsave = v.findViewById(R.id.button_save),
                        buttonshare = v.findViewById(R.id.button_share);

                // Sets the initial heart icon from the favourites table each time the page is
                // built, so it reflects changes made on other pages.
                updateFavIcon(position, buttonfav);

                buttonfav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-reads the favourites table on every click instead of trusting the
                        // icon, so the toggle follows the stored state.
                        String image_id = pagerItems.get(position).getId();
                        ArrayList<ImageEntry> pojolist = wallpaperDb.findById(image_id, "fav_wallpapers");
                        if (pojolist.size() == 0) {
                            addFavorite(position);
                            buttonfav.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_on));
                        } else {
                            // findById returns rows matching the id, so this check passes for any
                            // returned row; the entry is then removed and the icon turned off.
                            if (pojolist.get(0).getId().equals(image_id)) {
                                removeFavorite(position);
                                buttonfav.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_off));
                            }
                        }
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Clears the single-row table first so it holds only the tapped entry when
                        // PreviewWallpapersActivity opens.
                        wallpaperDb.clearTable("var_image");
                        wallpaperDb.addItem(pagerItems.get(position), "var_image");
                        Intent intent = new Intent(activity, PreviewWallpapersActivity.class);
                        // The "TIPO" extra tells the preview screen which action it was opened
                        // for: "normal" here, "save" and "share" from the buttons below.
                        intent.putExtra("TIPO", "normal");
                        // The host must be MainActivity or ItemCategoryWallpapersActivity; any
                        // other host makes this cast throw ClassCastException. Each host starts
                        // the intent through its own ad-aware launcher.
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).launchAfterAd(intent);
                        } else {
                            ((ItemCategoryWallpapersActivity) activity).launchWithAd(intent);
                        }
                    }
                });
                buttonsave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs event code 4 before handing the entry to the preview screen in save
                        // mode; the share button does the same in share mode.
                        new EventLogger(CategoryImagesFragment.this.getContext()).logEvent(4);
                        wallpaperDb.clearTable("var_image");
                        wallpaperDb.addItem(pagerItems.get(position), "var_image");
                        Intent intent = new Intent(activity, PreviewWallpapersActivity.class);
                        intent.putExtra("TIPO", "save");
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).launchAfterAd(intent);
                        } else {
                            ((ItemCategoryWallpapersActivity) activity).launchWithAd(intent);
                        }
                    }
                });
                buttonshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new EventLogger(CategoryImagesFragment.this.getContext()).logEvent(4);
                        wallpaperDb.clearTable("var_image");
                        wallpaperDb.addItem(pagerItems.get(position), "var_image");
                        Intent intent = new Intent(activity, PreviewWallpapersActivity.class);
                        intent.putExtra("TIPO", "share");
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).launchAfterAd(intent);
                        } else {
                            ((ItemCategoryWallpapersActivity) activity).launchWithAd(intent);
                        }
                    }
                });

                TextView texttotalviews = v.findViewById(R.id.textView_totviews);
                // Shows the entry's view count as returned by the server, with no formatting.
                texttotalviews.setText(pagerItems.get(position).getViews());
                // blurred thumbnail as background
                Glide.with(activity)
                        .load(pagerItems.get(position).getImageThumb().replace(" ", "%20"))
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2)))
                        .thumbnail(0.01f)
                        .into(imageViewBack);

                // Spaces in the URLs are percent-encoded before loading. The back layer loads the
                // thumbnail with a blur of radius 15 at half-size sampling, while the front loads
                // the full image; both request a thumbnail at 1% size that shows first.
                Glide.with(activity)
                        .load(pagerItems.get(position).getImage().replace(" ", "%20"))
                        .thumbnail(0.01f)
                        .into(imageView);

                // Inserted at index 0 of the pager container; the pager manages order by position,
                // not by child index.
                view.addView(v, 0);

            } else {

                // Ad page layout holding four placeholders, one per ad source, all hidden below
                // until one of them loads.
                v = inflater.inflate(R.layout.items_images_pager_ads, view, false);
                assert v != null;
                final AdRequest adRequest = new AdRequest.Builder().build();
                // A one-slot array so the anonymous callbacks can replace it with the real banner
                // from BannerAdPool.load; the inert stub only fills the slot until then.
                final BannerAd[] bannerAdGlispa = {new BannerAd() {
                    @Override
                    public String getAdUnitId() {
                        return null;
                    }

                    @Override
                    public Context getContext() {
                        return null;
                    }

                    @Override
                    public ViewGroup getContainerView() {
                        return null;
                    }

                    @Override
                    public BannerSize getBannerSize() {
                        return null;
                    }

                    @Override
                    public boolean isReady() {
                        return false;
                    }

                    @Override
                    public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {

                    }

                    @Override
                    public boolean isAutoRefreshEnabled() {
                        return false;
                    }

                    @Override
                    public void reloadAd() {

                    }

                    @Override
                    public void onActivityPaused() {

                    }

                    @Override
                    public void onActivityResumed() {

                    }

                    @Override
                    public void onActivityDestroyed() {

                    }

                    @Override
                    public void setCallback(BannerAdCallback callback) {

                    }

                    @Override
                    public BannerAdCallback getCallback() {
                        return null;
                    }
                }};
                // One native ad object per ad page, shared by the rotation branch and the
                // fallbacks, so its single listener set below handles whichever path loads it.
                final NativeAd nativeAd = new NativeAd(CategoryImagesFragment.this.getContext(),
                        CategoryImagesFragment.this.getString(R.string.appnext_native_pager_id));
                nativeAd.setPrivacyPolicyColor(0);

                final FrameLayout frameLayout = v.findViewById(R.id.fl_adplaceholder);

                final com.google.android.gms.ads.AdView mAdView = v.findViewById(R.id.adView);

                final FrameLayout adviewGlispa = v.findViewById(R.id.adViewBelbelixFeed);

                final NativeAdView nativeAdView = v.findViewById(R.id.na_view);
                final ImageView imageView = v.findViewById(R.id.na_icon);
                final TextView textView = v.findViewById(R.id.na_title);
                final com.appnext.nativeads.MediaView mediaView = v.findViewById(R.id.na_media);
                final Button button = v.findViewById(R.id.install);
                final TextView rating = v.findViewById(R.id.rating);
                final TextView description = v.findViewById(R.id.description);
                // Only the install button and the media view are registered as clickable on the
                // native ad.
                final ArrayList<View> viewArrayList = new ArrayList<>();
                viewArrayList.add(button);
                viewArrayList.add(mediaView);

                final RelativeLayout conterappnextn = v.findViewById(R.id.appnextconternative);
                // Shared by this page's pool-banner and native-ad fallbacks: whichever fails first
                // sets it and starts the other source, and the second failure then stops. Without
                // it the two could trigger each other again and again.
                final boolean[] crossFallbackDone = {false};

                // Boolean.parseBoolean is true only for the string "true", ignoring case; any
                // other resource text turns test mode off.
                Belbelix.setTestMode(Boolean.parseBoolean(CategoryImagesFragment.this.getString(R.string.testing_on_off)));

                final BannerAdCallback bannerAdListenerAvo = new BannerAdCallback() {

                    @Override
                    public void onAdLoaded(BannerAd ad) {
                        adviewGlispa.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                        // A failed pool banner falls back once to the native ad, using static
                        // creatives only.
                        adviewGlispa.setVisibility(View.GONE);
                        if (crossFallbackDone[0]) return;
                        crossFallbackDone[0] = true;
                        nativeAd.loadAd(new NativeAdRequest()
                                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                    }

                    @Override
                    public void onAdOpened(BannerAd ad) {

                    }

                    @Override
                    public void onAdClosed(BannerAd ad) {

                    }

                    @Override
                    public void onAdClicked(BannerAd ad) {

                    }
                };

                // Every placeholder starts hidden and only a successful load shows its own, so a
                // page where every source fails stays blank.
                frameLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                adviewGlispa.setVisibility(View.GONE);
                conterappnextn.setVisibility(View.GONE);

                // each ad page uses the next ad network in turn
                switch (adCycleState) {
                    // Reads then advances the shared counter, so consecutive ad pages use sources
                    // 0, 1, 2, 3, 4 and then wrap back to 0.
                    case 0:
                        adCycleState = 1;
                        // Source 0 asks only for app-install native ads; on success the inflated
                        // install layout replaces whatever the frame held and becomes visible.
                        AdLoader.Builder builder = new AdLoader.Builder(CategoryImagesFragment.this.getContext(),
                                CategoryImagesFragment.this.getString(R.string.admob_native_pager))
                                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                    @Override
                                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                        NativeAppInstallAdView adView = (NativeAppInstallAdView) CategoryImagesFragment.this.getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                        bindAppInstallAd(ad, adView);
                                        frameLayout.removeAllViews();
                                        frameLayout.addView(adView);
                                        frameLayout.setVisibility(View.VISIBLE);
                                    }
                                });

                        // Video in native ads starts muted.
                        VideoOptions videoOptions = new VideoOptions.Builder()
                                .setStartMuted(true).build();

                        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptions).build();

                        builder.withNativeAdOptions(adOptions);

                        // If the native request fails, the page falls back to the standard banner
                        // view, whose own listener may then fall back to the native ad from the
                        // other SDK.
                        AdLoader adLoader = builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);
                            }
                        }).build();

                        adLoader.loadAd(new AdRequest.Builder().build());
                        break;

                    case 1:
                        // Source 1 uses the same ad unit but asks only for content ads, bound with
                        // the content layout.
                        adCycleState = 2;
                        AdLoader.Builder builder2 = new AdLoader.Builder(CategoryImagesFragment.this.getContext(),
                                CategoryImagesFragment.this.getString(R.string.admob_native_pager))
                                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                    @Override
                                    public void onContentAdLoaded(NativeContentAd ad) {
                                        NativeContentAdView adView = (NativeContentAdView) CategoryImagesFragment.this.getLayoutInflater().inflate(R.layout.ad_content, null);
                                        bindContentAd(ad, adView);
                                        frameLayout.removeAllViews();
                                        frameLayout.addView(adView);
                                        frameLayout.setVisibility(View.VISIBLE);
                                    }
                                });

                        VideoOptions videoOptions2 = new VideoOptions.Builder()
                                .setStartMuted(true).build();

                        NativeAdOptions adOptions2 = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptions2).build();

                        builder2.withNativeAdOptions(adOptions2);

                        AdLoader adLoader2 = builder2.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);
                            }
                        }).build();
                        adLoader2.loadAd(new AdRequest.Builder().build());
                        break;

                    case 2:
                        // Source 2 loads the standard banner directly; its listener below is
                        // shared with the fallbacks from sources 0 and 1.
                        adCycleState = 3;
                        mAdView.loadAd(adRequest);
                        break;

                    case 3:
                        // Source 3 loads the native ad from the other SDK; on error its listener
                        // falls back to the pool banner once.
                        adCycleState = 4;
                        nativeAd.loadAd(new NativeAdRequest()
                                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                        break;
                    case 4:
                        // Source 4 wraps the counter to 0 and loads a 300x250 pool banner into its
                        // frame with auto refresh off; on failure it falls back to the native ad
                        // once.
                        adCycleState = 0;
                        bannerAdGlispa[0] = BannerAdPool.load(activity, CategoryImagesFragment.this.getString(R.string.belbelix_native_pager_id), adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        break;

                    default:
                        break;
                }

                mAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Banner failure hides the banner and tries the native ad; this path does
                        // not consult crossFallbackDone, but the native ad's own error path does.
                        mAdView.setVisibility(View.GONE);
                        nativeAd.loadAd(new NativeAdRequest()
                                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLoaded() {

                        mAdView.setVisibility(View.VISIBLE);
                    }
                });

                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd) {
                        super.onAdLoaded(nativeAd);

                        // Fills the native layout: icon, title, media, store rating and
                        // description, then registers the clickable views and the ad view before
                        // revealing the container.
                        nativeAd.downloadAndDisplayImage(imageView, nativeAd.getIconURL());
                        textView.setText(nativeAd.getAdTitle());

                        nativeAd.setMediaView(mediaView);
                        rating.setText(nativeAd.getStoreRating());
                        description.setText(nativeAd.getAdDescription());

                        nativeAd.registerClickableViews(viewArrayList);

                        nativeAd.setNativeAdView(nativeAdView);

                        conterappnextn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(NativeAd nativeAd) {
                        super.onAdClicked(nativeAd);
                    }

                    @Override
                    public void onError(NativeAd nativeAd, AppnextError appnextError) {

                        super.onError(nativeAd, appnextError);

                        // On native error the container stays hidden; the pool banner is tried
                        // only if no fallback ran yet on this page and the fragment is still
                        // attached to an activity.
                        conterappnextn.setVisibility(View.GONE);

                        Activity activity = CategoryImagesFragment.this.getActivity();

                        if (!crossFallbackDone[0] && CategoryImagesFragment.this.isAdded() && activity != null) {
                            crossFallbackDone[0] = true;

                            bannerAdGlispa[0] = BannerAdPool.load(activity, CategoryImagesFragment.this.getString(R.string.belbelix_native_pager_id), adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                            bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        }
                    }

                    @Override
                    public void adImpression(NativeAd nativeAd) {
                        super.adImpression(nativeAd);
                    }
                });

                // Added the same way as wallpaper pages; the returned view doubles as the key
                // checked by isViewFromObject.
                view.addView(v, 0);
            }
            return v;
        }

        /**
         * Detaches the page view when it leaves the offscreen window; it is rebuilt, and an ad
         * page asks for a new ad, when it comes back.
         */
        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }
    }

    /*Shows a dialog with a seekbar to jump to a page of the pager*/
    private void showPageDialog() {
        // Feature id 1 is Window.FEATURE_NO_TITLE, requested before setContentView as the platform
        // requires.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_custom_position);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Integer[] arraya = new Integer[pagerItems.size()];
        for (int i = 0; i < arraya.length; i++) {
            arraya[i] = i + 1;
        }

        final TextView text_page = dialog.findViewById(R.id.text_num_page);
        final AppCompatSeekBar seekbar_accent_light = dialog.findViewById(R.id.seekbar_page);
        final AppCompatButton bt_ok = dialog.findViewById(R.id.bt_ok);
        final ImageButton bt_close = dialog.findViewById(R.id.bt_close);

        seekbar_accent_light.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        // Seek bar positions are 0-based page indices 0..maxPageIndex, while the label shows them
        // plus one; with 27 items the bar runs 0..26 and the last stop reads "27".
        seekbar_accent_light.setMax(maxPageIndex);
        seekbar_accent_light.setProgress(viewPager.getCurrentItem());
        text_page.setText(Integer.toString(viewPager.getCurrentItem() + 1));
        // One-slot array so the listeners can update the chosen index; it starts at the current
        // page, so OK without dragging stays in place.
        final int[] pick_page = {viewPager.getCurrentItem()};

        seekbar_accent_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                text_page.setText(Integer.toString(i + 1));
                pick_page[0] = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Jumps to the chosen 0-based index; the pager's page listener then updates the
                // counter and progress bar.
                viewPager.setCurrentItem(pick_page[0]);
            }
        });
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width and height parameters are applied after show() so they take effect on the
        // window once it is displayed.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Scroll flags 5 combine AppBarLayout's SCROLL (1) and ENTER_ALWAYS (4); flags 0 keep the
     * toolbar fixed. Only the fixed form is used here.
     */
    private void setToolbarScrollable(Boolean scrollable) {
        if (scrollable) {
            AppBarLayout.LayoutParams paramsb = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            paramsb.setScrollFlags(5);
            toolbar.setLayoutParams(paramsb);
        } else {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * Long toast shown with the host activity as context, so it needs the fragment to be attached.
     */
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Captures the host as an Activity; this runs before onCreateView, which is why initViews can
     * use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Registers each asset view with the ad view before filling it, then chooses video or still
     * image by whether the ad has video content.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        VideoController video = nativeAd.getVideoController();
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);


        if (video.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            // Without video the first image fills the main image view; this assumes the image list
            // is not empty.
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // A missing price or store name hides the view as INVISIBLE rather than GONE, so the
        // layout keeps its space.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // Handing the ad to the view last lets the library track impressions and clicks on the
        // views registered above.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Same binding pattern for content ads: register the asset views, fill the text, then the
     * optional image and logo.
     */
    private void bindContentAd(NativeContentAd nativeAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();

        // The main image is set only when the ad supplies at least one; otherwise the view keeps
        // its layout default.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeAd.getLogo();

        // Ads without a logo hide the logo view as INVISIBLE, keeping its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }
}
