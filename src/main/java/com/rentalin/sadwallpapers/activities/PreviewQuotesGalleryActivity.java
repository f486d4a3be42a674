/*
 * Shows a saved quote image full screen and lets the user share it, hand it to the system "Set as"
 * chooser, or reopen it in an editor, while filling several ad slots. onCreate builds the toolbar
 * and views, decodes the image whose file name comes from FavoritesStore, and wires each button
 * through a chain: a network check, then on API 23 and up a storage permission check that either
 * proceeds, shows a rationale dialog or asks the system, with onRequestPermissionsResult resuming
 * the edit and set-as paths. Sharing stores a target code in shareType and calls shareImage, which
 * maps that code to a target package or a generic chooser. The banners form a fallback chain
 * restarted in every onResume: the AdView tries up to three loads, then AdLayout, then the Appnext
 * BannerView, then BannerAdPool, and adBackground is hidden only when the last one fails. One
 * native ad, in one of two formats picked through EventLogger, is loaded once per onCreate into
 * its own container.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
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
import com.rentalin.sadwallpapers.models.TitledBitmap;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The activity expects a saved image to exist in the Pictures/Quotes_Created folder of external
 * storage under the name held in FavoritesStore; all sharing and set-as paths point at that same
 * file rather than writing a new one.
 */
public class PreviewQuotesGalleryActivity extends AppCompatActivity {

    /**
     * Holds the decoded bitmap and the saved file name; shareImage and launchSetAsIntent use only
     * its title, as the file name to share.
     */
    private TitledBitmap bitmapModel;
    /**
     * Top of the banner fallback chain; its listener counts failures in adRetryCount and hands
     * over to amazonAdLayout after the third.
     */
    private AdView adMobBanner;
    private AppBrainBanner appBrainBanner;
    private AdLayout amazonAdLayout;
    /**
     * Backdrop shown behind the banner slots on each resume and hidden only when the final
     * BannerAdPool fallback reports a failure.
     */
    private ImageView adBackground;
    private FrameLayout glispaAdContainer;
    /**
     * Callback passed to BannerAdPool.load in the Appnext error handler; it shows or hides
     * glispaAdContainer, and on failure also hides adBackground.
     */
    private BannerAdCallback belbelixCallback;
    private BannerView appnextBanner;
    /**
     * Builder for the native ad request; it is configured with either the app-install or the
     * content listener, never both, depending on EventLogger.
     */
    private AdLoader.Builder nativeAdLoader;
    private FrameLayout nativeAdContainer;
    String savedImageName;
    FavoritesStore prefs;

    private BottomSheetBehavior bottomSheet;
    private FloatingActionButton shareFab;
    private FloatingActionButton setFab;
    private FloatingActionButton editFab;
    private ImageView shareFbButton;
    private ImageView shareInstaButton;
    private ImageView shareWhatsAppButton;
    private ImageView shareGoogleButton;
    private ImageView shareTwitterButton;
    private ImageView shareMessengerButton;
    private AppCompatButton shareOthersButton;

    String errorText = "Error";

    /**
     * Target code read by shareImage: 1 to 6 select a specific app package and any other value,
     * including this default of 7, opens the generic chooser. Each share*Now method sets it
     * immediately before calling shareImage.
     */
    private int shareType = 7;

    /**
     * Request code for every share path; on grant the result handler only shows a toast, so the
     * share runs once the user taps its button again.
     */
    private static final int WRITE_PERMISSION = 121;
    /**
     * Request code for the edit path; a grant with this code opens the edit dialog directly.
     */
    private static final int WRITE_PERMISSION_EDIT = 122;
    /**
     * Request code for the set-as path; a grant with this code launches the set-as chooser
     * directly.
     */
    private static final int WRITE_PERMISSION_SETIMAGE = 123;
    /**
     * Passed to startActivityForResult when the settings dialog sends the user to the app details
     * screen.
     */
    private static final int REQUEST_SETTTINGS_PERMISSION = 123;

    /**
     * Every method of this initial instance does nothing or returns false or null, so the
     * lifecycle forwards in onResume, onPause and onDestroy have no effect until the Appnext error
     * handler replaces it with the instance that BannerAdPool.load returns.
     */
    private BannerAd belbelixBannerAd = new BannerAd() {

        @Override
        public void setAutoRefreshEnabled(boolean b) {

        }

        @Override
        public boolean isAutoRefreshEnabled() {
            return false;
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
     * Number of AdView load attempts in the current round; onResume sets it to 1 for the first
     * load and onAdLoaded resets it to 0.
     */
    private int adRetryCount = 0;

    /**
     * Order matters: setupViews looks up views, so the content view must be set first, and the
     * toolbar must be installed before its action bar is configured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_quotes_gallery);
        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Clears the title so the toolbar shows only the up arrow; the up press is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setTitle("");
    }

    /**
     * Looks up every view, starts the native ad and the delayed AppBrain reveal, registers all
     * banner listeners (their loads begin in onResume), wires the buttons, decodes the saved image
     * and finally reacts to the TIPO intent extra, which needs the bottom sheet already set up.
     */
    private void setupViews() {
        ImageView image = (ImageView) findViewById(R.id.image);
        shareFab = (FloatingActionButton) findViewById(R.id.btn_share);
        setFab = (FloatingActionButton) findViewById(R.id.btn_set);
        editFab = (FloatingActionButton) findViewById(R.id.btn_edit);
        shareFbButton = (ImageView) findViewById(R.id.btn_share_fb);
        shareInstaButton = (ImageView) findViewById(R.id.btn_share_inst);
        shareWhatsAppButton = (ImageView) findViewById(R.id.btn_share_what);
        shareGoogleButton = (ImageView) findViewById(R.id.btn_share_goo);
        shareTwitterButton = (ImageView) findViewById(R.id.btn_share_tw);
        shareMessengerButton = (ImageView) findViewById(R.id.btn_share_mess);
        shareOthersButton = (AppCompatButton) findViewById(R.id.btn_share_others);

        // Stays in whatever visibility the layout gives it until a native ad loads; failures leave
        // it untouched.
        nativeAdContainer = findViewById(R.id.fl_adplaceholder);
        // A new EventLogger is built for each call; the chosen format is recorded through
        // setNativeAdType, 0 for app-install and 1 for content.
        if (new EventLogger(PreviewQuotesGalleryActivity.this).shouldShowAppInstallAd()) {
            new EventLogger(PreviewQuotesGalleryActivity.this).setNativeAdType(0);
            // Registers only the app-install listener, so only that format is requested from the
            // native ad unit.
            nativeAdLoader = new AdLoader.Builder(PreviewQuotesGalleryActivity.this, getString(R.string.admob_native_list)).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // Inflated without a parent because the view is attached right after by
                    // addView; removeAllViews first keeps at most one ad in the container if the
                    // listener fires again.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install_social, null);
                    populateInstallAd(ad, adView);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
            });

            // Video creatives in the native ad start muted; the options are attached to the
            // builder before build so the loader uses them.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            nativeAdLoader.withNativeAdOptions(adOptions);

            // Load failures are ignored, so no other native source is tried and the container
            // keeps its prior state.
            AdLoader adLoader = nativeAdLoader.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // Do Nothing
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            // Same flow as the app-install branch but for the content format, using its own layout
            // and populateContentAd.
            new EventLogger(PreviewQuotesGalleryActivity.this).setNativeAdType(1);
            nativeAdLoader = new AdLoader.Builder(PreviewQuotesGalleryActivity.this, getString(R.string.admob_native_list)).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content_social, null);
                    populateContentAd(ad, adView);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
            });

            VideoOptions videoOptionsb = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptionsb = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptionsb)
                    .build();

            nativeAdLoader.withNativeAdOptions(adOptionsb);

            AdLoader adLoaderb = nativeAdLoader.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // Do Nothing
                }
            }).build();

            adLoaderb.loadAd(new AdRequest.Builder().build());
        }

        // Value passed to EventLogger on every creation of this screen; its meaning lives in
        // EventLogger.
        new EventLogger(PreviewQuotesGalleryActivity.this).setAdCounter(3);
        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);
        // The AppBrain banner is revealed 5000 ms after setup whether or not it has content; the
        // Handler uses the main thread's looper because it is created here in onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);

        //Setup Amazon Banner
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Testing and logging for the AdLayout follow the testing_on_off string;
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other text
        // turns both off.
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        amazonAdLayout = findViewById(R.id.adviewamazon);
        adBackground = findViewById(R.id.adback);
        // AmazonAdListener continues the fallback chain to the Appnext banner when this layout
        // fails.
        amazonAdLayout.setListener(new AmazonAdListener());

        //Setup AdMob
        adRetryCount = 0;
        adMobBanner = findViewById(R.id.adView);
        // No load is started here; onResume issues the first request on each return to the screen,
        // so this listener drives every retry.
        adMobBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adMobBanner.setVisibility(View.VISIBLE);
                adRetryCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int i) {

                // Example: onResume loads and sets the count to 1; the first failure sees 1, bumps
                // to 2 and reloads; the second bumps to 3 and reloads; the third sees 3, hides the
                // AdView and starts the AdLayout load, so three attempts are made before falling
                // back.
                if (adRetryCount >= 3) {
                    adMobBanner.setVisibility(View.GONE);
                    amazonAdLayout.loadAd();
                } else {
                    adRetryCount++;
                    adMobBanner.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        //Setup Glispa
        glispaAdContainer = findViewById(R.id.adviewGlispa);
        // BannerAdPool runs in test mode under the same testing_on_off flag as the AdLayout.
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // No BannerAdPool load starts here; this callback is used only when the Appnext banner
        // reports an error.
        belbelixCallback = new BannerAdCallback() {
            @Override
            public void onAdLoaded(BannerAd ad) {
                glispaAdContainer.setVisibility(View.VISIBLE);
            }

            // End of the banner chain: when this last source fails, the backdrop is hidden too,
            // leaving the ad area empty.
            @Override
            public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                glispaAdContainer.setVisibility(View.GONE);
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

        //Setup Appnext
        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);
        // The Appnext banner is loaded only from AmazonAdListener.onAdFailedToLoad, so this
        // listener runs only after both earlier sources have failed.
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String bannerId) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);

                if (PreviewQuotesGalleryActivity.this != null) {
                    appnextBanner.setVisibility(View.GONE);
                    // Replaces the no-op belbelixBannerAd with the loaded pool instance, so the
                    // lifecycle forwards reach a real banner from here on; it is drawn into
                    // glispaAdContainer at 320x50.
                    belbelixBannerAd = BannerAdPool.load(PreviewQuotesGalleryActivity.this, getString(R.string.belbelix_banner_id), glispaAdContainer, BannerSize.BANNER_SIZE_320x50, belbelixCallback);
                    // Auto refresh is turned off, so the pool banner shows a single load until the
                    // next time this fallback runs.
                    belbelixBannerAd.setAutoRefreshEnabled(false);
                }
            }
        });

        // Bottom sheet holding the share options
        bottomSheet = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.bottom_sheet));
        // Both callbacks are empty; the sheet state is read on demand by the click handlers
        // instead.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        // Collapses an open share sheet before starting set-as, so the sheet is closed when the
        // user comes back from the chooser.
        setFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                requestSetAs();
            }
        });
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                openEditDialog();
            }
        });
        // Toggles only between collapsed and expanded; in any other state, such as while dragging
        // or settling, a tap does nothing.
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // Tapping the image acts as a dismiss for the share sheet and never opens it.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // Every share button first checks the network through NetworkUtils and only shows a toast
        // when offline; the share route itself is in the shareTo* methods.
        shareFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesGalleryActivity.this)) {
                    shareToFacebook();
                }else{
                    Toast.makeText(PreviewQuotesGalleryActivity.this, getResources().getText(R.string.network_connection_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareInstaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesGalleryActivity.this)) {
                    shareToInstagram();
                }else{
                    Toast.makeText(PreviewQuotesGalleryActivity.this, getResources().getText(R.string.network_connection_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesGalleryActivity.this)) {
                    shareToWhatsApp();
                }else{
                    Toast.makeText(PreviewQuotesGalleryActivity.this, getResources().getText(R.string.network_connection_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareGoogleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesGalleryActivity.this)) {
                    shareToGoogle();
                }else{
                    Toast.makeText(PreviewQuotesGalleryActivity.this, getResources().getText(R.string.network_connection_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesGalleryActivity.this)) {
                    shareToTwitter();
                }else{
                    Toast.makeText(PreviewQuotesGalleryActivity.this, getResources().getText(R.string.network_connection_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareMessengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesGalleryActivity.this)) {
                    shareToMessenger();
                }else{
                    Toast.makeText(PreviewQuotesGalleryActivity.this, getResources().getText(R.string.network_connection_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareOthersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesGalleryActivity.this)) {
                    shareToOthers();
                }else{
                    Toast.makeText(PreviewQuotesGalleryActivity.this, getResources().getText(R.string.network_connection_error),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The name read here becomes both the file that is decoded below and the title of
        // bitmapModel, which later names the file shared or set.
        prefs = new FavoritesStore(this);
        savedImageName = prefs.getString("1", "var_image_saved");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;

        // Builds the path from the external storage root plus a fixed folder; shareImage and
        // launchSetAsIntent rebuild the same folder, so the three must stay in step.
        File imageFile = new File(Environment.getExternalStorageDirectory() + "/Pictures/Quotes_Created" + File.separator + savedImageName);

        // If the file is missing, the exception is only printed and bitmap stays null, so the
        // ImageView is cleared and bitmapModel carries a null bitmap with the same title.
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(imageFile), null, options);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // The third argument is a fixed "0"; only the title is read back in this class.
        bitmapModel = new TitledBitmap(bitmap, savedImageName, "0");

        image.setImageBitmap(bitmap);

        // TIPO selects the start mode: null or "normal" just show the image, "share" also opens
        // the sheet and starts the generic share, and any other value behaves like "normal".
        Intent intent = getIntent();
        final String tipo = intent.getStringExtra("TIPO");
        if (tipo == null || tipo.equals("normal")) {
            // Do Nothing
        } else {
            // This auto share skips the network check that the Others button makes and goes
            // straight to the permission-gated path.
            if (tipo.equals("share")) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                shareToOthers();
            }
        }
    }

    /**
     * On API 23 and up, storage access is granted at run time and must be checked; below that it
     * is granted at install, so the share runs directly. Every shareTo* method, openEditDialog and
     * requestSetAs follow this same split.
     */
    private void shareToFacebook() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForFacebook();
        } else {
            shareFacebookNow();
        }
    }

    private void shareToInstagram() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForInstagram();
        } else {
            shareInstagramNow();
        }
    }

    private void shareToWhatsApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForWhatsApp();
        } else {
            shareWhatsAppNow();
        }
    }

    private void shareToGoogle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForGoogle();
        } else {
            shareGoogleNow();
        }
    }

    private void shareToTwitter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForTwitter();
        } else {
            shareTwitterNow();
        }
    }

    private void shareToMessenger() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForMessenger();
        } else {
            shareMessengerNow();
        }
    }

    private void shareToOthers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForOthers();
        } else {
            shareOthersNow();
        }
    }

    private void openEditDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForEdit();
        } else {
            openEditDialogAfterPermission();
        }
    }

    private void requestSetAs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForSetAs();
        } else {
            setImageAs();
        }
    }

    /**
     * Three outcomes: already granted runs the Facebook share now; denied before with rationale
     * allowed shows the custom explanation dialog; otherwise the system prompt opens with
     * WRITE_PERMISSION, whose result only shows a toast. All seven share variants below differ
     * only in the share*Now they call.
     */
    private void ensureStorageForFacebook() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is true after an earlier plain denial, so the
            // custom dialog explains first and its continue button repeats the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWritePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION);
            }
        } else {
            shareFacebookNow();
        }
    }

    private void ensureStorageForInstagram() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWritePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION);
            }
        } else {
            shareInstagramNow();
        }
    }

    private void ensureStorageForWhatsApp() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWritePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION);
            }
        } else {
            shareWhatsAppNow();
        }
    }

    private void ensureStorageForGoogle() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWritePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION);
            }
        } else {
            shareGoogleNow();
        }
    }

    private void ensureStorageForTwitter() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWritePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION);
            }
        } else {
            shareTwitterNow();
        }
    }

    private void ensureStorageForMessenger() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWritePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION);
            }
        } else {
            shareMessengerNow();
        }
    }

    private void ensureStorageForOthers() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWritePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION);
            }
        } else {
            shareOthersNow();
        }
    }

    /**
     * Same three-way check as the share variants, but with its own rationale dialog and
     * WRITE_PERMISSION_EDIT, so a later grant resumes straight into the edit dialog.
     */
    private void ensureStorageForEdit() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWritePermissionDialogEdit();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION_EDIT);
            }
        } else {
            openEditDialogAfterPermission();
        }
    }

    /**
     * Uses WRITE_PERMISSION_SETIMAGE so that a grant arriving in onRequestPermissionsResult
     * launches the set-as chooser without another tap.
     */
    private void ensureStorageForSetAs() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWritePermissionDialogSetAs();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION_SETIMAGE);
            }
        } else {
            setImageAs();
        }
    }

    private void openEditDialogAfterPermission() {
        showEditDialog();
    }

    private void setImageAs() {
        launchSetAsIntent();
    }

    /**
     * Each share*Now writes its target code first because shareImage reads shareType to choose
     * where the file goes.
     */
    private void shareFacebookNow() {
        shareType = 1;
        shareImage();
    }

    private void shareInstagramNow() {
        shareType = 2;
        shareImage();
    }

    private void shareWhatsAppNow() {
        shareType = 3;
        shareImage();
    }

    private void shareGoogleNow() {
        shareType = 4;
        shareImage();
    }

    private void shareTwitterNow() {
        shareType = 5;
        shareImage();
    }

    private void shareMessengerNow() {
        shareType = 6;
        shareImage();
    }

    private void shareOthersNow() {
        shareType = 7;
        shareImage();
    }

    /**
     * A grant for the edit or set-as code continues that action; a grant for the share code only
     * thanks the user. On denial, each denied permission whose rationale flag is now false, which
     * happens once the user has chosen not to be asked again, leads to the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Thanks", Toast.LENGTH_SHORT).show();
                } else {
                    // index walks grantResults alongside the for-each over permissions, since both
                    // arrays hold entries for the same requested permissions in the same order.
                    int index = 0;
                    for (String permission : permissions) {
                        if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            // A denial that still allows a rationale shows nothing here; the next
                            // tap on the button will reach the custom rationale dialog instead.
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                        index++;
                    }
                }
                break;
            case WRITE_PERMISSION_EDIT:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openEditDialogAfterPermission();
                } else {
                    int index = 0;
                    for (String permission : permissions) {
                        if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                        index++;
                    }
                }
                break;
            case WRITE_PERMISSION_SETIMAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchSetAsIntent();
                } else {
                    int index = 0;
                    for (String permission : permissions) {
                        if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                        index++;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the explanation dialog for the share paths; its continue button re-requests with
     * WRITE_PERMISSION, while close and not-now only dismiss, so nothing is requested. The edit
     * and set-as versions below differ only in the request code.
     */
    private void showWritePermissionDialog() {
        final Dialog dialog = new Dialog(this);
        // 1 is the value of Window.FEATURE_NO_TITLE, so the dialog has no title bar; this must be
        // requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Copies the window's current attributes, then forces width and height to wrap the
        // content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView imgClose = (ImageView) dialog.findViewById(R.id.bt_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnConti = (Button) dialog.findViewById(R.id.bt_conti);
        btnConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PreviewQuotesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION);
                dialog.dismiss();
            }
        });
        Button btnNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Applied after show so the wrap-content sizes override the size the dialog window takes
        // when it is first shown.
        dialog.getWindow().setAttributes(lp);
    }

    private void showWritePermissionDialogEdit() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView imgClose = (ImageView) dialog.findViewById(R.id.bt_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnConti = (Button) dialog.findViewById(R.id.bt_conti);
        btnConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PreviewQuotesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION_EDIT);
                dialog.dismiss();
            }
        });
        Button btnNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    private void showWritePermissionDialogSetAs() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView imgClose = (ImageView) dialog.findViewById(R.id.bt_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnConti = (Button) dialog.findViewById(R.id.bt_conti);
        btnConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PreviewQuotesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_PERMISSION_SETIMAGE);
                dialog.dismiss();
            }
        });
        Button btnNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shown when the system will no longer prompt; continue opens this app's details screen in
     * system settings, where the user can grant storage by hand.
     */
    private void showPermissionSettingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_permission_settings);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView imgClose = (ImageView) dialog.findViewById(R.id.bt_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The settings intent targets this app through a package URI built from getPackageName.
        Button btnConti = (Button) dialog.findViewById(R.id.bt_conti);
        btnConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //navigate user to app settings
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_SETTTINGS_PERMISSION);
                dialog.dismiss();
            }
        });
        Button btnNotNow = (Button) dialog.findViewById(R.id.bt_notnow);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Replaces the second description line of the settings layout with a fixed string
        // resource.
        TextView txtDes2 = (TextView) dialog.findViewById(R.id.des2);
        txtDes2.setText(getResources().getString(R.string.dialog_per_sub_4));
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Lets the user pick an editor; both choices open their activity with TIPO "galleryquote", and
     * the dialog is dismissed before starting it so it does not remain over the returning screen.
     */
    private void showEditDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_edit_image);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton bt_quote = (AppCompatButton) dialog.findViewById(R.id.quote);
        AppCompatButton bt_meme = (AppCompatButton) dialog.findViewById(R.id.meme);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        bt_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intslider = new Intent(PreviewQuotesGalleryActivity.this, CreateQuotesActivity.class);
                intslider.putExtra("TIPO", "galleryquote");
                startActivity(intslider);
            }
        });
        bt_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intslider = new Intent(PreviewQuotesGalleryActivity.this, CreateMemesActivity.class);
                intslider.putExtra("TIPO", "galleryquote");
                startActivity(intslider);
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
     * Resolves the saved file by title and routes it by shareType; the file is not written here,
     * only addressed, so the share depends on the image saved earlier under that name.
     */
    private void shareImage() {
        File file = null;

        // The wait dialog is shown and dismissed within this same call, around the file lookup.
        final ProgressDialog pDialog = new ProgressDialog(PreviewQuotesGalleryActivity.this);
        pDialog.setMessage(getResources().getText(R.string.dialog_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        try {
            File filepath = Environment.getExternalStorageDirectory();

            File dir = new File(filepath.getAbsolutePath()
                    + "/Pictures/Quotes_Created/");
            // mkdirs creates the folder chain if missing and is a no-op when it already exists;
            // its result is not checked.
            dir.mkdirs();

            // File names come from bitmapModel's title, which is the saved name read in
            // setupViews.
            file = new File(dir, bitmapModel.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        pDialog.dismiss();
        // file stays null only if building the path threw, and then no share is started and
        // nothing is shown to the user.
        if (file != null) {
            if (shareType == 1) { // Facebook
                shareFileToPackage(file, "image/*", "com.facebook.katana");
            } else if (shareType == 2) { // Instagram
                shareFileToPackage(file, "image/*", "com.instagram.android");
            } else if (shareType == 3) { // WhatsApp
                shareFileToPackage(file, "image/*", "com.whatsapp");
            } else if (shareType == 4) { // Google+
                shareFileToPackage(file, "image/*", "com.google.android.apps.plus");
            } else if (shareType == 5) { // Twitter
                shareFileToPackage(file, "image/*", "com.twitter.android");
            } else if (shareType == 6) { // Facebook Messenger
                shareFileToPackage(file, "image/*", "com.facebook.orca");
            } else {
                shareFile(file, "image/*");
            }
        }
    }

    /**
     * Points ATTACH_DATA at the saved file with an image type and lets the user pick the handling
     * app, such as a wallpaper or contact photo setter, from a chooser.
     */
    private void launchSetAsIntent() {
        File file = null;
        final ProgressDialog pDialog = new ProgressDialog(PreviewQuotesGalleryActivity.this);
        pDialog.setMessage(getResources().getText(R.string.dialog_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        try {
            File filepath = Environment.getExternalStorageDirectory();
            File dir = new File(filepath.getAbsolutePath()
                    + "/Pictures/Quotes_Created/");
            dir.mkdirs();
            file = new File(dir, bitmapModel.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        pDialog.dismiss();
        // Any exception while building or starting the intent is swallowed, so a failure shows
        // nothing.
        try {
            Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");
            localIntent.setDataAndType(Uri.fromFile(file), "image/*");
            // The mimeType extra repeats the type set on the data for receivers that read it from
            // extras.
            localIntent.putExtra("mimeType", "image/*");
            startActivity(Intent.createChooser(localIntent, "Set as:"));
        } catch (Exception e) {
        }
    }

    /**
     * finish after super is redundant with default back handling but ends this activity either
     * way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Runs after onCreate and on every return, including from the share and set-as choosers, so
     * each return hides all banners and restarts the fallback chain from the AdView.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (adMobBanner != null) {
            adMobBanner.resume();
        }
        belbelixBannerAd.onActivityResumed();

        // Reset then increment around the load makes this first request count as attempt 1 of the
        // three the listener allows.
        adRetryCount = 0;

        adMobBanner.loadAd(new AdRequest.Builder().build());
        adMobBanner.setVisibility(View.GONE);
        amazonAdLayout.setVisibility(View.GONE);
        glispaAdContainer.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);
        // Every banner starts hidden and is shown only by its own load callback; the backdrop
        // stays visible until the chain's last source fails.
        adBackground.setVisibility(View.VISIBLE);
        adRetryCount++;
    }

    /**
     * Forwards the pause to the AdView and to whichever belbelixBannerAd is current, the no-op
     * default or the loaded pool instance.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        belbelixBannerAd.onActivityPaused();
    }

    /**
     * Releases the AdView and AdLayout and forwards the destroy to the current BannerAdPool
     * instance.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }

        amazonAdLayout.destroy();
        belbelixBannerAd.onActivityDestroyed();
    }

    /**
     * The action bar's home item acts as up and closes this screen; other items fall through to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                z = true;
                break;
            default:
                z = super.onOptionsItemSelected(item);
                break;
        }
        return z;
    }

    public void shareFile(File file, String type) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The URI is built from the absolute path, so it names the same file shareImage resolved.
        share.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("file://" + file.getAbsolutePath()));
        share.setType(type);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share image File"));
    }

    /**
     * Like shareFile but limited to one app package; if that package is absent, a toast is shown
     * and no intent is sent.
     */
    public void shareFileToPackage(File file, String type, String packages) {
        if (isAppInstalled(packages)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            share.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + file.getAbsolutePath()));
            // Adds a caption with a store link built from this app's package name, so receiving
            // apps that use text get it with the image.
            share.putExtra(
                    Intent.EXTRA_TEXT,
                    "Made with #http://play.google.com/store/apps/details?id="
                            + getPackageName() + " android app");
            // setPackage restricts the chooser to activities of the given package, so normally
            // only that app is offered.
            share.setPackage(packages);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share) + ":"));
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_installed), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri,
                    PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Registers the headline, body and call-to-action views, fills them, then shows either the
     * video MediaView or the first image and hides the other; setNativeAd comes last so the ad is
     * bound to views that are already registered and filled.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            // With no video, the first entry of the ad's image list is drawn into the image view.
            mainImageView.setImageDrawable(((NativeAd.Image) nativeAppInstallAd.getImages().get(0)).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Registers and fills the text asset views of a content ad; the image view gets the first
     * image only when the list is non-empty, so an ad with no images leaves it as the layout drew
     * it.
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
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Binding happens after all asset views are registered and filled, matching the order used
        // for the app-install format.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Second step of the banner fallback chain: success shows the AdLayout, and failure hides it
     * and starts the Appnext banner, whose own error leads to BannerAdPool.
     */
    class AmazonAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            amazonAdLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            amazonAdLayout.setVisibility(View.GONE);

            // A default request is used; this is the only place the Appnext banner is ever asked
            // to load.
            appnextBanner.loadAd(new BannerAdRequest());
        }
    }
}
