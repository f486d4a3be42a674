/*
 * Shows one category's GIF entries as a swipeable pager, with an ad page after every tenth entry.
 * loadPage picks the source: it reads entries cached in FavoritesStore, or starts LoadGifsTask to
 * download the category JSON. The task parses the JSON into items and refreshes the cache, then
 * calls setupPager. setupPager builds pagerItems from items plus ad markers and attaches
 * GifPagerAdapter. The adapter inflates either an image page with favourite, save and share
 * actions, or an ad page whose network rotates through the shared adState counter and falls back
 * to other networks on failure.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.ItemCategoryGifsActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewGifsActivity;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.LoadStateStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifsPagerFragment extends Fragment {

    private ViewPager viewPager;
    private Button pageButton;
    private ProgressBar progressBar;

    private LinearLayout headerLayout;
    private LinearLayout progressLayout;
    /**
     * Set in onAttach, which runs before onCreateView; initViews, FavoritesStore, Glide and the ad
     * loaders all depend on it being non-null.
     */
    public Activity activity;
    private View rootView;
    private Toolbar toolbar;
    private String categoryId;

    private TextView emptyText;
    private LayoutInflater inflater;
    /**
     * Entries loaded from the cache or from the download, in order; ad markers are never added
     * here, only to pagerItems.
     */
    private ArrayList<ImageEntry> items;

    /**
     * What the pager shows: items with a marker entry (swState "1") inserted after every
     * adInterval real entries; adapter positions index into this list.
     */
    private ArrayList<ImageEntry> pagerItems;

    /**
     * Index of the last pager page, set in setupPager; the page label shows it plus one as the
     * total, and the page dialog's seek bar uses it as its maximum.
     */
    private int lastIndex;
    private int adInterval;
    /**
     * Ad network to use for the next ad page the adapter builds; each built ad page moves it one
     * step through 0 to 4 and back to 0, so rotation follows page creation, not page viewing.
     */
    private int adState = 0;
    /**
     * Key passed with categoryId to LoadStateStore, so each category keeps its own loaded state.
     */
    private String cacheType = "cat_gifs";
    /**
     * 1 when items came from the local store, 0 when they were just downloaded; setupPager only
     * shuffles cached lists.
     */
    private int fromCache = 0;

    /**
     * Holds the cached category entries ("itemcat_gifs"), the favourites ("fav_gifs") and the
     * single entry handed to the preview screen ("var_image").
     */
    FavoritesStore db;
    /**
     * Remembers per cache type and category whether a download has completed, which decides in
     * loadPage whether the cache or the network is tried first.
     */
    LoadStateStore pagerState;

    /**
     * Puts the category id in the fragment arguments rather than a field, so it is read back in
     * readArguments when the views are created, including after the system recreates the fragment.
     */
    public static GifsPagerFragment newInstance(String idcat) {

        Bundle args = new Bundle();
        args.putString("idcat", idcat);
        GifsPagerFragment fragment = new GifsPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves categoryId null when the fragment was created without arguments; the id is then
     * concatenated into the URL and store queries as is.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            categoryId = args.getString("idcat");
        }
    }

    /**
     * Keeps the inflater so GifPagerAdapter can inflate pages later, then builds the views and
     * starts loading immediately, so data loading is tied to view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_images_child_pager, container, false);
        this.inflater = inflater;
        initViews();
        return rootView;
    }

    /**
     * Init all View Objects
     */
    private void initViews() {

        // The toolbar is looked up in the host activity, not in this fragment's layout, so the
        // host layout must contain R.id.toolbar inside an AppBarLayout.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);

        headerLayout = (LinearLayout) rootView.findViewById(R.id.header);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);


        pageButton = (Button) rootView.findViewById(R.id.textPage);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        // Pins the toolbar so it does not scroll away while paging.
        setToolbarScrolling(false);

        // Must run before loadPage, which builds the download URL and the store queries from
        // categoryId.
        readArguments(getArguments());

        db = new FavoritesStore(activity);
        pagerState = new LoadStateStore(activity);

        // The page button stays non-clickable until setupPager has built the page list, so the
        // page dialog cannot open with no pages.
        pageButton.setClickable(false);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });

        // The progress layout stays visible until setupPager or an empty-state path hides it.
        progressLayout.setVisibility(View.VISIBLE);

        // Resets all loading and rotation state each time the view is created, so a recreated view
        // starts with empty lists and the first ad network.
        cacheType = "cat_gifs";
        adInterval = 10;
        adState = 0;
        fromCache = 0;
        items = new ArrayList<>();
        pagerItems = new ArrayList<>();

        headerLayout.setVisibility(View.VISIBLE);

        pageButton.setClickable(false);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });

        // Runs last, after the listeners and lists are ready, because it can call setupPager
        // synchronously when cached data exists.
        loadPage();
    }

    /**
     * Inicia la descarga del json, o si existe en cache, la carga.
     */
    public void loadPage() {
        // State 0 means no completed download is recorded: prefer the network and use the cache
        // only offline. Any other state means the cache is tried first and the network only if the
        // cache is empty.
        if (pagerState.getState(cacheType,categoryId)==0) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // The category id is appended directly to the base URL; the result arrives in
                // LoadGifsTask.onPostExecute on the main thread.
                new LoadGifsTask().execute(new String[]{ApiConfig.CATEGORY_GIFS_URL + categoryId});
            } else {
                // Offline with no recorded download: show whatever was cached for this category
                // under "itemcat_gifs".
                items.addAll(db.getItemsByCategory(categoryId,"itemcat_gifs"));
                if (items.size() == 0) {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    // Nothing to show and no network, so the state is explicitly marked not loaded
                    // and a later visit will try the network first again.
                    pagerState.markNotLoaded(cacheType,categoryId);
                } else {
                    // Marks the list as cached so setupPager reshuffles it only if a network is
                    // available.
                    fromCache = 1;
                    setupPager();
                }
            }
        } else {
            // A download was recorded earlier, so the cached entries are used without contacting
            // the server when any exist.
            items.addAll(db.getItemsByCategory(categoryId,"itemcat_gifs"));

            if (items.size() == 0) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    new LoadGifsTask().execute(new String[]{ApiConfig.CATEGORY_GIFS_URL + categoryId});
                } else {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    pagerState.markNotLoaded(cacheType,categoryId);
                }
            } else {
                fromCache = 1;
                setupPager();
                // Re-marks the state as loaded after the cached pager is built.
                pagerState.markLoaded(cacheType,categoryId);
            }
        }
    }

    /**
     * Configura el datasource del viewpager y el adapter
     */
    public void setupPager() {
        // Cached lists are shuffled only when online, so an offline user sees the stored order and
        // an online user sees a varied order without a new download.
        if (fromCache==1&&NetworkUtils.isNetworkAvailable(activity)) {
            Collections.shuffle(items);
        }

        // Number of ad pages: one per full group of adInterval entries. With 25 items and an
        // interval of 10 this gives 2, so the loop runs 27 times and builds 27 pages.
        int cantads = items.size()/ adInterval;
        int cantu = 0;
        int canti = 0;


        // Inserta una entrada de anuncio tras cada adInterval elementos
        for (int i = 0; i < items.size() + cantads; i++) {

            cantu++;
            // cantu counts pages from 1, so every (adInterval+1)th page is an ad. With 25 items
            // the ads land at cantu 11 and 22 (positions 10 and 21) and canti consumes all 25
            // items; with 20 items the second ad becomes the last page.
            if (cantu % (adInterval + 1) == 0) {
                // An entry with all null fields and swState "1" marks an ad page; instantiateItem
                // checks only swState, so no other field of a marker is ever read.
                pagerItems.add(new ImageEntry(null,null,null,null,null,null,"1"));
            } else {
                pagerItems.add(items.get(canti));
                canti++;
            }
        }

        // With an empty items list no pages are added and lastIndex is -1, so the label reads "1
        // of 0".
        lastIndex = pagerItems.size()-1;

        // From here on the page dialog can be opened; it needs lastIndex and an adapter.
        pageButton.setClickable(true);
        pageButton.setText("1 " + getResources().getString(R.string.of) + " " + Integer.toString(lastIndex+1));
        progressBar.setMax(lastIndex+1);
        progressBar.setProgress(1);

        ViewUtils.hideView(progressLayout);

        // Keeps four pages on each side alive, so instantiateItem runs for pages ahead of the
        // user, including ad pages, which also advances the ad rotation early.
        viewPager.setOffscreenPageLimit(4);
        GifPagerAdapter adapter = new GifPagerAdapter();


        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        // Keeps the "n of total" label and the progress bar in step with the pager, and logs an
        // event on every page change, whether it comes from a swipe or the page dialog.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int newPosition = viewPager.getCurrentItem();
                pageButton.setText(Integer.toString(newPosition + 1) + " " + getResources().getString(R.string.of) + " " + Integer.toString(lastIndex+1));
                progressBar.setProgress(newPosition+1);
                EventLogger eventLogger = new EventLogger(getContext());
                eventLogger.logEvent(1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * PagerAdapter que infla Views para los ítems y los Ads.
     */
    private class GifPagerAdapter extends PagerAdapter {
        /**
         * Uses the fragment's stored inflater, so it must be created after onCreateView has run.
         */
        private LayoutInflater inflater;

        public GifPagerAdapter() {
            inflater = GifsPagerFragment.this.inflater;
        }

        @Override
        public int getCount() {
            // Counts ad markers as pages, so positions match pagerItems indexes directly.
            return pagerItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key object, so identity
            // comparison is enough here.
            return view.equals(object);
        }

        /**
         * Builds either an image page or an ad page, chosen by the entry's swState; position is
         * captured as final by every click listener, which later read pagerItems at that same
         * index.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v;
            // Only "0" means a real entry; marker entries carry "1", and any other value would
            // also take the ad branch.
            if (pagerItems.get(position).getSwState().equals("0")) {
                v = inflater.inflate(R.layout.items_images_pager, container, false);
                assert v != null;
                ImageView imageView = (ImageView) v.findViewById(R.id.image);
                ImageView imageViewBack = (ImageView) v.findViewById(R.id.imageback);
                final ImageView buttonfav = (ImageView) v.findViewById(R.id.button_fav);
                ImageView buttonsave = (ImageView) v.findViewById(R.id.button_save);
                ImageView buttonshare = (ImageView) v.findViewById(R.id.button_share);
                ImageView imagif = (ImageView) v.findViewById(R.id.ima_gif);
                imagif.setVisibility(View.VISIBLE);


                // Sets the initial heart icon from the favourites table; the click listener below
                // then flips it without re-querying.
                setFavIcon(position, buttonfav);

                buttonfav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Toggles by looking the id up in "fav_gifs": no row adds it, and a first
                        // row with the same id removes it. The icon is set directly after each
                        // write, so it matches the store without a refresh.
                        String image_id = pagerItems.get(position).getId();
                        ArrayList<ImageEntry> pojolist = db.findById(image_id,"fav_gifs");
                        if (pojolist.size() == 0) {

                            addFav(position);

                            buttonfav.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_on));

                        } else if (pojolist.get(0).getId().equals(image_id)) {

                            removeFav(position);

                            buttonfav.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_off));
                        }


                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears "var_image" and stores only this entry before opening the
                        // preview, so that table holds exactly the entry the user tapped.
                        db.clearTable("var_image");
                        db.addItem(pagerItems.get(position), "var_image");
                        Intent i = new Intent(activity, PreviewGifsActivity.class);
                        // The "TIPO" extra tells the preview screen which action started it:
                        // "normal" here, "save" and "share" in the buttons below.
                        i.putExtra("TIPO", "normal");
                        // Any host that is not MainActivity is cast to ItemCategoryGifsActivity,
                        // so the fragment must only be hosted by one of those two activities; both
                        // launch the intent through launchAfterAd.
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).launchAfterAd(i);
                        } else{
                            ((ItemCategoryGifsActivity) activity).launchAfterAd(i);
                        }


                    }
                });

                buttonsave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Save and share log the same event code and differ only in the "TIPO"
                        // extra they pass to the preview.
                        EventLogger eventLogger = new EventLogger(GifsPagerFragment.this.getContext());
                        eventLogger.logEvent(4);
                        db.clearTable("var_image");
                        db.addItem(pagerItems.get(position), "var_image");
                        Intent i = new Intent(activity, PreviewGifsActivity.class);
                        i.putExtra("TIPO", "save");
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).launchAfterAd(i);
                        } else{
                            ((ItemCategoryGifsActivity) activity).launchAfterAd(i);
                        }
                    }
                });

                buttonshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventLogger eventLogger = new EventLogger(GifsPagerFragment.this.getContext());
                        eventLogger.logEvent(4);
                        db.clearTable("var_image");
                        db.addItem(pagerItems.get(position), "var_image");
                        Intent i = new Intent(activity, PreviewGifsActivity.class);
                        i.putExtra("TIPO", "share");
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).launchAfterAd(i);
                        } else{
                            ((ItemCategoryGifsActivity) activity).launchAfterAd(i);
                        }
                    }
                });



                TextView texttotalviews = (TextView) v.findViewById(R.id.textView_totviews);
                // The views count is shown as the raw string from the JSON or the cache, without
                // formatting.
                texttotalviews.setText(pagerItems.get(position).getViews());
                // Draws a blurred copy of the same thumbnail as the page background; spaces in the
                // URL are percent-encoded before loading, and thumbnail(0.01f) first shows a 1%
                // scale version while the full image loads.
                Glide.with(activity)
                        .load(pagerItems.get(position).getImageThumb()
                                .replace(" ", "%20"))
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2))).thumbnail(0.01f).into(imageViewBack);


                // The foreground uses the same thumbnail URL, unblurred, so both layers share one
                // source image.
                Glide.with(activity)
                        .load(pagerItems.get(position).getImageThumb()
                                .replace(" ", "%20"))
                        .thumbnail(0.01f)
                        .into(imageView);
                // The page is added to the container here because a PagerAdapter's instantiateItem
                // is responsible for adding its own view.
                container.addView(v, 0);
            } else {
                // Ad page: inflates one layout holding four ad containers (native frame, banner
                // AdView, the pool banner frame and the Appnext native block) and reveals only the
                // one whose ad loads.
                v = inflater.inflate(R.layout.items_images_pager_ads, container, false);
                assert v != null;
                // One request object is shared by every banner AdView load on this page, whichever
                // failure path triggers it.
                final AdRequest adRequest = new AdRequest.Builder().build();
                // A one-element array lets the Appnext error callback replace the pool banner
                // after this method returns, since anonymous classes can only capture final
                // locals; the placeholder does nothing until it is replaced.
                final BannerAd []  bannerAdGlispa = {new BannerAd() {
                    @Override
                    public boolean isAutoRefreshEnabled() {
                        return false;
                    }

                    @Override
                    public void setAutoRefreshEnabled(boolean b) {

                    }

                    @Override
                    public BannerAdCallback getCallback() {
                        return null;
                    }

                    @Override
                    public void setCallback(BannerAdCallback bannerAdCallback) {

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
                    public void onActivityDestroyed() {

                    }

                    @Override
                    public void onActivityPaused() {

                    }

                    @Override
                    public void onActivityResumed() {

                    }

                    @Override
                    public String getAdUnitId() {
                        return null;
                    }

                    @Override
                    public Context getContext() {
                        return null;
                    }

                    @Override
                    public void reloadAd() {

                    }

                    @Override
                    public boolean isReady() {
                        return false;
                    }
                }};

                // Created for every ad page, even when rotation picks another network, because the
                // failure paths below fall back to it.
                final NativeAd nativeAd = new NativeAd(GifsPagerFragment.this.getContext(), GifsPagerFragment.this.getString(R.string.appnext_native_pager_id));
                nativeAd.setPrivacyPolicyColor(0);
                final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
                final AdView mAdViewAdmob = (AdView) v.findViewById(R.id.adView);
                final FrameLayout  adviewGlispa =  (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);
                final NativeAdView nativeAdView = (NativeAdView) v.findViewById(R.id.na_view);
                final ImageView imageView = (ImageView) v.findViewById(R.id.na_icon);
                final TextView textView = (TextView) v.findViewById(R.id.na_title);
                final com.appnext.nativeads.MediaView mediaView = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
                final Button button = (Button) v.findViewById(R.id.install);
                final TextView rating = (TextView) v.findViewById(R.id.rating);
                final TextView description = (TextView) v.findViewById(R.id.description);
                // Only the install button and the media view are registered as clickable for the
                // Appnext native ad.
                final ArrayList<View> viewArrayList = new ArrayList<>();
                viewArrayList.add(button);
                viewArrayList.add(mediaView);

                final RelativeLayout conterappnextn = (RelativeLayout) v.findViewById(R.id.appnextconternative);
                // Shared by the pool banner and Appnext failure handlers so that falling back
                // between these two networks happens once per page, which prevents each from
                // endlessly reloading the other.
                final boolean[] crossFallbackDone = {false};


                // Reads test mode from a string resource parsed as a boolean; any text other than
                // "true", ignoring case, turns it off.
                boolean testingMode = Boolean.parseBoolean(GifsPagerFragment.this.getString(R.string.testing_on_off));
                Belbelix.setTestMode(testingMode);
                // Shows the pool banner frame on success. On failure it hides the frame and, if no
                // cross-fallback has happened yet, loads an Appnext native ad instead.
                final BannerAdCallback bannerAdListenerAvo = new BannerAdCallback() {
                    @Override
                    public void onAdLoaded(BannerAd ad) {
                        adviewGlispa.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                        adviewGlispa.setVisibility(View.GONE);
                        if (crossFallbackDone[0]) return;
                        crossFallbackDone[0] = true;
                        nativeAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).setVideoLength(NativeAdRequest.VideoLength.SHORT).setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                    }

                    @Override
                    public void onAdOpened(BannerAd ad) {

                    }

                    @Override
                    public void onAdClicked(BannerAd ad) {

                    }

                    @Override
                    public void onAdClosed(BannerAd ad) {

                    }
                };

                // All containers start hidden; each network's success callback makes only its own
                // container visible, so a page with no successful ad stays blank.
                frameLayout.setVisibility(View.GONE);
                mAdViewAdmob.setVisibility(View.GONE);
                adviewGlispa.setVisibility(View.GONE);
                conterappnextn.setVisibility(View.GONE);
                // Rota entre las redes de anuncios en cada página de anuncio
                switch (adState) {

                    // First step of the rotation: an AdMob native app-install ad, inflated into
                    // the native frame. If loading fails, the banner AdView is tried, and its own
                    // failure falls through to Appnext.
                    case 0:
                        adState = 1;

                        AdLoader.Builder builder = new AdLoader.Builder(GifsPagerFragment.this.getContext(), GifsPagerFragment.this.getString(R.string.admob_native_pager))
                                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                    @Override
                                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                        // Layouts are inflated without a parent and added to the
                                        // frame after removeAllViews, so the frame never holds
                                        // more than one native ad view.
                                        NativeAppInstallAdView adView = (NativeAppInstallAdView) GifsPagerFragment.this.getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                        populateAppInstallAd(ad, adView);
                                        frameLayout.removeAllViews();
                                        frameLayout.addView(adView);
                                        frameLayout.setVisibility(View.VISIBLE);
                                    }
                                });

                        // Video assets in native ads start muted.
                        VideoOptions videoOptionsa = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();

                        NativeAdOptions adOptionsa = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptionsa)
                                .build();
                        builder.withNativeAdOptions(adOptionsa);

                        AdLoader adLoadera = builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdViewAdmob.loadAd(adRequest);

                            }
                        }).build();
                        adLoadera.loadAd(new AdRequest.Builder().build());

                        break;

                    // Second step: the same AdMob unit requesting a content ad instead of an
                    // app-install ad, with the same fallback to the banner AdView.
                    case 1:
                        adState = 2;
                        AdLoader.Builder builderb = new AdLoader.Builder(GifsPagerFragment.this.getContext(), GifsPagerFragment.this.getString(R.string.admob_native_pager))
                                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                    @Override
                                    public void onContentAdLoaded(NativeContentAd ad) {
                                        NativeContentAdView adView = (NativeContentAdView) GifsPagerFragment.this.getLayoutInflater().inflate(R.layout.ad_content, null);
                                        populateContentAd(ad, adView);
                                        frameLayout.removeAllViews();
                                        frameLayout.addView(adView);
                                        frameLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                        VideoOptions videoOptionsb = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();


                        NativeAdOptions adOptionsb = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptionsb)
                                .build();
                        builderb.withNativeAdOptions(adOptionsb);

                        AdLoader adLoaderb = builderb.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdViewAdmob.loadAd(adRequest);
                            }
                        }).build();
                        adLoaderb.loadAd(new AdRequest.Builder().build());

                        break;

                    // Third step: the banner AdView directly; its listener below handles success
                    // and failure.
                    case 2:
                        adState = 3;
                        mAdViewAdmob.loadAd(adRequest);
                        break;

                    // Fourth step: an Appnext static-only native ad; an error falls back once to
                    // the pool banner.
                    case 3:
                        adState = 4;
                        nativeAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).setVideoLength(NativeAdRequest.VideoLength.SHORT).setVideoQuality(NativeAdRequest.VideoQuality.LOW));

                        break;
                    // Fifth step, which wraps the rotation back to 0: a 300x250 banner from the
                    // pool loaded into the pool banner frame, with auto refresh turned off. A
                    // failure falls back once to Appnext.
                    case 4:
                        adState = 0;
                        bannerAdGlispa[0] = BannerAdPool.load(activity, GifsPagerFragment.this.getString(R.string.belbelix_native_pager_id), adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        break;

                }
                // Set after the switch, but before any load result can arrive on the main thread,
                // so every path that loads mAdViewAdmob gets this listener.
                mAdViewAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        // Banner failure always loads Appnext, without checking crossFallbackDone;
                        // only the later Appnext-to-pool step is limited to once.
                        mAdViewAdmob.setVisibility(View.GONE);
                        nativeAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).setVideoLength(NativeAdRequest.VideoLength.SHORT).setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLoaded() {
                        mAdViewAdmob.setVisibility(View.VISIBLE);
                    }
                });

                // Fills the Appnext layout from the loaded ad: icon, title, media, rating and
                // description. It then registers the clickable views and binds the whole ad view
                // before showing the container.
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(NativeAd ad) {
                        super.onAdLoaded(ad);
                        ad.downloadAndDisplayImage(imageView, ad.getIconURL());
                        textView.setText(ad.getAdTitle());
                        ad.setMediaView(mediaView);
                        rating.setText(ad.getStoreRating());
                        description.setText(ad.getAdDescription());
                        ad.registerClickableViews(viewArrayList);
                        ad.setNativeAdView(nativeAdView);
                        conterappnextn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(NativeAd ad) {
                        super.onAdClicked(ad);
                    }

                    @Override
                    public void onError(NativeAd ad, AppnextError error) {
                        super.onError(ad, error);
                        conterappnextn.setVisibility(View.GONE);
                        Activity activity = GifsPagerFragment.this.getActivity();
                        // The pool banner fallback needs an attached fragment and a live activity,
                        // since an error can arrive after the page or fragment is gone; it runs at
                        // most once per page thanks to crossFallbackDone.
                        if (!crossFallbackDone[0] && GifsPagerFragment.this.isAdded() && activity != null) {
                            crossFallbackDone[0] = true;
                            bannerAdGlispa[0] = BannerAdPool.load(activity, GifsPagerFragment.this.getString(R.string.belbelix_native_pager_id), adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                            bannerAdGlispa[0].setAutoRefreshEnabled(false);


                        }

                    }

                    @Override
                    public void adImpression(NativeAd ad) {
                        super.adImpression(ad);
                    }
                });

                // Like image pages, ad pages are inserted at index 0 of the container and returned
                // as their own key.
                container.addView(v, 0);
            }

            return v;
        }


        /**
         * Removes the page view the pager no longer keeps; ad objects created for the page are not
         * released here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Configura el ícono de favoritos
     */

    public void setFavIcon(int pos, ImageView imageView) {
        // Looks the entry up by id in "fav_gifs" and shows the filled icon when at least one row
        // exists.
        ArrayList<ImageEntry> pojolist = db.findById(pagerItems.get(pos).getId(),"fav_gifs");

        if (pojolist.size() == 0) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    /**
     * Elimina un favorito
     */
    public void removeFav(int position) {
        // Deletes by id, so removing works no matter how many rows match.
        db.deleteById(pagerItems.get(position).getId(),"fav_gifs");
        showToast(getContext().getResources().getString(R.string.removed_fav));

    }

    /**
     * Añade un favorito
     */
    public void addFav(int position) {
        // Logs the favourite event before the entry is written to "fav_gifs", then confirms with a
        // toast.
        EventLogger eventLogger = new EventLogger(getContext());
        eventLogger.logEvent(2);
        db.addItem(pagerItems.get(position),"fav_gifs");
        showToast(getContext().getResources().getString(R.string.added_fav));
    }

    /**
     * Task que descarga el json del servidor.
     */
    private class LoadGifsTask extends AsyncTask {

        /**
         * Shows the progress layout only when nothing is displayed yet, so it does not cover
         * entries that are already listed.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (items.size() == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1);
            }
        }

        /**
         * execute receives the URL as a String[], which becomes the varargs array itself, so
         * casting the Object[] back to String[] succeeds.
         */
        @Override
        protected Object doInBackground(Object[] os) {
            return fetchJson((String[]) os);
        }

        /**
         * Runs on the main thread; all parsing, store writes and view updates happen in
         * parseResult from here.
         */
        @Override
        protected void onPostExecute(Object o) {
            parseResult((String) o);
        }

        /**
         * Blocking network call; only the first parameter is used as the URL.
         */
        protected String fetchJson(String... params) {
            return NetworkUtils.getJsonFromUrl(params[0]);
        }

        /**
         * Checks isAdded and the activity first because the fragment may have been detached while
         * the download ran; in that case the result is dropped and no view is touched.
         */
        protected void parseResult(String result) {
            super.onPostExecute(result);

            Activity activity = getActivity();

            if (isAdded() && activity != null) {
                // A null or empty response shows "no data found" and leaves the loaded state
                // unchanged.
                if (result == null || result.length() == 0) {

                    emptyText.setText(getResources().getString(R.string.no_data_found));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                } else {
                    JSONObject mainJson = null;
                    try {
                        mainJson = new JSONObject(result);
                        // Entries are read from the "HD_WALLPAPER" array; a missing array or field
                        // raises JSONException.
                        JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");
                        // This category's cached rows are deleted before the new ones are
                        // inserted, so the cache mirrors the latest response instead of growing
                        // with duplicates.
                        db.deleteCategoryItems("itemcat_gifs",categoryId);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);
                            String id = objJson.getString("id");
                            String cid = objJson.getString("cid");
                            String img = objJson.getString("wallpaper_image");
                            String img_thumb = objJson.getString("wallpaper_image_thumb");
                            String cat_name = objJson.getString("category_name");
                            String views = objJson.getString("total_views");
                            // Downloaded entries are real pages, so swState is "0"; each is both
                            // cached under "itemcat_gifs" and appended to items.
                            ImageEntry objItem = new ImageEntry(id, cid, img,img_thumb, cat_name, views, "0");
                            db.addItem(objItem,"itemcat_gifs");
                            items.add(objItem);
                        }
                        // Marked loaded only after the whole array parses, so the next visit reads
                        // this category from the cache first.
                        pagerState.markLoaded(cacheType,categoryId);
                    } catch (JSONException e1) {
                        // If parsing throws partway, entries added before the failure stay in
                        // items and the store, the loaded mark is not set, and the pager is still
                        // built from what was collected.
                        e1.printStackTrace();
                    }
                    // A fresh download is never shuffled by setupPager.
                    fromCache = 0;
                    setupPager();
                }
            }
        }
    }

    /**
     * Muestra el Dialog para elegir la página
     */
    private void showPageDialog() {
        // Lets the user jump to a page with a seek bar; progress values are 0-based page indexes
        // and the label shows them plus one.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_position);
        dialog.setCancelable(true);
        // Copies the dialog's current window attributes, changes only the size to wrap content,
        // and applies them after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final Integer[] arraya = new Integer[items.size()];
        for (int i = 0; i < arraya.length; i++) {
            arraya[i] = i + 1;
        }

        final TextView text_page = (TextView) dialog.findViewById(R.id.text_num_page);
        final AppCompatSeekBar seekbar_accent_light = (AppCompatSeekBar) dialog.findViewById(R.id.seekbar_page);
        AppCompatButton bt_ok = (AppCompatButton) dialog.findViewById(R.id.bt_ok);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
        seekbar_accent_light.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        // Seek bar range is 0 to lastIndex, so every pager position, ad pages included, can be
        // chosen.
        seekbar_accent_light.setMax(lastIndex);
        seekbar_accent_light.setProgress(viewPager.getCurrentItem());
        text_page.setText(Integer.toString(viewPager.getCurrentItem() + 1));
        // Holds the chosen index in an array so the seek bar listener can update it; if the bar is
        // never moved it keeps the current page.
        final int[] pick_page = {viewPager.getCurrentItem()};
        seekbar_accent_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_page.setText(Integer.toString(progress + 1));
                pick_page[0] = progress;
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
                // Jumping through setCurrentItem also fires onPageSelected, which updates the
                // label and progress bar.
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
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Método que fija la toolbar
     */
    private void setToolbarScrolling(Boolean state) {
        // Both branches assume the toolbar's layout params are AppBarLayout.LayoutParams; false
        // clears all scroll flags, and true applies a fixed non-zero flag set.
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

    /**
     * Guarda la activity como variable de clase
     */
    @Override
    public void onAttach(Context context) {
        // Only an Activity context is stored; with any other context activity stays null.
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;

        }
    }

    /**
     * Rellena un AppInstallAd
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The video controller decides between the media view and a static image: with video the
        // image view is hidden, otherwise the first entry of getImages() is shown and the media
        // view is hidden.
        VideoController vc = nativeAppInstallAd.getVideoController();
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // Price and store are set INVISIBLE rather than GONE when missing, so the layout keeps
        // their space.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        // The ad is bound only after all asset views are registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Rellena un ContentAd
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Registers the content ad's asset views, then fills the text fields; the main image is
        // set only when the ad supplies at least one image.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size()>0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A missing logo hides the logo view but keeps its space.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Binding the ad last ties the registered asset views to this content ad.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Muestra Toasts
     */
    public void showToast(String msg) {
        // Uses the stored activity as context and shows the message for the long duration.
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
