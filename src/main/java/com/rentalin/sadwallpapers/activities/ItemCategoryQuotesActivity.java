/*
 * Hosts one quotes category, showing it as a feed, pager or grid fragment chosen from a layout
 * dialog, while running chains of banner, interstitial and video ads from several ad libraries.
 * setupAds wires the callbacks so that a network's load failure starts a load on the next network
 * in its chain, and onResume restarts the banner and interstitial chains and requests a video when
 * none is ready. Load callbacks raise the shared interstitialReady and videoReady flags, which
 * launchAfterAd and showVideoAd read before picking the first network that reports a loaded ad. An
 * intent given to launchAfterAd waits in pendingIntent and is started from the interstitial's
 * close or display-failure callback, so navigation follows the ad.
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
import android.view.Window;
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
import com.rentalin.sadwallpapers.fragments.ImagesChildFragment;
import com.rentalin.sadwallpapers.fragments.QuotesPagerFragment;
import com.rentalin.sadwallpapers.fragments.QuotesCategoryFragment;
import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.MenuTinter;

import java.util.Map;

public class ItemCategoryQuotesActivity extends AppCompatActivity {

    private InMobiInterstitial inMobiInterstitial;
    /**
     * Tag of the layout now in frame_layout, one of "fgfeed", "fgpager" or "fggrid"; the layout
     * dialog compares against it to avoid rebuilding the shown layout, and refresh rebuilds
     * whichever layout it names.
     */
    private String currentFragmentTag = "fgfeed";
    /**
     * Container the Belbelix banner is loaded into; the banner callback shows it on load and hides
     * it on failure.
     */
    private FrameLayout glispaAdFrame;
    private BannerAd belbelixBanner;
    private BannerAdCallback belbelixBannerCallback;
    private AdView admobBanner;
    private BannerView appnextBanner;
    private AppBrainBanner appBrainBanner;
    private AdLayout amazonBanner;
    private ImageView adBackground;
    /**
     * AdMob banner failure count used by the retry-then-fallback rule in the banner listener; a
     * successful load resets it to 0.
     */
    private int adErrorCount;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private com.amazon.device.ads.InterstitialAd amazonInterstitial;
    private Interstitial appnextInterstitial;
    private InterstitialAd belbelixInterstitial;
    /**
     * Raised by the load callback of any interstitial network and lowered when an interstitial
     * closes; launchAfterAd only shows the wait dialog and tries ads while it is true.
     */
    public boolean interstitialReady;
    /**
     * Raised when the AdColony request fills or the InMobi or AppNext video loads, lowered when a
     * video closes; onResume requests a new AdColony video only while it is false.
     */
    public boolean videoReady;
    private InMobiInterstitial inMobiVideo;
    private FullScreenVideo appnextVideo;
    /**
     * Filled AdColony ad kept for showVideoAd, which shows it only when neither InMobi nor AppNext
     * has a video loaded.
     */
    private AdColonyInterstitial adColonyAd;
    private ProgressDialog progressDialog;
    /**
     * Told about every interstitial and video close; its shouldLoadInterstitial decides in
     * onResume whether the interstitial chain starts.
     */
    EventLogger interstitialController;
    FavoritesStore preferenceStore;
    /**
     * Intent started when an interstitial closes or fails to display; launchAfterAd replaces it
     * before trying an ad, and until then it is an empty Intent.
     */
    Intent pendingIntent;
    FragmentManager fragmentManager;
    AdColonyInterstitialListener adColonyListener;
    /**
     * Set in setupAds; its id is passed to every layout fragment and its name becomes the toolbar
     * title.
     */
    CategoryItem category;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BannerAd whose methods do nothing or return null or false, assigned first so the
        // lifecycle calls in onResume, onPause and onDestroy have an object to call until
        // BannerAdPool.load replaces it after an AppNext banner failure.
        belbelixBanner = new BannerAd() {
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
        adErrorCount = 0;
        interstitialReady = false;
        videoReady = false;
        pendingIntent = new Intent();
        // InterstitialAd with empty methods that reports not ready, so lifecycle calls work and
        // launchAfterAd falls past it to InMobi until InterstitialAdPool.load replaces it.
        belbelixInterstitial = new InterstitialAd() {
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
        // Listener with an empty fill handler; setupAds replaces it before onResume passes it to
        // AdColony.
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
            }
        };


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_category);
        // TOOLBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        // setupAds must follow setContentView and setSupportActionBar, because it looks up the ad
        // views by id and sets the title through getSupportActionBar.
        setupAds();
    }

    private void setupAds() {
        preferenceStore = new FavoritesStore(this);
        interstitialController = new EventLogger(this);
        pendingIntent = new Intent();
        progressDialog = new ProgressDialog(this);
        // The interval goes to EventLogger, whose shouldLoadInterstitial is consulted in onResume
        // before the AdMob interstitial request.
        interstitialController.setInterval(4);

        // The category is the first entry of the stored "var_cat" list, cast to CategoryItem; when
        // the list is empty a CategoryItem built from nulls is used instead.
        if (preferenceStore.getList("var_cat").size() > 0) {
            category = (CategoryItem) preferenceStore.getList("var_cat").get(0);
        } else {
            category = new CategoryItem(null, null, null, null, null, null, null);
        }

        appBrainBanner = findViewById(R.id.brainView);
        // The AppBrain banner is outside the fallback chains and is simply made visible 5000 ms
        // after setup.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);

        // Active AmazonAds test flags
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Boolean.parseBoolean yields true only for "true", ignoring case, so any other
        // testing_on_off text turns Amazon testing and logging off.
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));

        amazonBanner = findViewById(R.id.adviewamazon);
        adBackground = findViewById(R.id.adback);
        // The Amazon banner is the second banner link, loaded only when the AdMob banner gives up.
        amazonBanner.setListener(new AmazonBannerListener());
        adErrorCount = 0;
        // The AdMob banner heads the banner chain; onResume makes its request.
        admobBanner = findViewById(R.id.adView);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                admobBanner.setVisibility(View.VISIBLE);
                // Resetting on success means a later run of failures gets the full set of retries
                // again.
                adErrorCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // After three failed retries fall back to the Amazon banner
                if (adErrorCount >= 3) {
                    admobBanner.setVisibility(View.GONE);
                    amazonBanner.loadAd();
                } else {
                    // Below 3 the count rises and a fresh request is made; from the 1 that
                    // onResume leaves, failures move it 1 to 2, then 2 to 3, and the next failure,
                    // finding 3, hides the AdMob view and loads the Amazon banner.
                    adErrorCount++;
                    admobBanner.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        glispaAdFrame = findViewById(R.id.adviewGlispa);
        // Same testing_on_off flag as the Amazon test settings, applied to Belbelix test mode.
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));

        // belbelix banner callback
        belbelixBannerCallback = new BannerAdCallback() {

            @Override
            public void onAdLoaded(BannerAd ad) {
                // The frame stays hidden from onResume until this load callback reveals it.
                glispaAdFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                // As the last banner link, a failure also hides adBackground, so no empty ad area
                // is left on screen.
                glispaAdFrame.setVisibility(View.GONE);
                adBackground.setVisibility(View.GONE);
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

        appnextBanner = findViewById(R.id.bannerAppnext);
        // The AppNext banner is the third banner link, loaded by the Amazon banner's failure
        // callback.
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String bannerId) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
                // Glispa
                if (ItemCategoryQuotesActivity.this != null) {
                    appnextBanner.setVisibility(View.GONE);
                    // The Belbelix pool loads a 320x50 banner into glispaAdFrame with
                    // belbelixBannerCallback and replaces the empty belbelixBanner, so later
                    // lifecycle calls reach the pool ad; auto-refresh is then switched off.
                    belbelixBanner = BannerAdPool.load(ItemCategoryQuotesActivity.this, getString(R.string.belbelix_banner_id), glispaAdFrame, BannerSize.BANNER_SIZE_320x50, belbelixBannerCallback);
                    belbelixBanner.setAutoRefreshEnabled(false);
                }
            }

        });

        // The AdMob interstitial heads the interstitial chain AdMob, Amazon, AppNext, Belbelix,
        // InMobi; onResume requests it when the controller allows.
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialReady = true;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // AdMob failure hands the interstitial chain to Amazon.
                amazonInterstitial.loadAd();
            }

            @Override
            public void onAdClosed() {
                // Closing records the close, lowers the ready flag and starts the intent that
                // launchAfterAd stored; the other interstitial networks close the same way.
                interstitialController.onInterstitialClosed();
                interstitialReady = false;
                startActivity(pendingIntent);
            }
        });

        amazonInterstitial = new com.amazon.device.ads.InterstitialAd(this);
        amazonInterstitial.setListener(new AmazonInterstitialListener());

        // The AppNext interstitial is loaded by the Amazon interstitial's failure callback.
        appnextInterstitial = new Interstitial(this, getString(R.string.appnext_interstitial_id));
        appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerId) {
                interstitialReady = true;
            }
        });
        appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                interstitialController.onInterstitialClosed();
                interstitialReady = false;
                startActivity(pendingIntent);
            }
        });
        appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                // Glispa
                if (ItemCategoryQuotesActivity.this != null) {
                    // belbelixInterstitialCallback is a field initialized at construction, so it
                    // exists when this error hands it to the pool; the pool ad replaces the empty
                    // belbelixInterstitial checked by launchAfterAd.
                    belbelixInterstitial = InterstitialAdPool.load(ItemCategoryQuotesActivity.this, getString(R.string.belbelix_interstitial_id), belbelixInterstitialCallback);
                }
            }

        });

        // The InMobi interstitial is the last interstitial link, loaded when Belbelix fails; its
        // own load failure does nothing, so the chain ends there.
        inMobiInterstitial = new InMobiInterstitial(this, ApiConfig.INMOBI_INTERSTITIAL_ID, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> map) {
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
            }

            @Override
            public void onAdReceived(InMobiInterstitial interstitial) {

            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
                interstitialReady = true;
            }

            @Override
            public void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial interstitial) {
                // launchAfterAd leaves the wait dialog up for InMobi, so this callback dismisses
                // it and navigates even though nothing was displayed.
                progressDialog.dismiss();
                startActivity(pendingIntent);
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial interstitial) {

            }

            @Override
            public void onAdDisplayed(InMobiInterstitial interstitial) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial interstitial) {
                // Dismissal closes the wait dialog that launchAfterAd left showing for InMobi
                // before the usual close handling.
                progressDialog.dismiss();
                interstitialController.onInterstitialClosed();
                interstitialReady = false;
                startActivity(pendingIntent);
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial interstitial) {
            }
        });

        // AdColony heads the video chain; onResume requests it only while no video is ready, and a
        // fill stores the ad for showVideoAd.
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyAd = ad;
                videoReady = true;
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                interstitialController.onVideoClosed();
                // A video close lowers both flags and is reported through onVideoClosed rather
                // than onInterstitialClosed.
                interstitialReady = false;
                videoReady = false;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                // An unfilled AdColony request hands the video chain to InMobi.
                inMobiVideo.load();
            }
        };

        // The InMobi video is the second video link; its load failure does nothing, ending that
        // chain.
        inMobiVideo = new InMobiInterstitial(this, ApiConfig.INMOBI_VIDEO_ID, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> map) {
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
            }

            @Override
            public void onAdReceived(InMobiInterstitial interstitial) {

            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
                videoReady = true;
            }

            @Override
            public void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial interstitial) {
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial interstitial) {
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial interstitial) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial interstitial) {
                // Dismissal follows the same video-close handling as AdColony.
                interstitialController.onVideoClosed();
                interstitialReady = false;
                videoReady = false;
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial interstitial) {
            }
        });

        // The AppNext video raises videoReady when loaded and clears both flags on close; its
        // error callback does nothing.
        appnextVideo = new FullScreenVideo(this, getString(R.string.appnext_video_normal_id));
        appnextVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerId) {
                videoReady = true;
            }
        });
        appnextVideo.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                interstitialController.onVideoClosed();
                interstitialReady = false;
                videoReady = false;
            }
        });
        appnextVideo.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
            }
        });

        getSupportActionBar().setTitle(category.getName());
        fragmentManager = getSupportFragmentManager();
        currentFragmentTag = "fgfeed";
        // The feed layout is the default, matching the "fgfeed" tag set just above.
        QuotesCategoryFragment feedFragment = QuotesCategoryFragment.newInstance(category.getId());
        replaceFragment(feedFragment, "fgfeed", fragmentManager);
    }

    /**
     * Puts the given fragment in frame_layout under tag, removing the one there; no back-stack
     * entry is added, so back does not step through layout switches.
     */
    public void replaceFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(4097);
        fragmentTransaction.replace(R.id.frame_layout, fragment, tag);
        // commit() runs the transaction later on the main thread and throws IllegalStateException
        // if the activity state has already been saved.
        fragmentTransaction.commit();
    }

    // Show popup dialog for layout select
    private void showLayoutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_layout);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the window's current attributes keeps the animation style set above, so only
        // width and height change when these are applied.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LinearLayout bt_pager = dialog.findViewById(R.id.bt_layout_pager);
        LinearLayout bt_feed = dialog.findViewById(R.id.bt_layout_feed);
        LinearLayout bt_grid = dialog.findViewById(R.id.bt_layout_grid);
        ImageButton bt_close = dialog.findViewById(R.id.bt_close);


        bt_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Each button dismisses first and replaces the fragment only when another layout
                // is picked, so choosing the current one just closes the dialog.
                if (!currentFragmentTag.equals("fgpager")) {
                    currentFragmentTag = "fgpager";
                    QuotesPagerFragment fragment = QuotesPagerFragment.newInstance(category.getId());
                    replaceFragment(fragment, "fgpager", fragmentManager);
                }
            }
        });

        bt_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!currentFragmentTag.equals("fgfeed")) {
                    currentFragmentTag = "fgfeed";
                    QuotesCategoryFragment fragment = QuotesCategoryFragment.newInstance(category.getId());
                    replaceFragment(fragment, "fgfeed", fragmentManager);
                }
            }
        });

        bt_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!currentFragmentTag.equals("fggrid")) {
                    currentFragmentTag = "fggrid";
                    // The grid layout uses ImagesChildFragment with the same category id.
                    ImagesChildFragment fragment = ImagesChildFragment.newInstance(category.getId());
                    replaceFragment(fragment, "fggrid", fragmentManager);
                }
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The wrap-content size is applied to the dialog's window after show().
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Belbelix interstitial callbacks: a load raises interstitialReady, and a failure passes the
     * chain to InMobi.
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
            // Closing follows the shared interstitial close path and starts pendingIntent.
            interstitialController.onInterstitialClosed();
            interstitialReady = false;
            startActivity(pendingIntent);
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_frag_image, menu);
        // Menu icons are tinted with the grey_60 color.
        MenuTinter.tint(menu, getResources().getColor(R.color.grey_60));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_refresh:
                // Refresh builds a new instance of the current layout; the last branch covers
                // "fgpager" and any other tag value.
                if (currentFragmentTag.equals("fggrid")) {
                    ImagesChildFragment fragment = ImagesChildFragment.newInstance(category.getId());
                    replaceFragment(fragment, "fggrid", fragmentManager);
                } else if (currentFragmentTag.equals("fgfeed")){
                    QuotesCategoryFragment fragment = QuotesCategoryFragment.newInstance(category.getId());
                    replaceFragment(fragment, "fgfeed", fragmentManager);
                } else {
                    QuotesPagerFragment fragment = QuotesPagerFragment.newInstance(category.getId());
                    replaceFragment(fragment, "fgpager", fragmentManager);
                }
                return true;

            case R.id.action_layout:
                showLayoutDialog();
                return true;

            case android.R.id.home:
                finish();
                return true;

            case R.id.action_moreapps:
                // Opens the play_more_apps string resource as a URI through ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                return true;

            case R.id.action_language:
                new LanguageDialog(this, this);
                return true;

            case R.id.action_settings:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return true;

            case R.id.action_shareapp:
                // The shared text ends with a Play Store link built from this app's package name.
                String appName = getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_this_app) + " http://play.google.com/store/apps/details?id=" + appName);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The AdMob banner's own resume runs before the chain is restarted below.
        if (admobBanner != null)
            admobBanner.resume();

        // Calls reach either the empty Belbelix objects or the pool ads that replaced them.
        belbelixBanner.onActivityResumed();
        belbelixInterstitial.onActivityResumed();

        // Each resume restarts the banner chain: the count is reset, AdMob is requested, every
        // banner view is hidden and adBackground is shown until some network's load callback
        // reveals its view.
        adErrorCount = 0;
        admobBanner.loadAd(new AdRequest.Builder().build());
        admobBanner.setVisibility(View.GONE);

        amazonBanner.setVisibility(View.GONE);

        glispaAdFrame.setVisibility(View.GONE);

        appnextBanner.setVisibility(View.GONE);

        adBackground.setVisibility(View.VISIBLE);

        // The count is raised after the request, so the AdMob failure listener's retries start
        // from 1.
        adErrorCount++;

        if (interstitialController.shouldLoadInterstitial()) {
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        }

        // Requesting only while no video is ready avoids replacing a video that has already
        // loaded.
        if (!videoReady) {
            AdColony.requestInterstitial(getString(R.string.adcolony_video_normal_id), adColonyListener);
        }
        // Closes any wait dialog still showing from launchAfterAd when the user comes back.
        progressDialog.dismiss();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (admobBanner != null)
            admobBanner.pause();
        // Pause is forwarded to the AdMob and Belbelix ads.
        belbelixBanner.onActivityPaused();
        belbelixInterstitial.onActivityPaused();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobBanner != null)
            admobBanner.destroy();
        // Destroy is forwarded to each banner that has a destroy or lifecycle hook.
        amazonBanner.destroy();
        belbelixBanner.onActivityDestroyed();
        belbelixInterstitial.onActivityDestroyed();
    }

    /**
     * Starts intent right away when no interstitial has loaded; otherwise stores it in
     * pendingIntent and, after a non-cancelable wait dialog, shows an interstitial whose close
     * callback starts it.
     */
    public void launchAfterAd(final Intent intent) {
        if (interstitialReady) {
            // launch an intent
            pendingIntent = intent;
            // A new dialog replaces the one from setupAds, so the dismiss calls in the ad
            // callbacks and onResume close this one.
            progressDialog = new ProgressDialog(ItemCategoryQuotesActivity.this);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // After 1500 ms the networks are tried in chain order and the first one reporting a
            // loaded ad is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Show the first interstitial that is loaded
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
                        // InMobi is shown without dismissing the dialog; its onAdDismissed or
                        // onAdDisplayFailed callback dismisses it and starts pendingIntent.
                        inMobiInterstitial.show();
                    } else {
                        progressDialog.dismiss();
                        // The flag was raised but no network reports a loaded ad now, so
                        // navigation proceeds without an ad.
                        startActivity(pendingIntent);
                    }

                }
            }, 1500);

        } else {
            startActivity(intent);
        }
    }


    /**
     * When videoReady is set, shows the InMobi video if ready, else the AppNext video if loaded,
     * else the stored AdColony ad; otherwise a "no video" toast appears.
     */
    public void showVideoAd() {
        if (videoReady) {
            if (inMobiVideo.isReady()) {
                inMobiVideo.show();
            } else {
                if (appnextVideo.isAdLoaded()) {
                    appnextVideo.showAd();
                } else if (adColonyAd != null) {
                    adColonyAd.show();
                } else {
                    Toast.makeText(this, getString(R.string.novideo), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.novideo), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Amazon interstitial callbacks, the second interstitial link: a load raises interstitialReady
     * and a failure loads the AppNext interstitial.
     */
    class AmazonInterstitialListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            interstitialReady = true;
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            appnextInterstitial.loadAd();
        }

        @Override
        public void onAdDismissed(Ad ad) {
            // Dismissal follows the shared close path: record, lower the flag, start
            // pendingIntent.
            interstitialController.onInterstitialClosed();
            interstitialReady = false;
            startActivity(pendingIntent);
        }
    }


    /**
     * Amazon banner callbacks, the second banner link: a load reveals the Amazon view.
     */
    class AmazonBannerListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            amazonBanner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            amazonBanner.setVisibility(View.GONE);
            // Failure hides the Amazon view and passes the banner chain to AppNext with a default
            // request.
            appnextBanner.loadAd(new BannerAdRequest());
        }
    }


}
