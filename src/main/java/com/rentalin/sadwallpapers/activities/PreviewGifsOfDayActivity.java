/*
 * Shows one randomly picked GIF fetched from a JSON endpoint, lets the user save it to external
 * storage or share it to a chosen app, and fills the screen around it with ads from several
 * networks that stand in for one another. onCreate inflates the layout, and setupViews starts the
 * native, banner and interstitial ad loads, wires the share bottom sheet and buttons, and finally
 * launches WallpaperFetchTask, whose result sets wallpaperItem and loads the image. Save and share
 * taps pass a network check, an API-level check and a storage-permission check before GifSaveTask
 * or GifShareTask downloads the file. The share task reads shareTarget, which is set just before
 * it starts, to choose the receiving app. A failed banner hands over in turn from the AdMob view
 * (after retries) to the Amazon layout, then Appnext, then Belbelix, while a failed Amazon
 * interstitial falls back to StartApp.
 */
package com.rentalin.sadwallpapers.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.appbrain.AppBrainBanner;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.BannerAdPool;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.dialogs.MediaScanner;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is mostly view and ad references filled in by setupViews, plus wallpaperItem,
 * savedGifPath, shareTarget and adFailureCount, which the background tasks and ad listeners read
 * and write on the main thread.
 */
public class PreviewGifsOfDayActivity extends AppCompatActivity {

    /**
     * Second banner in the fallback chain: BannerAdListener is attached in setupViews, but loadAd
     * is called only from the AdMob failure path, and its own failure passes control on to
     * appnextBanner.
     */
    private AdLayout amazonAdLayout;
    /**
     * Backdrop behind the banner slot; onResume shows it each time, and the Belbelix failure
     * callback, the last link of the banner chain, hides it.
     */
    private ImageView adBackImage;
    private AdView adMobBanner;
    /**
     * Loaded once in setupViews after the Amazon app key is set; InterstitialAdListener shows it
     * as soon as it loads.
     */
    private InterstitialAd amazonInterstitial;
    /**
     * Reused for whichever native format EventLogger picks; only one of the two branches in
     * setupViews builds it.
     */
    private AdLoader.Builder nativeAdLoaderBuilder;
    /**
     * Holds at most one inflated native ad view, since each loaded ad clears the container before
     * adding its own view.
     */
    private FrameLayout nativeAdContainer;
    private AppBrainBanner appBrainBanner;
    /**
     * Container that BannerAdPool.load receives for the Belbelix banner; belbelixCallback toggles
     * its visibility.
     */
    private FrameLayout glispaAdContainer;
    private BannerAdCallback belbelixCallback;
    /**
     * Starts as an inline BannerAd whose methods do nothing or return null or false, so onResume,
     * onPause and onDestroy can call its lifecycle methods before any real banner exists; the
     * Appnext error handler replaces it with the banner BannerAdPool.load returns.
     */
    private BannerAd belbelixBanner = new BannerAd() {
        @Override
        public String getAdUnitId() {
            return null;
        }

        @Override
        public Context getContext() {
            return null;
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void reloadAd() {

        }

        @Override
        public boolean isAutoRefreshEnabled() {
            return false;
        }

        @Override
        public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {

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
        public BannerAdCallback getCallback() {
            return null;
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
    };
    /**
     * Third banner in the chain; BannerAdListener loads it after the Amazon banner fails, and its
     * error handler starts the Belbelix banner.
     */
    private BannerView appnextBanner;
    /**
     * Counts AdMob banner retries; reset to zero on a successful load and in onResume, and
     * compared with 3 in the AdMob failure handler.
     */
    private int adFailureCount = 0;

    private LinearLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private FloatingActionButton saveFab, shareFab;
    private ImageView mainImage, facebookShareButton, instagramShareButton, whatsAppShareButton, googleShareButton, twitterShareButton, messengerShareButton;
    private AppCompatButton othersShareButton, refreshButton;
    /**
     * Keeps the text "Error" until a GifSaveTask finishes writing a file, then holds that file's
     * full path for the MediaScanner step.
     */
    String savedGifPath = "Error";
    /**
     * Values 1 to 6 send the shared GIF to one specific app in GifShareTask.onPostExecute; any
     * other value, including the default 7, opens the general chooser. Each downloadAndShare
     * method writes it just before starting its task, so the value read is whichever was set last.
     */
    private int shareTarget = 7;
    ProgressBar progressBar;
    /**
     * Stays null until showWallpaperResult parses a response; downloadAndSaveGif checks it before
     * starting a save.
     */
    ImageEntry wallpaperItem;
    FavoritesStore appStateManager;

    /**
     * The StartApp SDK is set up with its splash ad turned off before the layout is inflated;
     * InterstitialAdListener later calls StartAppAd.showAd as its fallback. setupToolbar runs
     * before setupViews so the action bar exists when the rest of the screen is wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getString(R.string.startapp_id), false);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_preview_gif_of_day);
        setupToolbar();
        setupViews();
    }

    /**
     * The Up arrow enabled here is handled in onOptionsItemSelected, which routes it to
     * onBackPressed; the title is set to an empty string so only the arrow shows.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle("");
    }

    /**
     * Does nearly all of the screen setup in one pass. If AdRegistration.setAppKey throws, the
     * method returns early and everything after it is skipped: the interstitial, the bottom sheet,
     * every click listener and the GIF fetch.
     */
    private void setupViews() {
        // Views
        mainImage = (ImageView) findViewById(R.id.image);
        saveFab = (FloatingActionButton) findViewById(R.id.btn_save);
        shareFab = (FloatingActionButton) findViewById(R.id.btn_share);
        progressBar = (ProgressBar) findViewById(R.id.progressgif);

        // Share Views Inside Bottom Sheets
        facebookShareButton = (ImageView) findViewById(R.id.btn_share_fb);
        instagramShareButton = (ImageView) findViewById(R.id.btn_share_inst);
        whatsAppShareButton = (ImageView) findViewById(R.id.btn_share_what);
        googleShareButton = (ImageView) findViewById(R.id.btn_share_goo);
        twitterShareButton = (ImageView) findViewById(R.id.btn_share_tw);
        messengerShareButton = (ImageView) findViewById(R.id.btn_share_mess);
        othersShareButton = (AppCompatButton) findViewById(R.id.btn_share_others);
        refreshButton = (AppCompatButton) findViewById(R.id.refresh);

        // Native Ad Views
        nativeAdContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        // EventLogger decides which native format to request and records the choice with
        // setNativeAdType: 0 for app-install ads, 1 for content ads. A new EventLogger is created
        // for each call.
        if (new EventLogger(this).shouldShowAppInstallAd()) {
            new EventLogger(this).setNativeAdType(0);
            // Limits the loader to app-install ads; each loaded ad is inflated from its own
            // layout, filled by populateInstallAdView, and swapped into the container, which is
            // then made visible.
            nativeAdLoaderBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_list))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install_social, null);
                    populateInstallAdView(ad, adView);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
            });
            // Video assets in the native ad start muted.
            VideoOptions videoOptionsa = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptionsa = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptionsa).build();
            nativeAdLoaderBuilder.withNativeAdOptions(adOptionsa);
            AdLoader adLoadera = nativeAdLoaderBuilder
                    .withAdListener(new AdListener() {
                        // Native load failures are ignored, so the container keeps whatever
                        // visibility the layout gave it.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                        }
                    }).build();
            adLoadera.loadAd(new AdRequest.Builder().build());
        } else {
            // Content-ad branch, mirroring the app-install branch with its own layout and
            // populateContentAdView.
            new EventLogger(this).setNativeAdType(1);
            nativeAdLoaderBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_list))
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content_social, null);
                    populateContentAdView(ad, adView);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
            });
            VideoOptions videoOptionsb = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptionsb = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptionsb).build();
            nativeAdLoaderBuilder.withNativeAdOptions(adOptionsb);
            AdLoader adLoaderb = nativeAdLoaderBuilder
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                        }
                    }).build();
            adLoaderb.loadAd(new AdRequest.Builder().build());
        }


        // AppBrain Ad
        new EventLogger(this).setAdCounter(3);
        // The AppBrain banner is made visible 5000 ms later through a Handler created on the UI
        // thread, so the Runnable runs on the main thread; it holds a reference to the activity
        // until it fires.
        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);

        // Amazon testing flags from resources
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // The testing and logging flags come from a resource string; Boolean.parseBoolean gives
        // true only for "true" in any letter case, and false for anything else.
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));

        // Amazon Banner Ad
        amazonAdLayout = (AdLayout) findViewById(R.id.adviewamazon);
        adBackImage = (ImageView) findViewById(R.id.adback);
        // Listener attached now, but the layout loads nothing until the AdMob failure handler
        // calls amazonAdLayout.loadAd.
        amazonAdLayout.setListener(new BannerAdListener());
        adFailureCount = 0;

        // START advertisements
        adMobBanner = (AdView) findViewById(R.id.adView);
        // The AdMob banner's loadAd is issued from onResume, not here; this listener only reacts
        // to the outcome.
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adMobBanner.setVisibility(View.VISIBLE);
                adFailureCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Worked example: onResume leaves the count at 1 after starting a load. The first
                // failure raises it to 2 and retries, the second raises it to 3 and retries, and
                // the third sees 3 and hands over to Amazon. So three failed AdMob loads after a
                // resume come before the fallback.
                if (adFailureCount >= 3) {
                    adMobBanner.setVisibility(View.GONE);
                    amazonAdLayout.loadAd();
                } else {
                    adFailureCount++;
                    adMobBanner.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        // Belbelix Ad
        glispaAdContainer = (FrameLayout) findViewById(R.id.adviewGlispa);
        // Belbelix test mode uses the same resource flag as the Amazon testing switches.
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // End of the banner chain: a load shows the container, and a failure hides both the
        // container and the backdrop image, leaving the banner slot empty.
        belbelixCallback = new BannerAdCallback() {
            @Override
            public void onAdLoaded(BannerAd ad) {
                glispaAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                glispaAdContainer.setVisibility(View.GONE);
                adBackImage.setVisibility(View.GONE);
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

        // START Appnext
        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);
        // Appnext banner becomes visible when its load succeeds; its load is started by
        // BannerAdListener after the Amazon banner fails.
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String bannerId) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
                PreviewGifsOfDayActivity activity = PreviewGifsOfDayActivity.this;
                if (activity != null) {
                    appnextBanner.setVisibility(View.GONE);
                    // Requests a 320x50 Belbelix banner into glispaAdContainer. The returned
                    // object replaces the placeholder, so the later lifecycle calls in onResume,
                    // onPause and onDestroy reach the real banner. Auto-refresh is switched off on
                    // it right away.
                    belbelixBanner = BannerAdPool.load(PreviewGifsOfDayActivity.this, getString(R.string.belbelix_banner_id), glispaAdContainer, BannerSize.BANNER_SIZE_320x50, belbelixCallback);
                    belbelixBanner.setAutoRefreshEnabled(false);
                }

            }
        });

        // Amazon testing flags from resources
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));

        // Amazon app key
        try {
            // An IllegalArgumentException here is logged and ends setupViews, so the rest of the
            // screen is never wired.
            AdRegistration.setAppKey(getString(R.string.amazonpp_id));
        } catch (IllegalArgumentException e) {
            Log.e("amazonapp_ads", "IllegalArgumentException thrown: " + e.toString());
            return;
        }

        // Amazon Interstitial Ad
        amazonInterstitial = new InterstitialAd(this);
        // The interstitial load starts at once; InterstitialAdListener decides between showing it
        // and the StartApp fallback.
        amazonInterstitial.setListener(new InterstitialAdListener());
        amazonInterstitial.loadAd();

        // Bottom sheet with the share options
        bottomSheetLayout = (LinearLayout) findViewById(R.id.bottom_sheet);
        // Both bottom sheet callbacks are empty; the sheet's state is read directly by the click
        // handlers below.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior
                .setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }
                });
        // The share sheet stays hidden until showWallpaperResult has a parsed wallpaper to act on.
        bottomSheetLayout.setVisibility(View.INVISIBLE);


        // Collapses an open share sheet first, then saves only when NetworkUtils reports a
        // connection; otherwise a short network-error toast is shown.
        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewGifsOfDayActivity.this)) {
                    saveGif();
                } else {
                    Toast.makeText(PreviewGifsOfDayActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles the sheet between collapsed and expanded; any other state, such as dragging or
        // settling, leaves it unchanged.
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // Tapping the GIF closes an open share sheet and does nothing else.
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // Every share button follows this pattern: a network check, then the matching shareTo
        // method, which handles the permission path and sets shareTarget.
        facebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsOfDayActivity.this)) {
                    shareToFacebook();
                } else {
                    Toast.makeText(PreviewGifsOfDayActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        instagramShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsOfDayActivity.this)) {
                    shareToInstagram();
                } else {
                    Toast.makeText(PreviewGifsOfDayActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        whatsAppShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsOfDayActivity.this)) {
                    shareToWhatsApp();
                } else {
                    Toast.makeText(PreviewGifsOfDayActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        googleShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsOfDayActivity.this)) {
                    shareToGooglePlus();
                } else {
                    Toast.makeText(PreviewGifsOfDayActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        twitterShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsOfDayActivity.this)) {
                    shareToTwitter();
                } else {
                    Toast.makeText(PreviewGifsOfDayActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        messengerShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsOfDayActivity.this)) {
                    shareToMessenger();
                } else {
                    Toast.makeText(PreviewGifsOfDayActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        othersShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsOfDayActivity.this)) {
                    shareToOthers();
                } else {
                    Toast.makeText(PreviewGifsOfDayActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Reloads by finishing and restarting with the same intent, which runs onCreate again and
        // picks a fresh random GIF number.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = getIntent();
                finish();
                startActivity(mIntent);
                overridePendingTransition(R.anim.create_fade_in, R.anim.create_fade_out);
            }
        });

        // The fetch URL is the API base plus the random number; for example, with a configured
        // count of 10 the suffix is between 1 and 10.
        appStateManager = new FavoritesStore(this);

        // Fetch a randomly picked gif of the day
        new WallpaperFetchTask().execute(ApiConfig.GIF_OF_DAY_URL + pickRandomGifNumber());
    }


    /**
     * Runtime permission checks exist only from API 23 (Marshmallow) on; on older versions the
     * storage permission is granted at install time, so the download starts directly.
     */
    private void saveGif() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSavePermission();
        } else {
            downloadAndSaveGif();
        }
    }

    /**
     * The seven share entry points share one structure: API 23 and later go through a check
     * method, and older versions download and share at once.
     */
    private void shareToFacebook() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkFacebookPermission();
        } else {
            downloadAndShareFacebook();
        }
    }

    private void shareToInstagram() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkInstagramPermission();
        } else {
            downloadAndShareInstagram();
        }
    }

    private void shareToWhatsApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkWhatsAppPermission();
        } else {
            downloadAndShareWhatsApp();
        }
    }

    private void shareToGooglePlus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkGooglePlusPermission();
        } else {
            downloadAndShareGooglePlus();
        }
    }

    private void shareToTwitter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkTwitterPermission();
        } else {
            downloadAndShareTwitter();
        }
    }

    private void shareToMessenger() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkMessengerPermission();
        } else {
            downloadAndShareMessenger();
        }
    }

    private void shareToOthers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkOthersPermission();
        } else {
            downloadAndShareOthers();
        }
    }

    /**
     * Three outcomes: permission held starts the download; a denial where Android says to explain
     * first opens showWritePermissionDialog; otherwise the system prompt is shown with request
     * code 120, whose answer arrives in onRequestPermissionsResult.
     */
    private void checkSavePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showWritePermissionDialog();

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        120);
            }
        } else {
            downloadAndSaveGif();
        }
    }

    /**
     * The share checks use request code 121 and the retry dialog. A grant under 121 only shows a
     * thanks toast and does not start the share, so the user taps the share button again, which
     * then passes the check.
     */
    private void checkFacebookPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWriteRetryDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            downloadAndShareFacebook();
        }
    }

    private void checkInstagramPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWriteRetryDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            downloadAndShareInstagram();
        }
    }

    private void checkWhatsAppPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWriteRetryDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            downloadAndShareWhatsApp();
        }
    }

    private void checkGooglePlusPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWriteRetryDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            downloadAndShareGooglePlus();
        }
    }

    private void checkTwitterPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWriteRetryDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            downloadAndShareTwitter();
        }
    }

    private void checkMessengerPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWriteRetryDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            downloadAndShareMessenger();
        }
    }

    private void checkOthersPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWriteRetryDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            downloadAndShareOthers();
        }
    }

    /**
     * Without a parsed wallpaper there is no URL to download, so the network-error toast is shown
     * and no task starts.
     */
    private void downloadAndSaveGif() {
        if (wallpaperItem == null) {
            Toast.makeText(this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        new GifSaveTask(this).execute(wallpaperItem.getImage());
    }

    /**
     * shareTarget must be set before the task starts, because GifShareTask.onPostExecute reads it
     * to pick the receiving app.
     */
    private void downloadAndShareFacebook() {
        shareTarget = 1;
        new GifShareTask(this).execute(wallpaperItem.getImage());
    }

    private void downloadAndShareInstagram() {
        shareTarget = 2;
        new GifShareTask(this).execute(wallpaperItem.getImage());
    }

    private void downloadAndShareWhatsApp() {
        shareTarget = 3;
        new GifShareTask(this).execute(wallpaperItem.getImage());
    }

    private void downloadAndShareGooglePlus() {
        shareTarget = 4;
        new GifShareTask(this).execute(wallpaperItem.getImage());
    }

    private void downloadAndShareTwitter() {
        shareTarget = 5;
        new GifShareTask(this).execute(wallpaperItem.getImage());
    }

    private void downloadAndShareMessenger() {
        shareTarget = 6;
        new GifShareTask(this).execute(wallpaperItem.getImage());
    }

    private void downloadAndShareOthers() {
        shareTarget = 7;
        new GifShareTask(this).execute(wallpaperItem.getImage());
    }

    /**
     * Code 120 resumes the save on a grant, while code 121 only thanks the user. For every denied
     * permission where Android no longer offers a rationale, which is the state after the user
     * chose not to be asked again, the settings dialog is shown, since a new system prompt would
     * not appear.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case 120:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAndSaveGif();
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showAppSettingsDialog();
                            }
                        }
                    }
                }
                break;
            case 121:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Thanks", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showAppSettingsDialog();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Custom dialog from dialog_permission_create; its continue button re-requests storage with
     * code 120, the save code. The layout params copy the window's current attributes and change
     * only width and height to wrap content, and they are applied after show().
     */
    private void showWritePermissionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((ImageView) dialog.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.bt_conti)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityCompat.requestPermissions(PreviewGifsOfDayActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        120);
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.bt_notnow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same layout and sizing as showWritePermissionDialog, but continue requests with code 121, so
     * a grant leads to the thanks toast rather than a download.
     */
    private void showWriteRetryDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((ImageView) dialog.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.bt_conti)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(PreviewGifsOfDayActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.bt_notnow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Continue opens the system app-details screen for this package, built from a "package:" URI,
     * with request code 123; the second description line is replaced by the dialog_per_sub_4 text.
     */
    private void showAppSettingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_settings);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((ImageView) dialog.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.bt_conti)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open Settings Windows
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 123);
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.bt_notnow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.des2)).setText(getResources().getString(R.string.dialog_per_sub_4));
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * After the default back handling, the activity finishes and opens SplashActivity with the
     * fade transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intslider = new Intent(PreviewGifsOfDayActivity.this, SplashActivity.class);
        startActivity(intslider);
        overridePendingTransition(R.anim.create_fade_in, R.anim.create_fade_out);
    }

    /**
     * Called when the activity is resumed.
     * Resumes the AdView and reloads the banner.
     */
    @Override
    protected void onResume() {
        // Each resume restarts the banner chain from AdMob: the count is reset and a load started,
        // every banner view is hidden until a listener shows one, and the backdrop is shown. The
        // count ends at 1, which sets the three-failure budget worked through in the AdMob failure
        // handler.
        super.onResume();
        if (adMobBanner != null)
            adMobBanner.resume();
        belbelixBanner.onActivityResumed();
        adFailureCount = 0;
        adMobBanner.loadAd(new AdRequest.Builder().build());
        adMobBanner.setVisibility(View.GONE);
        amazonAdLayout.setVisibility(View.GONE);
        glispaAdContainer.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);
        adBackImage.setVisibility(View.VISIBLE);
        adFailureCount++;
    }

    /**
     * Pause and resume calls are forwarded to the AdMob view and to whichever BannerAd
     * belbelixBanner currently holds.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        belbelixBanner.onActivityPaused();
    }

    /**
     * Destroys the ads together with the activity.
     */
    @Override
    protected void onDestroy() {
        // Tears down the AdMob view, the Amazon layout and the current Belbelix banner along with
        // the activity.
        super.onDestroy();
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        amazonAdLayout.destroy();
        belbelixBanner.onActivityDestroyed();
    }

    /**
     * The toolbar Up arrow behaves exactly like the back button, including the jump to
     * SplashActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the JSON text off the main thread and parses it in onPostExecute on the main
     * thread, where views and wallpaperItem can be touched.
     */
    private class WallpaperFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = fetchWallpaperJson(params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            showWallpaperResult(result);
        }


        /**
         * params[0] is the full URL, built in setupViews from the API base and the random number.
         */
        protected String fetchWallpaperJson(String... params) {
            return NetworkUtils.getJsonFromUrl(params[0]);
        }


        /**
         * A null or empty response shows the network-error toast and the refresh button. Otherwise
         * the first element of the HD_WALLPAPER array supplies the fields for ImageEntry, passed
         * with the fixed values "a" and "0"; a missing key or a malformed body raises
         * JSONException and shows the same error path.
         */
        protected void showWallpaperResult(String result) {
            super.onPostExecute(result);
            PreviewGifsOfDayActivity activity = PreviewGifsOfDayActivity.this;
            if (activity != null) {
                if (result == null || result.length() == 0) {
                    //Show Error Message explaining the reason why app is not loading
                    Toast.makeText(PreviewGifsOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                    refreshButton.setVisibility(View.VISIBLE);
                } else {
                    String id, cid, img, img_thumb, views;

                    try {
                        // Reads only index 0; an empty HD_WALLPAPER array throws JSONException and
                        // ends in the error toast.
                        JSONObject objJson = new JSONObject(result).getJSONArray("HD_WALLPAPER").getJSONObject(0);
                        id = objJson.getString("id");
                        cid = objJson.getString("cat_id");
                        img = objJson.getString("wallpaper_image");
                        img_thumb = objJson.getString("wallpaper_image_thumb");
                        views = objJson.getString("total_views");
                        wallpaperItem = new ImageEntry(id, cid, img, img_thumb, "a", views, "0");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Show Error Message explaining the reason why app is not loading
                        Toast.makeText(PreviewGifsOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                        refreshButton.setVisibility(View.VISIBLE);
                    }


                    // wallpaperItem is null here when parsing failed on a first load, and the
                    // error toast and refresh button are shown.
                    if (wallpaperItem != null) {

                        // Spaces in the image URL are escaped as %20 before loading.
                        // thumbnail(0.01f) first loads the same image at 1% size as a quick
                        // preview; for example, a 1000-pixel-wide GIF previews at about 10 pixels
                        // before the full one replaces it.
                        Glide.with(PreviewGifsOfDayActivity.this)
                                .load(wallpaperItem.getImage().replace(" ", "%20"))
                                .thumbnail(0.01f)
                                .into(mainImage);

                        // The only place the share sheet is made visible, so save and share become
                        // reachable only after a successful parse.
                        bottomSheetLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Show Error Message explaining the reason why app is not loading
                        Toast.makeText(PreviewGifsOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Listener for the Amazon interstitial: a successful load is shown immediately, and a failed
     * load shows a StartApp ad through the application context instead.
     */
    class InterstitialAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad adLayout, AdProperties adProperties) {
            amazonInterstitial.showAd();
        }

        @Override
        public void onAdFailedToLoad(Ad adLayout, AdError adError) {
            PreviewGifsOfDayActivity activity = PreviewGifsOfDayActivity.this;
            if (activity != null)
                StartAppAd.showAd(PreviewGifsOfDayActivity.this.getApplicationContext()); // fall back to a StartApp ad
        }

        @Override
        public void onAdDismissed(Ad ad) {

        }
    }

    /**
     * Listener for the Amazon banner: a load makes the layout visible, and a failure hides it and
     * starts the Appnext banner, the next link in the chain.
     */
    class BannerAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad adLayout, AdProperties adProperties) {

            amazonAdLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(Ad adLayout, AdError adError) {

            amazonAdLayout.setVisibility(View.GONE);
            appnextBanner.loadAd(new BannerAdRequest());
        }
    }


    public void shareImageFile(File image_path, String image_type) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image_path.getAbsolutePath()));
        sharingIntent.setType(image_type);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "Share image File"));
    }

    /**
     * Shares to one app only when it is installed. The intent carries the file URI plus a text
     * line with this app's store link built from getPackageName(), and setPackage narrows the
     * chooser to that app; a missing app gets the not_installed toast instead.
     */
    public void shareImageToPackage(File image_path, String image_type, String package_name) {

        if (isPackageInstalled(package_name)) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType(image_type);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image_path.getAbsolutePath()));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Made with #http://play.google.com/store/apps/details?id=" + this.getPackageName() + " android app");
            sharingIntent.setPackage(package_name);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share) + ":"));
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * mapped to false; any successful lookup means true.
     */
    private boolean isPackageInstalled(String uri) {
        PackageManager packageManager = this.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Saves the GIF under Pictures/Gifs_Saved on external storage with a millisecond-timestamp
     * name, behind a non-cancelable progress dialog. onPreExecute and onPostExecute run on the
     * main thread, doInBackground on a worker thread, and the result string is always null.
     */
    public class GifSaveTask extends AsyncTask<String, String, String> {

        InputStream inputStream;
        URL imageUrl;
        private Context context;
        private ProgressDialog progressDialog;
        File gifFile;


        public GifSaveTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Spaces are escaped the same way as for the Glide load so the URL matches the
                // displayed image.
                imageUrl = new URL(params[0].replace(" ", "%20"));
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                inputStream = conn.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File filepath;
            try {
                // The connection is opened in its own try block; if it throws, inputStream keeps
                // its previous value and the write block below runs with it.
                filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Gifs_Saved/");
                // mkdirs creates Gifs_Saved and any missing parent folders, and it changes nothing
                // when the folder already exists.
                dir.mkdirs();
                // The current time in milliseconds makes each saved name distinct, in the form
                // SampleStudioGif-<millis>.gif, so repeated saves do not overwrite one another.
                long dateTaken = System.currentTimeMillis();
                String fileName = "SampleStudioGif-" + dateTaken + ".gif";
                gifFile = new File(dir, fileName);
                // The whole response is collected in memory before any file is opened; each
                // bis.read() call returns one byte from the buffer rather than from the socket,
                // and -1 marks the end of the stream.
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baos.write(current);
                }
                FileOutputStream fos = new FileOutputStream(gifFile);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                inputStream.close();
                // Set only after the write and close succeed; if any step throws, the exception is
                // printed and savedGifPath keeps its previous value, "Error" on a first save.
                savedGifPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Gifs_Saved" + "/SampleStudioGif-" + dateTaken + ".gif";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Dismisses the progress dialog before the path in savedGifPath is handed to MediaScanner.
         */
        @Override
        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();
            PreviewGifsOfDayActivity activity = PreviewGifsOfDayActivity.this;
            if (activity != null) {
                new MediaScanner(PreviewGifsOfDayActivity.this, String.valueOf(new File(savedGifPath)));
            }
        }
    }

    /**
     * Downloads the GIF the same way as GifSaveTask but into a fixed file name, then dispatches
     * the file to the app chosen by shareTarget once the download finishes.
     */
    public class GifShareTask extends AsyncTask<String, String, String> {

        InputStream inputStream;
        URL imageUrl;
        private Context context;
        private ProgressDialog progressDialog;
        File gifFile;


        public GifShareTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                imageUrl = new URL(params[0].replace(" ", "%20"));
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                inputStream = conn.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File filepath;
            try {
                filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Gifs_Saved/");
                dir.mkdirs();
                // One fixed name means each share overwrites the file from the previous share.
                String fileName = "SS.gif";
                gifFile = new File(dir, fileName);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baos.write(current);
                }
                FileOutputStream fos = new FileOutputStream(gifFile);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the download: the dialog is dismissed first, then
         * shareTarget picks the path. Values 1 to 6 go to shareImageToPackage with that app's
         * package name, and anything else uses the general chooser.
         */
        @Override
        protected void onPostExecute(String file_url) {
            PreviewGifsOfDayActivity activity = PreviewGifsOfDayActivity.this;
            if (activity != null) {
                progressDialog.dismiss();
                if (shareTarget == 1) { // Facebook
                    shareImageToPackage(gifFile, "image/*", "com.facebook.katana");
                } else if (shareTarget == 2) { // Instagram
                    shareImageToPackage(gifFile, "image/*", "com.instagram.android");
                } else if (shareTarget == 3) { // WhatsApp
                    shareImageToPackage(gifFile, "image/*", "com.whatsapp");
                } else if (shareTarget == 4) { // Google Plus
                    shareImageToPackage(gifFile, "image/*", "com.google.android.apps.plus");
                } else if (shareTarget == 5) {  //Twitter
                    shareImageToPackage(gifFile, "image/*", "com.twitter.android");
                } else if (shareTarget == 6) {  //Messenger
                    shareImageToPackage(gifFile, "image/*", "com.facebook.orca");
                } else { // Others - General
                    shareImageFile(gifFile, "image/*");
                }
            }
        }
    }


    /**
     *
     * @return a random gif number between 1 and the count set in resources.
     */
    public int pickRandomGifNumber() {
        // nextInt(n) returns 0 to n-1, and the +1 shifts this to 1 to n; for example, a count of
        // 30 gives 1 to 30. A resource string that is not an integer throws NumberFormatException,
        // and a count of zero or less makes nextInt throw IllegalArgumentException.
        Random r = new Random();
        int i = r.nextInt(Integer.parseInt(getString(R.string.notify_of_day_gif)))+ 1;
        return i;
    }

    /**
     * Populates a NativeAppInstallAdView object with data from a given
     * NativeAppInstallAd.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                       NativeAppInstallAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Asset views are registered on the ad view before their text is set, so the ad view knows
        // which child views show which ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Show either the media view or the first image.
        if (vc.hasVideoContent()) {
            // Video ads use the MediaView and hide the static image; otherwise the image view is
            // used and the first entry of getImages() is shown, so a non-video ad is expected to
            // carry at least one image.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            NativeAd.Image image = nativeAppInstallAd.getImages().get(0);
            mainImageView.setImageDrawable(image.getDrawable());
        }

        // setNativeAd comes after every asset view is registered, tying the ad object to the
        // finished view.
        adView.setNativeAd(nativeAppInstallAd);

    }

    /**
     * Registers the headline, image, body, call-to-action and advertiser views, fills the text
     * fields, and then binds the ad with setNativeAd.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Unlike the app-install version, an ad with no images is accepted, and the image view
        // simply keeps its layout default.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }


        adView.setNativeAd(nativeContentAd);
    }

}
