/*
 * Hosts one wallpaper category: it shows one of three fragments (feed, grid or pager) for the
 * stored category, and keeps banner, interstitial and video ads loaded through fallback chains
 * across several ad SDKs. initAds builds every ad object and wires each network's failure callback
 * to load the next network. onResume restarts the banner chain and requests interstitials and
 * videos. The shared flags interstitialReady and videoReady are set by whichever network loads
 * first. launchWithAd and showVideoAd read those flags to show an ad before continuing:
 * launchWithAd parks its Intent in pendingIntent, and every interstitial close callback starts
 * that Intent.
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

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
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
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.dialogs.LanguageDialog;
import com.rentalin.sadwallpapers.fragments.CategoryImagesFragment;
import com.rentalin.sadwallpapers.fragments.CategoryWallpapersFragment;
import com.rentalin.sadwallpapers.fragments.CategoryWallpapersFragment2;
import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.MenuTinter;

import java.util.Map;

/**
 * An AppCompat activity that owns every ad object itself. Fragments reach the ads only through the
 * public launchWithAd and showVideoAd methods and the public readiness flags.
 */
public class ItemCategoryWallpapersActivity extends AppCompatActivity {

    /**
     * Container the Belbelix banner is loaded into. It is shown on a Belbelix load and hidden on a
     * Belbelix failure.
     */
    private FrameLayout glispaAdContainer;
    /**
     * Placeholder image behind the banner slot. onResume shows it, and it is hidden only when the
     * last banner network, Belbelix, fails.
     */
    private ImageView adBackground;

    FragmentManager fragmentManager;
    /**
     * Tag of the fragment now shown: "fggrid", "fgfeed" or "fgpager". The layout dialog compares
     * against it to skip redundant swaps, and refresh uses it to rebuild the same layout. initAds
     * overwrites this default with "fgfeed".
     */
    private String fragmentTag = "fggrid";
    /**
     * Category whose wallpapers are listed. Its id is passed to every fragment and its name
     * becomes the toolbar title.
     */
    CategoryItem wallpaperCategory;
    FavoritesStore database;
    EventLogger adManager;

    private AdView admobBanner;
    private BannerAd belbelixBanner = new BannerAd() {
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
        public boolean isAutoRefreshEnabled() {
            return false;
        }

        @Override
        public void setAutoRefreshEnabled(boolean b) {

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
    private AppBrainBanner appBrainBanner;
    private AdLayout amazonBanner;
    private ProgressDialog progressDialog;
    /**
     * Counts AdMob banner reloads after failures. When a failure sees a value of 3 or more, the
     * chain moves on to Amazon.
     */
    private int adRetryCount = 0;
    /**
     * True once any interstitial network reports a loaded ad. Every interstitial close callback
     * and every video close callback clears it. launchWithAd shows an interstitial only when it is
     * true.
     */
    public boolean interstitialReady = false;
    /**
     * Set by the AdColony fill, InMobi video load and Appnext video load callbacks, and cleared on
     * video close. onResume requests AdColony only while it is false.
     */
    public boolean videoReady = false;
    /**
     * Destination held while an interstitial is on screen. The close callbacks of AdMob, Amazon,
     * Appnext, Belbelix and InMobi, plus the InMobi display failure, all start it.
     */
    Intent pendingIntent = new Intent();

    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private Interstitial appnextInterstitial;
    private com.amazon.device.ads.InterstitialAd amazonInterstitial;
    private BannerView appnextBannerView;
    private InMobiInterstitial inMobiInterstitial, inMobiVideo;
    private FullScreenVideo appnextVideo;
    /**
     * Filled AdColony ad handed over by onRequestFilled. It is the last fallback in showVideoAd.
     */
    private AdColonyInterstitial adColonyAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_category);

        // The toolbar must be installed first, because the end of initAds calls
        // getSupportActionBar().setTitle, and that would be null without setSupportActionBar.
        setupToolbar();
        initAds();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    private void initAds() {
        database = new FavoritesStore(this);
        adManager = new EventLogger(this);
        pendingIntent = new Intent();
        progressDialog = new ProgressDialog(this);
        // Interval handed to EventLogger. onResume asks adManager.shouldLoadInterstitial() before
        // each AdMob interstitial request.
        adManager.setInterval(4);

        // Only the first element of the "var_cat" list is used. When the list is empty, a
        // CategoryItem with all-null fields is used, so the title and the fragment id become null.
        if (database.getList("var_cat").size() > 0) {
            wallpaperCategory = (CategoryItem) database.getList("var_cat").get(0);
        } else {
            wallpaperCategory = new CategoryItem(null, null, null, null, null, null, null);
        }

        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);
        // The AppBrain banner stays hidden for 5000 ms after start. Only then is it made visible,
        // independent of the other banner networks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);

        // Boolean.parseBoolean yields true only for the text "true" in any case. Any other
        // resource value turns test mode and logging off.
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        amazonBanner = (AdLayout) findViewById(R.id.adviewamazon);
        adBackground = (ImageView) findViewById(R.id.adback);
        amazonBanner.setListener(new AmazonBannerListener());

        // Banner fallback chain: AdMob (up to 3 retries) -> Amazon -> Appnext -> Belbelix
        adRetryCount = 0;
        admobBanner = (AdView) findViewById(R.id.adView);
        // Failures are retried against AdMob first. Example after onResume: the count is 1, the
        // first failure raises it to 2 and reloads, the second raises it to 3 and reloads, and the
        // third sees 3 and hands over to Amazon. A success resets the count to 0.
        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                admobBanner.setVisibility(View.VISIBLE);
                adRetryCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (adRetryCount >= 3) {
                    admobBanner.setVisibility(View.GONE);
                    amazonBanner.loadAd();
                } else {
                    adRetryCount++;
                    admobBanner.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                }
            }
        });

        glispaAdContainer = (FrameLayout) findViewById(R.id.adviewGlispa);
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Callback passed to BannerAdPool.load. A failure here ends the banner chain, so it hides
        // both the Belbelix container and the placeholder image.
        belbelixBannerCallback = new BannerAdCallback() {
            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                glispaAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                glispaAdContainer.setVisibility(View.GONE);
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

        appnextBannerView = (BannerView) findViewById(R.id.bannerAppnext);
        appnextBannerView.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String bannerID) {
                appnextBannerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError error) {
                super.onError(error);
                if (ItemCategoryWallpapersActivity.this != null) {
                    appnextBannerView.setVisibility(View.GONE);
                    // The no-op banner placeholder is replaced here, so later lifecycle calls
                    // reach the real Belbelix banner. Auto refresh is then switched off on it.
                    belbelixBanner = BannerAdPool.load(ItemCategoryWallpapersActivity.this,
                            getString(R.string.belbelix_banner_id), glispaAdContainer, BannerSize.BANNER_SIZE_320x50, belbelixBannerCallback);
                    belbelixBanner.setAutoRefreshEnabled(false);
                }
            }
        });

        // Interstitial fallback chain: AdMob -> Amazon -> Appnext -> Belbelix -> InMobi
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        // This ad is only loaded from onResume, when adManager.shouldLoadInterstitial() allows it.
        admobInterstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialReady = true;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // amazonInterstitial is assigned a few lines below. It exists by the time this
                // asynchronous failure callback runs.
                amazonInterstitial.loadAd();
            }

            @Override
            public void onAdClosed() {
                // Closing notifies adManager, clears the shared flag, and then continues to the
                // Intent that launchWithAd parked.
                adManager.onInterstitialClosed();
                interstitialReady = false;
                startActivity(pendingIntent);
            }
        });

        amazonInterstitial = new com.amazon.device.ads.InterstitialAd(this);
        amazonInterstitial.setListener(new AmazonInterstitialListener());

        // The Appnext interstitial is loaded only when the Amazon interstitial fails to load
        // (AmazonInterstitialListener).
        appnextInterstitial = new Interstitial(this, getString(R.string.appnext_interstitial_id));
        appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerID) {
                interstitialReady = true;
            }
        });
        appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                adManager.onInterstitialClosed();
                interstitialReady = false;
                startActivity(pendingIntent);
            }
        });
        // An Appnext failure hands over to Belbelix, and the result replaces the no-op
        // interstitial placeholder. belbelixInterstitialCallback then continues the chain to
        // InMobi.
        appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                if (ItemCategoryWallpapersActivity.this != null) {
                    belbelixInterstitial = InterstitialAdPool.load(ItemCategoryWallpapersActivity.this,
                            getString(R.string.belbelix_interstitial_id), belbelixInterstitialCallback);
                }
            }
        });

        // Last interstitial in the chain; it is loaded only from
        // belbelixInterstitialCallback.onAdFailed. launchWithAd leaves the progress dialog open
        // when showing it, so the display-failed and dismissed callbacks below dismiss it.
        inMobiInterstitial = new InMobiInterstitial(this, ApiConfig.INMOBI_INTERSTITIAL_ID, new InMobiInterstitial.InterstitialAdListener2() {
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
            public void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> map) {

            }

            // If InMobi cannot display, the progress dialog is closed and the user still reaches
            // pendingIntent without an ad.
            @Override
            public void onAdDisplayFailed(InMobiInterstitial interstitial) {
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
            public void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial interstitial) {
                progressDialog.dismiss();
                adManager.onInterstitialClosed();
                interstitialReady = false;
                startActivity(pendingIntent);
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial interstitial) {

            }
        });

        // Replaces the placeholder listener assigned at field initialization. This happens before
        // onResume first passes adColonyListener to AdColony.requestInterstitial.
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyAd = ad;
                videoReady = true;
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                adManager.onVideoClosed();
                interstitialReady = false;
                videoReady = false;
            }

            // When AdColony has no fill, the video chain falls through to the InMobi video.
            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                inMobiVideo.load();
            }
        };

        // InMobi video slot, loaded only when AdColony reports no fill. Its dismissal clears both
        // readiness flags.
        inMobiVideo = new InMobiInterstitial(this, ApiConfig.INMOBI_VIDEO_ID, new InMobiInterstitial.InterstitialAdListener2() {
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
            public void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> map) {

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
            public void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial interstitial) {
                adManager.onVideoClosed();
                interstitialReady = false;
                videoReady = false;
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial interstitial) {

            }
        });

        // Only its load and close callbacks affect state: a load sets videoReady, and a close
        // clears both flags. Its error callback does nothing.
        appnextVideo = new FullScreenVideo(this, getString(R.string.appnext_video_normal_id));
        appnextVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerID) {
                videoReady = true;
            }
        });
        appnextVideo.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                adManager.onVideoClosed();
                interstitialReady = false;
                videoReady = false;
            }
        });
        appnextVideo.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {

            }
        });

        // Opens in the feed layout, and fragmentTag is set to match so that the layout dialog and
        // refresh see "fgfeed".
        getSupportActionBar().setTitle(wallpaperCategory.getName());
        fragmentManager = getSupportFragmentManager();
        fragmentTag = "fgfeed";
        CategoryWallpapersFragment2 fragment = CategoryWallpapersFragment2.newInstance(wallpaperCategory.getId());
        showFragment(fragment, "fgfeed", fragmentManager);
    }

    /**
     * Replaces whatever sits in frame_layout with the given fragment under the given tag. No
     * back-stack entry is added, so Back leaves the activity instead of returning to a previous
     * layout.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager manager) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.frame_layout, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * No-title dialog offering the pager, feed and grid layouts. Each choice dismisses the dialog
     * and swaps the fragment only if it differs from fragmentTag.
     */
    private void showLayoutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_layout);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LinearLayout bt_pager = (LinearLayout) dialog.findViewById(R.id.bt_layout_pager);
        LinearLayout bt_feed = (LinearLayout) dialog.findViewById(R.id.bt_layout_feed);
        LinearLayout bt_grid = (LinearLayout) dialog.findViewById(R.id.bt_layout_grid);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        bt_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Choosing the layout already shown only closes the dialog, so the current
                // fragment and its state are kept.
                if (!fragmentTag.equals("fgpager")) {
                    fragmentTag = "fgpager";
                    CategoryImagesFragment fragment = CategoryImagesFragment.newInstance(wallpaperCategory.getId());
                    showFragment(fragment, "fgpager", fragmentManager);
                }
            }
        });

        bt_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!fragmentTag.equals("fgfeed")) {
                    fragmentTag = "fgfeed";
                    CategoryWallpapersFragment2 fragment = CategoryWallpapersFragment2.newInstance(wallpaperCategory.getId());
                    showFragment(fragment, "fgfeed", fragmentManager);
                }
            }
        });

        bt_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!fragmentTag.equals("fggrid")) {
                    fragmentTag = "fggrid";
                    CategoryWallpapersFragment fragment = CategoryWallpapersFragment.newInstance(wallpaperCategory.getId());
                    showFragment(fragment, "fggrid", fragmentManager);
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
        // The wrap-content size copied into lp is applied to the window after show(), on the
        // dialog as it is displayed.
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_frag_image, menu);
        // Menu icons are tinted to the grey_60 color resource.
        MenuTinter.tint(menu, getResources().getColor(R.color.grey_60));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_settings) {
            Intent i = new Intent(ItemCategoryWallpapersActivity.this, AboutActivity.class);
            startActivity(i);
        } else if (id == R.id.action_language) {
            new LanguageDialog(this, this);
        } else if (id == R.id.action_refresh) {
            // Refresh builds a new fragment of the current layout for the same category id. Any
            // tag other than "fggrid" or "fgfeed" falls to the pager branch.
            if (fragmentTag.equals("fggrid"))
            {
                CategoryWallpapersFragment fragment = CategoryWallpapersFragment.newInstance(wallpaperCategory.getId());
                showFragment(fragment, "fggrid", fragmentManager);
            }
            else if (fragmentTag.equals("fgfeed"))
            {
                CategoryWallpapersFragment2 fragment = CategoryWallpapersFragment2.newInstance(wallpaperCategory.getId());
                showFragment(fragment, "fgfeed", fragmentManager);
            }
            else
            {
                CategoryImagesFragment fragment = CategoryImagesFragment.newInstance(wallpaperCategory.getId());
                showFragment(fragment, "fgpager", fragmentManager);
            }
        } else if (id == R.id.action_moreapps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
        } else if (id == R.id.action_shareapp) {
            String appN = getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the download_this_app string followed by this package's Play
            // Store details link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_this_app) +
                    " http://play.google.com/store/apps/details?id=" + appN);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.action_layout) {
            showLayoutDialog();
        } else {
            // Unhandled items go to the superclass. Every handled branch falls through to return
            // true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (admobBanner != null)
            admobBanner.resume();

        // These forward the lifecycle either to real Belbelix ads or to the no-op placeholders,
        // depending on whether the fallback chain has reached Belbelix.
        belbelixBanner.onActivityResumed();
        belbelixInterstitial.onActivityResumed();

        // Each resume restarts the banner chain from AdMob. All banner slots are hidden and the
        // placeholder image is shown until a network reports a load.
        adRetryCount = 0;
        admobBanner.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        admobBanner.setVisibility(View.GONE);
        amazonBanner.setVisibility(View.GONE);
        glispaAdContainer.setVisibility(View.GONE);
        appnextBannerView.setVisibility(View.GONE);
        adBackground.setVisibility(View.VISIBLE);
        // The count ends at 1, so the first failure reported after this method sees 1, not 0. That
        // gives AdMob three attempts before Amazon.
        adRetryCount = 1 + adRetryCount;

        if (adManager.shouldLoadInterstitial()) {
            admobInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }

        // No new video is requested while one is ready, so a filled ad is not replaced on every
        // resume.
        if (!videoReady) {
            com.adcolony.sdk.AdColony.requestInterstitial(getString(R.string.adcolony_video_normal_id), adColonyListener);
        }
        // Closes any wait dialog left open from launchWithAd when the user returns to this
        // activity.
        progressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (admobBanner != null) {
            admobBanner.pause();
        }
        belbelixBanner.onActivityPaused();
        belbelixInterstitial.onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        // amazonBanner is destroyed without a null check; it is set from the layout in initAds.
        amazonBanner.destroy();
        belbelixBanner.onActivityDestroyed();
        belbelixInterstitial.onActivityDestroyed();
    }

    /**
     * Assigned in initAds and passed to BannerAdPool.load when the Appnext banner fails.
     */
    private BannerAdCallback belbelixBannerCallback;

    private com.belbelix.sdk.interstitial.InterstitialAd belbelixInterstitial = new com.belbelix.sdk.interstitial.InterstitialAd() {
        @Override
        public InterstitialAdCallback getCallback() {
            return null;
        }

        @Override
        public void setCallback(InterstitialAdCallback interstitialAdCallback) {
        }

        @Override
        public void showAd() {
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
     * Placeholder listener. initAds replaces it before any AdColony request is made.
     */
    AdColonyInterstitialListener adColonyListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
        }
    };

    /**
     * Shows the first ready interstitial before starting the given Intent, or starts it
     * immediately when no network has reported a load. The Intent is then started by the close
     * callback of whichever ad was shown.
     */
    public void launchWithAd(Intent intent) {
        if (interstitialReady) {
            // Stored before showing, because the ad's close callback, not this method, starts the
            // activity.
            pendingIntent = intent;

            // A new non-cancelable dialog is created each time. It blocks input during the 1500 ms
            // wait before an ad is chosen.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // After the delay, the networks are tried in chain order. For example, if AdMob failed
            // and Amazon loaded, isLoaded() is false and amazonInterstitial.isReady() wins.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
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
                        // The dialog stays open here; InMobi's onAdDismissed or onAdDisplayFailed
                        // dismisses it.
                        inMobiInterstitial.show();
                    } else {
                        // The flag said ready but no network has an ad, so the user goes straight
                        // to the destination.
                        progressDialog.dismiss();
                        startActivity(pendingIntent);
                    }
                }
            }, 1500);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Plays the first available video, checked as InMobi, then Appnext, then the stored AdColony
     * ad. The novideo toast appears when videoReady is false, or when it is true but none of the
     * three has an ad.
     */
    public void showVideoAd() {
        if (videoReady) {
            if (inMobiVideo.isReady()) {
                inMobiVideo.show();
            } else if (appnextVideo.isAdLoaded()) {
                appnextVideo.showAd();
            } else if (adColonyAd != null) {
                adColonyAd.show();
            } else {
                Toast.makeText(this, getString(R.string.novideo), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.novideo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Belbelix interstitial events: a load marks the shared flag, a close continues to
     * pendingIntent like the other networks, and a failure moves the chain on to InMobi.
     */
    InterstitialAdCallback belbelixInterstitialCallback = new InterstitialAdCallback() {
        @Override
        public void onAdLoaded(com.belbelix.sdk.interstitial.InterstitialAd interstitialAd) {
            interstitialReady = true;
        }

        @Override
        public void onAdFailed(com.belbelix.sdk.interstitial.InterstitialAd interstitialAd, ResponseStatus responseStatus) {
            inMobiInterstitial.load();
        }

        @Override
        public void onAdClicked(com.belbelix.sdk.interstitial.InterstitialAd interstitialAd) {

        }

        @Override
        public void onAdOpened(com.belbelix.sdk.interstitial.InterstitialAd interstitialAd) {

        }

        @Override
        public void onAdClosed(com.belbelix.sdk.interstitial.InterstitialAd interstitialAd) {
            adManager.onInterstitialClosed();
            interstitialReady = false;
            startActivity(pendingIntent);
        }
    };

    /**
     * Amazon banner step of the banner chain, loaded after AdMob gives up. A failure hides it and
     * asks Appnext for a banner.
     */
    class AmazonBannerListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties bannerLoaded) {
            amazonBanner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError error) {
            amazonBanner.setVisibility(View.GONE);
            appnextBannerView.loadAd(new BannerAdRequest());
        }
    }

    /**
     * Amazon interstitial step of the chain. A load marks the shared flag, a failure loads the
     * Appnext interstitial, and a dismissal continues to pendingIntent.
     */
    class AmazonInterstitialListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties interstitialLoaded) {
            interstitialReady = true;
        }

        @Override
        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError error) {
            appnextInterstitial.loadAd();
        }

        @Override
        public void onAdDismissed(com.amazon.device.ads.Ad ad) {
            adManager.onInterstitialClosed();
            interstitialReady = false;
            startActivity(pendingIntent);
        }
    }
}
