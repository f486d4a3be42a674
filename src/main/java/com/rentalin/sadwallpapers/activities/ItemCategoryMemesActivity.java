/*
 * Shows one meme category in one of three layouts (feed, pager, grid) swapped into a single
 * fragment slot, and surrounds the screen with several ad networks. Banners, interstitials and
 * videos each form a fallback chain: a load failure in one network's callback starts the next
 * network's load, and a load success sets a shared flag, interstitialReady or videoReady. onCreate
 * wires every listener once. onResume restarts the banner chain, requests an interstitial when
 * EventLogger allows it, and requests a video when none is ready. launchWithAd and showVideoAd
 * read those flags and show the first network that reports ready; close callbacks reset the flags,
 * and interstitial closes also start the intent held in pendingIntent.
 */
package com.rentalin.sadwallpapers.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.appbrain.AppBrainBanner;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.BannerAdPool;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.interstitial.InterstitialAd;
import com.belbelix.sdk.interstitial.InterstitialAdPool;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.dialogs.LanguageDialog;
import com.rentalin.sadwallpapers.fragments.CategoryItemsFragment2;
import com.rentalin.sadwallpapers.fragments.MemesCategoryFragment;
import com.rentalin.sadwallpapers.fragments.MemesPagerFragment;
import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.MenuTinter;

import java.util.Map;

/**
 * initAds must run before onResume, because onResume uses the banner views, adController, the
 * AdMob interstitial and progressDialog without creating them.
 */
public class ItemCategoryMemesActivity extends AppCompatActivity {

    /**
     * Placeholder shown behind the banner slots; onResume makes it visible, and only the Belbelix
     * banner failure callback hides it again.
     */
    private ImageView adBackground;
    private InMobiInterstitial inMobiInterstitial;
    /**
     * Read once, in initAds, to pick the category stored under the key var_cat.
     */
    FavoritesStore dataStore;
    /**
     * Its shouldLoadInterstitial decides whether onResume requests an interstitial, and every
     * close callback reports back through onInterstitialClosed or onVideoClosed.
     */
    EventLogger adController;
    private FullScreenVideo appnextVideo;
    private Interstitial appnextInterstitial;
    private BannerView appnextBanner;
    private com.amazon.device.ads.InterstitialAd amazonInterstitial;
    private AdLayout amazonBanner;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private AdView admobBanner;
    private AppBrainBanner appBrainBanner;
    /**
     * Counts AdMob banner attempts; onResume leaves it at 1 after its request, and a successful
     * load resets it to 0.
     */
    private int adErrorCount = 0;
    private InMobiInterstitial inMobiVideo;
    private AdColonyInterstitial adColonyAd;
    CategoryItem category;
    /**
     * Any interstitial network's load callback sets interstitialReady, and any video network's
     * load callback sets videoReady; close callbacks clear them, and video closes clear both.
     */
    public boolean interstitialReady = false, videoReady = false;
    /**
     * Destination held back while an interstitial is on screen; close, dismiss and display-failure
     * callbacks start it.
     */
    Intent pendingIntent = new Intent();
    private FrameLayout glispaContainer;
    /**
     * Placeholder whose methods do nothing and whose isReady returns false, so onResume, onPause
     * and onDestroy can forward lifecycle calls before the Appnext banner error callback replaces
     * it with a pooled banner.
     */
    private BannerAd belbelixBanner = new BannerAd() {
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
    };
    /**
     * Placeholder with isReady returning false, so launchWithAd passes over it until an Appnext
     * interstitial error replaces it through InterstitialAdPool.load.
     */
    private InterstitialAd belbelixInterstitial = new InterstitialAd() {
        @Override
        public void showAd() {

        }

        @Override
        public InterstitialAdCallback getCallback() {
            return null;
        }

        @Override
        public void setCallback(InterstitialAdCallback interstitialAdCallback) {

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
    };
    /**
     * Replaced with a fresh dialog on each ready launch in launchWithAd; onResume and the InMobi
     * interstitial callbacks dismiss whichever instance is current.
     */
    private ProgressDialog progressDialog;

    //Tag of the fragment currently shown
    private String currentFragmentTag = "fggrid";
    /**
     * Assigned in initAds, then handed to BannerAdPool.load when the Appnext banner reports an
     * error.
     */
    private BannerAdCallback belbelixBannerCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set first, because setupToolbar and initAds both look up views by id.
        setContentView(R.layout.activity_item_category);

        setupToolbar();
        initAds();

    }

    //Init Toolbar
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    //Init Data, All Ads and the first Fragment
    private void initAds() {

        //Init Variables
        dataStore = new FavoritesStore(ItemCategoryMemesActivity.this);
        adController = new EventLogger(ItemCategoryMemesActivity.this);
        pendingIntent = new Intent();
        // A first dialog exists so that the dismiss calls in onResume and in the InMobi callback
        // run on a real object before any launchWithAd.
        progressDialog = new ProgressDialog(this);
        // The interval is configured here, before onResume first asks shouldLoadInterstitial.
        adController.setInterval(4);

        // The first stored entry under var_cat wins; with an empty list, a CategoryItem built from
        // seven nulls is used instead, so get(0) is never reached on an empty list.
        if (dataStore.getList("var_cat").size() > 0) {
            category = (CategoryItem) dataStore.getList("var_cat").get(0);
        } else {
            category = new CategoryItem(null, null, null, null, null, null, null);
        }

        //Init AppBrain
        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);
        // The AppBrain banner is made visible 5000 ms after setup, independent of the other banner
        // chain; the Handler posts back to the main thread that created it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);

        //Init Amazon Banner
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // The same string resource drives Amazon testing and logging here and Belbelix test mode
        // below; Boolean.parseBoolean treats anything other than true (any case) as false.
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        amazonBanner = (AdLayout) findViewById(R.id.adviewamazon);
        adBackground = (ImageView) findViewById(R.id.adback);
        // The Amazon banner is not loaded here; only the AdMob banner's failure path loads it.
        amazonBanner.setListener(new AmazonBannerListener());

        //Init Admob Banner
        adErrorCount = 0;
        admobBanner = (AdView) findViewById(R.id.adView);
        // The AdMob banner is the first link of the banner chain; onResume issues its request.
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                admobBanner.setVisibility(View.VISIBLE);
                adErrorCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Trace from onResume, where the count is 1 when the first result arrives: failure
                // at 1 raises it to 2 and retries, failure at 2 raises it to 3 and retries, and
                // failure at 3 hides AdMob and falls to Amazon, so three AdMob requests are made
                // in all.
                if (adErrorCount >= 3) {
                    admobBanner.setVisibility(View.GONE);
                    amazonBanner.loadAd();
                } else {
                    adErrorCount++;
                    admobBanner.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        //Init Glispa Banner
        glispaContainer = (FrameLayout) findViewById(R.id.adviewGlispa);
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Last link of the banner chain: success shows the container, and failure hides both the
        // container and the placeholder, so nothing further is tried.
        belbelixBannerCallback = new BannerAdCallback() {
            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                glispaContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                glispaContainer.setVisibility(View.GONE);
                adBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened(BannerAd bannerAd) {

            }

            @Override
            public void onAdClicked(BannerAd bannerAd) {

            }

            @Override
            public void onAdClosed(BannerAd bannerAd) {

            }
        };

        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);
        // Third link of the banner chain, reached only when the Amazon banner fails.
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String bannerID) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);

                if (ItemCategoryMemesActivity.this != null) {
                    appnextBanner.setVisibility(View.GONE);
                    // The pooled banner replaces the placeholder, so later lifecycle forwarding
                    // reaches a real ad; auto refresh is turned off right after loading.
                    belbelixBanner = BannerAdPool.load(ItemCategoryMemesActivity.this, getString(R.string.belbelix_banner_id),
                            glispaContainer, BannerSize.BANNER_SIZE_320x50, belbelixBannerCallback);
                    belbelixBanner.setAutoRefreshEnabled(false);
                }
            }
        });

        //Init Admob Interstitial
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        // Head of the interstitial chain: AdMob, then Amazon, Appnext, Belbelix and InMobi, each
        // loaded only from the previous network's failure callback.
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialReady = true;
            }

            @Override
            public void onAdFailedToLoad(int error) {
                amazonInterstitial.loadAd();
            }

            @Override
            public void onAdClosed() {
                adController.onInterstitialClosed();
                interstitialReady = false;
                // Resumes the navigation that launchWithAd deferred while the ad was shown.
                startActivity(pendingIntent);
            }
        });

        //Init Amazon Interstitial
        amazonInterstitial = new com.amazon.device.ads.InterstitialAd(this);
        // The Amazon interstitial is loaded only from the AdMob failure path; its listener
        // continues the chain to Appnext.
        amazonInterstitial.setListener(new AmazonInterstitialListener());

        //Init Appnext Interstitial
        appnextInterstitial = new Interstitial(this, getString(R.string.appnext_interstitial_id));
        // Third interstitial link; its error callback moves on to Belbelix.
        appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerId) {
                interstitialReady = true;
            }
        });
        appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                adController.onInterstitialClosed();
                interstitialReady = false;
                startActivity(pendingIntent);
            }
        });
        appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {

                if (ItemCategoryMemesActivity.this != null) {
                    // Replacing the placeholder makes isReady report the pooled ad's real state in
                    // launchWithAd.
                    belbelixInterstitial = InterstitialAdPool.load(ItemCategoryMemesActivity.this, getString(R.string.belbelix_interstitial_id), belbelixInterstitialCallback);
                }
            }
        });

        // Last interstitial link, loaded from the Belbelix failure callback; a failure here is
        // ignored, so the chain stops and interstitialReady keeps its value.
        inMobiInterstitial = new InMobiInterstitial(ItemCategoryMemesActivity.this, ApiConfig.INMOBI_INTERSTITIAL_ID, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            }


            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                interstitialReady = true;
            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> objectObjectMap) {

            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                // For InMobi, launchWithAd leaves the wait dialog showing, so this callback and
                // onAdDismissed close it before navigating.
                progressDialog.dismiss();
                startActivity(pendingIntent);
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> objectObjectMap) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                progressDialog.dismiss();
                adController.onInterstitialClosed();
                interstitialReady = false;
                startActivity(pendingIntent);

            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

            }
        });

        //Init AdColony Video
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyAdLocal) {
                // The filled ad is kept for showVideoAd, and setting videoReady stops onResume
                // from requesting another.
                adColonyAd = adColonyAdLocal;
                videoReady = true;
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                adController.onVideoClosed();
                // Closing a video clears the interstitial flag too, so the next launchWithAd
                // navigates without an ad until a new interstitial loads.
                interstitialReady = false;
                videoReady = false;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
                super.onRequestNotFilled(adColonyZone);
                // Second video link: AdColony not filled, so InMobi video is tried.
                inMobiVideo.load();
            }
        };

        inMobiVideo = new InMobiInterstitial(ItemCategoryMemesActivity.this, ApiConfig.INMOBI_VIDEO_ID, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // Third video link: InMobi failed, so Appnext video is tried.
                appnextVideo.loadAd();
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                videoReady = true;
            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> objectObjectMap) {

            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> objectObjectMap) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {

                adController.onVideoClosed();
                interstitialReady = false;
                videoReady = false;
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

            }
        });

        // The Appnext video is loaded only from the InMobi video failure path.
        appnextVideo = new FullScreenVideo(ItemCategoryMemesActivity.this, getString(R.string.appnext_video_normal_id));
        appnextVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerId) {
                videoReady = true;
            }
        });

        appnextVideo.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                adController.onVideoClosed();
                interstitialReady = false;
                videoReady = false;
            }
        });

        // Left empty, so an Appnext video error ends the video chain with videoReady unchanged.
        appnextVideo.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {

            }
        });

        // The feed layout is shown first, so the tag moves from its initial fggrid to fgfeed
        // before the switch, keeping refresh and the layout dialog in step with what is on screen.
        getSupportActionBar().setTitle(category.getName());
        fragmentManager = getSupportFragmentManager();
        currentFragmentTag = "fgfeed";
        MemesCategoryFragment fragment = MemesCategoryFragment.newInstance(category.getId());
        switchFragment(fragment, "fgfeed", fragmentManager);

    }

    /**
     * Fourth interstitial link, passed to InterstitialAdPool.load from the Appnext error callback;
     * a failure moves on to InMobi, and a close resumes the pending navigation.
     */
    InterstitialAdCallback belbelixInterstitialCallback = new InterstitialAdCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            interstitialReady = true;

        }

        @Override
        public void onAdFailed(InterstitialAd interstitialAd, ResponseStatus responseStatus) {
            inMobiInterstitial.load();

        }

        @Override
        public void onAdOpened(InterstitialAd interstitialAd) {

        }

        @Override
        public void onAdClicked(InterstitialAd interstitialAd) {

        }

        @Override
        public void onAdClosed(InterstitialAd interstitialAd) {
            adController.onInterstitialClosed();
            interstitialReady = false;
            startActivity(pendingIntent);
        }
    };


    /*
     * Switch Fragment
     */
    FragmentManager fragmentManager;

    /**
     * Replaces whatever sits in frame_layout with the given fragment under the tag name; nothing
     * is added to the back stack, so Back leaves the activity instead of restoring an earlier
     * layout.
     */
    public void switchFragment(Fragment fragment, String name, FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(4097);
        ft.replace(R.id.frame_layout, fragment, name);
        ft.commit();
    }

    //Show Layouts Dialog
    private void showLayoutDialog() {

        // Builds a layout chooser. Each option dismisses the dialog first and swaps fragments only
        // when the choice differs from currentFragmentTag.
        final Dialog dialog = new Dialog(ItemCategoryMemesActivity.this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_layout);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Window attributes are copied before the dialog is shown and applied after show() with
        // both sizes set to WRAP_CONTENT.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LinearLayout bt_pager = (LinearLayout) dialog.findViewById(R.id.bt_layout_pager);
        LinearLayout bt_feed = (LinearLayout) dialog.findViewById(R.id.bt_layout_feed);
        LinearLayout bt_grid = (LinearLayout) dialog.findViewById(R.id.bt_layout_grid);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        bt_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Choosing the layout already shown only closes the dialog, so the existing
                // fragment and its state stay in place.
                if (!currentFragmentTag.equals("fgpager")) {
                    currentFragmentTag = "fgpager";
                    MemesPagerFragment fragment = MemesPagerFragment.newInstance(category.getId());
                    switchFragment(fragment, "fgpager", fragmentManager);
                }
            }
        });

        bt_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!currentFragmentTag.equals("fgfeed")) {
                    currentFragmentTag = "fgfeed";
                    MemesCategoryFragment fragment = MemesCategoryFragment.newInstance(category.getId());
                    switchFragment(fragment, "fgfeed", fragmentManager);
                }
            }
        });

        bt_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!currentFragmentTag.equals("fggrid")) {
                    currentFragmentTag = "fggrid";
                    CategoryItemsFragment2 fragment = CategoryItemsFragment2.newInstance(category.getId());
                    switchFragment(fragment, "fggrid", fragmentManager);
                }
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_frag_image, menu);
        // The menu is inflated first so that MenuTinter receives the full item set along with the
        // grey_60 color.
        int tintColor = getResources().getColor(R.color.grey_60);
        MenuTinter.tint(menu, tintColor);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Refresh recreates the fragment for the current tag, discarding its state; any tag
            // other than fggrid or fgfeed falls through to the pager.
            case R.id.action_refresh:
                if (currentFragmentTag.equals("fggrid")) {
                    CategoryItemsFragment2 fragment = CategoryItemsFragment2.newInstance(category.getId());
                    switchFragment(fragment, "fggrid", fragmentManager);
                } else if (currentFragmentTag.equals("fgfeed")) {
                    MemesCategoryFragment fragment = MemesCategoryFragment.newInstance(category.getId());
                    switchFragment(fragment, "fgfeed", fragmentManager);
                } else {
                    MemesPagerFragment fragment = MemesPagerFragment.newInstance(category.getId());
                    switchFragment(fragment, "fgpager", fragmentManager);
                }
                break;
            case R.id.action_language:
                // A LanguageDialog is created with this activity passed twice, and no reference to
                // it is kept here.
                new LanguageDialog(this, ItemCategoryMemesActivity.this);
                break;

            case R.id.action_shareapp:
                // The share text is the download_this_app string followed by a store link built
                // from this app's package name.
                String appN = getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, (getString(R.string.download_this_app) + " http://play.google.com/store/apps/details?id=" + appN));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

            case R.id.action_moreapps:
                // Opens the play_more_apps string as a URI with ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                break;

            case R.id.action_settings:
                Intent i = new Intent(ItemCategoryMemesActivity.this, AboutActivity.class);
                startActivity(i);
                break;
            case R.id.action_layout:
                showLayoutDialog();
                break;
            // Items not handled here go to the superclass, and its result is returned instead of
            // true.
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then finish is called on the activity.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        // Called after onCreate and after each return from a launched activity, so the banner
        // chain, the interstitial request and the video request run again on every resume.
        super.onResume();

        //AdMob Resume
        if (admobBanner != null) {
            admobBanner.resume();
        }
        // Forwarded to whichever Belbelix objects are current, either the placeholders or the
        // pooled ads.
        belbelixBanner.onActivityResumed();
        belbelixInterstitial.onActivityResumed();

        adErrorCount = 0;
        admobBanner.loadAd(new AdRequest.Builder().build());
        // Every banner slot starts hidden; each network's load callback makes its own slot visible
        // again.
        admobBanner.setVisibility(View.GONE);
        amazonBanner.setVisibility(View.GONE);
        glispaContainer.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);

        adBackground.setVisibility(View.VISIBLE);
        // Raised after the request is sent, so the AdMob failure callback starts counting from 1.
        adErrorCount++;

        // The AdMob interstitial load is the only entry into the interstitial chain; EventLogger
        // decides whether it is requested on this resume.
        if (adController.shouldLoadInterstitial()) {
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        }

        // A ready video is not requested again; AdColony is the head of the video chain.
        if (!videoReady) {
            AdColony.requestInterstitial(getString(R.string.adcolony_video_normal_id), adColonyListener);
        }
        // Clears a wait dialog still left from launchWithAd when the user comes back from the
        // launched activity.
        progressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (admobBanner != null) {
            admobBanner.pause();
        }
        // Pause forwarding mirrors onResume for the AdMob banner and both Belbelix objects.
        belbelixBanner.onActivityPaused();
        belbelixInterstitial.onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        // The Amazon banner and the Belbelix objects are released along with the AdMob banner.
        amazonBanner.destroy();
        belbelixBanner.onActivityDestroyed();
        belbelixInterstitial.onActivityDestroyed();
    }

    // Launch Intent with Interstitial Ads
    public void launchWithAd(final Intent i) {
        // With no interstitial flagged ready, the intent starts at once. Otherwise it is parked in
        // pendingIntent, and a non-cancelable wait dialog covers a 1500 ms delay before a network
        // is chosen.
        if (interstitialReady) {
            pendingIntent = i;
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Networks are checked in chain order, and the first one ready is shown; its
                    // close or dismiss callback later starts pendingIntent.
                    if (admobInterstitial.isLoaded()) {
                        progressDialog.dismiss();
                        admobInterstitial.show();
                    } else if (amazonInterstitial.isReady()) {
                        progressDialog.dismiss();
                        amazonInterstitial.showAd();
                    } else if (appnextInterstitial.isAdLoaded()) {
                        progressDialog.dismiss();
                        appnextInterstitial.showAd();
                    } else if (belbelixInterstitial.isReady()) {
                        progressDialog.dismiss();
                        belbelixInterstitial.showAd();
                    } else if (inMobiInterstitial.isReady()) {
                        // The wait dialog is left up here; the InMobi listener dismisses it on
                        // dismissal or display failure.
                        inMobiInterstitial.show();
                    } else {
                        // No network is ready even though the flag was set, so navigation goes
                        // ahead without an ad.
                        progressDialog.dismiss();
                        startActivity(pendingIntent);
                    }
                }
            }, 1500);
        } else {
            startActivity(i);
        }
    }


    //Show Video Ad
    public void showVideoAd() {
        // Shows the first ready video in the order InMobi, Appnext, then the stored AdColony ad;
        // if the flag is clear or no network has an ad, a novideo toast is shown instead.
        if (videoReady) {
            if (inMobiVideo.isReady()) {
                inMobiVideo.show();
            } else if (appnextVideo.isAdLoaded()) {
                appnextVideo.showAd();
            } else if (adColonyAd != null) {
                adColonyAd.show();
            } else {
                Toast.makeText(ItemCategoryMemesActivity.this, getString(R.string.novideo), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ItemCategoryMemesActivity.this, getString(R.string.novideo), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Second banner link: success shows the Amazon slot, and failure hides it and loads the
     * Appnext banner.
     */
    class AmazonBannerListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            amazonBanner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            amazonBanner.setVisibility(View.GONE);
            appnextBanner.loadAd(new BannerAdRequest());
        }
    }

    /**
     * Second interstitial link: success sets interstitialReady, failure loads Appnext, and
     * dismissal reports the close and starts pendingIntent.
     */
    class AmazonInterstitialListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            interstitialReady = true;
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            appnextInterstitial.loadAd();
        }

        @Override
        public void onAdDismissed(Ad ad) {
            adController.onInterstitialClosed();
            interstitialReady = false;
            startActivity(pendingIntent);
        }

    }

    /**
     * Initial value only; initAds replaces it with the full listener before onResume first passes
     * this field to AdColony.requestInterstitial.
     */
    AdColonyInterstitialListener adColonyListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
        }
    };
}
