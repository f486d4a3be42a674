/*
 * Shows one GIF or image, taken from the first entry of the FavoritesStore list var_image, and
 * lets the user save it to external storage, share it to a chosen app, or toggle it as a favorite.
 * onCreate sets up the toolbar and then setupViews, which wires the save, share and per-app
 * buttons, starts a native ad and a chain of fallback banners, loads the image with Glide, and may
 * start a save or share at once depending on the TIPO intent extra. Save and share both go through
 * a storage-permission check on API 23 and later, then run an AsyncTask that downloads the file in
 * the background and finishes on the main thread. The shareTarget field carries the chosen app
 * from the click to the end of the share task, and request codes 120 and 121 route permission
 * results to saving or sharing. The banner chain runs from the AdMob banner to the Amazon layout,
 * then AppNext, then Belbelix, and onResume restarts it.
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
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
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
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The inner tasks and listeners read and write this activity's fields directly, so those fields
 * are the shared state between clicks, downloads and ad callbacks.
 */
public class PreviewGifsActivity extends AppCompatActivity {

    /**
     * Set once in setupViews, either from storage or as an all-null ImageEntry when the var_image
     * list is empty.
     */
    ImageEntry currentGif;
    /**
     * Hidden only when the category id is the string 23; otherwise it is left as the layout
     * defines it.
     */
    ProgressBar gifProgress;
    /**
     * Captured in onCreateOptionsMenu. The favorite methods change its item 0, so they need the
     * menu to have been created first.
     */
    private Menu optionsMenu;

    /**
     * Holds both the var_image hand-over list and the fav_gifs favorites list, and receives view
     * counts from trackDownload.
     */
    FavoritesStore storage;

    /**
     * Read and changed only by the share, save and image click listeners and the TIPO share path;
     * its own callback does nothing.
     */
    private BottomSheetBehavior bottomSheet;
    private FloatingActionButton saveButton, shareButton;
    private ImageView facebookButton, instagramButton, whatsappButton,
            googlePlusButton, twitterButton, messengerButton;
    private AppCompatButton otherShareButton;
    private FrameLayout nativeAdContainer;
    /**
     * Full path of the last file SaveGifTask wrote. It changes only after a write completes, and
     * onSaveFinished passes it to MediaScanner.
     */
    String savedFilePath = "Error";
    /**
     * Each shareTo method sets a code from 1 to 7 before starting ShareGifTask, and
     * shareDownloadedGif reads it after the download. Any value outside 1 to 6, such as this
     * initial 7, opens the system chooser.
     */
    private int shareTarget = 7;

    /**
     * Rebuilt in whichever native-ad branch setupViews takes. It is only used there to build the
     * loader.
     */
    private AdLoader.Builder nativeAdLoaderBuilder;
    private AdView adView;
    private AdLayout amazonAdLayout;
    private AppBrainBanner appBrainBanner;
    private BannerView appnextBanner;
    private ImageView adBackImage;
    /**
     * Number of AdMob banner attempts counted so far. It is reset to 0 on a load and in onResume,
     * and once it reaches 3 the AdMob banner gives way to the Amazon layout.
     */
    private int adFailCount;
    /**
     * BannerAdPool places the Belbelix banner here. The container is hidden again when that banner
     * fails or when onResume restarts the chain.
     */
    private FrameLayout glispaContainer;
    //Placeholder until a real Belbelix banner is loaded
    private BannerAd belbelixAd = new BannerAd() {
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
     * Created in setupViews before the AppNext listener is attached, so it already exists when an
     * AppNext error passes it to BannerAdPool.load.
     */
    private BannerAdCallback belbelixCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setupToolbar and setupViews, because both look up views
        // by id in this layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_gifs);
        setupToolbar();
        setupViews();
        
    }

    //Setup Toolbar
    private void setupToolbar() {
        // The toolbar from the layout becomes the support action bar, which the up-arrow settings
        // and title below act on.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // Clears the title so only the up arrow shows. Unlike the checked block above, this call
        // assumes setSupportActionBar produced an action bar.
        getSupportActionBar().setTitle("");
    }

    //Setup View
    private void setupViews() {

        // The image view stays local because only its click listener and the Glide load below use
        // it.
        ImageView image = (ImageView) findViewById(R.id.image);
        saveButton = (FloatingActionButton) findViewById(R.id.btn_save);
        shareButton = (FloatingActionButton) findViewById(R.id.btn_share);
        gifProgress = (ProgressBar) findViewById(R.id.progressgif);

        facebookButton = (ImageView) findViewById(R.id.btn_share_fb);
        instagramButton = (ImageView) findViewById(R.id.btn_share_inst);
        whatsappButton = (ImageView) findViewById(R.id.btn_share_what);
        googlePlusButton = (ImageView) findViewById(R.id.btn_share_goo);
        twitterButton = (ImageView) findViewById(R.id.btn_share_tw);
        messengerButton = (ImageView) findViewById(R.id.btn_share_mess);
        otherShareButton = (AppCompatButton) findViewById(R.id.btn_share_others);
        nativeAdContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        //Load Native Ads, alternating between install and content ads
        if (new EventLogger(PreviewGifsActivity.this).shouldShowAppInstallAd()) {
            // Records the chosen native format in EventLogger: 0 for an install ad here, 1 for a
            // content ad in the other branch.
            new EventLogger(PreviewGifsActivity.this).setNativeAdType(0);

            // On load, the install layout is inflated, filled by populateInstallAdView, and put in
            // place of whatever the container held. Because of that removal, later loads never
            // stack two ads.
            nativeAdLoaderBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_list))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_app_install_social, null);
                            populateInstallAdView(appInstallAd, adView);
                            nativeAdContainer.removeAllViews();
                            nativeAdContainer.addView(adView);
                            nativeAdContainer.setVisibility(View.VISIBLE);
                        }
                    });

            // Video assets start muted. The other branch builds the same options.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            nativeAdLoaderBuilder.withNativeAdOptions(adOptions);

            // Load failures are ignored, so the container keeps its current visibility.
            AdLoader adLoader = nativeAdLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    //Do nothing
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            new EventLogger(PreviewGifsActivity.this).setNativeAdType(1);
            // Uses the same ad unit string as the install branch. Only the requested format, the
            // inflated layout and the populate method differ.
            nativeAdLoaderBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_list))
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd appInstallAd) {
                            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_content_social, null);
                            populateContentAdView(appInstallAd, adView);
                            // Clearing the container first means at most one native ad view is
                            // shown.
                            nativeAdContainer.removeAllViews();
                            nativeAdContainer.addView(adView);
                            nativeAdContainer.setVisibility(View.VISIBLE);
                        }
                    });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            nativeAdLoaderBuilder.withNativeAdOptions(adOptions);

            AdLoader adLoader = nativeAdLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    //Do nothing
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }

        //Banner AppBrain View Starting
        new EventLogger(this).setAdCounter(3);
        // The banner is found here, but only the delayed runnable below makes it visible.
        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);
        //Show the AppBrain banner after 5 seconds
        final Handler handler=new Handler();
        final Runnable r=new Runnable() {
            public void run()
            {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        };
        // The Handler is created on the main thread, so the runnable changes the view on the UI
        // thread 5000 ms after setup.
        handler.postDelayed(r,5*1000);

        //Setup Amazon Testing
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // One string resource drives Amazon testing, Amazon logging and Belbelix test mode.
        // Boolean.parseBoolean treats any value other than true, ignoring case, as false.
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        amazonAdLayout = (AdLayout) findViewById(R.id.adviewamazon);
        adBackImage = (ImageView) findViewById(R.id.adback);
        // AmazonAdListener moves the chain on to AppNext when this layout fails. Amazon's loadAd
        // is only called from the AdMob failure handler.
        amazonAdLayout.setListener(new AmazonAdListener());
        adFailCount = 0;

        //Admob Ad Loading
        adView = (AdView) findViewById(R.id.adView);
        // Each failure below 3 adds one to the counter and sends a new request; at 3 the banner is
        // hidden and Amazon takes over. Starting from onResume, which leaves the counter at 1,
        // failures seen at 1 and 2 retry and the failure seen at 3 falls through, so AdMob gets
        // three attempts in total.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                // A success resets the counter, so a later failure gets its full set of retries
                // again.
                adFailCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (adFailCount >= 3) {
                    //Show Amazon Ad if Admob Failed
                    adView.setVisibility(View.GONE);
                    amazonAdLayout.loadAd();
                } else {
                    adFailCount++;
                    adView.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        //Glispa Banner View
        glispaContainer = (FrameLayout) findViewById(R.id.adviewGlispa);
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));

        // Only load and failure do anything here. A load shows the container. A failure hides both
        // the container and the backdrop image, and since Belbelix is the last step of the chain,
        // no banner remains.
        belbelixCallback = new BannerAdCallback() {
            @Override
            public void onAdLoaded(BannerAd banner) {
                glispaContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened(BannerAd banner) {

            }

            @Override
            public void onAdClosed(BannerAd banner) {

            }

            @Override
            public void onAdClicked(BannerAd banner) {

            }

            @Override
            public void onAdFailed(BannerAd banner, ResponseStatus responseStatus) {
                //Hide the Glispa Banner and AmazonAd Back
                glispaContainer.setVisibility(View.GONE);
                adBackImage.setVisibility(View.GONE);
            }
        };

        //AppNext Banner View
        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);
        // Third step of the chain, reached only through AmazonAdListener's failure.
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String  bannerId) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError error) {
                // On an AppNext error, the Belbelix banner is loaded into glispaContainer at
                // 320x50. The returned object replaces the do-nothing field, so later lifecycle
                // calls reach the real banner, and auto refresh is turned off.
                super.onError(error);
                if (PreviewGifsActivity.this != null) {
                    //Load the Belbelix banner if AppNext failed
                    appnextBanner.setVisibility(View.GONE);
                    belbelixAd = BannerAdPool.load(PreviewGifsActivity.this,
                            getString(R.string.belbelix_banner_id),
                            glispaContainer,
                            BannerSize.BANNER_SIZE_320x50,
                            belbelixCallback);
                    belbelixAd.setAutoRefreshEnabled(false);
                }
            }
        });

        //GifShare Bottom Sheet
        LinearLayout bottomSheetL = (LinearLayout) findViewById(R.id.bottom_sheet);
        // The behavior comes from the bottom_sheet layout. The callback below is empty, so the
        // state is only read and set by the listeners further down.
        bottomSheet = BottomSheetBehavior.from(bottomSheetL);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float v) {

            }

            @Override
            public void onStateChanged(View view, int i) {

            }
        });

        //Save Button Click and Check Permission
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Close the bottomSheet if its open
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    // Collapses an open sheet before saving starts.
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // Saving needs a network connection because the GIF is downloaded again from its
                // URL rather than taken from the displayed view.
                if (NetworkUtils.isNetworkAvailable(PreviewGifsActivity.this)) {
                    saveGifIfPermitted();
                } else {
                    Toast.makeText(PreviewGifsActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Share Button Click toggles the BottomSheet
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the two settled states toggle. While the sheet is dragging or settling, a
                // tap does nothing.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        //Click to Hide BottomSheet
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image only closes an expanded sheet; it never opens it.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        //Share Facebook
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each per-app button below follows the same pattern: check the network, then call
                // that app's permission wrapper, which ends in the shareTo method that sets
                // shareTarget.
                if (NetworkUtils.isNetworkAvailable(PreviewGifsActivity.this)) {
                    shareFacebookIfPermitted();
                } else {
                    Toast.makeText(PreviewGifsActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Share Instagram
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsActivity.this)) {
                    shareInstagramIfPermitted();
                } else {
                    Toast.makeText(PreviewGifsActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Share WhatsApp
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsActivity.this)) {
                    shareWhatsAppIfPermitted();
                } else {
                    Toast.makeText(PreviewGifsActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Share GooglePlus
        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsActivity.this)) {
                    shareGooglePlusIfPermitted();
                } else {
                    Toast.makeText(PreviewGifsActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Share Twitter
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsActivity.this)) {
                    shareTwitterIfPermitted();
                } else {
                    Toast.makeText(PreviewGifsActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Share Messenger
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsActivity.this)) {
                    shareMessengerIfPermitted();
                } else {
                    Toast.makeText(PreviewGifsActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Check Other share
        otherShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button for other apps ends in shareToOthers, which uses code 7 and so the
                // chooser.
                if (NetworkUtils.isNetworkAvailable(PreviewGifsActivity.this)) {
                    shareOthersIfPermitted();
                } else {
                    Toast.makeText(PreviewGifsActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The item to preview is handed over through the var_image list. Only its first element is
        // used, and getList is called twice.
        storage = new FavoritesStore(this);
        if (storage.getList("var_image").size() > 0) {
            currentGif = (ImageEntry) storage.getList("var_image").get(0);
        } else {
            // Built with seven nulls. When getImage gives null, the Glide load and the tracking
            // below are skipped.
            currentGif = new ImageEntry(null, null, null, null, null, null, null);
        }

        //If its a photo, dont show the Progress
        if ("23".equals(currentGif.getCid())) {
            // The comparison calls equals on the literal, so a null category id simply leaves the
            // progress bar shown.
            gifProgress.setVisibility(View.GONE);
        }

        //Load the image, showing a small thumbnail first
        if (currentGif.getImage() != null) {
            // Spaces become %20, matching the download URLs the tasks build. thumbnail(0.01f)
            // first shows the same image at one hundredth of its size while the full file loads.
            Glide.with(this).load(currentGif.getImage().replace(" ", "%20")).thumbnail(0.01f).into(image);

            //Track the Downloads and Views
            trackDownload();
        }

        //Get the Type
        String tipo = getIntent().getStringExtra("TIPO");

        // A null or normal value only previews. share expands the sheet and starts the chooser
        // flow, and any other non-null value starts the save flow at once.
        if (tipo != null) {
            if (!tipo.equals("normal")) {

                if (tipo.equals("share")) {
                    if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    // This path goes straight to the permission wrapper, without the network check
                    // the buttons make.
                    shareOthersIfPermitted();
                } else {
                    //Save
                    saveGifIfPermitted();
                }
            }
        }
    }

    //region Check & Save Permission
    private void saveGifIfPermitted() {
        //Check and Launch Save Task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from API 23 (M). Below that, the storage
            // permission is granted at install time, so saving starts directly.
            requestSaveGifPermission();
        } else {
            saveGif();
        }
    }

    /**
     * This wrapper and those below mirror saveGifIfPermitted. They differ only in which request
     * method and which shareTo method they call.
     */
    private void shareFacebookIfPermitted() {
        //Check and Launch Share Task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestFacebookSharePermission();
        } else {
            shareToFacebook();
        }
    }

    private void shareInstagramIfPermitted() {
        //Check and Launch Share Task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestInstagramSharePermission();
        } else {
            shareToInstagram();
        }
    }

    private void shareWhatsAppIfPermitted() {
        //Check and Launch Share Task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestWhatsAppSharePermission();
        } else {
            shareToWhatsApp();
        }
    }

    private void shareGooglePlusIfPermitted() {
        //Check and Launch Share Task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestGooglePlusSharePermission();
        } else {
            shareToGooglePlus();
        }
    }

    private void shareTwitterIfPermitted() {
        //Check and Launch Share Task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestTwitterSharePermission();
        } else {
            shareToTwitter();
        }
    }

    private void shareMessengerIfPermitted() {
        //Check and Launch Share Task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMessengerSharePermission();
        } else {
            shareToMessenger();
        }
    }

    private void shareOthersIfPermitted() {
        //Check and Launch Share Task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOthersSharePermission();
        } else {
            shareToOthers();
        }
    }

    /**
     * Request code 120 marks a save, so onRequestPermissionsResult starts saveGif when it is
     * granted. If the system says a rationale is due, the custom dialog is shown instead, and its
     * continue button makes the same request.
     */
    private void requestSaveGifPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again.
                showStoragePermissionDialog();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        120);
            }
        } else {
            // Permission has already been granted, start the saving task
            saveGif();
        }
    }

    /**
     * All share requests use code 121. On a grant, the result handler only shows a toast, so no
     * share task starts from there.
     */
    private void requestFacebookSharePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again.
                showSharePermissionDialog();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted, start the sharing task
            shareToFacebook();
        }
    }

    private void requestInstagramSharePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again.
                showSharePermissionDialog();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted, start the sharing task
            shareToInstagram();
        }
    }

    private void requestWhatsAppSharePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again.
                showSharePermissionDialog();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted, start the sharing task
            shareToWhatsApp();
        }
    }

    private void requestGooglePlusSharePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again.
                showSharePermissionDialog();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted, start the sharing task
            shareToGooglePlus();
        }
    }

    private void requestTwitterSharePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again.
                showSharePermissionDialog();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted, start the sharing task
            shareToTwitter();
        }
    }

    private void requestMessengerSharePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again.
                showSharePermissionDialog();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted, start the sharing task
            shareToMessenger();
        }
    }

    /**
     * Also reached from the TIPO share path in setupViews.
     */
    private void requestOthersSharePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again.
                showSharePermissionDialog();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted, start the sharing task
            shareToOthers();
        }
    }

    //endregion

    //region Save/Share Tasks
    private void saveGif() {
        //Start Gif Save Task
        new SaveGifTask(this)
                .execute(new String[]{currentGif.getImage()});
    }

    /**
     * Each shareTo method stores its code before starting the task, because the task reads
     * shareTarget only after the download. Codes run 1 to 6 in this order, and shareToOthers uses
     * 7.
     */
    private void shareToFacebook() {
        shareTarget = 1;
        new ShareGifTask(this).execute(new String[]{currentGif.getImage()});
    }

    private void shareToInstagram() {
        shareTarget = 2;
        new ShareGifTask(this).execute(new String[]{currentGif.getImage()});
    }

    private void shareToWhatsApp() {
        shareTarget = 3;
        new ShareGifTask(this).execute(new String[]{currentGif.getImage()});
    }

    private void shareToGooglePlus() {
        shareTarget = 4;
        new ShareGifTask(this).execute(new String[]{currentGif.getImage()});
    }

    private void shareToTwitter() {
        shareTarget = 5;
        new ShareGifTask(this).execute(new String[]{currentGif.getImage()});
    }

    private void shareToMessenger() {
        shareTarget = 6;
        new ShareGifTask(this).execute(new String[]{currentGif.getImage()});
    }

    private void shareToOthers() {
        shareTarget = 7;
        new ShareGifTask(this).execute(new String[]{currentGif.getImage()});
    }

    //endregion

    //region AsyncTask Gif Save
    public class SaveGifTask extends AsyncTask {
        /**
         * Used to build the progress dialog. inputStream, url and file are filled in by the
         * background method.
         */
        private Context context;
        private ProgressDialog progressDialog;
        InputStream inputStream;
        URL url;
        File file;

        public SaveGifTask(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show a non cancellable Loading dialog while its saving
            progressDialog = new ProgressDialog(context);
            // The dialog cannot be cancelled, so it stays until onSaveFinished dismisses it.
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // saveGif passes a String[] as the varargs array, so params is that same one-element
            // String[] and the cast succeeds.
            return downloadAndSaveGif((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, where the dialog can be dismissed. The result passed on is
            // always null.
            onSaveFinished((String) o);
        }

        //Image Saver Task
        protected String downloadAndSaveGif(String... args) {
            // The connection opens in its own try block. If it fails, inputStream stays unset, the
            // read in the second block throws, and that exception is caught and printed, so no
            // file is written and no path is recorded.
            try {
                url = new URL(args[0].replace(" ", "%20"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                inputStream = conn.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Files go to Pictures/Gifs_Saved under the external storage root. mkdirs does
                // nothing when the folder already exists.
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Gifs_Saved/");
                dir.mkdirs();
                // The time in milliseconds makes each name distinct. For tiempo 1500000000000 the
                // file is SadGif-1500000000000.gif.
                long tiempo = System.currentTimeMillis();
                String fileName = "SadGif-" + tiempo + ".gif";
                file = new File(dir, fileName);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int current = 0;
                // The whole response is buffered in memory one byte at a time before a single
                // write. The output file is therefore only created once the download has finished.
                while ((current = bis.read()) != -1) {
                    baos.write(current);
                }
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                inputStream.close();

                // Rebuilds the same path from the storage root and stores it for onSaveFinished.
                // This line is reached only after the write and both closes succeed.
                savedFilePath = new StringBuilder()
                        .append(Environment.getExternalStorageDirectory().getPath())
                        .append("/Pictures/Gifs_Saved")
                        .append("/SadGif-" + tiempo +".gif").toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null in every case; the outcome reaches the main thread through
            // savedFilePath instead.
            return null;
        }

        //What to do once the save has finished: stop the progress dialog and scan the file
        protected void onSaveFinished(String result) {

            // Dismissed first, so the dialog goes away whether or not the save worked.
            progressDialog.dismiss();

            if (PreviewGifsActivity.this != null) {

                //Scan the Gallery
                new MediaScanner(PreviewGifsActivity.this, String.valueOf(new File(savedFilePath)));
            }
        }
    }

    /**
     * Downloads like SaveGifTask, but into one fixed file, and then hands that file to the app
     * selected by shareTarget.
     */
    public class ShareGifTask extends AsyncTask {
        private Context context;
        private ProgressDialog progressDialog;
        InputStream inputStream;
        URL url;
        File file;

        public ShareGifTask(Context context) {
            // The context is kept only to build the progress dialog.
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show a non cancellable Loading dialog while its saving
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Same cast as in SaveGifTask; each shareTo method passes a one-element String[] with
            // the image URL.
            return downloadGifForShare((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            shareDownloadedGif((String) o);
        }

        //Downloads the Gif to a fixed file used for sharing
        protected String downloadGifForShare(String... args) {

            try {
                // Uses the same %20 encoding as the Glide load, then opens the connection
                // separately from the file write.
                url = new URL(args[0].replace(" ", "%20"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                inputStream = conn.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Gifs_Saved/");
                dir.mkdirs();
                long tiempo = System.currentTimeMillis();
                // Fixed name, so every share overwrites the file the previous share wrote in the
                // same folder.
                String fileName = "KD.gif";
                file = new File(dir, fileName);
                // As in SaveGifTask, a failed connection makes this read throw, and the catch
                // below prints the error.
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baos.write(current);
                }
                // The file is opened only after the full response has been read into memory.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                inputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always null. The file to share reaches the main thread through the task's file
            // field.
            return null;
        }

        //What to do once the download has finished: stop the progress dialog and share the file
        protected void shareDownloadedGif(String result) {

            if (PreviewGifsActivity.this != null) {
                // shareTarget is read now, after the download, from the activity field the shareTo
                // method set before execute.
                progressDialog.dismiss();

                //1-FB, 2-Insta, 3-WhatsApp, 4-Google+, 5-Tw, 6-Mess, other-AppChooser
                if (shareTarget == 1) {
                    //FaceBook
                    shareFileToApp(file, "image/*", "com.facebook.katana");
                } else if (shareTarget == 2) {
                    //Insta
                    shareFileToApp(file, "image/*", "com.instagram.android");
                } else if (shareTarget == 3) {
                    //WhatsApp
                    shareFileToApp(file, "image/*", "com.whatsapp");
                } else if (shareTarget == 4) {
                    //PlusGoogle
                    shareFileToApp(file, "image/*", "com.google.android.apps.plus");
                } else if (shareTarget == 5) {
                    //Twitter
                    shareFileToApp(file, "image/*", "com.twitter.android");
                } else if (shareTarget == 6) {
                    //Messenger
                    shareFileToApp(file, "image/*", "com.facebook.orca");
                } else {
                    //Others. Share Gif via AppChooser
                    shareFile(file, "image/*");
                }
            }
        }
    }
    //endregion

    //region Permission Dialogs
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only codes 120 and 121 are handled. Any other code falls out of the switch with no
        // effect.
        switch (requestCode) {
            case 120: {
                // if request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, start the save task
                    saveGif();

                } else {
                    // Each denied entry is checked again. If the system no longer wants a
                    // rationale after a denial, the user has chosen not to be asked again, and the
                    // settings dialog opens. Each request here asks for one permission, so the
                    // loop runs once.
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // user rejected the permission
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                // user also CHECKED "never ask again",
                                // direct to the app settings
                                showSettingsPermissionDialog();

                            }
                        }

                    }
                }

                // Returning here keeps the save branch from reaching the share case.
                return;
            }

            // Code 121 covers every share app. A grant shows a short toast only.
            case 121: {
                // if request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(this, "Thanks", Toast.LENGTH_SHORT).show();

                } else {
                    // Same denial handling as the save branch, leading to the same settings
                    // dialog.
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // user rejected the permission
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                // user also CHECKED "never ask again",
                                // direct to the app settings
                                showSettingsPermissionDialog();

                            }
                        }

                    }
                }

                return;
            }
        }
    }

    private void showStoragePermissionDialog() {

        // Built from dialog_permission_create with no title bar. The copied window attributes are
        // set to wrap the content and applied after show().
        final Dialog dialog = new Dialog(PreviewGifsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //Show Main View
        ImageView close = (ImageView) dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Continue asks again with code 120, so a grant leads straight into saveGif.
        Button conti = (Button) dialog.findViewById(R.id.bt_conti);
        conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request the permission.
                ActivityCompat.requestPermissions(PreviewGifsActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        120);

                dialog.dismiss();
            }
        });

        // Not now and the close icon only dismiss, so nothing is requested.
        Button notnow = (Button) dialog.findViewById(R.id.bt_notnow);
        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Applies the wrap-content size to the shown dialog's window.
        dialog.getWindow().setAttributes(wmlp);

    }

    /**
     * Same layout and buttons as the storage dialog. Only the request code differs: 121, which
     * sends the result to the share branch.
     */
    private void showSharePermissionDialog() {

        final Dialog dialog = new Dialog(PreviewGifsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //Show Main View
        ImageView close = (ImageView) dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button conti = (Button) dialog.findViewById(R.id.bt_conti);
        conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request the permission.
                ActivityCompat.requestPermissions(PreviewGifsActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);

                dialog.dismiss();
            }
        });

        Button notnow = (Button) dialog.findViewById(R.id.bt_notnow);
        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(wmlp);

    }

    /**
     * Shown when the permission can no longer be requested from the app. It uses its own layout,
     * and des2 gets its text from a string resource.
     */
    private void showSettingsPermissionDialog() {

        final Dialog dialog = new Dialog(PreviewGifsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_settings);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //Show Main View
        ImageView close = (ImageView) dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button conti = (Button) dialog.findViewById(R.id.bt_conti);
        conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open the app settings so the user can grant the permission.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package Uri opens this app's own details screen in system settings, where
                // the user can grant storage access by hand.
                Uri uri = Uri.fromParts("package", PreviewGifsActivity.this.getPackageName(), null);
                intent.setData(uri);
                // The intent is started with request code 123.
                startActivityForResult(intent, 123);
                dialog.dismiss();
            }
        });

        Button notnow = (Button) dialog.findViewById(R.id.bt_notnow);
        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView des2 = (TextView) dialog.findViewById(R.id.des2);
        des2.setText(getResources().getString(R.string.dialog_per_sub_4));

        dialog.show();
        dialog.getWindow().setAttributes(wmlp);

    }
    //endregion

    @Override
    public void onBackPressed() {
        // Leaves the screen on back.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        // Order on resume: resume the AdMob view, forward the resume to belbelixAd, then restart
        // the banner chain.
        super.onResume();
        //Admob handler
        if (adView != null) adView.resume();

        //Belbelix Handler
        belbelixAd.onActivityResumed();

        // Each resume restarts the banner chain from AdMob: the counter resets, a new request goes
        // out, every banner is hidden, and the backdrop image shows until a listener makes one
        // visible.
        adFailCount = 0;
        adView.loadAd(new AdRequest.Builder().build());
        //Set Glispa Ad/AmazonAdBack
        adView.setVisibility(View.GONE);
        amazonAdLayout.setVisibility(View.GONE);
        glispaContainer.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);
        adBackImage.setVisibility(View.VISIBLE);
        // Leaves the counter at 1 after this request, which the AdMob listener's retry trace
        // builds on.
        adFailCount++;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // belbelixAd is still the do-nothing object unless AppNext has failed during this
        // activity's life.
        if (adView != null) adView.pause();

        belbelixAd.onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        // Releases the AdMob view and the Amazon layout, and forwards the destroy to belbelixAd.
        super.onDestroy();
        //Admob
        if (adView != null) adView.destroy();

        //Amazon
        amazonAdLayout.destroy();
        //Belbelix
        belbelixAd.onActivityDestroyed();
    }

    /**
     * An empty findById result in fav_gifs means the item is not a favorite. Item 0 of
     * menu_preview is treated as the favorite action.
     */
    public void updateFavoriteIcon() {
        ArrayList<ImageEntry> byCid = storage.findById(currentGif.getId(), "fav_gifs");
        if (byCid.size() == 0) {
            optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_fav_menu_off));
        } else {
            optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_fav_menu_on));
        }
    }

    /**
     * Adds the current item to fav_gifs and sets the icon directly, without a second lookup.
     */
    public void addFavorite() {
        storage.addItem(currentGif, "fav_gifs");
        Toast.makeText(getApplicationContext(), getResources().getText(R.string.added_fav), Toast.LENGTH_SHORT).show();
        optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_fav_menu_on));
    }

    public void removeFavorite() {
        // Removes by id, so every fav_gifs entry matching that id is affected, as FavoritesStore
        // defines.
        storage.deleteById(currentGif.getId(), "fav_gifs");
        Toast.makeText(getApplicationContext(), getResources().getText(R.string.removed_fav), Toast.LENGTH_SHORT).show();

        optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_fav_menu_off));
    }

    //region Menu Create/Select
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        // Stored before updateFavoriteIcon, which reads it.
        optionsMenu = menu;
        updateFavoriteIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // true marks home and favorite as handled; other items get the superclass result.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_favorite:
                // Toggles by looking up the current id in fav_gifs each time rather than keeping a
                // flag.
                ArrayList<ImageEntry> byCid = storage.findById(currentGif.getId(), "fav_gifs");
                if (byCid.size() == 0) {
                    addFavorite();
                } else {
                    removeFavorite();
                }
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }
    //endregion

    //Share File using AppChooser
    public void shareFile(File file, String shareType) {
        Intent intentshareFile = new Intent(Intent.ACTION_SEND);

        intentshareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));

        intentshareFile.setType(shareType);
        intentshareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intentshareFile, "Share image File"));

    }

    //Share File to an Specific App
    public void shareFileToApp(File file, String shareType, String packageName) {
        // The installation is checked first, so a missing app gives a toast instead of opening the
        // chooser. setPackage limits the chooser to that single app, and EXTRA_TEXT adds a line
        // with a store link built from this app's package name.
        if (isAppInstalled(packageName)) {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType(shareType);

            waIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            waIntent.putExtra(Intent.EXTRA_TEXT, "Made with #http://play.google.com/store/apps/details?id=" + getPackageName() + " android app");
            //Target the given app
            waIntent.setPackage(packageName);
            waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //Show the chooser dialog
            startActivity(Intent.createChooser(waIntent, getResources().getString(R.string.share) + ":"));
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    //Check if a specific App is Installed
    private boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, which leaves
        // installed false. Only whether the lookup throws decides the result.
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, 1);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed
        }
        return installed;
    }

    //region AsyncTask and AmazonAd Listener and Ad Load
    private void trackDownload() {
        // Without a network, neither the server ping nor the local save of the count happens.
        // saveViews receives the count as read now, before updateDownloadCount adds one.
        if (NetworkUtils.isNetworkAvailable(PreviewGifsActivity.this)) {
            new TrackingTask().execute(new String[]{ApiConfig.VIEW_COUNT_URL + currentGif.getId()});
            storage.saveViews(currentGif.getId(), currentGif.getViews());
        }
    }

    /**
     * Sends one request to the tracking URL off the main thread, then raises the in-memory view
     * count on the main thread.
     */
    private class TrackingTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return pingTrackingUrl((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            updateDownloadCount((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String pingTrackingUrl(String... args) {
            // The response is not used; the method returns null either way.
            NetworkUtils.sendRequest(args[0]);
            return null;
        }

        protected void updateDownloadCount(String result) {
            super.onPostExecute(result);
            if (PreviewGifsActivity.this != null) {
                // Views are kept as a string, so the count is parsed, raised by one and stored
                // back: 41 becomes 42. The result of the request is not checked.
                int tot = Integer.parseInt(currentGif.getViews());
                currentGif.setViews("" + (tot + 1));
            }
        }
    }

    /**
     * Second step of the banner chain, entered only when the AdMob listener gives up.
     */
    class AmazonAdListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adInfo) {
            // A loaded Amazon ad ends the chain here; AppNext is never requested.
            amazonAdLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError errorCode) {
            // A failure hides the layout and passes the chain to AppNext.
            amazonAdLayout.setVisibility(View.GONE);
            //Show AppNext if Amazon Failed
            appnextBanner.loadAd(new BannerAdRequest());
        }
    }
    //endregion

    //region Native Ads
    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                       NativeAppInstallAdView adView) {
        // Get the VideoController

        VideoController vc = nativeAppInstallAd.getVideoController();
        // The headline, body and call-to-action views are registered with the ad view before their
        // text is set from the ad.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAppInstallAd has a video asset.

        com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Only one of the two views is used. Video ads get the media view and the image view is
        // hidden; otherwise the first image is shown and the media view is hidden.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // At least one image is guaranteed.
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            // Reads the first entry directly, with no size check, unlike the content-ad path.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,

                                       NativeContentAdView adView) {
        // Registers the same text fields as install ads, plus the advertiser view and a plain
        // image view in place of a media view.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // Content ads can arrive with no images.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        // When the list is empty, the image view keeps whatever the inflated layout gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }
    //endregion
}
