/*
 * Shows one quote category as a swipeable ViewPager in which every eleventh page is an ad page.
 * Creating the view reads the category id argument and the stored language preference. loadItems
 * then either starts LoadQuotesTask to download the category JSON or reads cached entries from
 * FavoritesStore. Both paths end in setupPager, which interleaves ad entries into pagerItems and
 * attaches QuotesPagerAdapter. The adapter builds quote pages with favorite, save, share and
 * preview actions, and ad pages that take turns among several ad loaders through the shared
 * adState counter, moving from one loader to another on failure. The page counter and page-jump
 * dialog read the pagerItems and lastIndex that setupPager fills, so they only work after it has
 * run.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.rentalin.sadwallpapers.activities.ItemCategoryQuotesActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewQuotesActivity;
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
 * Requires onAttach to run before onCreateView, because initViews reads hostActivity for the
 * toolbar lookup and both stores. The fields below start with the English keys and are overwritten
 * in initViews from the stored language.
 */
public class QuotesPagerFragment extends Fragment {

    /**
     * The language code and the three keys derived from it. initViews picks one of three sets: en,
     * es, or anything else mapped to the pt keys, so these initial values only matter before it
     * runs.
     */
    private String language = "en";
    private String itemCacheKey = "itemcat_quotes_en";
    private String urlPrefix = ApiConfig.QUOTES_URL_EN;
    private String categoryCacheKey = "cat_quotes_en";

    private View rootView;
    /**
     * Set in onAttach only when the context is an Activity. It is used for the toolbar lookup, the
     * stores, Glide, network checks and preview launches. The click handlers also cast it to
     * MainActivity or ItemCategoryQuotesActivity.
     */
    public Activity hostActivity;
    /**
     * Stored in onCreateView and copied by the QuotesPagerAdapter constructor, so the adapter must
     * be built after onCreateView.
     */
    private LayoutInflater inflater;
    /**
     * One store serves several named tables here: the per-language item cache, fav_quotes and
     * var_image.
     */
    FavoritesStore favoritesStore;
    /**
     * Records per category whether the item cache was filled; loadItems branches on its getState
     * value.
     */
    LoadStateStore loadStateStore;

    private ProgressBar progressBar;
    private LinearLayout progressLayout, headerLayout;
    private ViewPager viewPager;
    private Button pageButton;
    private TextView emptyText;
    private Toolbar toolbar;

    // Container Data
    private String categoryId;

    /**
     * items holds only quote entries. pagerItems is what the adapter pages through: the same
     * entries with an ad entry (swState "1") inserted after every adInterval of them.
     */
    private ArrayList<ImageEntry> items, pagerItems;
    /**
     * lastIndex is the last valid pagerItems index and sets the counter text and the dialog seek
     * bar range. initViews sets adInterval to 10.
     */
    private int lastIndex, adInterval;
    /**
     * Selects the ad loader for the next ad page, cycling 0 to 4 and back. Every ad page the
     * adapter creates shares it, so the order follows the order pages are instantiated, not their
     * positions.
     */
    private int adState = 0;
    /**
     * 1 when items came from the cache, in which case setupPager shuffles them if online. 0 when
     * they came fresh from the server, keeping server order.
     */
    private int shuffleFlag= 0;

    // pager adapter that shows quote pages and ad pages

    private class QuotesPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        /**
         * Reads the fragment's inflater at construction. setupPager only builds the adapter after
         * onCreateView has stored it.
         */
        public QuotesPagerAdapter() {

            inflater = QuotesPagerFragment.this.inflater;
        }
        @Override
        public int getCount() {
            // Ad entries are counted too, so every page number shown to the user includes ad
            // pages.
            return pagerItems.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view.equals(object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v;

            // swState "0" marks a quote entry, since showResult builds every downloaded entry with
            // "0". Any other value, such as the "1" entries from setupPager, gets an ad page. The
            // constant-first equals also treats a null state as an ad page.
            if("0".equals(pagerItems.get(position).getSwState()))
            {
                v = inflater.inflate(R.layout.items_images_pager, container, false);

                assert v != null;

                // Get Image
                ImageView imageView = (ImageView) v.findViewById(R.id.image);
                ImageView imageViewBack = (ImageView) v.findViewById(R.id.imageback);

                // Get fav btn
                final ImageView buttonfav = (ImageView) v.findViewById(R.id.button_fav);
                final ImageView buttonsave = (ImageView) v.findViewById(R.id.button_save);
                final ImageView buttonshare = (ImageView) v.findViewById(R.id.button_share);

                // Checks if the item its already on favs and changes the logo

                updateFavIcon(position,buttonfav);

                // Now you get the logic for the click event on the fav button
                buttonfav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks the entry up in fav_quotes at click time rather than relying on
                        // the icon. It adds the entry when no row matches, otherwise removes it,
                        // and swaps the icon to match.
                        String image_id = pagerItems.get(position).getId();
                        ArrayList<ImageEntry> pojolist = favoritesStore.findById(image_id,"fav_quotes");
                        if (pojolist.size() == 0)
                        {
                            addFavorite(position);
                            buttonfav.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.button_action_fav_on));
                        }
                        else
                        {
                            // The first match's id is checked again before removal; if it differs,
                            // nothing changes and the icon stays as it is.
                            if (pojolist.get(0).getId().equals(image_id))
                            {
                                removeFavorite(position);
                                buttonfav.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.button_action_fav_off));
                            }
                        }
                    }
                });

                // Displays the view count
                TextView texttotalviews = (TextView) v.findViewById(R.id.textView_totviews);
                texttotalviews.setText(pagerItems.get(position).getViews());

                //normal onclick
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing var_image first leaves exactly one row, this page's entry, when
                        // the preview intent is launched. The save and share handlers repeat the
                        // same two steps.
                        favoritesStore.clearTable("var_image");
                        favoritesStore.addItem(pagerItems.get(position),"var_image");

                        Intent i = new Intent(hostActivity, PreviewQuotesActivity.class);
                        // The three handlers differ only in the TIPO value: normal here, save and
                        // share below.
                        i.putExtra("TIPO","normal");
                        // Any host other than MainActivity is cast to ItemCategoryQuotesActivity,
                        // so another host type would throw ClassCastException here. Both hosts
                        // receive the intent through their own launchAfterAd.
                        if (hostActivity instanceof MainActivity) {
                            ((MainActivity)hostActivity).launchAfterAd(i);
                        } else {
                            ((ItemCategoryQuotesActivity)hostActivity).launchAfterAd(i);
                        }
                    }
                });

                //button save
                buttonsave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // EventLogger code 4 is logged for save and share, but not for the plain
                        // image tap.
                        new EventLogger(getContext()).logEvent(4);

                        favoritesStore.clearTable("var_image");
                        favoritesStore.addItem(pagerItems.get(position),"var_image");

                        Intent i = new Intent(hostActivity, PreviewQuotesActivity.class);
                        i.putExtra("TIPO","save");
                        if (hostActivity instanceof MainActivity) {
                            ((MainActivity)hostActivity).launchAfterAd(i);
                        } else {
                            ((ItemCategoryQuotesActivity)hostActivity).launchAfterAd(i);
                        }
                    }
                });

                //button share
                buttonshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new EventLogger(getContext()).logEvent(4);

                        favoritesStore.clearTable("var_image");
                        favoritesStore.addItem(pagerItems.get(position),"var_image");

                        Intent i = new Intent(hostActivity, PreviewQuotesActivity.class);
                        i.putExtra("TIPO","share");
                        if (hostActivity instanceof MainActivity) {
                            ((MainActivity)hostActivity).launchAfterAd(i);
                        } else {
                            ((ItemCategoryQuotesActivity)hostActivity).launchAfterAd(i);
                        }
                    }
                });

                // Blurred thumbnail as background, full image in front
                Glide.with(hostActivity)
                        .load(pagerItems.get(position).getImageThumb().replace(" ", "%20")).apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2))).thumbnail(0.01f)
                        .into(imageViewBack);

                // Spaces in both URLs are escaped as %20 before loading. thumbnail(0.01f) first
                // shows a copy at 1% of full size while the full image loads. The back view gets
                // the thumbnail URL blurred with BlurTransformation(15, 2).
                Glide.with(hostActivity)
                        .load(pagerItems.get(position).getImage().replace(" ", "%20")).thumbnail(0.01f).into(imageView);

                // The view is both added to the container and returned as the page key checked in
                // isViewFromObject.
                container.addView(v, 0);

            } else {
                v = inflater.inflate(R.layout.items_images_pager_ads, container, false);

                assert v != null;

                AdRequest adRequest = new AdRequest.Builder().build();
                // A one-element array, so the anonymous listeners below can replace the BannerAd
                // with the one BannerAdPool.load returns. The initial anonymous BannerAd returns
                // null or false from every getter and does nothing in its other methods.
                final BannerAd[] bannerAdGlispa = {new BannerAd()
                {

                    @Override
                    public BannerAdCallback getCallback()
                    {
                        return null;
                    }

                    @Override
                    public void setCallback(BannerAdCallback bannerAdCallback)
                    {

                    }

                    @Override
                    public void reloadAd()
                    {

                    }

                    @Override
                    public void onActivityPaused()
                    {

                    }

                    @Override
                    public void onActivityResumed()
                    {

                    }

                    @Override
                    public void onActivityDestroyed()
                    {

                    }

                    @Override
                    public ViewGroup getContainerView()
                    {
                        return null;
                    }

                    @Override
                    public BannerSize getBannerSize()
                    {
                        return null;
                    }

                    @Override
                    public String getAdUnitId()
                    {
                        return null;
                    }

                    @Override
                    public Context getContext()
                    {
                        return null;
                    }

                    @Override
                    public boolean isAutoRefreshEnabled()
                    {
                        return false;
                    }

                    @Override
                    public void setAutoRefreshEnabled(boolean b)
                    {

                    }

                    @Override
                    public boolean isReady()
                    {
                        return false;
                    }
                }};
                // Each ad page gets its own NativeAd, loaded either directly in case 3 or after
                // another loader fails. Its listener is attached further down, after the switch.
                NativeAd nativeAd = new NativeAd(getContext(), getString(com.rentalin.sadwallpapers.R.string.appnext_native_pager_id));
                nativeAd.setPrivacyPolicyColor(0);
                final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
                final AdView mAdView = (AdView) v.findViewById(R.id.adView);
                // The container that BannerAdPool fills with its 300x250 banner; its visibility
                // follows the BannerAdCallback results.
                final FrameLayout adviewGlispa = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);
                final NativeAdView nativeAdView = (NativeAdView) v.findViewById(R.id.na_view);
                final ImageView imageView = (ImageView) v.findViewById(R.id.na_icon);
                final TextView textView = (TextView) v.findViewById(R.id.na_title);
                final com.appnext.nativeads.MediaView mediaView = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
                final Button button = (Button) v.findViewById(R.id.install);
                final TextView rating = (TextView) v.findViewById(R.id.rating);
                final TextView description = (TextView) v.findViewById(R.id.description);
                // Only the install button and the media view are registered as clickable for the
                // NativeAd in onAdLoaded.
                ArrayList<View> viewArrayList = new ArrayList<>();
                viewArrayList.add(button);
                viewArrayList.add(mediaView);
                final RelativeLayout conterappnextn = (RelativeLayout) v.findViewById(R.id.appnextconternative);
                // A per-page guard shared by the BannerAdCallback and the NativeAd listener.
                // Whichever fails first sets it and starts the other loader; a later failure of
                // the other then stops. Trace for case 4: the banner fails, the flag is set and
                // the NativeAd loads; if that errors, the flag is already true and nothing more
                // loads.
                final boolean[] crossFallbackDone = {false};

                // Test mode comes from a string resource parsed as a boolean; any text other than
                // true (ignoring case) gives false.
                Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
                final BannerAdCallback bannerAdListenerAvo = new BannerAdCallback()
                {
                    @Override
                    public void onAdLoaded(BannerAd ad) {
                        adviewGlispa.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                        // Hides the banner container first. The flag check below ends the chain
                        // when this banner load was itself started by a NativeAd error.
                        adviewGlispa.setVisibility(View.GONE);
                        if (crossFallbackDone[0]) return;
                        crossFallbackDone[0] = true;
                        // Uses the same request settings as every other NativeAd load on this
                        // page: static caching and creatives, short video length, low video
                        // quality.
                        nativeAd.loadAd(
                                new NativeAdRequest()
                                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                    }

                    @Override
                    public void onAdOpened(BannerAd ad)
                    {

                    }

                    @Override
                    public void onAdClicked(BannerAd ad)
                    {

                    }

                    @Override
                    public void onAdClosed(BannerAd ad)
                    {

                    }
                };

                // All four ad containers start hidden, and each loader shows only its own
                // container on success. A page whose loaders all fail stays blank.
                frameLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                adviewGlispa.setVisibility(View.GONE);
                conterappnextn.setVisibility(View.GONE);

                // Rotate through the ad networks, one per ad page
                switch (adState)
                {
                    // Case 0 requests a NativeAppInstallAd through AdLoader, and case 1 a
                    // NativeContentAd with the same ad unit. Case 2 loads the AdView banner, case
                    // 3 the NativeAd, and case 4 a 300x250 banner through BannerAdPool. Each case
                    // advances adState before loading, so the sixth ad page instantiated starts
                    // again at case 0.
                    case 0:
                        adState = 1;
                        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(com.rentalin.sadwallpapers.R.string.admob_native_pager))
                                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
                                {
                                    @Override
                                    public void onAppInstallAdLoaded(NativeAppInstallAd ad)
                                    {
                                        // The install layout is inflated without a parent and
                                        // replaces whatever the frame held, so the frame keeps a
                                        // single ad view.
                                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                        populateAppInstallAd(ad, adView);
                                        frameLayout.removeAllViews();
                                        frameLayout.addView(adView);
                                        frameLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                        // Video inside the native ad starts muted.
                        VideoOptions videoOptionsa = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();
                        NativeAdOptions adOptionsa = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptionsa)
                                .build();

                        builder.withNativeAdOptions(adOptionsa);

                        AdLoader adLoadera = builder.withAdListener(new AdListener()
                        {
                            @Override
                            public void onAdFailedToLoad(int errorCode)
                            {
                                // On failure the native frame is hidden and the AdView banner on
                                // the same page is tried. If that also fails, the listener set
                                // after the switch moves on to the NativeAd.
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);
                            }
                        }).build();

                        adLoadera.loadAd(new AdRequest.Builder().build());

                        break;
                    case 1:
                        adState = 2;
                        AdLoader.Builder builderb = new AdLoader.Builder(getContext(), getString(com.rentalin.sadwallpapers.R.string.admob_native_pager))
                                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                    @Override
                                    public void onContentAdLoaded(NativeContentAd ad) {
                                        // Same handling as case 0, using the content ad layout and
                                        // populateContentAd.
                                        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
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
                                mAdView.loadAd(adRequest);
                            }
                        }).build();

                        adLoaderb.loadAd(new AdRequest.Builder().build());

                        break;
                    case 2:
                        adState = 3;
                        // Case 2 goes straight to the AdView banner, using the AdRequest built at
                        // the top of this page.
                        mAdView.loadAd(adRequest);
                        break;
                    case 3:
                        adState = 4;
                        // Case 3 starts with the NativeAd. Its error starts one BannerAdPool load
                        // and sets crossFallbackDone, so a banner failure after that ends the
                        // chain.
                        nativeAd.loadAd(
                                new NativeAdRequest()
                                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                        break;
                    case 4:
                        adState = 0;
                        // Case 4 starts with BannerAdPool; a failure sets crossFallbackDone and
                        // loads the NativeAd once. Auto refresh is switched off right after the
                        // load call.
                        bannerAdGlispa[0] = BannerAdPool.load(hostActivity, getString(com.rentalin.sadwallpapers.R.string.belbelix_native_pager_id),
                                adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        break;
                }

                // Serves every mAdView load on the page: case 2 directly, and the failure paths of
                // cases 0 and 1. A banner failure goes to the NativeAd without touching
                // crossFallbackDone, so a NativeAd error afterwards can still start one
                // BannerAdPool load.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        // fall back to the Appnext native ad
                        mAdView.setVisibility(View.GONE);
                        nativeAd.loadAd(
                                new NativeAdRequest()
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

                // On success, fills the NativeAd views. The callback's parameter shadows the outer
                // nativeAd and refers to the ad that loaded.
                nativeAd.setAdListener(new NativeAdListener()
                {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd)
                    {
                        super.onAdLoaded(nativeAd);
                        // Icon, title, media, rating and description come from the loaded ad.
                        // registerClickableViews ties clicks on the button and media view to the
                        // ad before its container is shown.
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
                    public void onAdClicked(NativeAd nativeAd)
                    {
                        super.onAdClicked(nativeAd);
                    }

                    @Override
                    public void onError(NativeAd nativeAd, AppnextError appnextError)
                    {
                        super.onError(nativeAd, appnextError);
                        conterappnextn.setVisibility(View.GONE);

                        // getActivity and isAdded are checked again because this callback can
                        // arrive after the fragment is detached. The BannerAdPool load then uses
                        // that activity and is skipped when it is gone.
                        Activity activity = getActivity();
                        if (!crossFallbackDone[0] && QuotesPagerFragment.this.isAdded() && activity != null) {
                            crossFallbackDone[0] = true;
                            bannerAdGlispa[0] = BannerAdPool.load(activity, getString(com.rentalin.sadwallpapers.R.string.belbelix_native_pager_id),
                                    adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                            bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        }
                    }

                    @Override
                    public void adImpression(NativeAd nativeAd)
                    {
                        super.adImpression(nativeAd);
                    }
                });

                container.addView(v, 0);
            }

            return v;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }
    }

    /**
     * The category id travels in the arguments Bundle under idcat, which readArguments reads back
     * in initViews. A null id would be concatenated onto the URL prefix as the text null.
     */
    public static QuotesPagerFragment newInstance(String idcat) {
        Bundle bundle = new Bundle();
        bundle.putString("idcat", idcat);
        QuotesPagerFragment fragment = new QuotesPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null bundle leaves categoryId null.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            categoryId = bundle.getString("idcat");
        }
    }

    // inflate the layout and set up the views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stores the root view and inflater before initViews, which finds views in rootView and
        // may reach setupPager, whose adapter reads the inflater.
        rootView = inflater.inflate(R.layout.fragment_images_child_pager, container, false);
        this.inflater = inflater;
        this.initViews();
        return rootView;
    }

    private void initViews() {

        // The toolbar belongs to the host activity's layout rather than this fragment's, so it is
        // found through hostActivity.
        toolbar = (Toolbar) hostActivity.findViewById(R.id.toolbar);

        // Setup views
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        pageButton = (Button) rootView.findViewById(R.id.textPage);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        // Toolbar does not scroll away by default
        setToolbarScrolling(false);

        readArguments(getArguments());

        // Both stores are created per view from hostActivity and must exist before loadItems runs
        // at the end of this method.
        favoritesStore = new FavoritesStore(hostActivity);
        loadStateStore = new LoadStateStore(hostActivity);

        // Preference row "1" in the preferences table holds the language code. It is compared with
        // equals, so a null value would throw here.
        language = favoritesStore.getPreference("1", "preferences").getValue();

        // English and Spanish each have their own cache keys and URL; every other code, not only
        // pt, uses the pt set.
        if (language.equals("en")) {
            itemCacheKey = "itemcat_quotes_en";
            urlPrefix = ApiConfig.QUOTES_URL_EN;
            categoryCacheKey = "cat_quotes_en";
        } else if (language.equals("es")) {
            itemCacheKey = "itemcat_quotes";
            urlPrefix = ApiConfig.QUOTES_URL_ES;
            categoryCacheKey = "cat_quotes";
        } else {
            itemCacheKey = "itemcat_quotes_pt";
            urlPrefix = ApiConfig.QUOTES_URL_PT;
            categoryCacheKey = "cat_quotes_pt";
        }

        // The counter button stays unclickable until setupPager has filled pagerItems. Tapping it
        // or the progress bar opens the page dialog.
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
        // Counters and lists reset on each view creation, so a recreated view starts the ad cycle
        // at case 0 with empty lists. adInterval 10 puts one ad entry after every 10 quotes.
        progressLayout.setVisibility(View.VISIBLE);
        adInterval = 10;
        adState = 0;
        shuffleFlag = 0;
        items = new ArrayList<ImageEntry>();
        pagerItems = new ArrayList<ImageEntry>();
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

        // Now we load the items on the fragment to process it normally

        loadItems();
    }

    // Loads items and populates the views
    public void loadItems() {
        // Check if is load for the first time
        if (loadStateStore.getState(categoryCacheKey, categoryId) == 0) {
            // For state 0 the category is downloaded when online. Offline, whatever the item cache
            // holds is used, and the first-load message is shown if it is empty.
            if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                new LoadQuotesTask().execute(new String[]{urlPrefix + categoryId});
            }
            else {
                items.addAll(favoritesStore.getItemsByCategory(categoryId, itemCacheKey));
                if (items.size() == 0) {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    loadStateStore.markNotLoaded(categoryCacheKey, categoryId);
                } else {
                    // Cached entries ask setupPager to shuffle, but setupPager also checks the
                    // network, so on this offline path they keep cache order.
                    shuffleFlag = 1;
                    setupPager();
                }
            }
        } else {
            // Any non-zero state reads the cache first, and downloads only when the cache is empty
            // and the network is up.
            items.addAll(favoritesStore.getItemsByCategory(categoryId, itemCacheKey));
            if (items.size() == 0) {
                if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                    new LoadQuotesTask().execute(new String[]{urlPrefix + categoryId});
                } else {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    loadStateStore.markNotLoaded(categoryCacheKey, categoryId);
                }
            } else {
                // Online, the cached entries are shuffled; the category is then marked loaded
                // again.
                shuffleFlag = 1;
                setupPager();
                loadStateStore.markLoaded(categoryCacheKey, categoryId);
            }
        }
    }

    public void setupPager() {
        // Shuffling only happens for cached data while online; fresh downloads and offline cache
        // reads keep their order.
        if(shuffleFlag == 1 && NetworkUtils.isNetworkAvailable(hostActivity)) {
            Collections.shuffle(items);
        }
        // Only whole groups count: 25 items give 25 / 10 = 2 ads, and 9 items give none.
        int cantads = items.size() / adInterval;

        //populate pagerItems, an ad placeholder after every adInterval items
        int cantu = 0;
        int canti = 0;
        // Runs items.size() + cantads times, and every (adInterval + 1)th step adds an ad entry.
        // Trace with 25 items: 27 steps; cantu 11 and 22 leave no remainder, so ads sit at indices
        // 10 and 21 and canti reaches 25, using every item. With 20 items the second ad is the
        // last page, index 21. Ad entries have every field null and swState "1".
        for (int i= 0; i < items.size() + cantads; i++) {
            cantu = cantu + 1;
            if ((cantu % (adInterval + 1)) == 0) {
                pagerItems.add(new ImageEntry(null, null, null, null, null, null, "1"));
            } else {
                pagerItems.add(items.get(canti));
                canti = canti + 1;
            }
        }
        // With no items, pagerItems stays empty, lastIndex is -1 and the counter reads 1 of 0.
        lastIndex = pagerItems.size() - 1;

        pageButton.setClickable(true);

        // The counter text is "1 <of> N", where N includes ad pages. The progress bar max equals
        // N, so its progress is the 1-based page number.
        pageButton.setText("1 " + getResources().getString(com.rentalin.sadwallpapers.R.string.of) + " " + Integer.toString(lastIndex + 1));
        progressBar.setMax(lastIndex + 1);
        progressBar.setProgress(1);
        ViewUtils.hideView(progressLayout);

        // Keeps four pages alive on each side, so up to nine pages exist at once and ad pages are
        // instantiated, with their ad requests, before they are shown.
        viewPager.setOffscreenPageLimit(4);

        QuotesPagerAdapter adapter = new QuotesPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Updates the counter text and progress from the pager's current item, and logs
                // EventLogger code 1 on each page selection.
                int currentPage = viewPager.getCurrentItem();
                pageButton.setText(Integer.toString(currentPage + 1) + " " + getResources().getString(com.rentalin.sadwallpapers.R.string.of) + " " + Integer.toString(lastIndex + 1));
                progressBar.setProgress(currentPage + 1);
                new EventLogger(getContext()).logEvent(1);
            }

            @Override
            public void onPageScrolled(int index, float a, int b) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * A raw AsyncTask. execute(new String[]{url}) passes the String array itself as the Object
     * varargs array, so the cast in doInBackground succeeds. The download runs off the main
     * thread, and showResult runs back on it.
     */
    private class LoadQuotesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return fetchData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String)result);
        }

        /**
         * It loads the visual data like progress bar
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress layout is forced visible and fully opaque only while no items are shown
            // yet.
            if (items.size() == 0)
            {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1.0f);
            }
        }

        // Fetches the response for the given url

        protected String fetchData(String... data) {
            // Only the first URL is fetched; showResult handles a null or empty result.
            return NetworkUtils.getJsonFromUrl(data[0]);

        }

        // And this part processes the json.

        protected void showResult(String r) {
            super.onPostExecute(r);
            //caso -> fragment has been detached
            Activity activity = getActivity();
            // The task can finish after the fragment is detached, so nothing is touched unless it
            // is still added and has an activity.
            if (isAdded() && activity != null) {
                if (r != null && r.length() != 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(r);
                        // Quotes arrive under the HD_WALLPAPER key. This category's cached rows
                        // are deleted before the new ones are written, so the cache follows the
                        // latest response.
                        JSONArray jsonArr = jsonObj.getJSONArray("HD_WALLPAPER");
                        favoritesStore.deleteCategoryItems(itemCacheKey, categoryId);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject objJson = jsonArr.getJSONObject(i);
                            // Getting Json Object
                            String id = objJson.getString("id");
                            String cid = objJson.getString("cid");
                            String img = objJson.getString("wallpaper_image");
                            String img_thumb = objJson.getString("wallpaper_image_thumb");
                            String cat_name = objJson.getString("category_name");
                            String views = objJson.getString("total_views");
                            // Every downloaded entry gets swState "0", marking it a quote page for
                            // the adapter.
                            ImageEntry objItem = new ImageEntry(id, cid, img, img_thumb, cat_name,views,"0");
                            favoritesStore.addItem(objItem, itemCacheKey);
                            items.add(objItem);
                        }
                        // Marked loaded only after every entry has parsed. A JSONException stops
                        // the loop and skips this call, but keeps the entries already added, which
                        // setupPager still pages.
                        loadStateStore.markLoaded(categoryCacheKey, categoryId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isAdded()) {
                        // shuffleFlag 0 keeps the server order for freshly downloaded data.
                        shuffleFlag = 0;
                        setupPager();
                    }
                } else {
                    // An empty or null response shows the no-data message and leaves the load
                    // state unchanged.
                    emptyText.setText(getResources().getString(R.string.no_data_found));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                }
            }
        }
    }

    // Fav Stuff

    public void updateFavIcon(int pos, ImageView imageView) {
        // Shows the on icon when any fav_quotes row has this page's id, otherwise the off icon.
        ArrayList<ImageEntry> pojolist = favoritesStore.findById(pagerItems.get(pos).getId(), "fav_quotes");
        if (pojolist.size() == 0) {
            imageView.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            imageView.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    public void removeFavorite(int pos) {
        // Both favorite helpers index pagerItems by page position, so the position must belong to
        // a quote page.
        favoritesStore.deleteById(pagerItems.get(pos).getId(), "fav_quotes");
        showToast(getContext().getResources().getString(R.string.removed_fav));
    }

    public void addFavorite(int pos) {
        new EventLogger(getContext()).logEvent(2);
        favoritesStore.addItem(pagerItems.get(pos),"fav_quotes");
        showToast(getContext().getResources().getString(R.string.added_fav));
    }

    //show the dialog for page
    private void showPageDialog() {
        // Builds a title-less, cancelable dialog whose seek bar picks a 0-based page index. OK
        // dismisses the dialog and moves the pager to that index; close only dismisses it.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_position);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Integer[] arraya = new Integer[pagerItems.size()];
        for(int i = 0; i < arraya.length; i++){
            arraya[i] = i + 1;
        }

        final TextView text_page = (TextView) dialog.findViewById(R.id.text_num_page);
        AppCompatSeekBar seekbar_accent_light = (AppCompatSeekBar) dialog.findViewById(R.id.seekbar_page);
        AppCompatButton bt_ok = (AppCompatButton) dialog.findViewById(R.id.bt_ok);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        seekbar_accent_light.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        // Seek bar values are 0-based page indices: 27 pages give max 26, and progress 26 is shown
        // as 27.
        seekbar_accent_light.setMax(lastIndex);
        seekbar_accent_light.setProgress(viewPager.getCurrentItem());
        text_page.setText(Integer.toString(viewPager.getCurrentItem() + 1));

        // Starts at the current page, so pressing OK without moving the bar leaves the pager where
        // it is.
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
            public void onClick(View view) {
                dialog.dismiss();
                viewPager.setCurrentItem(pick_page[0]);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The copied attributes, with width and height set to WRAP_CONTENT, are applied after
        // show, so the window sizes to its content.
        dialog.getWindow().setAttributes(lp);
    }

    //Scrolling flags for toolbar

    private void setToolbarScrolling(Boolean state) {
        // true combines the raw value 5 with SCROLL_FLAG_SCROLL. false clears every flag so the
        // toolbar stays fixed; initViews uses false.
        if (state) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(5 | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            toolbar.setLayoutParams(params);
        } else {
            // Default params for toolbar
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    public void showToast(String msg) {
        // Uses hostActivity as the context and shows the message for the long duration.
        Toast.makeText(hostActivity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(Context context) { //onAttach(Activity activity) deprecated
        super.onAttach(context);
        // A non-Activity context leaves hostActivity unset, and initViews would then fail on its
        // first use.
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    /**
     * Registers each asset view with the NativeAppInstallAdView, fills it, and calls setNativeAd
     * last so all the registered views are tied to this ad.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView)adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView)adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView)adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView)adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView)adView.findViewById(R.id.appinstall_image);
        // Video ads use the MediaView and hide the image. Otherwise the first image is shown, and
        // get(0) assumes the ad carries at least one image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price or store is made INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView)adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView)adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Follows the same steps for content ads: register views, fill the text, then call setNativeAd
     * last.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView)adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView)adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView)adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        // The image is only set when the list is non-empty; an empty list leaves the image view as
        // inflated.
        if (images.size() > 0) {
            ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A null logo hides the logo view but keeps its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }
}
