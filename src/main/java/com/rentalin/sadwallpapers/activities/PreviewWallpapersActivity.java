/*
 * Shows one wallpaper and lets the user save it, set it as wallpaper, share it to an app or open
 * it in a quote or meme editor, while filling several banner slots and one native ad slot. The
 * wallpaper is the first entry of the FavoritesStore list "var_image". Each action button branches
 * on NetworkUtils.isNetworkAvailable into an online path, where an AsyncTask downloads the image
 * URL and writes a PNG to external storage, or an offline path that copies the ImageView's drawing
 * cache to a PNG. On API 23 and above each action first passes a storage-permission check, and
 * onRequestPermissionsResult maps the request code back to the action. Share paths pass their
 * destination through the shared shareTarget field, which must be set before the task or capture
 * runs.
 */
package com.rentalin.sadwallpapers.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.appbrain.AppBrainBanner;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.dialogs.MediaScanner;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Banners fall back in order through their listeners. The AdMob banner is retried until
 * adFailCount reaches 3, then the Amazon AdLayout loads. If that fails, the Appnext banner loads,
 * and an Appnext error loads the belbelix banner into glispaContainer. The AppBrain banner is
 * outside this chain and is only made visible five seconds after setup.
 */
public class PreviewWallpapersActivity extends AppCompatActivity {

    /**
     * Each code selects the branch of onRequestPermissionsResult that runs after the user answers
     * the system prompt. Every share action, online or offline and for any target, uses
     * REQUEST_WRITE_STORAGE_SHARE.
     */
    private static final int REQUEST_WRITE_STORAGE = 120;
    private static final int REQUEST_WRITE_STORAGE_SHARE = 121;
    private static final int REQUEST_WRITE_STORAGE_EDIT = 122;
    private static final int REQUEST_WRITE_STORAGE_SET = 123;
    private static final int REQUEST_WRITE_STORAGE_SAVE_OFFLINE = 124;
    /**
     * The matching result branch calls showLocalEditDialogNow, whose editor choices capture the
     * ImageView instead of downloading the URL.
     */
    private static final int REQUEST_WRITE_STORAGE_EDIT_OFFLINE = 126;
    private static final int REQUEST_WRITE_STORAGE_SET_OFFLINE = 127;

    /**
     * Controls the share panel. The share button toggles it between collapsed and expanded, and
     * the save, set and edit buttons and a tap on the image collapse it.
     */
    private BottomSheetBehavior bottomSheet;

    private FloatingActionButton saveButton;
    private FloatingActionButton shareButton;
    private FloatingActionButton setButton;
    private FloatingActionButton editButton;
    private ImageView shareFbButton;
    private ImageView shareInstButton;
    private ImageView shareWhatsButton;
    private ImageView shareGooButton;
    private ImageView shareTwButton;
    private ImageView shareMessButton;
    private AppCompatButton shareOthersButton;
    /**
     * Backs two lists: the hand-off list "var_image", whose first element is the wallpaper shown,
     * and "fav_wallpapers", which the favorite menu item adds to and removes from.
     */
    FavoritesStore favoritesStore;
    /**
     * Assigned once in bindViews and non-null from then on. When "var_image" is empty, all of its
     * fields are null, which skips the image load and view recording.
     */
    ImageEntry wallpaper;
    private ImageView wallpaperImage;
    /**
     * "Error" is a sentinel meaning no file path is pending. DownloadWallpaperTask sets the real
     * path only after the PNG is written. Its post step and captureAndSaveQuote set the field back
     * to "Error" after use, so a later save cannot pick up an earlier path.
     */
    String savedFilePath = "Error";
    /**
     * Captured in onCreateOptionsMenu. The favorite methods read item 0 of this menu as the
     * favorite action, so they need the menu to have been created first.
     */
    private Menu optionsMenu;
    private AdView adView;
    private AppBrainBanner appBrainBanner;
    private AdLayout amazonAdLayout;
    private ImageView amazonAdBack;
    /**
     * The frame that the belbelix banner is loaded into. belbelixCallback shows it on load and
     * hides it on failure.
     */
    private FrameLayout glispaContainer;
    private BannerAdCallback belbelixCallback;
    /**
     * Starts as an anonymous BannerAd whose methods do nothing or return null or false, so the
     * lifecycle calls in onResume, onPause and onDestroy have an object to call. An Appnext error
     * replaces it with the banner returned by BannerAdPool.load.
     */
    private BannerAd belbelixAd = new BannerAd() {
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
        public void onActivityDestroyed() {
        }

        @Override
        public void onActivityResumed() {
        }

        @Override
        public void onActivityPaused() {
        }

        @Override
        public void reloadAd() {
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
        public void setCallback(BannerAdCallback bannerAdCallback) {
        }

        @Override
        public ViewGroup getContainerView() {
            return null;
        }

        @Override
        public boolean isAutoRefreshEnabled() {
            return false;
        }

        @Override
        public void setAutoRefreshEnabled(boolean b){
        }
    };
    /**
     * The third banner in the chain. Only AmazonAdListener's failure handler loads it.
     */
    private BannerView appnextBanner;
    /**
     * Receives the inflated native ad view. The loaded callbacks empty it before adding, so a
     * second load replaces the ad rather than stacking it.
     */
    private FrameLayout adPlaceholder;
    private AdLoader.Builder nativeAdBuilder;
    /**
     * The destination code read by shareCapturedImage and ShareWallpaperTask. Codes 1 to 6 each
     * send to one fixed app package through shareFileToPackage. Any other value, including the
     * default 7, opens the general share chooser through shareFile. Example: shareToInstagram's
     * path sets 2 before the download starts, and when the task ends the PNG is offered only to
     * that package.
     */
    private int shareTarget = 7;
    /**
     * Counts AdMob banner failures. onAdFailedToLoad reloads while the count is below 3 and hands
     * over to Amazon once it reaches 3. A successful load sets it back to 0.
     */
    private int adFailCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before setupToolbar and bindViews look up views by id, or
        // findViewById would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_wall);
        setupToolbar();
        bindViews();
    }

    /**
     * Enables the up arrow, which onOptionsItemSelected handles with finish(), and clears the
     * title text.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // This uses getSupportActionBar() without the null check made above, so it relies on
        // setSupportActionBar having installed the toolbar.
        getSupportActionBar().setTitle("");
    }

    /**
     * Does all of the screen's setup in this order: native ad, banner chain, bottom sheet, button
     * listeners, the wallpaper to show, and the optional action requested by the TIPO extra. The
     * TIPO step comes last because it needs bottomSheet, the listeners' targets and wallpaper
     * already set.
     */
    private void bindViews() {
        wallpaperImage = (ImageView) findViewById(R.id.image);
        saveButton = (FloatingActionButton) findViewById(R.id.btn_save);
        shareButton = (FloatingActionButton) findViewById(R.id.btn_share);
        setButton = (FloatingActionButton) findViewById(R.id.btn_set);
        editButton = (FloatingActionButton) findViewById(R.id.btn_edit);
        shareFbButton = (ImageView) findViewById(R.id.btn_share_fb);
        shareInstButton = (ImageView) findViewById(R.id.btn_share_inst);
        shareWhatsButton = (ImageView) findViewById(R.id.btn_share_what);
        shareGooButton = (ImageView) findViewById(R.id.btn_share_goo);
        shareTwButton = (ImageView) findViewById(R.id.btn_share_tw);
        shareMessButton = (ImageView) findViewById(R.id.btn_share_mess);
        shareOthersButton = (AppCompatButton) findViewById(R.id.btn_share_others);
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        //alterno tra la native admob app install e la native content
        if (new EventLogger(this).shouldShowAppInstallAd()){
            new EventLogger(this).setNativeAdType(0);

            nativeAdBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_list))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            // Show the app install ad.
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_social, null);
                            // The ad's assets are mapped into the inflated layout before it is
                            // attached, so the view is complete when it first appears.
                            populateAppInstallAd(nativeAppInstallAd, adView);
                            // Clearing first means a later load replaces the previous ad instead
                            // of adding a second one beside it.
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adView);
                            adPlaceholder.setVisibility(View.VISIBLE);
                        }
                    });
            // Video creatives in the native ad start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            nativeAdBuilder.withNativeAdOptions(adOptions);
            // The failure handler is empty, so a failed native load leaves adPlaceholder as it was
            // and no retry is made.
            AdLoader adLoader = nativeAdBuilder.withAdListener(new AdListener() {@Override public void onAdFailedToLoad(int errorCode) {}
                    }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }else{

            new EventLogger(this).setNativeAdType(1);

            nativeAdBuilder = new AdLoader.Builder(PreviewWallpapersActivity.this, getString(R.string.admob_native_list))
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            // Show the content ad.
                            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_content_social, null);
                            // Same steps as the app-install branch, using the content layout and
                            // populateContentAd.
                            populateContentAd(nativeContentAd, adView);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adView);
                            adPlaceholder.setVisibility(View.VISIBLE);
                        }
                    });
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions).build();
            nativeAdBuilder.withNativeAdOptions(adOptions);
            AdLoader adLoader = nativeAdBuilder.withAdListener(new AdListener() {@Override public void onAdFailedToLoad(int errorCode) {}
                    }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        new EventLogger(this).setAdCounter(3);
        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);
        // The AppBrain banner is made visible 5000 ms after setup whether or not it has content.
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // UI thread, so the Runnable may touch the view.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);

        // The same string resource, read with Boolean.parseBoolean, drives test and logging mode
        // here and test mode for belbelix. Any value other than "true", ignoring case, gives
        // false.
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off))); //attivo o no i test in base a testing_on_off
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        amazonAdLayout = (AdLayout) findViewById(R.id.adviewamazon);
        amazonAdBack = (ImageView) findViewById(R.id.adback);
        // AmazonAdListener shows this layout on load. On failure it hides the layout and starts
        // the Appnext banner. Nothing loads this layout until AdMob has failed three times.
        amazonAdLayout.setListener(new AmazonAdListener());

        // onResume sets the counter again before its own request, so this value is soon replaced.
        adFailCount = 0; // resetto il contatore dei fallimenti admob
        adView = (AdView) findViewById(R.id.adView); //imposto la visualizzazione che alla fine un listner della admob rende visibile o meno
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    adFailCount = 0; // resetto il valore fallimenti ads caricate nelle pubblicità
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Trace from onResume, which leaves the counter at 1. The first failure sees 1,
                // increments to 2 and reloads. The second sees 2, increments to 3 and reloads. The
                // third sees 3, hides the banner and asks Amazon, so three failed requests in a
                // row switch providers.
                if (adFailCount >= 3) { //dopo 3 fallimenti admob nascondo la banner e carico amazon
                    adView.setVisibility(View.GONE);
                    amazonAdLayout.loadAd();
                } else { //fin quando fallisco riprovo il carimento di AdmobAd fino ad un massimo di 3
                    adFailCount++;
                    adView.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        glispaContainer = (FrameLayout) findViewById(R.id.adviewGlispa); //definisco il frame o area per caricare la banner glispa che funge da riserva

        com.belbelix.sdk.Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off))); //attivo o no i test in base a testing_on_off
        // Built here and kept in a field, so it exists when the Appnext error handler later passes
        // it to BannerAdPool.load.
        belbelixCallback = new BannerAdCallback() {
            @Override
            public void onAdLoaded(BannerAd belbelixAd) {
                glispaContainer.setVisibility(View.VISIBLE); //rendo visibile la banner caricata nel frame glispa
            }


            @Override
            public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                // This is the last fallback. On its failure, both the frame and amazonAdBack, the
                // background that onResume shows behind the banner area, are hidden, leaving no
                // banner.
                glispaContainer.setVisibility(View.GONE); //nascondo il frame glispa se la banner è fallita
                amazonAdBack.setVisibility(View.GONE); //nascondo lo sfondo della banner
            }

            @Override
            public void onAdOpened(BannerAd belbelixAd) {

            }

            @Override
            public void onAdClicked(BannerAd belbelixAd) {

            }

            @Override
            public void onAdClosed(BannerAd belbelixAd) {

            }


        };
        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String bannerId) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
                PreviewWallpapersActivity activity = PreviewWallpapersActivity.this;
                if (activity != null) { //setup la banner glispa
                    appnextBanner.setVisibility(View.GONE);
                    // Replaces the initial do-nothing belbelixAd with the banner BannerAdPool
                    // returns, sized 320x50 and reporting to belbelixCallback. Later onPause,
                    // onResume and onDestroy calls then reach this banner.
                    belbelixAd = com.belbelix.sdk.banner.BannerAdPool.load(PreviewWallpapersActivity.this, getString(R.string.belbelix_banner_id), glispaContainer, BannerSize.BANNER_SIZE_320x50, belbelixCallback);
                    // With auto refresh off, the banner does not fetch new ads on its own after
                    // this load.
                    belbelixAd.setAutoRefreshEnabled(false); //disattivo autorefresh
                }
            }
        });

        LinearLayout llBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from needs llBottomSheet to carry that behavior as a child of a
        // CoordinatorLayout in the layout. The callback registered below has empty bodies.
        bottomSheet = BottomSheetBehavior.from(llBottomSheet);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // react to state change
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // react to dragging events
            }
        });

        // Collapses the share panel first, then lets the network check choose. Online,
        // setWallpaper downloads the URL. Offline, setWallpaperOffline uses what the ImageView
        // currently shows.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    setWallpaper();
                } else {
                    setWallpaperOffline();
                }
            }
        });

        // Same shape as the set button. Online saves a timestamped download, and offline saves a
        // capture of the view.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    saveWallpaper();
                } else {
                    saveWallpaperOffline();
                }
            }
        });

        // Editing is offered only online. Without a network this shows the connection-error toast
        // and nothing else.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    showEditOptions();
                } else {
                    Toast.makeText(PreviewWallpapersActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles the panel. Other states, such as dragging or settling, match neither branch, so
        // a tap during the animation does nothing.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        wallpaperImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // Each share icon follows this pattern. Online, the URL is downloaded before sharing.
        // Offline, a capture of the ImageView is shared. Either way, the chosen method sets
        // shareTarget to that icon's code.
        shareFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    shareToFacebook();
                } else {
                    shareToFacebookOffline();
                }
            }
        });

        shareInstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    shareToInstagram();
                } else {
                    shareToInstagramOffline();
                }
            }
        });

        shareWhatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    shareToWhatsapp();
                } else {
                    shareToWhatsappOffline();
                }
            }
        });

        shareGooButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    shareToGoogle();
                } else {
                    shareToGoogleOffline();
                }
            }
        });

        shareTwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    shareToTwitter();
                } else {
                    shareToTwitterOffline();
                }
            }
        });

        shareMessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    shareToMessenger();
                } else {
                    shareToMessengerOffline();
                }
            }
        });

        // The others button uses code 7, which routes to the general chooser in shareFile rather
        // than to one package.
        shareOthersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewWallpapersActivity.this)) {
                    shareToOthers();
                } else {
                    shareToOthersOffline();
                }
            }
        });

        favoritesStore = new FavoritesStore(this);
        // Only the first element of "var_image" is used. The list is fetched twice, once for the
        // size check and once for the element.
        if (favoritesStore.getList("var_image").size() > 0) {
            wallpaper = (ImageEntry) favoritesStore.getList("var_image").get(0);
        } else {
            // With all fields null, getImage() returns null, so the Glide load and
            // recordWallpaperView below are skipped.
            wallpaper = new ImageEntry(null, null, null, null, null, null, null); //se la lista è vuota uso un elemento vuoto
        }

        if (wallpaper.getImage() != null) {
            // Spaces are percent-encoded before loading. thumbnail(0.01f) first shows the image at
            // one hundredth of its size while the full image loads. Example: "sad wall.jpg"
            // becomes "sad%20wall.jpg".
            Glide.with(this).load(wallpaper.getImage().replace(" ", "%20")).thumbnail(0.01f).into(wallpaperImage);
            // A view is counted only when there is an image to show.
            recordWallpaperView();
        }
        // A null TIPO or "normal" does nothing. "share" opens the panel and runs the others share.
        // Any other value saves the wallpaper. Example: a value of "download" takes the final else
        // and, when online, calls saveWallpaper.
        String tipo = getIntent().getStringExtra("TIPO");
        if (tipo != null) {
            if (!tipo.equals("normal")) {
                if (tipo.equals("share")) {
                    if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        shareToOthers();
                    } else {
                        // The offline variants read the ImageView's drawing cache. Posting them
                        // 600 ms later runs them after onCreate has returned, rather than before
                        // the view has been laid out and drawn.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                shareToOthersOffline();
                            }
                        }, 600);
                    }
                } else {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        saveWallpaper();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                saveWallpaperOffline();
                            }
                        }, 600);
                    }
                }
            }
        }
    }

    /**
     * Runtime permissions exist only from API 23, so only there is WRITE_EXTERNAL_STORAGE checked
     * before acting. Below it, no runtime check is made and the download starts directly.
     */
    private void saveWallpaper() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkSavePermission();
        } else {
            downloadWallpaper();
        }
    }

    /**
     * Same pattern as saveWallpaper. Each share wrapper differs only in the check method and the
     * download method it calls, and the download method fixes the shareTarget code.
     */
    private void shareToFacebook() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkFacebookPermission();
        } else {
            downloadAndShareFacebook();
        }
    }

    private void shareToInstagram() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkInstagramPermission();
        } else {
            downloadAndShareInstagram();
        }
    }

    private void shareToWhatsapp() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkWhatsappPermission();
        } else {
            downloadAndShareWhatsapp();
        }
    }

    private void shareToGoogle() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkGooglePermission();
        } else {
            downloadAndShareGoogle();
        }
    }

    private void shareToTwitter() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkTwitterPermission();
        } else {
            downloadAndShareTwitter();
        }
    }

    private void shareToMessenger() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkMessengerPermission();
        } else {
            downloadAndShareMessenger();
        }
    }

    private void shareToOthers() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkOthersPermission();
        } else {
            downloadAndShareOthers();
        }
    }

    /**
     * Leads to the online edit dialog. Its two choices download the image before opening an
     * editor.
     */
    private void showEditOptions() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkEditPermission();
        } else {
            openEditImageDialog();
        }
    }

    private void setWallpaper() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkSetPermission();
        } else {
            downloadAndSetWallpaper();
        }
    }

    /**
     * Offline counterpart of saveWallpaper. After the permission check it saves a capture of the
     * ImageView instead of downloading.
     */
    private void saveWallpaperOffline() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkSaveOfflinePermission();
        } else {
            saveCapturedImage();
        }
    }

    /**
     * The offline share wrappers mirror the online ones. The final call sets shareTarget and
     * shares a capture instead of a download.
     */
    private void shareToFacebookOffline() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkFacebookOfflinePermission();
        } else {
            shareCapturedToFacebook();
        }
    }

    private void shareToInstagramOffline() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkInstagramOfflinePermission();
        } else {
            shareCapturedToInstagram();
        }
    }

    private void shareToWhatsappOffline() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkWhatsappOfflinePermission();
        } else {
            shareCapturedToWhatsapp();
        }
    }

    private void shareToGoogleOffline() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkGoogleOfflinePermission();
        } else {
            shareCapturedToGoogle();
        }
    }

    private void shareToTwitterOffline() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkTwitterOfflinePermission();
        } else {
            shareCapturedToTwitter();
        }
    }

    private void shareToMessengerOffline() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkMessengerOfflinePermission();
        } else {
            shareCapturedToMessenger();
        }
    }

    private void shareToOthersOffline() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkOthersOfflinePermission();
        } else {
            shareCapturedToOthers();
        }
    }

    /**
     * After the check, the capture is written and offered to the system's set-as targets.
     */
    private void setWallpaperOffline() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkSetOfflinePermission();
        } else {
            setCapturedAsWallpaper();
        }
    }

    /**
     * There are three outcomes. If permission is granted, the action runs now. If it was denied
     * before and the rationale flag is true, the explaining dialog appears, and its continue
     * button requests with the same code. Otherwise, on a first request or after the user chose
     * not to be asked again, the system is asked directly. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkSavePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationaleSave();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
        } else {
            downloadWallpaper();
        }
    }

    /**
     * All share checks, online and offline, use showStorageRationale and
     * REQUEST_WRITE_STORAGE_SHARE. They differ only in the method run when permission is already
     * granted.
     */
    private void checkFacebookPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            downloadAndShareFacebook();
        }
    }

    private void checkInstagramPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            downloadAndShareInstagram();
        }
    }

    private void checkWhatsappPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            downloadAndShareWhatsapp();
        }
    }

    private void checkGooglePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            downloadAndShareGoogle();
        }
    }

    private void checkTwitterPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            downloadAndShareTwitter();
        }
    }

    private void checkMessengerPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            downloadAndShareMessenger();
        }
    }

    private void checkOthersPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            downloadAndShareOthers();
        }
    }

    /**
     * Edit uses showStorageRationaleDownload, whose continue button requests
     * REQUEST_WRITE_STORAGE_EDIT, so a grant opens the online edit dialog.
     */
    private void checkEditPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationaleDownload();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_EDIT);
            }
        } else {
            openEditImageDialog();
        }
    }

    /**
     * showStorageRationaleSet and REQUEST_WRITE_STORAGE_SET route a later grant back to
     * downloadAndSetWallpaper.
     */
    private void checkSetPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationaleSet();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SET);
            }
        } else {
            downloadAndSetWallpaper();
        }
    }

    /**
     * showStorageRationaleSaveOffline and REQUEST_WRITE_STORAGE_SAVE_OFFLINE route a later grant
     * to saveCapturedImage.
     */
    private void checkSaveOfflinePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationaleSaveOffline();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SAVE_OFFLINE);
            }
        } else {
            saveCapturedImage();
        }
    }

    private void checkFacebookOfflinePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            shareCapturedToFacebook();
        }
    }

    private void checkInstagramOfflinePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            shareCapturedToInstagram();
        }
    }

    private void checkWhatsappOfflinePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            shareCapturedToWhatsapp();
        }
    }

    private void checkGoogleOfflinePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            shareCapturedToGoogle();
        }
    }

    private void checkTwitterOfflinePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            shareCapturedToTwitter();
        }
    }

    private void checkMessengerOfflinePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            shareCapturedToMessenger();
        }
    }

    private void checkOthersOfflinePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
            }
        } else {
            shareCapturedToOthers();
        }
    }

    /**
     * showStorageRationaleOffline and REQUEST_WRITE_STORAGE_SET_OFFLINE route a later grant to
     * setCapturedAsWallpaper.
     */
    private void checkSetOfflinePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationaleOffline();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SET_OFFLINE);
            }
        } else {
            setCapturedAsWallpaper();
        }
    }

    private void downloadWallpaper() {
        // The task receives the raw image URL, and its background step encodes spaces before
        // connecting.
        new DownloadWallpaperTask(this).execute(wallpaper.getImage());
    }

    private void openEditImageDialog() {
        showEditImageDialog();
    }

    private void downloadAndSetWallpaper() {
        // Downloads to Wallpapers_Saved/LD.png and then offers the file to set-as targets.
        new SetAsWallpaperTask(this).execute(wallpaper.getImage());
    }

    private void downloadAndShareFacebook() {
        // shareTarget must be set before execute. shareWallpaperToApp reads it when the download
        // ends to pick the package.
        shareTarget = 1;
        new ShareWallpaperTask(this).execute(wallpaper.getImage());
    }

    private void downloadAndShareInstagram() {
        shareTarget = 2;
        new ShareWallpaperTask(this).execute(wallpaper.getImage());
    }

    private void downloadAndShareWhatsapp() {
        shareTarget = 3;
        new ShareWallpaperTask(this).execute(wallpaper.getImage());
    }

    private void downloadAndShareGoogle() {
        shareTarget = 4;
        new ShareWallpaperTask(this).execute(wallpaper.getImage());
    }

    private void downloadAndShareTwitter() {
        shareTarget = 5;
        new ShareWallpaperTask(this).execute(wallpaper.getImage());
    }

    private void downloadAndShareMessenger() {
        shareTarget = 6;
        new ShareWallpaperTask(this).execute(wallpaper.getImage());
    }

    private void downloadAndShareOthers() {
        shareTarget = 7;
        new ShareWallpaperTask(this).execute(wallpaper.getImage());
    }

    private void saveCapturedImage() {
        // Writes a timestamped capture to Quotes_Saved and passes it to MediaScanner. The boolean
        // result is discarded here.
        captureAndSaveQuote();
    }

    private void showLocalEditDialogNow() {
        showLocalEditDialog();
    }

    private void setCapturedAsWallpaper() {
        setCapturedAsWallpaperFile();
    }

    private void shareCapturedToFacebook() {
        // As with the online wrappers, the code is stored first because shareCapturedImage reads
        // it after writing the file.
        shareTarget = 1;
        shareCapturedImage();
    }

    private void shareCapturedToInstagram() {
        shareTarget = 2;
        shareCapturedImage();
    }

    private void shareCapturedToWhatsapp() {
        shareTarget = 3;
        shareCapturedImage();
    }

    private void shareCapturedToGoogle() {
        shareTarget = 4;
        shareCapturedImage();
    }

    private void shareCapturedToTwitter() {
        shareTarget = 5;
        shareCapturedImage();
    }

    private void shareCapturedToMessenger() {
        shareTarget = 6;
        shareCapturedImage();
    }

    private void shareCapturedToOthers() {
        shareTarget = 7;
        shareCapturedImage();
    }

    /**
     * Each case repeats one pattern. If the first result is granted, the pending action for that
     * code runs. Otherwise, for each denied permission whose rationale flag is now false, meaning
     * the user chose not to be asked again, the settings dialog is offered as the remaining way to
     * grant it. Example: denying save with that option gives DENIED plus a false flag, so
     * showPermissionSettingsDialog opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // grantResults can be empty when the request is interrupted, and the length check
                // treats that as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadWallpaper();
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // A false flag right after a denial shows that the system will no
                            // longer display the prompt. A true flag means the user may simply be
                            // asked again later, so nothing more happens.
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            case REQUEST_WRITE_STORAGE_SHARE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Thanks", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            case REQUEST_WRITE_STORAGE_EDIT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant for the edit code opens the online edit dialog, whose choices
                    // download before editing.
                    openEditImageDialog();
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            case REQUEST_WRITE_STORAGE_SET:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAndSetWallpaper();
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            case REQUEST_WRITE_STORAGE_SAVE_OFFLINE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveCapturedImage();
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            case REQUEST_WRITE_STORAGE_EDIT_OFFLINE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the dialog whose choices capture the ImageView instead of downloading.
                    showLocalEditDialogNow();
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            case REQUEST_WRITE_STORAGE_SET_OFFLINE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setCapturedAsWallpaper();
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The rationale dialogs share the layout dialog_permission_create and differ only in the
     * request code that the continue button sends. Close and not-now just dismiss, leaving the
     * action undone until the user taps again.
     */
    private void showStorageRationaleSave() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        // The animation style is set on the live window attributes before show, so the enter
        // animation uses DialogAnimation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A copy of the attributes is edited and then applied after show(), forcing WRAP_CONTENT
        // width and height on the displayed window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView btClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btConti = (Button) dialog.findViewById(R.id.bt_conti);
        btConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requesting with this action's code routes the user's answer back to the matching
                // case, here the save download.
                ActivityCompat.requestPermissions(PreviewWallpapersActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                dialog.dismiss();
            }
        });
        Button btNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Used by every share check. Continue requests REQUEST_WRITE_STORAGE_SHARE.
     */
    private void showStorageRationale() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView btClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btConti = (Button) dialog.findViewById(R.id.bt_conti);
        btConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(PreviewWallpapersActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SHARE);
                dialog.dismiss();
            }
        });
        Button btNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Used by the edit check. Continue requests REQUEST_WRITE_STORAGE_EDIT, whose grant opens
     * showEditImageDialog.
     */
    private void showStorageRationaleDownload() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView btClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btConti = (Button) dialog.findViewById(R.id.bt_conti);
        btConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(PreviewWallpapersActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_EDIT);
                dialog.dismiss();
            }
        });
        Button btNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Used by the set check. Continue requests REQUEST_WRITE_STORAGE_SET, whose grant downloads
     * and sets the wallpaper.
     */
    private void showStorageRationaleSet() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView btClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btConti = (Button) dialog.findViewById(R.id.bt_conti);
        btConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(PreviewWallpapersActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SET);
                dialog.dismiss();
            }
        });
        Button btNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Used by the offline save check. Continue requests REQUEST_WRITE_STORAGE_SAVE_OFFLINE, whose
     * grant saves a capture.
     */
    private void showStorageRationaleSaveOffline() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView btClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btConti = (Button) dialog.findViewById(R.id.bt_conti);
        btConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(PreviewWallpapersActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SAVE_OFFLINE);
                dialog.dismiss();
            }
        });
        Button btNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Used by the offline set check. Continue requests REQUEST_WRITE_STORAGE_SET_OFFLINE, whose
     * grant sets a capture as wallpaper.
     */
    private void showStorageRationaleOffline() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView btClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btConti = (Button) dialog.findViewById(R.id.bt_conti);
        btConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(PreviewWallpapersActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_SET_OFFLINE);
                dialog.dismiss();
            }
        });
        Button btNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shown when the system will no longer prompt for storage. Continue opens this app's details
     * page in system settings, where the user can grant the permission by hand. That page is
     * addressed by a package: URI built from getPackageName().
     */
    private void showPermissionSettingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_settings);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView btClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btConti = (Button) dialog.findViewById(R.id.bt_conti);
        btConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 123);
                dialog.dismiss();
            }
        });
        Button btNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The layout's des2 text is replaced with dialog_per_sub_4 each time this dialog is built.
        TextView des2 = (TextView) dialog.findViewById(R.id.des2);
        des2.setText(getResources().getString(R.string.dialog_per_sub_4));
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The online edit menu. Both choices dismiss first, then download the image in a task that
     * saves it as ie.png and opens the matching editor with TIPO "edit".
     */
    private void showEditImageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_image);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        AppCompatButton btQuote = (AppCompatButton) dialog.findViewById(R.id.quote);
        AppCompatButton btMeme = (AppCompatButton) dialog.findViewById(R.id.meme);
        ImageButton btClose = (ImageButton) dialog.findViewById(R.id.bt_close);
        btQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new SaveQuoteTask(PreviewWallpapersActivity.this).execute(wallpaper.getImage());
            }
        });
        btMeme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new SaveMemeTask(PreviewWallpapersActivity.this).execute(wallpaper.getImage());
            }
        });
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same layout and buttons as showEditImageDialog, but each choice captures the current
     * ImageView instead of downloading, so no network is needed.
     */
    private void showLocalEditDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_image);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        AppCompatButton btQuote = (AppCompatButton) dialog.findViewById(R.id.quote);
        AppCompatButton btMeme = (AppCompatButton) dialog.findViewById(R.id.meme);
        ImageButton btClose = (ImageButton) dialog.findViewById(R.id.bt_close);
        btQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                captureAndEditQuote();
            }
        });
        btMeme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                captureAndEditMeme();
            }
        });
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Writes a timestamped PNG of what the ImageView shows into Pictures/Quotes_Saved and hands
     * its path to MediaScanner. Returns true, or false on an IOException.
     */
    public boolean captureAndSaveQuote() {
        // Enabling, building and reading the drawing cache gives a bitmap of the view as drawn.
        // createBitmap copies it, so the copy survives the destroyDrawingCache on the next line.
        wallpaperImage.setDrawingCacheEnabled(true);
        wallpaperImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(wallpaperImage.getDrawingCache(true));
        wallpaperImage.destroyDrawingCache();
        wallpaperImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/"); // Creating a new directory in SdCard
        // mkdirs creates any missing folders and returns false when they already exist, and that
        // result is ignored. A real failure shows up as an IOException when the stream opens.
        dir.mkdirs();

        FileOutputStream fos = null;
        long time = System.currentTimeMillis(); //get time right now
        // Example: a time of 12345 gives LumodevQuote-12345.png, so saves made in different
        // milliseconds do not overwrite each other.
        String fileName = "LumodevQuote-" + time + ".png"; //set the photo name
        File imageFile = new File(dir, fileName);

        try {
            fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Rebuilds, from its parts, the same path that imageFile points to, so MediaScanner
            // receives it as a String.
            savedFilePath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Quotes_Saved/LumodevQuote-" + time + ".png";
            if (!savedFilePath.equals("Error")) {
                new MediaScanner(this, String.valueOf(new File(savedFilePath)));
            } else {
                Toast.makeText(this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
            }
            // Set back to the sentinel once the path has been used.
            savedFilePath = "Error";
            return true;

        } catch (IOException e) {
            Log.e("app", e.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Captures the view into the fixed name LD.png, overwriting any earlier file. It then offers
     * the file through a chooser to apps that accept ATTACH_DATA for an image, the set-as targets.
     * A failure to start the chooser is caught and ignored, and the method still returns true.
     */
    public boolean setCapturedAsWallpaperFile() {
        wallpaperImage.setDrawingCacheEnabled(true);
        wallpaperImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(wallpaperImage.getDrawingCache(true));
        wallpaperImage.destroyDrawingCache();
        wallpaperImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/"); // Creating a new directory in SdCard
        dir.mkdirs();

        FileOutputStream fos = null;
        long time = System.currentTimeMillis(); //get time right now
        String fileName = "LD.png"; //set the photo name
        File imageFile = new File(dir, fileName);

        try {
            fos = new FileOutputStream(imageFile);
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            try {
                Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");
                localIntent.setDataAndType(Uri.fromFile(imageFile), "image/*");
                localIntent.putExtra("mimeType", "image/*");
                startActivity(Intent.createChooser(localIntent, "Set as:"));
            } catch (Exception e) {
            }
            return true;

        } catch (IOException e) {
            Log.e("app", e.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Captures the view into Pictures/Memes_Saved/ie.png, the same folder and name that
     * SaveMemeTask writes. It then starts CreateMemesActivity with TIPO "edit" and no path extra,
     * so online and offline meme edits leave their image at the same location.
     */
    public boolean captureAndEditMeme() {
        wallpaperImage.setDrawingCacheEnabled(true);
        wallpaperImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(wallpaperImage.getDrawingCache(true));
        wallpaperImage.destroyDrawingCache();
        wallpaperImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Memes_Saved/"); // Creating a new directory in SdCard
        dir.mkdirs();

        FileOutputStream fos = null;
        long time = System.currentTimeMillis(); //get time right now
        String fileName = "ie.png"; //set the photo name
        File imageFile = new File(dir, fileName);

        try {
            fos = new FileOutputStream(imageFile);
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            Intent intslider = new Intent(this, CreateMemesActivity.class);
            intslider.putExtra("TIPO", "edit");
            startActivity(intslider);
            return true;

        } catch (IOException e) {
            Log.e("app", e.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Quote counterpart: writes Pictures/Quotes_Saved/ie.png, matching SaveQuoteTask's file, then
     * starts CreateQuotesActivity with TIPO "edit".
     */
    public boolean captureAndEditQuote() {
        wallpaperImage.setDrawingCacheEnabled(true);
        wallpaperImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(wallpaperImage.getDrawingCache(true));
        wallpaperImage.destroyDrawingCache();
        wallpaperImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/"); // Creating a new directory in SdCard
        dir.mkdirs();

        FileOutputStream fos = null;
        long time = System.currentTimeMillis(); //get time right now
        String fileName = "ie.png"; //set the photo name
        File imageFile = new File(dir, fileName);

        try {
            fos = new FileOutputStream(imageFile);
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            Intent intslider = new Intent(this, CreateQuotesActivity.class);
            intslider.putExtra("TIPO", "edit");
            startActivity(intslider);
            return true;

        } catch (IOException e) {
            Log.e("app", e.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Writes the capture to Quotes_Saved/LD.png, overwriting the previous one, then dispatches on
     * shareTarget the same way ShareWallpaperTask does. Returns false only when writing the file
     * throws an IOException.
     */
    public boolean shareCapturedImage() {
        wallpaperImage.setDrawingCacheEnabled(true);
        wallpaperImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(wallpaperImage.getDrawingCache(true));
        wallpaperImage.destroyDrawingCache();
        wallpaperImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/"); // Creating a new directory in SdCard
        dir.mkdirs();

        FileOutputStream fos = null;
        String fileName = "LD.png"; //set the photo name
        File imageFile = new File(dir, fileName);

        try {
            fos = new FileOutputStream(imageFile);
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // Example: shareTarget 3, set by shareCapturedToWhatsapp, sends only to that package
            // if it is installed, or otherwise shows the not-installed toast. A value of 7 falls
            // through to shareFile's general chooser.
            if (shareTarget == 1) {
                shareFileToPackage(imageFile, "image/*", "com.facebook.katana");
            } else if (shareTarget == 2) {
                shareFileToPackage(imageFile, "image/*", "com.instagram.android");
            } else if (shareTarget == 3) {
                shareFileToPackage(imageFile, "image/*", "com.whatsapp");
            } else if (shareTarget == 4) {
                shareFileToPackage(imageFile, "image/*", "com.google.android.apps.plus");
            } else if (shareTarget == 5) {
                shareFileToPackage(imageFile, "image/*", "com.twitter.android");
            } else if (shareTarget == 6) {
                shareFileToPackage(imageFile, "image/*", "com.facebook.orca");
            } else {
                shareFile(imageFile, "image/*");
            }
            return true;

        } catch (IOException e) {
            Log.e("app", e.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Downloads the wallpaper URL, writes it to Pictures/Quotes_Saved/ie.png and asks the media
     * scanner to index it. Then, on the UI thread, it opens CreateQuotesActivity with TIPO "edit",
     * or shows the network error if the download failed. The outcome travels in the bitmap field,
     * since the returned String is always null.
     */
    public class SaveQuoteTask extends AsyncTask<String, String, String> {
        URL imageUrl;
        Bitmap bitmap = null;
        File savedFile;
        private Context context;
        /**
         * Shown in onPreExecute and dismissed in the post-execute step on both the success and
         * failure paths.
         */
        private ProgressDialog progressDialog;

        public SaveQuoteTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The context passed in is the activity, which lets the ProgressDialog attach its
            // window. Being non-cancelable, it stays up until the post step dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Spaces become %20 before the URL is built, as in the Glide load. Example:
                // ".../sad wall.png" becomes ".../sad%20wall.png".
                imageUrl = new URL(args[0].replace(" ", "%20"));
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, which takes
                // the same failure route as an IOException.
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                File filepath = Environment.getExternalStorageDirectory();

                // Create the folder on external storage
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/");
                dir.mkdirs();

                // Create a name for the saved image
                String fileName = "ie.png";
                // The name is fixed, so each online quote edit overwrites the previous ie.png.
                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] paths = new String[]{savedFile.toString()};
                // Scanning makes the new file visible to gallery apps. The completion listener
                // does nothing.
                MediaScannerConnection.scanFile(PreviewWallpapersActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            openEditorAfterSave(args);
        }

        /**
         * Runs on the UI thread. It dismisses the progress dialog before either showing the
         * network error or opening the quote editor.
         */
        protected void openEditorAfterSave(String args) {
            PreviewWallpapersActivity activity = PreviewWallpapersActivity.this;
            if (activity != null) {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewWallpapersActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intslider = new Intent(PreviewWallpapersActivity.this, CreateQuotesActivity.class);
                intslider.putExtra("TIPO", "edit");
                startActivity(intslider);
            }
        }
    }

    /**
     * Same steps as SaveQuoteTask, but it writes Pictures/Memes_Saved/ie.png and opens
     * CreateMemesActivity.
     */
    public class SaveMemeTask extends AsyncTask<String, String, String> {
        URL imageUrl;
        Bitmap bitmap = null;
        File savedFile;
        private Context context;
        private ProgressDialog progressDialog;

        public SaveMemeTask(Context context) {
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
        protected String doInBackground(String... args) {
            try {
                imageUrl = new URL(args[0].replace(" ", "%20"));
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                File filepath = Environment.getExternalStorageDirectory();

                // Create the folder on external storage
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Memes_Saved/");
                dir.mkdirs();

                // Create a name for the saved image
                String fileName = "ie.png";
                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);

                // If the download failed, bitmap is null here and this throws, which the catch
                // below absorbs.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] paths = new String[]{savedFile.toString()};
                MediaScannerConnection.scanFile(PreviewWallpapersActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            openMemeEditorAfterSave(args);
        }

        /**
         * Dismisses the dialog, then opens the meme editor only when a bitmap was decoded.
         */
        protected void openMemeEditorAfterSave(String args) {
            PreviewWallpapersActivity activity = PreviewWallpapersActivity.this;
            if (activity != null) {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewWallpapersActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intslider = new Intent(PreviewWallpapersActivity.this, CreateMemesActivity.class);
                intslider.putExtra("TIPO", "edit");
                startActivity(intslider);
            }
        }
    }

    /**
     * Downloads to Pictures/Wallpapers_Saved/LD.png and then offers that file to ATTACH_DATA
     * targets, as setCapturedAsWallpaperFile does for a capture.
     */
    public class SetAsWallpaperTask extends AsyncTask<String, String, String> {
        URL imageUrl;
        Bitmap bitmap = null;
        File savedFile;
        private Context context;
        private ProgressDialog progressDialog;

        public SetAsWallpaperTask(Context context) {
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
        protected String doInBackground(String... args) {
            try {
                imageUrl = new URL(args[0].replace(" ", "%20"));
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                File filepath = Environment.getExternalStorageDirectory();

                // Create the folder on external storage
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Wallpapers_Saved/");
                dir.mkdirs();

                // Create a name for the saved image
                String fileName = "LD.png";
                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);


                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] paths = new String[]{savedFile.toString()};
                MediaScannerConnection.scanFile(PreviewWallpapersActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            attachWallpaper(args);
        }

        /**
         * bitmap decides success rather than savedFile, because the file is only written when the
         * download decoded.
         */
        protected void attachWallpaper(String args) {
            PreviewWallpapersActivity activity = PreviewWallpapersActivity.this;
            if (activity != null) {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewWallpapersActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");
                    localIntent.setDataAndType(Uri.fromFile(savedFile), "image/*");
                    localIntent.putExtra("mimeType", "image/*");
                    // If no activity can start the chooser, the exception is swallowed and the
                    // user sees nothing more after the dialog closes.
                    startActivity(Intent.createChooser(localIntent, "Set as:"));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Downloads to Pictures/Wallpapers_Saved/LD.png and then sends the file according to
     * shareTarget.
     */
    public class ShareWallpaperTask extends AsyncTask<String, String, String> {
        URL imageUrl;
        Bitmap bitmap = null;
        File savedFile;
        private Context context;
        private ProgressDialog progressDialog;

        public ShareWallpaperTask(Context context) {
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
        protected String doInBackground(String... args) {
            try {
                imageUrl = new URL(args[0].replace(" ", "%20"));
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                File filepath = Environment.getExternalStorageDirectory();

                // Create the folder on external storage
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Wallpapers_Saved/");
                dir.mkdirs();

                // Create a name for the saved image
                String fileName = "LD.png";
                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] paths = new String[]{savedFile.toString()};
                MediaScannerConnection.scanFile(PreviewWallpapersActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            shareWallpaperToApp(args);
        }

        /**
         * On failure, the toast is shown and nothing is shared. On success, the target is picked
         * from shareTarget.
         */
        protected void shareWallpaperToApp(String args) {
            PreviewWallpapersActivity activity = PreviewWallpapersActivity.this;
            if (activity != null) {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewWallpapersActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // shareTarget is read here, when the task finishes, not when it was started.
                if (shareTarget == 1) {
                    shareFileToPackage(savedFile, "image/*", "com.facebook.katana");
                } else if (shareTarget == 2) {
                    shareFileToPackage(savedFile, "image/*", "com.instagram.android");
                } else if (shareTarget == 3) {
                    shareFileToPackage(savedFile, "image/*", "com.whatsapp");
                } else if (shareTarget == 4) {
                    shareFileToPackage(savedFile, "image/*", "com.google.android.apps.plus");
                } else if (shareTarget == 5) {
                    shareFileToPackage(savedFile, "image/*", "com.twitter.android");
                } else if (shareTarget == 6) {
                    shareFileToPackage(savedFile, "image/*", "com.facebook.orca");
                } else {
                    shareFile(savedFile, "image/*");
                }
            }
        }
    }

    /**
     * Saves a timestamped copy in Pictures/Wallpapers_Saved. Unlike the other tasks, it reports
     * success through the activity field savedFilePath instead of the bitmap.
     */
    public class DownloadWallpaperTask extends AsyncTask<String, String, String> {
        URL imageUrl;
        Bitmap bitmap = null;
        File savedFile;
        private Context context;
        private ProgressDialog progressDialog;

        public DownloadWallpaperTask(Context context) {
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
        protected String doInBackground(String... args) {
            try {
                imageUrl = new URL(args[0].replace(" ", "%20"));
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                File filepath = Environment.getExternalStorageDirectory();

                // Create the folder on external storage
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Wallpapers_Saved/");
                dir.mkdirs();

                // Create a name for the saved image
                long time = System.currentTimeMillis(); //get time right now
                // Example: a time of 12345 gives LumodevWallpaper-12345.png, so repeated saves
                // keep separate files.
                String fileName = "LumodevWallpaper-" + time + ".png";
                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] paths = new String[]{savedFile.toString()};
                // Set only after compress and close have succeeded. A failed download or write
                // leaves the sentinel "Error", and the post step then shows the network error.
                // Example: the download fails, bitmap is null, compress throws before this line,
                // and savedFilePath stays "Error".
                savedFilePath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Wallpapers_Saved/LumodevWallpaper-" + time + ".png";
                MediaScannerConnection.scanFile(PreviewWallpapersActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            openSavedWallpaper(args);
        }

        /**
         * Runs on the UI thread after doInBackground, so it sees the path written on the worker
         * thread. Setting the field back to "Error" afterwards keeps the next save from reusing
         * this path.
         */
        protected void openSavedWallpaper(String args) {
            progressDialog.dismiss();
            PreviewWallpapersActivity activity = PreviewWallpapersActivity.this;
            if (activity != null) {
                if (!savedFilePath.equals("Error")) {
                    new MediaScanner(PreviewWallpapersActivity.this, String.valueOf(new File(savedFilePath)));
                } else {
                    Toast.makeText(PreviewWallpapersActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
                savedFilePath = "Error";
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Restarts the banner chain each time the activity comes to the front. Every banner slot is
     * hidden, the AdMob request is sent, and the Amazon background is shown until a listener
     * reveals a loaded banner. The counter is set to 0 and then incremented, so the AdMob failure
     * handler starts counting from 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // Before any Appnext error, this calls the initial BannerAd, whose methods do nothing.
        belbelixAd.onActivityResumed();
        adFailCount = 0; // resetto il valore fallimenti ads caricate nelle pubblicità
        adView.loadAd(new AdRequest.Builder().build()); //carico la banner admob
        adView.setVisibility(View.GONE); //imposto la visualizzazione che alla fine un listner della admob rende visibile o meno
        amazonAdLayout.setVisibility(View.GONE); //come per amazon
        glispaContainer.setVisibility(View.GONE); //come per glispa
        appnextBanner.setVisibility(View.GONE); //come per appnext
        amazonAdBack.setVisibility(View.VISIBLE);
        adFailCount++;
    }

    /**
     * Forwards pause to the banners that take lifecycle calls. AdMob's AdView is paused and
     * resumed together with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        belbelixAd.onActivityPaused();
     }

    /**
     * Releases the AdMob and Amazon banner views and notifies the belbelix banner when the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        amazonAdLayout.destroy();
        belbelixAd.onActivityDestroyed();
    }

    /**
     * Chooses the icon by whether wallpaper's id is found in "fav_wallpapers". An empty search
     * result shows the off icon. It reads optionsMenu, so it is called from onCreateOptionsMenu
     * after that field is stored.
     */
    public void refreshFavoriteIcon() {
        ArrayList<ImageEntry> pojolist = favoritesStore.findById(wallpaper.getId(), "fav_wallpapers");
        if (pojolist.size() == 0) {
            optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_fav_menu_off));
        } else {
            optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_fav_menu_on));
        }
    }

    /**
     * Sets the on icon directly instead of querying the store again.
     */
    public void addToFavorites() {
        favoritesStore.addItem(wallpaper, "fav_wallpapers"); //aggiungo il wallpaper ai preferiti
        Toast.makeText(getApplicationContext(), getResources().getText(R.string.added_fav), Toast.LENGTH_SHORT).show(); // e con il toast mostro che l' ho aggiunto

        optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_fav_menu_on));
    }

    /**
     * Removes by id and sets the off icon directly, mirroring addToFavorites.
     */
    public void removeFromFavorites() {
        favoritesStore.deleteById(wallpaper.getId(), "fav_wallpapers");
        Toast.makeText(getApplicationContext(), getResources().getText(R.string.removed_fav), Toast.LENGTH_SHORT).show();

        optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_fav_menu_off));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        // Must be stored before refreshFavoriteIcon, which reads optionsMenu.
        this.optionsMenu = menu; //salvo il menu corrente
        refreshFavoriteIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            // Acts as a toggle. Zero matches adds the wallpaper, and one or more matches removes
            // it by id.
            case R.id.action_favorite:
                ArrayList<ImageEntry> pojolist = favoritesStore.findById(wallpaper.getId(), "fav_wallpapers");
                int count= pojolist.size();
                if (count == 0) {
                    addToFavorites();
                }else{
                    removeFromFavorites();
                }
                break;
            default:
                // Unhandled items go to the superclass, whose result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void shareFile(File file, String type) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        share.setType(type);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share image File"));
    }

    /**
     * Restricting the intent with setPackage narrows the chooser to that one app. If the package
     * is missing, the not-installed toast is shown and nothing is sent.
     */
    public void shareFileToPackage(File file, String type, String packages) {
        if (isAppInstalled(packages)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            share.putExtra("android.content.Intent.EXTRA_TEXT", "Made with #http://play.google.com/store/apps/details?id=" + getPackageName() + " android app");
            share.setPackage(packages);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share) + ":"));
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package not on the device, so a normal
     * return means it is installed. GET_ACTIVITIES only adds activity data to a result that is
     * discarded.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Runs only when online. It fires the view-count request for the wallpaper id and stores the
     * current count in FavoritesStore. The in-memory count is raised by one when the request task
     * finishes. Example: views "41" is stored as "41" now, and the entry holds "42" afterwards.
     */
    private void recordWallpaperView() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The String[] is passed as execute's varargs array itself, so doInBackground can cast
            // its Object[] back to String[].
            new PreviewWallpapersActivity.IncrementViewTask().execute(new String[]{ApiConfig.URL_ADD_VIEW + wallpaper.getId()});
            favoritesStore.updateViews(wallpaper.getId(), wallpaper.getViews());
        }
    }

    /**
     * A raw AsyncTask, so parameters and results are typed Object and cast by hand in each step.
     */
    private class IncrementViewTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return pingServer((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            updateViewCount((String) o);
        }

        /**
         * Runs on the worker thread. The server's response is not used, and null is returned.
         */
        protected String pingServer(String... args) {
            NetworkUtils.sendRequest(args[0]);
            return null;
        }

        /**
         * Runs on the UI thread from onPostExecute. parseInt requires the views field to hold a
         * decimal integer string. Example: "41" becomes "42".
         */
        protected void updateViewCount(String result) {
            super.onPostExecute(result);
            PreviewWallpapersActivity activity = PreviewWallpapersActivity.this;
            if (activity != null) {
                int tot = Integer.parseInt(wallpaper.getViews());
                wallpaper.setViews("" + (tot + 1));
            }
        }
    }

    /**
     * The second step of the banner chain, reached only after AdMob's third failure.
     */
    class AmazonAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad adLayout, AdProperties adProperties) {
            amazonAdLayout.setVisibility(View.VISIBLE); //quando è arrivato l'annuncio amazon lo rendo visibile
        }

        @Override
        public void onAdFailedToLoad(Ad adLayout, AdError error) {
            amazonAdLayout.setVisibility(View.GONE); //se l'annuncio amazon è fallito lo rendo invisibile e carico appnext
            // Third step: the Appnext listener set up in bindViews shows this banner or moves on
            // to belbelix.
            appnextBanner.loadAd(new com.appnext.banners.BannerAdRequest());
        }
    }

    /**
     * Registers each asset view with the NativeAppInstallAdView, fills in the text, and chooses
     * between video and image. setNativeAd comes last, after every asset view is registered.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);
        // With video content, the MediaView plays it and the static image is hidden. Otherwise the
        // first image from getImages() is shown and the MediaView is hidden.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(((NativeAd.Image) nativeAppInstallAd.getImages().get(0)).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same registration for content ads, with an advertiser line added.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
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

        // The image is set only when the ad supplies at least one. Otherwise the ImageView keeps
        // whatever the layout gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Called after all asset views are registered and filled, as with the app-install ad.
        adView.setNativeAd(nativeContentAd);
    }
}
