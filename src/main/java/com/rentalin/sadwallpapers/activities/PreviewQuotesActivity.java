/*
 * Shows one quote image full screen and lets the user save it, set it as wallpaper, open it in a
 * quote or meme editor, share it to a chosen app, and toggle it as a favourite. The quote is the
 * first entry of the "var_image" list in FavoritesStore, and its image URL feeds both the Glide
 * preview and every online action. The save, set, edit and share-target buttons each pick an
 * online path, which downloads that URL on an AsyncTask, or an offline path, which writes the
 * preview ImageView's drawing cache to external storage. On Android 6.0 and later both paths first
 * go through a WRITE_EXTERNAL_STORAGE check, and onRequestPermissionsResult switches on the
 * request code that check used. Share paths pass their destination through the shareTarget field,
 * which is set before the download or capture and read once the file is ready. Banner ads form a
 * chain (AdMob with retries, then Amazon, then Appnext, then Belbelix) that onResume restarts each
 * time.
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
import android.support.v7.app.ActionBar;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PreviewQuotesActivity extends AppCompatActivity {

    /**
     * The quote being previewed, filled in setupViews from the first "var_image" entry, or an
     * ImageEntry with every field null when that list is empty; in that case getImage() is null
     * and the Glide load and view counting are skipped.
     */
    ImageEntry quote;
    /**
     * Created in setupViews; it supplies the previewed quote, the language preference that picks
     * the view-count endpoint, and the favourites lookups behind the menu heart.
     */
    FavoritesStore dataStore;
    //ADS
    private AdView adView;
    /**
     * Made visible by a 5 second delayed post in setupViews; onResume never hides it again, so
     * once shown it stays for the life of the activity.
     */
    private AppBrainBanner appBrainBanner;
    /**
     * Second link of the banner chain: it is only asked to load from AdMob's onAdFailedToLoad once
     * the retries are used up, and AmazonAdListener passes control to appnextBanner when it fails.
     */
    private AdLayout amazonAdLayout;
    /**
     * Local backdrop that onResume shows while the network banners load; only the Belbelix
     * callback's onAdFailed hides it.
     */
    private ImageView adBackImage;
    /**
     * Holds the Belbelix banner; its onAdLoaded shows it, its onAdFailed hides it, and every
     * onResume hides it again.
     */
    private FrameLayout glispaContainer;
    /**
     * Built in setupViews and handed to BannerAdPool.load when the Appnext banner reports an
     * error.
     */
    private BannerAdCallback belbelixCallback;
    /**
     * Third link of the chain; AmazonAdListener calls its loadAd when Amazon fails, and its own
     * onError starts the Belbelix banner.
     */
    private BannerView appnextBanner;
    // native ads
    private AdLoader.Builder nativeAdLoader;
    /**
     * Native ad container; each successful native load replaces its children with the freshly
     * bound ad view and makes it visible.
     */
    private FrameLayout adPlaceholder;
    // Declaring the BottomSheetBehavior
    private BottomSheetBehavior bottomSheet;
    // the FAB
    private FloatingActionButton btnSave;
    /**
     * Only toggles the share bottom sheet; the actual sharing starts from the icon buttons inside
     * the sheet.
     */
    private FloatingActionButton btnShare;
    private FloatingActionButton btnSet;
    private FloatingActionButton btnEdit;
    // the share bottomsheet buttons
    private ImageView btnShareFb;
    private ImageView btnShareInst;
    private ImageView btnShareWhats;
    private ImageView btnShareGoogle;
    private ImageView btnShareTwitter;
    private ImageView btnShareMessenger;
    /**
     * Routes to the plain system chooser with no target package, which is shareTarget 7.
     */
    private AppCompatButton btnShareOthers;
    // the image placeholder
    private ImageView previewImage;
    /**
     * Path of the file just written by QuoteSaveTask or saveBitmapToGallery, or the sentinel
     * "Error". It is set only after the PNG write succeeds, so showSaveResult reads it as the
     * success flag, then both writers reset it to "Error" so the next save starts from failure.
     */
    String imagePath = "Error";
    /**
     * Destination for the next share: 1 Facebook, 2 Instagram, 3 WhatsApp, 4 Google Plus, 5
     * Twitter, 6 Messenger, and 7 or any other value the generic chooser. Every downloadAndShare*
     * and share*LocalNow method writes it immediately before starting, and it is read only when
     * the file is ready, so the most recent tap decides.
     */
    private int shareTarget = 7;
    // menu
    private Menu menu;
    // placeholder until the belbelix banner is loaded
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
     * Consecutive AdMob load failures. onAdFailedToLoad retries while it is below 3 and hands over
     * to Amazon at 3; onAdLoaded resets it to 0. After onResume it is 1, so the first failure
     * raises it to 2 and retries, the second raises it to 3 and retries, and the third goes to
     * Amazon.
     */
    private int adFailCount = 0;

    /**
     * The toolbar must exist before setupViews; all listeners, ads, the quote and the TIPO intent
     * action are wired in setupViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout to use
        setContentView(R.layout.activity_preview_quotes);
        this.setupToolbar();
        // setup views
        this.setupViews();
    }

    /**
     * Installs the layout toolbar as the action bar with an up arrow, which onOptionsItemSelected
     * handles as finish(), and clears the title so only the menu icons show.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        this.getSupportActionBar().setTitle("");
    }

    /**
     * Wires every view and listener, starts the native ad and the banner listeners, loads the
     * quote, and lastly runs any action requested through the TIPO extra. The quote and
     * bottomSheet are set up before the TIPO block because the actions it triggers read both.
     */
    private void setupViews() {
        // the image placeholder
        previewImage = (ImageView) findViewById(R.id.image);

        // the FAB button's
        this.btnSave = (FloatingActionButton) findViewById( R.id.btn_save );
        this.btnShare = (FloatingActionButton) findViewById( R.id.btn_share );
        this.btnSet = (FloatingActionButton) findViewById( R.id.btn_set );
        this.btnEdit = (FloatingActionButton) findViewById( R.id.btn_edit );
        this.btnShareFb = findViewById(R.id.btn_share_fb);
        this.btnShareInst = findViewById(R.id.btn_share_inst);
        this.btnShareWhats = findViewById(R.id.btn_share_what);
        this.btnShareGoogle = findViewById(R.id.btn_share_goo);
        this.btnShareTwitter = findViewById(R.id.btn_share_tw);
        this.btnShareMessenger =  findViewById(R.id.btn_share_mess);
        this.btnShareOthers = findViewById(R.id.btn_share_others);
        // admob native
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        // load either an app install ad or a content ad, depending on the stored flag
        if(new EventLogger(this).shouldShowAppInstallAd()){
            // app install ad
            new EventLogger(this).setNativeAdType(0);
            // App install branch, recorded as type 0. Each load inflates a fresh
            // ad_app_install_social view, binds it, replaces whatever adPlaceholder held, and
            // makes the placeholder visible.
            nativeAdLoader = new AdLoader.Builder(this, getString(R.string.admob_native_list))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_app_install_social, null);
                            bindAppInstallAd(ad, adView);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adView);
                            adPlaceholder.setVisibility(View.VISIBLE);
                        }
                    });

            // Video creatives start muted; both native branches build the same options and attach
            // them to the loader before build().
            VideoOptions videoOptionsa = new VideoOptions.Builder()
                    .setStartMuted(true).build();
            NativeAdOptions adOptionsa = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptionsa).build();

            nativeAdLoader.withNativeAdOptions(adOptionsa);

            // Native load failures are ignored, so adPlaceholder stays as it was and no other
            // native request is made.
            AdLoader adLoadera = nativeAdLoader.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {

                }
            }).build();

            adLoadera.loadAd(new AdRequest.Builder().build());
        } else {
            // content ad
            new EventLogger(this).setNativeAdType(1);
            // Content branch, recorded as type 1; same flow as above with ad_content_social and
            // bindContentAd.
            nativeAdLoader = new AdLoader.Builder(this, getString(R.string.admob_native_list))
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_content_social, null);
                            bindContentAd(ad, adView);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adView);
                            adPlaceholder.setVisibility(View.VISIBLE);
                        }
                    });

            VideoOptions videoOptionsb = new VideoOptions.Builder()
                    .setStartMuted(true).build();
            NativeAdOptions adOptionsb = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptionsb).build();

            nativeAdLoader.withNativeAdOptions(adOptionsb);

            AdLoader adLoaderb = nativeAdLoader.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {

                }
            }).build();

            adLoaderb.loadAd(new AdRequest.Builder().build());
        }
        // Stores 3 as the EventLogger ad counter on every setup, whichever native type was chosen.
        new EventLogger(this).setAdCounter(3);
        // show appbrain after 5 seconds
        appBrainBanner = findViewById(R.id.brainView);
        // Posted on a new Handler bound to the main looper, so the visibility change runs on the
        // UI thread 5000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Things to do after delay
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000); // 1000= 1 sec
        // amazon test flags
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));

        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other value
        // of testing_on_off turns Amazon testing and logging off; the same resource drives
        // Belbelix test mode below.
        if (Boolean.parseBoolean(getString(R.string.testing_on_off))) {
            AdRegistration.enableLogging(true);
        } else {
            AdRegistration.enableLogging(false);
        }
        // The Amazon listener is attached here but nothing loads the Amazon slot until AdMob gives
        // up.
        amazonAdLayout = findViewById(R.id.adviewamazon);
        adBackImage = findViewById(R.id.adback);
        // make amazon the listener
        amazonAdLayout.setListener(new AmazonAdListener());

        // reset the ad fail count
        adFailCount = 0;
        // admob
        adView = findViewById(R.id.adView);
        // the listener
        adView.setAdListener(new AdListener() {
            // A successful load clears the failure count, so a later failure gets the full set of
            // retries again.
            @Override
            public void onAdLoaded() {
                // show the container
                adView.setVisibility(View.VISIBLE);
                // set ad fail count
                adFailCount = 0;
            }

            // Either retries AdMob or, after the third counted failure, hides the AdMob slot and
            // moves the chain on to Amazon.
            @Override
            public void onAdFailedToLoad(int i) {
                // retry admob up to 3 times, then fall back to amazon
                if (adFailCount >= 3) {
                    // adFailCount is left at 3, which keeps this branch for any further failure
                    // until onAdLoaded or onResume resets the count.
                    adView.setVisibility(View.GONE);
                    amazonAdLayout.loadAd();
                } else {
                    adFailCount++;
                    // Retries at once with a fresh request; there is no delay or backoff between
                    // attempts.
                    adView.loadAd(new AdRequest.Builder().build());
                }
            }
        });
        // glispa
        glispaContainer = findViewById(R.id.adviewGlispa);
        // set the test mode up
        if (Boolean.parseBoolean(getString(R.string.testing_on_off))) {
            Belbelix.setTestMode(true);
        } else {
            Belbelix.setTestMode(false);
        }

        // Last link of the chain: nothing is tried after a Belbelix failure, and hiding
        // adBackImage as well leaves the banner area empty.
        this.belbelixCallback= new BannerAdCallback()  {
            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                // show the container
                glispaContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                glispaContainer.setVisibility(View.GONE);
                adBackImage.setVisibility(View.GONE);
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
        // appnext listener
        appnextBanner = findViewById(R.id.bannerAppnext);
        // Appnext only loads when AmazonAdListener asks it to, so this listener fires after both
        // AdMob and Amazon have failed.
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String s) {
                // show the container
                appnextBanner.setVisibility(View.VISIBLE);
            }

            // Replaces the no-op belbelixAd with a real 320x50 banner loaded into glispaContainer
            // through the pool, with auto refresh switched off right after loading.
            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
                // load the belbelix banner instead
                PreviewQuotesActivity currentActivity = PreviewQuotesActivity.this;
                if (currentActivity != null) {
                    appnextBanner.setVisibility(View.GONE);
                    // Assigning the field rather than a local is what makes onResume, onPause and
                    // onDestroy forward to this real banner from now on.
                    belbelixAd = BannerAdPool.load(currentActivity, getString(R.string.belbelix_banner_id), glispaContainer, BannerSize.BANNER_SIZE_320x50, belbelixCallback);
                    belbelixAd.setAutoRefreshEnabled(false);
                }
            }
        });
        // Retrieving the bottom sheet view
        final LinearLayout llBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        // Retrieving the BottomSheetBehavior from bottom sheet view using BottomSheetBehavior.from method
        bottomSheet = BottomSheetBehavior.from(llBottomSheet);
        // Setting the callback method on BottomSheetBehavior
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Both sheet callbacks are empty; the sheet state is only read and changed by the
            // click handlers below and the TIPO handling.
            @Override
            public void onStateChanged(View view, int i) {

            }

            @Override
            public void onSlide(View view, float v) {

            }
        });

        // Set-as collapses an open share sheet first, then picks by connectivity: online downloads
        // the quote URL and offers the file to the ATTACH_DATA chooser, offline captures the
        // preview as currently drawn.
        this.btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED){
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    setImageAsWallpaper();
                } else {
                    setAsLocal();
                }
            }
        });
        // Save: online downloads and writes a timestamped PNG through QuoteSaveTask; offline
        // writes the captured preview through saveBitmapToGallery.
        this.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED){
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    saveQuoteImage();
                } else {
                    saveLocalImage();
                }
            }
        });
        // Edit: both paths show the quote/meme picker first, and the file is only written after
        // the user chooses.
        this.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED){
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    editImage();
                } else {
                    editLocalImage();
                }
            }
        });
        // Toggles only between collapsed and expanded; while the sheet is dragging, settling or
        // hidden a tap changes nothing.
        this.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED){
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED){
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // Tapping the image closes an open share sheet and has no other effect.
        this.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED){
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // The sheet's icon buttons leave it open; each uses the download path when a network is
        // available and the capture path otherwise, and both paths end in the same shareTarget
        // dispatch.
        this.btnShareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    shareFacebook();
                } else {
                    shareFacebookLocal();
                }
            }
        });

        // Instagram button: shareTarget becomes 2 on either path.
        this.btnShareInst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    shareInstagram();
                } else {
                    shareInstagramLocal();
                }
            }
        });

        // WhatsApp button: shareTarget becomes 3 on either path.
        this.btnShareWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    shareWhatsApp();
                } else {
                    shareWhatsAppLocal();
                }
            }
        });

        // Google Plus button: shareTarget becomes 4 on either path.
        this.btnShareGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    shareGooglePlus();
                } else {
                    shareGooglePlusLocal();
                }
            }
        });

        // Twitter button: shareTarget becomes 5 on either path.
        this.btnShareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    shareTwitter();
                } else {
                    shareTwitterLocal();
                }
            }
        });

        // Messenger button: shareTarget becomes 6 on either path.
        this.btnShareMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    shareMessenger();
                } else {
                    shareMessengerLocal();
                }
            }
        });

        // Others button: shareTarget becomes 7, so the file goes to the system chooser without a
        // package filter.
        this.btnShareOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesActivity.this)) {
                    shareOthers();
                } else {
                    shareOthersLocal();
                }
            }
        });
        // favoritesstore
        dataStore = new FavoritesStore(this);

        // The quote arrives through the stored "var_image" list rather than the intent; only index
        // 0 is used.
        if (dataStore.getList("var_image").size() > 0) {
            quote = (ImageEntry) dataStore.getList("var_image").get(0);
        } else {
            // With every field null the preview and view count below are skipped.
            quote = new ImageEntry(null, null, null, null, null, null, null);
        }

        // load
        if (quote.getImage() != null) {
            // Spaces are escaped to %20, the same escaping every download task applies to this
            // URL. thumbnail(0.01f) shows the same image at one hundredth of its size first, e.g.
            // about 11x19 pixels for a 1080x1920 image, until the full load arrives.
            Glide.with(this)
                    .load(quote.getImage().replace(" ", "%20"))
                    .thumbnail(0.01f)
                    .into(previewImage);
            //count the quote visit

            this.fetchQuoteAndCount();
        }

        // TIPO lets the caller start an action on arrival: "share" opens the sheet and shares
        // through the generic chooser, "save" saves; null, "normal" and any other value just show
        // the preview.
        String tipo = getIntent().getStringExtra("TIPO");
        if (tipo != null) {
            if (!tipo.equals("normal")) {
                if (tipo.equals("share")) {
                    if(bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED){
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    // The offline paths capture previewImage's drawing cache, which has nothing to
                    // capture before the view is laid out and drawn, so they run 600 ms later; the
                    // online paths download the URL and start at once.
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        shareOthers();
                    } else {
                        // share after 0.6s
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                shareOthersLocal();
                            }
                        }, 600);
                    }
                } else if (tipo.equals("save")) {
                    // Same split for "save": download now when online, or capture the drawn
                    // preview after 600 ms when offline.
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        saveQuoteImage();
                    } else {
                        // save after 0.6s
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                saveLocalImage();
                            }
                        }, 600);
                    }
                }
            }
        }
    }
    /* COM REMOTO */
    private void saveQuoteImage() {
        // Runtime storage permission exists only from API 23; on older versions it is granted at
        // install, so the download starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestSavePermission();
        } else {
            downloadQuoteImage();
        }
    }

    /**
     * Every remote wrapper follows this pattern: on API 23 and later the request method checks the
     * permission and either proceeds or asks, below that the action runs directly.
     */
    private void shareFacebook() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestFacebookPermission();
        } else {
            //do the download and share
            downloadAndShareFacebook();
        }
    }

    /**
     * Instagram wrapper; downloadAndShareInstagram sets shareTarget to 2 before downloading.
     */
    private void shareInstagram() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestInstagramPermission();
        } else {
            //do the download and share
            downloadAndShareInstagram();
        }
    }

    /**
     * WhatsApp wrapper; downloadAndShareWhatsApp sets shareTarget to 3.
     */
    private void shareWhatsApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestWhatsAppPermission();
        } else {
            //do the download and share
            downloadAndShareWhatsApp();
        }
    }

    /**
     * Google Plus wrapper; downloadAndShareGooglePlus sets shareTarget to 4.
     */
    private void shareGooglePlus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestGooglePlusPermission();
        } else {
            //do the download and share
            downloadAndShareGooglePlus();
        }
    }

    /**
     * Twitter wrapper; downloadAndShareTwitter sets shareTarget to 5.
     */
    private void shareTwitter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestTwitterPermission();
        } else {
            //do the download and share
            downloadAndShareTwitter();
        }
    }

    /**
     * Messenger wrapper; downloadAndShareMessenger sets shareTarget to 6.
     */
    private void shareMessenger() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMessengerPermission();
        } else {
            //do the download and share
            downloadAndShareMessenger();
        }
    }

    /**
     * Generic share wrapper, also used by the TIPO "share" action; downloadAndShareOthers sets
     * shareTarget to 7.
     */
    private void shareOthers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOthersPermission();
        } else {
            //do the download and share
            downloadAndShareOthers();
        }
    }

    /**
     * On grant the picker opens; the download happens only after a picker button is chosen.
     */
    private void editImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestEditPermission();
        } else {
            showOnlineEditPicker();
        }
    }

    /**
     * Permission request code 123 belongs to this action.
     */
    private void setImageAsWallpaper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestWallpaperPermission();
        } else {
            downloadAndSetWallpaper();
        }
    }
    /* FINAL COM REMOTO */
    /* COM LOCAL */
    private void saveLocalImage() {
        // Offline save; its permission request code is 124.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocalSavePermission();
        } else {
            saveLocalQuote();
        }
    }

    /**
     * Local wrappers mirror the remote ones but end in share*LocalNow, which captures the preview
     * instead of downloading; all local shares ask with code 121.
     */
    private void shareFacebookLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestFacebookLocalPermission();
        } else {
            shareFacebookLocalNow();
        }
    }

    /**
     * Local Instagram share, shareTarget 2.
     */
    private void shareInstagramLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestInstagramLocalPermission();
        } else {
            shareInstagramLocalNow();
        }
    }

    /**
     * Local WhatsApp share, shareTarget 3.
     */
    private void shareWhatsAppLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestWhatsAppLocalPermission();
        } else {
            shareWhatsAppLocalNow();
        }
    }

    /**
     * Local Google Plus share, shareTarget 4.
     */
    private void shareGooglePlusLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestGooglePlusLocalPermission();
        } else {
            shareGooglePlusLocalNow();
        }
    }

    /**
     * Local Twitter share, shareTarget 5.
     */
    private void shareTwitterLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestTwitterLocalPermission();
        } else {
            shareTwitterLocalNow();
        }
    }

    /**
     * Local Messenger share, shareTarget 6.
     */
    private void shareMessengerLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMessengerLocalPermission();
        } else {
            shareMessengerLocalNow();
        }
    }

    /**
     * Local generic share, shareTarget 7; the TIPO "share" action uses it when offline.
     */
    private void shareOthersLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOthersLocalPermission();
        } else {
            shareOthersLocalNow();
        }
    }

    /**
     * Offline edit; its permission request code is 126.
     */
    private void editLocalImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestEditLocalPermission();
        } else {
            showLocalEditPicker();
        }
    }

    /**
     * Offline set-as; its permission request code is 127.
     */
    private void setAsLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestSetAsPermission();
        } else {
            setAsLocalChooser();
        }
    }
    /* FINAL LOCAL */
    /* PERMISSIONS COM REMOTO */
    private void requestSavePermission(){
        // Three outcomes: if already granted the download runs now; if the user denied before and
        // a rationale is due, the app's own dialog explains and its Continue button asks again
        // with 120; otherwise the system prompt appears and its answer arrives in
        // onRequestPermissionsResult under 120.
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSavePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        120);
            }
        } else {
            // Permission has already been granted
            downloadQuoteImage();
        }
    }

    /**
     * Shares request code 121 and showSharePermissionRationale with every other share target,
     * remote and local; only the already-granted branch differs from method to method.
     */
    private void requestFacebookPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            downloadAndShareFacebook();
        }
    }

    /**
     * Same check as the Facebook request, proceeding to the Instagram download when granted.
     */
    private void requestInstagramPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            downloadAndShareInstagram();
        }
    }

    /**
     * Same check, proceeding to the WhatsApp download when granted.
     */
    private void requestWhatsAppPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            downloadAndShareWhatsApp();
        }
    }

    /**
     * Same check, proceeding to the Google Plus download when granted.
     */
    private void requestGooglePlusPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            downloadAndShareGooglePlus();
        }
    }

    /**
     * Same check, proceeding to the Twitter download when granted.
     */
    private void requestTwitterPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            downloadAndShareTwitter();
        }
    }

    /**
     * Same check, proceeding to the Messenger download when granted.
     */
    private void requestMessengerPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            downloadAndShareMessenger();
        }
    }

    /**
     * Same check, proceeding to the generic-chooser download when granted.
     */
    private void requestOthersPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            downloadAndShareOthers();
        }
    }

    /**
     * Uses the edit rationale dialog and code 122; a grant through the system prompt reopens the
     * online picker from onRequestPermissionsResult.
     */
    private void requestEditPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showEditPermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        122);
            }
        } else {
            // Permission has already been granted
            showOnlineEditPicker();
        }
    }

    /**
     * Uses the wallpaper rationale dialog and code 123; a grant restarts downloadAndSetWallpaper
     * from onRequestPermissionsResult.
     */
    private void requestWallpaperPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showWallpaperPermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
            }
        } else {
            // Permission has already been granted
            downloadAndSetWallpaper();
        }
    }
    /* FINAL PERMISSIONS COM REMOTO */
    /* PERMISSIONS COM LOCAL */
    private void requestLocalSavePermission(){
        // Offline save check with code 124; a grant runs saveLocalQuote from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showLocalSavePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        124);
            }
        } else {
            // Permission has already been granted
            saveLocalQuote();
        }
    }

    /**
     * Local shares use the same rationale dialog and code 121 as the remote ones; when granted
     * already, the preview is captured and shared at once.
     */
    private void requestFacebookLocalPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            shareFacebookLocalNow();
        }
    }

    /**
     * Local Instagram variant of the same check.
     */
    private void requestInstagramLocalPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            shareInstagramLocalNow();
        }
    }

    /**
     * Local WhatsApp variant of the same check.
     */
    private void requestWhatsAppLocalPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            shareWhatsAppLocalNow();
        }
    }

    /**
     * Local Google Plus variant of the same check.
     */
    private void requestGooglePlusLocalPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            shareGooglePlusLocalNow();
        }
    }

    /**
     * Local Twitter variant of the same check.
     */
    private void requestTwitterLocalPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            shareTwitterLocalNow();
        }
    }

    /**
     * Local Messenger variant of the same check.
     */
    private void requestMessengerLocalPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            shareMessengerLocalNow();
        }
    }

    /**
     * Local generic-chooser variant of the same check.
     */
    private void requestOthersLocalPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSharePermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            // Permission has already been granted
            shareOthersLocalNow();
        }
    }

    /**
     * Offline edit check with code 126; a grant reopens the local picker from
     * onRequestPermissionsResult.
     */
    private void requestEditLocalPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showLocalEditPermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        126);
            }
        } else {
            // Permission has already been granted
            showLocalEditPicker();
        }
    }

    /**
     * Offline set-as check with code 127; a grant runs setAsLocalChooser from
     * onRequestPermissionsResult.
     */
    private void requestSetAsPermission(){
        if (ContextCompat.checkSelfPermission(PreviewQuotesActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user ...
            if (ActivityCompat.shouldShowRequestPermissionRationale(PreviewQuotesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // .. Show a dialog explaining how we use the permission to the user
                showSetAsPermissionRationale();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        127);
            }
        } else {
            // Permission has already been granted
            setAsLocalChooser();
        }
    }
    /* FINAL PERMISSIONS COM LOCAL */
    /* METHODS FOR REMOTE */
    private void downloadQuoteImage() {
        // QuoteSaveTask shows a non-cancelable progress dialog, downloads the escaped URL, writes
        // a timestamped PNG under Pictures/Quotes_Saved and reports the result on the UI thread.
        new QuoteSaveTask(this).execute(new String[]{quote.getImage().replace(" ", "%20")});
    }
    /**
     * Kept as the target of the permission flow, so the grant branch and the request-code-122
     * result both reach the same dialog.
     */
    private void showOnlineEditPicker() {
        //show dialog
        showOnlineEditDialog();
    }
    /**
     * The task writes the download to a fixed KD.png and then offers it to apps that accept
     * ATTACH_DATA.
     */
    private void downloadAndSetWallpaper() {
        new WallpaperDownloadTask(this).execute(new String[]{quote.getImage().replace(" ", "%20")});
    }
    /**
     * shareTarget must be written before execute, because ShareDownloadTask reads it only in
     * onPostExecute, after the download has finished.
     */
    private void downloadAndShareFacebook() {
        shareTarget = 1;
        new ShareDownloadTask(this).execute(new String[]{quote.getImage().replace(" ", "%20")});
    }
    /**
     * Instagram download share, shareTarget 2.
     */
    private void downloadAndShareInstagram() {
        shareTarget = 2;
        new ShareDownloadTask(this).execute(new String[]{quote.getImage().replace(" ", "%20")});
    }
    /**
     * WhatsApp download share, shareTarget 3.
     */
    private void downloadAndShareWhatsApp() {
        shareTarget = 3;
        new ShareDownloadTask(this).execute(new String[]{quote.getImage().replace(" ", "%20")});
    }
    /**
     * Google Plus download share, shareTarget 4.
     */
    private void downloadAndShareGooglePlus() {
        shareTarget = 4;
        new ShareDownloadTask(this).execute(new String[]{quote.getImage().replace(" ", "%20")});
    }
    /**
     * Twitter download share, shareTarget 5.
     */
    private void downloadAndShareTwitter() {
        shareTarget = 5;
        new ShareDownloadTask(this).execute(new String[]{quote.getImage().replace(" ", "%20")});
    }
    /**
     * Messenger download share, shareTarget 6.
     */
    private void downloadAndShareMessenger() {
        shareTarget = 6;
        new ShareDownloadTask(this).execute(new String[]{quote.getImage().replace(" ", "%20")});
    }
    /**
     * Generic download share, shareTarget 7.
     */
    private void downloadAndShareOthers() {
        shareTarget = 7;
        new ShareDownloadTask(this).execute(new String[]{quote.getImage().replace(" ", "%20")});
    }

    /* METHODS FOR LOCAL */

    private void saveLocalQuote() {
        // Offline save writes what previewImage currently shows, so the file has the view's size
        // rather than the original image's.
        this.saveBitmapToGallery();
    }
    /**
     * Kept as the target of the permission flow; the grant branch and the request-code-126 result
     * both reach the same dialog.
     */
    private void showLocalEditPicker() {
        //show dialog
        this.showLocalEditDialog();
    }
    /**
     * Captures the preview into KD.png and opens the ATTACH_DATA chooser synchronously on the UI
     * thread.
     */
    private void setAsLocalChooser() {
        this.launchSetAsChooser();
    }
    /**
     * The offline shares set shareTarget and capture right away, so the value is read in the same
     * call.
     */
    private void shareFacebookLocalNow() {
        shareTarget = 1;
        this.shareLocalImage();
    }
    private void shareInstagramLocalNow() {
        shareTarget = 2;
        this.shareLocalImage();
    }
    private void shareWhatsAppLocalNow() {
        shareTarget = 3;
        this.shareLocalImage();
    }
    private void shareGooglePlusLocalNow() {
        shareTarget = 4;
        this.shareLocalImage();
    }
    private void shareTwitterLocalNow() {
        shareTarget = 5;
        this.shareLocalImage();
    }
    private void shareMessengerLocalNow() {
        shareTarget = 6;
        this.shareLocalImage();
    }
    private void shareOthersLocalNow() {
        shareTarget = 7;
        this.shareLocalImage();
    }

    /**
     * Every request here asks for one permission, so only grantResults[0] decides a grant. On
     * denial the loop shows the app-settings dialog for any denied permission whose rationale flag
     * is now false, which after a denial means the system will not prompt again; a plain denial
     * just returns.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 120 is the online save; a grant starts the download straight away.
            case 120: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadQuoteImage();
                    break;
                }
                // denied with "never ask again": point the user to the app settings
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!showRationale) {
                            showAppSettingsDialog();
                        }
                    }
                }
                break;
            }
            // 121 covers every share request, remote and local.
            case 121: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Thanks", Toast.LENGTH_SHORT).show();
                    break;
                }
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!showRationale) {
                            showAppSettingsDialog();
                        }
                    }
                }
                break;
            }
            // 122 is the online edit; a grant opens the quote/meme picker.
            case 122: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showOnlineEditPicker();
                    break;
                }
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!showRationale) {
                            showAppSettingsDialog();
                        }
                    }
                }
                break;
            }
            // 123 is the online set-as; a grant starts the wallpaper download.
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAndSetWallpaper();
                    break;
                }
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!showRationale) {
                            showAppSettingsDialog();
                        }
                    }
                }
                break;
            }
            // 124 is the offline save; a grant writes the captured preview.
            case 124: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveLocalQuote();
                    break;
                }
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!showRationale) {
                            showAppSettingsDialog();
                        }
                    }
                }
                break;
            }
            // 126 is the offline edit; a grant opens the local picker.
            case 126: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showLocalEditPicker();
                    break;
                }
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!showRationale) {
                            showAppSettingsDialog();
                        }
                    }
                }
                break;
            }
            // 127 is the offline set-as; a grant captures the preview and opens the chooser.
            case 127: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsLocalChooser();
                    break;
                }
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!showRationale) {
                            showAppSettingsDialog();
                        }
                    }
                }
                break;
            }
            // Codes from any other request are ignored.
            default:
                break;
        }
    }
    /* FINALS REMOTO */
    /*
    COM REMOTO
    DIALOGS
    */
    private void showSavePermissionRationale(){
        // Every rationale dialog is built the same way: a title-less dialog_permission_create,
        // where close and "not now" only dismiss and Continue asks again with the method's own
        // request code, 120 here.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        // The animation style is set on the window attributes before they are copied into lp, so
        // lp carries it too.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // lp copies all current window attributes and changes only width and height to
        // WRAP_CONTENT; it is applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView close = dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_conti = dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue sends the system request with 120, so a grant resumes the online save
                // through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(PreviewQuotesActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        120);
                dialog.dismiss();
            }
        });

        Button btn_notnow = dialog.findViewById(R.id.bt_notnow);
        btn_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shared by every remote and local share request; Continue asks again with 121.
     */
    private void showSharePermissionRationale(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView close = dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_conti = dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PreviewQuotesActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
                dialog.dismiss();
            }
        });

        Button btn_notnow = dialog.findViewById(R.id.bt_notnow);
        btn_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Online edit rationale; Continue asks again with 122.
     */
    private void showEditPermissionRationale(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView close = dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_conti = dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PreviewQuotesActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        122);
                dialog.dismiss();
            }
        });

        Button btn_notnow = dialog.findViewById(R.id.bt_notnow);
        btn_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Online set-as rationale; Continue asks again with 123.
     */
    private void showWallpaperPermissionRationale(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView close = dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_conti = dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PreviewQuotesActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
                dialog.dismiss();
            }
        });

        Button btn_notnow = dialog.findViewById(R.id.bt_notnow);
        btn_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /* FINALS COM REMOTO*/
    /*
    COM LOCAL
    DIALOGS
    */
    private void showLocalSavePermissionRationale(){
        // Offline save rationale; Continue asks again with 124.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView close = dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_conti = dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PreviewQuotesActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        124);
                dialog.dismiss();
            }
        });

        Button btn_notnow = dialog.findViewById(R.id.bt_notnow);
        btn_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Offline edit rationale; Continue asks again with 126.
     */
    private void showLocalEditPermissionRationale(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView close = dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_conti = dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PreviewQuotesActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        126);
                dialog.dismiss();
            }
        });

        Button btn_notnow = dialog.findViewById(R.id.bt_notnow);
        btn_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Offline set-as rationale; Continue asks again with 127.
     */
    private void showSetAsPermissionRationale(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView close = dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_conti = dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PreviewQuotesActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        127);
                dialog.dismiss();
            }
        });

        Button btn_notnow = dialog.findViewById(R.id.bt_notnow);
        btn_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
    /* FINALS COM LOCAL*/
    /* SHARED METHODS */
    private void showAppSettingsDialog() {
        // Shown when a denial left no rationale, so another request would not prompt; Continue
        // opens this app's system details page, addressed by a package: URI built from
        // getPackageName(), where storage can be granted by hand.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_settings);


        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView close = (ImageView) dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_conti = (Button) dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                i.setData(uri);
                startActivityForResult(i, 123);
                dialog.dismiss();
            }
        });

        Button btn_notnow = (Button) dialog.findViewById(R.id.bt_notnow);
        btn_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The settings layout's des2 text is replaced with dialog_per_sub_4 before the dialog is
        // shown.
        TextView des2=(TextView)dialog.findViewById(R.id.des2);
        des2.setText(getResources().getString(R.string.dialog_per_sub_4));
        dialog.show();

        dialog.getWindow().setAttributes(lp);
    }
    /*
    COM REMOTO
    INSTANCES DIALOGS
    */
    //EDIT DIALOG
    private void showOnlineEditDialog() {

        // Online picker: each choice dismisses the dialog first and then downloads the image to a
        // fixed ie.png, under Quotes_Saved for a quote and Memes_Saved for a meme, before starting
        // the matching editor with only TIPO=edit in the intent.
        final Dialog dialog = new Dialog(PreviewQuotesActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_image);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Cancelable, so the back key dismisses the picker without starting any download.
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        final AppCompatButton bt_quote = (AppCompatButton) dialog.findViewById(R.id.quote);
        final AppCompatButton bt_meme = (AppCompatButton) dialog.findViewById(R.id.meme);
        final ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        bt_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new QuoteEditDownloadTask(PreviewQuotesActivity.this).execute(new String[]{quote.getImage().replace(" ", "%20")});
            }
        });

        bt_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new MemeEditDownloadTask(PreviewQuotesActivity.this).execute(new String[]{quote.getImage().replace(" ", "%20")});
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
    /* FINALS REMOTO */
    /* INSTANCES FOR LOCAL */
    private void showLocalEditDialog() {

        // Same picker for the offline path; its buttons capture previewImage into ie.png instead
        // of downloading.
        final Dialog dialog = new Dialog(PreviewQuotesActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_image);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        final AppCompatButton bt_quote = (AppCompatButton) dialog.findViewById(R.id.quote);
        final AppCompatButton bt_meme = (AppCompatButton) dialog.findViewById(R.id.meme);
        final ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        bt_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openQuoteEditor();
            }
        });

        bt_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openMemeEditor();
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
    /* FINAL LOCAL */
    private class QuoteCountTask extends AsyncTask {

        /**
         * Sends the view-count request on a background thread, then on the UI thread adds one to
         * the in-memory quote's view count, which is stored as a string, e.g. "41" becomes "42".
         */
        @Override
        protected Object doInBackground(Object[] params1) {
            return requestQuote((String[]) params1);
        }

        @Override
        protected void onPostExecute(Object s) {
            updateCounter((String) s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null regardless of the request, so onPostExecute passes null to updateCounter,
         * which never reads its argument.
         */
        protected String requestQuote(String... args) {
            NetworkUtils.sendRequest(args[0]);
            return null;
        }

        /**
         * super here is AsyncTask's own onPostExecute, whose default body is empty.
         */
        protected void updateCounter(String result) {
            super.onPostExecute(result);
            PreviewQuotesActivity currentActivity = PreviewQuotesActivity.this;
            if (currentActivity != null) {
                int tot = Integer.parseInt(quote.getViews());
                quote.setViews("" + (tot + 1));
            }
        }
    }

    /**
     * Second link of the banner chain: on success it shows the Amazon slot; on failure it hides it
     * and starts the Appnext request, whose listener continues the chain.
     */
    class AmazonAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            amazonAdLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            amazonAdLayout.setVisibility(View.GONE);
            appnextBanner.loadAd(new BannerAdRequest());
        }
    }

    /**
     * Online save task: a non-cancelable progress dialog stays up from onPreExecute until
     * showSaveResult. Download and write are in separate try blocks, so a failed download still
     * reaches the write with bitmap null; compress then throws inside the second try, imagePath
     * stays "Error", and the result step shows the network-error toast.
     */
    public class QuoteSaveTask extends AsyncTask {

        URL url;
        File file;
        private ProgressDialog progressDialog;
        Bitmap bitmap = null;
        private Context context;

        @Override
        protected Object doInBackground(Object[] params1) {
            return downloadAndSave((String[]) params1);
        }

        @Override
        protected void onPostExecute(Object s) {
            showSaveResult((String) s);
        }

        /**
         * The context is used for the progress dialog and the failure toast.
         */
        public QuoteSaveTask(Context context) {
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

        /**
         * Returns null in every case; success reaches showSaveResult only through the activity's
         * imagePath field.
         */
        protected String downloadAndSave(String... args) {
            try {
                url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                // decodeStream returns null for data it cannot decode, which takes the same error
                // route as a failed connection.
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();

            }
            try {
                // save image into gallery
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath()
                        + "/Pictures/Quotes_Saved/");
                // Creates Pictures/Quotes_Saved on external storage if missing; when it already
                // exists mkdirs returns false and the result is ignored.
                dir.mkdirs();

                // The millisecond timestamp makes each saved name distinct, e.g. time 123456789
                // gives a file name ending in -123456789.png, and it is reused below to rebuild
                // the same path for imagePath.
                long time = System.currentTimeMillis();

                String fileName = "VeloraQuote-" + time + ".png";
                file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 is ignored by the compressor.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();

                String[] paths = new String[1];
                paths[0] = file.toString();

                // Rebuilt from the same timestamp so it names the file just written; it is
                // assigned only after the write and close succeeded.
                imagePath = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/Pictures/Quotes_Saved/VeloraQuote-"
                        + time
                        + ".png";

                // The scan runs from the background thread with an empty completion listener;
                // nothing waits for it.
                MediaScannerConnection.scanFile(PreviewQuotesActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Runs on the UI thread; the dialog is dismissed before the check so it closes on both
         * outcomes, and imagePath goes back to "Error" so a later failed save does not see this
         * success.
         */
        protected void showSaveResult(String args) {
            PreviewQuotesActivity currentActivity = PreviewQuotesActivity.this;
            if (currentActivity != null) {
                progressDialog.dismiss();

                if (!imagePath.equals("Error")) {
                    new MediaScanner(PreviewQuotesActivity.this,
                            String.valueOf(new File(imagePath)));
                } else {
                    Toast.makeText(context, getString(R.string.network_connection_error), Toast.LENGTH_SHORT)
                            .show();
                }
                imagePath = "Error";
            }
        }
    }

    /**
     * Downloads to a fixed KD.png under Quotes_Saved, the same file the share paths overwrite, and
     * then offers it to apps that accept ATTACH_DATA.
     */
    public class WallpaperDownloadTask extends AsyncTask {

        URL url;
        File file;
        private ProgressDialog progressDialog;
        Bitmap bitmap = null;
        private Context context;

        @Override
        protected Object doInBackground(Object[] params1) {
            return downloadImage((String[]) params1);
        }

        @Override
        protected void onPostExecute(Object s) {
            openSetAsChooser((String) s);
        }

        public WallpaperDownloadTask(Context context) {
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

        protected String downloadImage(String... args) {
            try {
                url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();

            }
            try {
                // save image into gallery
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath()
                        + "/Pictures/Quotes_Saved/");
                dir.mkdirs();

                String fileName = "KD.png";
                file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();

                String[] paths = new String[1];
                paths[0] = file.toString();

                MediaScannerConnection.scanFile(PreviewQuotesActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * A failed download or decode leaves bitmap null, which shows the network toast and stops
         * before any chooser; exceptions from starting the chooser are caught and dropped.
         */
        protected void openSetAsChooser(String args) {
            PreviewQuotesActivity currentActivity = PreviewQuotesActivity.this;
            if (currentActivity != null) {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewQuotesActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");  localIntent.setDataAndType(Uri.fromFile(file), "image/*");  localIntent.putExtra("mimeType", "image/*");  startActivity(Intent.createChooser(localIntent, "Set as:"));
                } catch (Exception localException1) {
                }
            }
        }
    }
    /**
     * Writes the download to Memes_Saved/ie.png and then opens CreateMemesActivity with TIPO=edit;
     * the quote task below differs only in writing under Quotes_Saved and opening
     * CreateQuotesActivity.
     */
    public class MemeEditDownloadTask extends AsyncTask {

        URL url;
        File file;
        private ProgressDialog progressDialog;
        Bitmap bitmap = null;
        private Context context;

        @Override
        protected Object doInBackground(Object[] params1) {
            return downloadImage((String[]) params1);
        }

        @Override
        protected void onPostExecute(Object s) {
            openEditor((String) s);
        }

        public MemeEditDownloadTask(Context context) {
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

        protected String downloadImage(String... args) {
            try {
                url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();

            }
            try {
                // save image into gallery
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath()
                        + "/Pictures/Memes_Saved/");
                dir.mkdirs();

                String fileName = "ie.png";
                file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();

                String[] paths = new String[1];
                paths[0] = file.toString();

                MediaScannerConnection.scanFile(PreviewQuotesActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Dismisses the progress dialog on every outcome; a null bitmap means the download or
         * decode failed, so no editor is opened.
         */
        protected void openEditor(String args) {
            PreviewQuotesActivity currentActivity = PreviewQuotesActivity.this;
            if (currentActivity != null) {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewQuotesActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intslider = new Intent(PreviewQuotesActivity.this,
                        CreateMemesActivity.class);
                // open the editor in edit mode
                intslider.putExtra("TIPO", "edit");
                PreviewQuotesActivity.this.startActivity(intslider);
            }
        }
    }
    /**
     * Quote variant of the edit download: ie.png under Quotes_Saved, then CreateQuotesActivity
     * with TIPO=edit.
     */
    public class QuoteEditDownloadTask extends AsyncTask {

        URL url;
        File file;
        private ProgressDialog progressDialog;
        Bitmap bitmap = null;
        private Context context;

        @Override
        protected Object doInBackground(Object[] params1) {
            return downloadImage((String[]) params1);
        }

        @Override
        protected void onPostExecute(Object s) {
            openEditor((String) s);
        }

        public QuoteEditDownloadTask(Context context) {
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

        protected String downloadImage(String... args) {
            try {
                url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();

            }
            try {
                // save image into gallery
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath()
                        + "/Pictures/Quotes_Saved/");
                dir.mkdirs();

                String fileName = "ie.png";
                file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();

                String[] paths = new String[1];
                paths[0] = file.toString();

                MediaScannerConnection.scanFile(PreviewQuotesActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Same result handling as the meme task, opening the quote editor instead.
         */
        protected void openEditor(String args) {
            PreviewQuotesActivity currentActivity = PreviewQuotesActivity.this;
            if (currentActivity != null) {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewQuotesActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intslider = new Intent(PreviewQuotesActivity.this,
                        CreateQuotesActivity.class);
                // open the editor in edit mode
                intslider.putExtra("TIPO", "edit");
                PreviewQuotesActivity.this.startActivity(intslider);
            }
        }
    }

    /**
     * Writes the download to KD.png under Quotes_Saved and, once the file is written, dispatches
     * on shareTarget as it stands at that moment.
     */
    public class ShareDownloadTask extends AsyncTask {

        URL url;
        File file;
        private ProgressDialog progressDialog;
        Bitmap bitmap = null;
        private Context context;

        @Override
        protected Object doInBackground(Object[] params1) {
            return downloadImage((String[]) params1);
        }

        @Override
        protected void onPostExecute(Object s) {
            shareToTarget((String) s);
        }

        public ShareDownloadTask(Context context) {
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

        protected String downloadImage(String... args) {
            try {
                url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();

            }
            try {
                // save image into gallery
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath()
                        + "/Pictures/Quotes_Saved/");
                dir.mkdirs();

                // Fixed name, so every share replaces the previous KD.png, including one left by
                // set-as or an offline share.
                String fileName = "KD.png";
                file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();

                String[] paths = new String[1];
                paths[0] = file.toString();

                MediaScannerConnection.scanFile(PreviewQuotesActivity.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Example: with shareTarget 3 the file goes to com.whatsapp through shareFileToPackage;
         * with 7, or any value outside 1 to 6, it goes to the plain chooser.
         */
        protected void shareToTarget(String args) {
            PreviewQuotesActivity currentActivity = PreviewQuotesActivity.this;
            if (currentActivity != null) {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewQuotesActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (shareTarget == 1) {
                    // facebook
                    shareFileToPackage(file, "image/*", "com.facebook.katana");
                } else if (shareTarget == 2) {
                    //instagram
                    shareFileToPackage(file, "image/*", "com.instagram.android");
                } else if (shareTarget == 3) {
                    // whats
                    shareFileToPackage(file, "image/*", "com.whatsapp");
                } else if (shareTarget == 4) {
                    // google plus
                    shareFileToPackage(file, "image/*", "com.google.android.apps.plus");
                } else if (shareTarget == 5) {
                    // twitter
                    shareFileToPackage(file, "image/*", "com.twitter.android");
                } else if (shareTarget == 6) {
                    // messenger
                    shareFileToPackage(file, "image/*", "com.facebook.orca");
                } else {
                    shareFile(file, "image/*");
                }
            }
        }
    }
    /* FINALS REMOTO */
    /* LOCAL UTILITIES */
    public boolean saveBitmapToGallery() {
        // Enabling and building the drawing cache renders previewImage into a bitmap; createBitmap
        // copies it because destroyDrawingCache below recycles the cache's own bitmap.
        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(previewImage
                .getDrawingCache(true));
        previewImage.destroyDrawingCache();
        previewImage.setWillNotCacheDrawing(false);

        FileOutputStream fos = null;
        try {
            // save image into gallery
            File filepath = Environment.getExternalStorageDirectory();
            File dir = new File(filepath.getAbsolutePath()
                    + "/Pictures/Quotes_Saved/");
            dir.mkdirs();

            long time = System.currentTimeMillis();

            String fileName = "VeloraQuote-" + time + ".png";
            File file = new File(dir, fileName);

            fos = new FileOutputStream(file);

            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

            // FileOutputStream is unbuffered, so close alone writes everything; the download
            // tasks' extra flush changes nothing.
            fos.close();
            // Same timestamped path as the file just written; the MediaScanner below is given this
            // path and imagePath is then reset to "Error".
            imagePath = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/Pictures/Quotes_Saved/VeloraQuote-"
                    + time
                    + ".png";

            if (!imagePath.equals("Error")) {
                new MediaScanner(this,
                        String.valueOf(new File(imagePath)));
            } else {
                Toast.makeText(this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT)
                        .show();
            }
            imagePath = "Error";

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
        }
        return false;

    }

    /**
     * Offline set-as: captures the preview into KD.png and offers it to ATTACH_DATA; it returns
     * true once the file is written, even when starting the chooser threw, because that exception
     * is caught inside.
     */
    public boolean launchSetAsChooser() {
        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(previewImage
                .getDrawingCache(true));
        previewImage.destroyDrawingCache();
        previewImage.setWillNotCacheDrawing(false);

        FileOutputStream fos = null;
        try {
            // save image into gallery
            File filepath = Environment.getExternalStorageDirectory();
            File dir = new File(filepath.getAbsolutePath()
                    + "/Pictures/Quotes_Saved/");
            dir.mkdirs();

            long time = System.currentTimeMillis();

            String fileName = "KD.png";
            File file = new File(dir, fileName);

            fos = new FileOutputStream(file);

            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();

            try {
                Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");  localIntent.setDataAndType(Uri.fromFile(file), "image/*");  localIntent.putExtra("mimeType", "image/*");  startActivity(Intent.createChooser(localIntent, "Set as:"));
            } catch (Exception localException1) {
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
        }
        return false;

    }

    /**
     * Writes the captured preview to Memes_Saved/ie.png, the same place MemeEditDownloadTask
     * writes, then opens CreateMemesActivity with TIPO=edit.
     */
    public boolean openMemeEditor() {
        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(previewImage
                .getDrawingCache(true));
        previewImage.destroyDrawingCache();
        previewImage.setWillNotCacheDrawing(false);

        FileOutputStream fos = null;
        try {
            // save image into gallery
            File filepath = Environment.getExternalStorageDirectory();
            File dir = new File(filepath.getAbsolutePath()
                    + "/Pictures/Memes_Saved/");
            dir.mkdirs();

            long time = System.currentTimeMillis();

            String fileName = "ie.png";
            File file = new File(dir, fileName);

            fos = new FileOutputStream(file);

            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();

            Intent intslider = new Intent(this,
                    CreateMemesActivity.class);
            // open the editor in edit mode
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
        }
        return false;

    }

    /**
     * Writes the captured preview to Quotes_Saved/ie.png, the same place QuoteEditDownloadTask
     * writes, then opens CreateQuotesActivity with TIPO=edit.
     */
    public boolean openQuoteEditor() {
        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(previewImage
                .getDrawingCache(true));
        previewImage.destroyDrawingCache();
        previewImage.setWillNotCacheDrawing(false);

        FileOutputStream fos = null;
        try {
            // save image into gallery
            File filepath = Environment.getExternalStorageDirectory();
            File dir = new File(filepath.getAbsolutePath()
                    + "/Pictures/Quotes_Saved/");
            dir.mkdirs();

            long time = System.currentTimeMillis();

            String fileName = "ie.png";
            File file = new File(dir, fileName);

            fos = new FileOutputStream(file);

            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();

            Intent intslider = new Intent(this,
                    CreateQuotesActivity.class);
            // open the editor in edit mode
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
        }
        return false;

    }
    /* FINAL LOCAL */
    public boolean shareLocalImage() {
        // Offline share: captures the preview into KD.png, then uses the same shareTarget dispatch
        // as ShareDownloadTask, so the target app receives the image at view size.
        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap capturebmp = Bitmap.createBitmap(previewImage
                .getDrawingCache(true));
        previewImage.destroyDrawingCache();
        previewImage.setWillNotCacheDrawing(false);

        FileOutputStream fos = null;
        try {
            // save image into gallery
            File filepath = Environment.getExternalStorageDirectory();
            File dir = new File(filepath.getAbsolutePath()
                    + "/Pictures/Quotes_Saved/");
            dir.mkdirs();

            String fileName = "KD.png";
            File file = new File(dir, fileName);

            fos = new FileOutputStream(file);

            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();
            // shareTarget was set by the calling share*LocalNow method an instant earlier, in the
            // same call chain.
            if (shareTarget == 1) {
                // facebook
                shareFileToPackage(file, "image/*", "com.facebook.katana");
            } else if (shareTarget == 2) {
                //instagram
                shareFileToPackage(file, "image/*", "com.instagram.android");
            } else if (shareTarget == 3) {
                // whats
                shareFileToPackage(file, "image/*", "com.whatsapp");
            } else if (shareTarget == 4) {
                // google plus
                shareFileToPackage(file, "image/*", "com.google.android.apps.plus");
            } else if (shareTarget == 5) {
                // twitter
                shareFileToPackage(file, "image/*", "com.twitter.android");
            } else if (shareTarget == 6) {
                // messenger
                shareFileToPackage(file, "image/*", "com.facebook.orca");
            } else {
                shareFile(file, "image/*");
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
        }
        return false;

    }
    /** * Called when *hardware* Back key is pressed. */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Restarts the banner chain on each resume: every network slot is hidden, the local backdrop
     * is shown, and a fresh AdMob request starts. The count is reset and then raised, so it ends
     * at 1 and AdMob gets two retries before Amazon.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null){
            adView.resume();
        }

        // Until the Appnext error handler has run, this reaches the no-op placeholder.
        belbelixAd.onActivityResumed();

        // reset the ad fail count
        adFailCount = 0;
        //show new admob
        adView.loadAd(new AdRequest.Builder().build());
        //hide everyone
        adView.setVisibility(View.GONE);
        amazonAdLayout.setVisibility(View.GONE);
        glispaContainer.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);
        //show local
        adBackImage.setVisibility(View.VISIBLE);
        //add to fail count
        adFailCount++;
    }

    /**
     * Pauses AdMob and forwards to the Belbelix banner or its placeholder; the other banners get
     * no pause call here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //pauses ads
        if (adView != null){
            adView.pause();
        }
        belbelixAd.onActivityPaused();
    }

    /**
     * Releases the AdMob and Amazon views and tells the Belbelix banner, real or placeholder, that
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //destroy the ads
        if (adView != null){
            adView.destroy();
        }
        amazonAdLayout.destroy();
        belbelixAd.onActivityDestroyed();
    }

    /** * Updates the state of the favorite icon based on the list of favorites */
    public void updateFavoriteIcon() {
        // Favourite state is looked up each time rather than stored: no row in fav_quotes with
        // this quote's id means off. The heart is taken to be menu item 0 of menu_preview.
        ArrayList<ImageEntry> pojolist = dataStore.findById(quote.getId(),getFavoritesTable());
        if (pojolist.size() == 0) {
            menu.getItem(0).setIcon(
                    ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.button_fav_menu_off));
        } else {
            menu.getItem(0).setIcon(
                    ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.button_fav_menu_on));
        }
    }

    /** Adds to database and changes icon */
    public void addFavorite() {
        // Only reached from onOptionsItemSelected after the lookup found no row, so each tap adds
        // at most one entry for this id.
        dataStore.addItem(quote,getFavoritesTable());

        Toast.makeText(getApplicationContext(), getResources().getText(R.string.added_fav),
                Toast.LENGTH_SHORT).show();
        menu.getItem(0).setIcon(
                ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.button_fav_menu_on));
    }

    /** Removes from database and changes icon */
    public void removeFavorite() {
        // Deletes by id, so every row stored for this quote in fav_quotes is targeted, and then
        // shows the off icon.
        dataStore.deleteById(quote.getId(),getFavoritesTable());

        Toast.makeText(getApplicationContext(), getResources().getText(R.string.removed_fav),
                Toast.LENGTH_SHORT).show();
        menu.getItem(0).setIcon(
                ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.button_fav_menu_off));

    }

    /**
     * Stores the menu for the favourite methods, which change item 0's icon and need this to have
     * run first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        this.menu = menu;

        // Update the favorite icon for the current quote
        updateFavoriteIcon();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled here; anything unmatched goes to the superclass, whose
        // result is returned.
        boolean returnValue = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.action_favorite:
                // Toggle: no row means add and switch to the on icon, any row means delete and
                // switch to the off icon.
                ArrayList<ImageEntry> pojolist = dataStore.findById(quote.getId(),getFavoritesTable());
                if (pojolist.size() == 0) {
                    addFavorite();
                } else {
                    removeFavorite();
                }
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }
    public void shareFile(File file, String type) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        share.setType(type);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share image File"));
    }

    /**
     * setPackage limits resolution to one app, so the chooser only lists that app's share targets;
     * when the package is missing, a not_installed toast replaces the share.
     */
    public void shareFileToPackage(File file, String type, String packages) {
        if (isPackageInstalled(packages)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            // Adds a store link built from this app's own package name as accompanying text.
            share.putExtra(Intent.EXTRA_TEXT, "Made with #http://play.google.com/store/apps/details?id=" + getPackageName() + " android app");
            share.setPackage(packages);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share) + ":"));
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_installed), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the not-installed signal; GET_ACTIVITIES only widens the returned info, which
     * is discarded.
     */
    private boolean isPackageInstalled(String uri) {
        boolean app_installed = false;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    // the favourites table the heart of the menu adds to and takes from
    protected String getFavoritesTable() {
        // Every favourite lookup, add and delete in this activity uses this name, so changing it
        // moves all three together.
        return "fav_quotes";
    }
    /* AUXILIAR */
    protected void fetchQuoteAndCount() {
        // Counts only when a network is available. The preference stored under id "1" in
        // "preferences" picks the endpoint: "es" and "pt" have their own base URL and any other
        // value uses the default, with the quote id appended in each case.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String idioma = dataStore.getPreference("1", "preferences").getValue();
            if (idioma.equals("es")) {
                new QuoteCountTask().execute(new String[]{ApiConfig.VIEWS_URL_ES + quote.getId()});
                // Each branch also stores the quote's current view count under the matching
                // language; this call runs right after execute, while the request is still
                // pending.
                dataStore.saveViewsEs(quote.getId(), quote.getViews());
            } else if (idioma.equals("pt")) {
                new QuoteCountTask().execute(new String[]{ApiConfig.VIEWS_URL_PT + quote.getId()});
                dataStore.saveViewsPt(quote.getId(), quote.getViews());
            } else {
                new QuoteCountTask().execute(new String[]{ApiConfig.VIEWS_URL_DEFAULT + quote.getId()});
                dataStore.saveViewsDefault(quote.getId(), quote.getViews());
            }
        }
    }
    /**
     * Registers the headline, body and call-to-action views with the ad view, fills their text,
     * and shows either the video MediaView or the first image while hiding the other; setNativeAd
     * comes last, once every view has been registered.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Pega o video controller para crivar e tratar play de video
        VideoController videoController = nativeAppInstallAd.getVideoController();

        //Seta o headline view
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));

        //define os textos do android
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        //Definimos a media
        MediaView mediaView = adView.findViewById(R.id.appinstall_media);

        //define a imagem e a media view
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);

        //Se o vídeo tiver
        if (videoController.hasVideoContent()) {
            // With video content the MediaView is registered and the static image hidden;
            // otherwise the image view is registered, the MediaView hidden, and the first image's
            // drawable shown.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            //Sets image on mainImageview
            mainImageView.setImageDrawable(((NativeAd.Image) nativeAppInstallAd.getImages().get(0)).getDrawable());
        }
        // Ties the registered views to this ad; it is called after all views and their contents
        // are set.
        adView.setNativeAd(nativeAppInstallAd);
    }
    /**
     * Content ads also register an advertiser view and always register the image view.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        //  nos textos do android
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        //pegar imagens
        List<NativeAd.Image> images = nativeContentAd.getImages();

        // The image is filled only when the ad carries at least one; with none, the ImageView
        // keeps what the layout inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // As with the app install ad, this comes after every view is registered and filled.
        adView.setNativeAd(nativeContentAd);
    }

}
