/*
 * Shows an image that was saved earlier to external storage and lets the user send it to another
 * app from a bottom sheet of share buttons, while filling the screen with a native ad and a chain
 * of fallback banners. Each share button first checks the network. On Android M and later it then
 * passes a storage-permission check. After that, a prepare method writes a target code into
 * shareTarget, and shareImageFile picks either a package-restricted or an open share chooser from
 * that code. The banners form a waterfall: onResume loads the AdView, whose listener retries and
 * then hands over to the AdLayout. The AdLayout's failure loads the BannerView, whose error loads
 * a pooled BannerAd into glispaAdContainer. setupViews must run in onCreate before onResume,
 * because onResume and the other lifecycle methods use the ad views it looks up without null
 * checks.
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
import android.provider.Settings;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;

import java.io.File;
import java.util.List;

/**
 * The listeners and callbacks share state through fields: the share target code, the ad views and
 * the banner failure counter.
 */
public class PreviewGifsGalleryActivity extends AppCompatActivity {
    //for shared preference
    String savedImageName;
    /**
     * Created in setupViews and used only there, to read the name of the image that is both
     * previewed and shared.
     */
    FavoritesStore settingsStore;
    private BottomSheetBehavior bottomSheetBehavior;
    private FloatingActionButton shareButton;
    private ImageView facebookShareButton, instagramShareButton, whatsAppShareButton, googleShareButton, twitterShareButton, messengerShareButton;
    private AppCompatButton otherShareButton;
    /**
     * Codes 1 to 6 are set by prepareFacebookShare through prepareMessengerShare, in that order,
     * and each selects a fixed package in shareImageFile. 7, the default, and any other value open
     * the unrestricted chooser through shareImage. Because it is a field, it keeps the last chosen
     * code between taps.
     */
    private int shareTarget = 7;
    /**
     * Stays hidden until the delayed runnable in setupViews makes it visible.
     */
    private AppBrainBanner appBrainBanner;
    /**
     * Kept as a field, but it is only used inside setupViews to build one loader.
     */
    private AdLoader.Builder adLoaderBuilder;
    /**
     * Receives at most one inflated native ad view; it is shown only when an ad loads.
     */
    private FrameLayout nativeAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setupToolbar and setupViews, since both look up views
        // with findViewById, which returns null before a layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_gifs_gallery);

        setupToolbar();
        setupViews();
    }

    /**
     * Installs the layout's Toolbar as the action bar and turns on the up arrow.
     * onOptionsItemSelected handles that arrow as android.R.id.home and finishes the screen.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // An empty title stops the action bar from showing the activity label next to the up
        // arrow.
        getSupportActionBar().setTitle("");
    }

    /**
     * Does all the wiring in one pass. It looks up views, sends the native ad request, and
     * attaches the banner listeners without loading the AdView, which onResume does. It then wires
     * the share buttons and loads the image. It ends with the TIPO extra check, which can start a
     * share at once.
     */
    private void setupViews() {
        ImageView image = (ImageView) findViewById(R.id.image);
        shareButton = (FloatingActionButton) findViewById(R.id.btn_share);
        facebookShareButton = (ImageView) findViewById(R.id.btn_share_fb);
        instagramShareButton = (ImageView) findViewById(R.id.btn_share_inst);
        whatsAppShareButton = (ImageView) findViewById(R.id.btn_share_what);
        googleShareButton = (ImageView) findViewById(R.id.btn_share_goo);
        twitterShareButton = (ImageView) findViewById(R.id.btn_share_tw);
        messengerShareButton = (ImageView) findViewById(R.id.btn_share_mess);
        otherShareButton = (AppCompatButton) findViewById(R.id.btn_share_others);
        //Native Ads added
        nativeAdContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        // EventLogger chooses which native format to request. The choice is recorded with
        // setNativeAdType before the request is sent: 0 for app install, 1 for content.
        if (new EventLogger(PreviewGifsGalleryActivity.this).shouldShowAppInstallAd()) {
            new EventLogger(PreviewGifsGalleryActivity.this).setNativeAdType(0);
            // The loader is bound to the ad unit in the string resource admob_native_list. Each
            // loaded ad gets a freshly inflated view.
            adLoaderBuilder = new AdLoader.Builder(PreviewGifsGalleryActivity.this, getString(R.string.admob_native_list)).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    NativeAppInstallAdView adView =
                            (NativeAppInstallAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_app_install_social, null);
                    // Assign native ad object to the native view.
                    populateAppInstallAd(ad, adView);
                    // Clearing the container before adding keeps at most one ad view in it, even
                    // if the listener fires more than once.
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
            });
//Step 2: Create AdOption Builder and pass on to AdLoader
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            // The muted start only affects native ads that carry video; image ads ignore it.
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            adLoaderBuilder.withNativeAdOptions(adOptions);
//Step 3: Build the AdLoader and load an AdRequest.

            AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                // A failure is ignored: there is no retry, and the container keeps whatever
                // visibility the layout gives it.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            new EventLogger(PreviewGifsGalleryActivity.this).setNativeAdType(1);
            // Same steps as the app-install branch, but requests the content format and inflates
            // the ad_content_social layout.
            adLoaderBuilder = new AdLoader.Builder(PreviewGifsGalleryActivity.this, getString(R.string.admob_native_list)).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    NativeContentAdView adView =
                            (NativeContentAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_content_social, null);
                    // Assign native ad object to the native view.
                    populateContentAd(ad, adView);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
            });
//Step 2: Create AdOption Builder and pass on to AdLoader
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            adLoaderBuilder.withNativeAdOptions(adOptions);
//Step 3: Build the AdLoader and load an AdRequest.
            AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
        // Called after the native request is issued; what the value 3 means is decided inside
        // EventLogger.
        new EventLogger(this).setAdCounter(3);
//AppBrain Banner Added
        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);
        // A Handler created on the main thread posts to the main looper, so the runnable may touch
        // the view. The AppBrainBanner becomes visible 5000 ms after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);
        //Amazon Ads added
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // The AdLayout is the second step of the banner chain and is loaded only by the AdView
        // failure listener.
        amazonAdLayout = (AdLayout) findViewById(R.id.adviewamazon);
        // adBackView is made visible by onResume while banners load. It is hidden only when the
        // last fallback, the pooled BannerAd, fails.
        adBackView = (ImageView) findViewById(R.id.adback);
        amazonAdLayout.setListener(new AmazonAdListener());
        // onResume always follows onCreate, and it resets the counter and raises it to 1 before
        // the first load result can arrive.
        adFailureCount = 0;
        // AdMob banner, retried up to three times before falling back to Amazon.
        adMobBanner = (AdView) findViewById(R.id.adView);
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner is kept GONE by onResume until this success shows it. The count
                // resets, so a later failure gets its full set of retries.
                adMobBanner.setVisibility(View.VISIBLE);
                adFailureCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Trace from onResume, where the count starts at 1. The first failure sees 1,
                // raises it to 2 and reloads. The second sees 2, raises it to 3 and reloads. The
                // third sees 3, hides the AdView and loads the AdLayout. So three AdView requests
                // run before the fallback.
                if (adFailureCount >= 3) {
                    adMobBanner.setVisibility(View.GONE);
                    amazonAdLayout.loadAd();
                } else {
                    adFailureCount += 1;
                    adMobBanner.loadAd(new AdRequest.Builder().build());
                }
            }
        });
        // BannerAdPool places the pooled banner inside this container, which stays hidden until
        // that banner loads.
        glispaAdContainer = (FrameLayout) findViewById(R.id.adviewGlispa);
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Built here, but only handed over when the BannerView reports an error. It is the last
        // link of the chain.
        belbelixCallback = new BannerAdCallback() {
            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                glispaAdContainer.setVisibility(View.VISIBLE);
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

            @Override
            public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                // Hiding adBackView as well leaves no banner area on screen once every source has
                // failed.
                glispaAdContainer.setVisibility(View.GONE);
                adBackView.setVisibility(View.GONE);
            }
        };
        // The BannerView is the third step and is loaded only from
        // AmazonAdListener.onAdFailedToLoad.
        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String bannerId) {
                // A Banner was loaded.
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError appnextError) {
                // Appnext failed: fall back to an Belbelix banner.
                super.onError(appnextError);
                PreviewGifsGalleryActivity activity = PreviewGifsGalleryActivity.this;
                if (activity != null) {
                    appnextBanner.setVisibility(View.GONE);
                    // Loads a 320x50 banner for the unit in belbelix_banner_id into
                    // glispaAdContainer. The result is stored in belbelixBannerAd, so onPause,
                    // onResume and onDestroy then forward to it instead of to the initial
                    // instance.
                    belbelixBannerAd = BannerAdPool.load(PreviewGifsGalleryActivity.this, getString(R.string.belbelix_banner_id), glispaAdContainer, BannerSize.BANNER_SIZE_320x50, belbelixCallback);
                    // With auto refresh off, each BannerView error loads exactly one banner, which
                    // the SDK does not refresh.
                    belbelixBannerAd.setAutoRefreshEnabled(false);
                }
            }
        });
        LinearLayout llBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);

        // BottomSheetBehavior.from throws IllegalArgumentException unless the layout attaches a
        // BottomSheetBehavior to this view inside a CoordinatorLayout.
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // Both callbacks are empty; the click handlers read the state straight from the behavior.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only collapsed and expanded are toggled. A tap while the sheet is dragging,
                // settling or hidden changes nothing.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(
                            BottomSheetBehavior.STATE_EXPANDED);

                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image only closes an open sheet; it never opens one.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }
            }
        });
        facebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button uses the same guard: with no network it shows a toast and
                // shares nothing, otherwise it calls its shareTo method. The network check runs
                // before the permission check, so an offline user is never asked for storage
                // access.
                if (NetworkUtils.isNetworkAvailable(PreviewGifsGalleryActivity.this)) {
                    shareToFacebook();
                } else {
                    Toast.makeText(PreviewGifsGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        instagramShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsGalleryActivity.this)) {
                    shareToInstagram();
                } else {
                    Toast.makeText(PreviewGifsGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        whatsAppShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsGalleryActivity.this)) {
                    shareToWhatsApp();
                } else {
                    Toast.makeText(PreviewGifsGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        googleShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsGalleryActivity.this)) {
                    shareToGoogle();
                } else {
                    Toast.makeText(PreviewGifsGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        twitterShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsGalleryActivity.this)) {
                    shareToTwitter();
                } else {
                    Toast.makeText(PreviewGifsGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        messengerShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsGalleryActivity.this)) {
                    shareToMessenger();
                } else {
                    Toast.makeText(PreviewGifsGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        otherShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewGifsGalleryActivity.this)) {
                    shareToOthers();
                } else {
                    Toast.makeText(PreviewGifsGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        settingsStore = new FavoritesStore(PreviewGifsGalleryActivity.this);
        // The same name is used by shareImageFile, so the file that is shared is the one being
        // previewed.
        savedImageName = settingsStore.getString("1", "var_image_saved");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The path is the external storage root, then /Pictures/Gifs_Created/, then the stored
        // name. For a name of "a.gif" that gives <root>/Pictures/Gifs_Created/a.gif.
        final File f = new File(Environment.getExternalStorageDirectory() + "/Pictures/Gifs_Created" + File.separator + savedImageName);
        // Glide loads in the background, tied to this activity's lifecycle. thumbnail(0.01f) first
        // shows a copy at 1% of full size, so a 1000x1000 image first appears at 10x10 while the
        // full image decodes.
        Glide.with(PreviewGifsGalleryActivity.this)
                .load(f)
                .thumbnail(0.01f)
                .into(image);

        // Calling equals on the literal is null-safe when the extra is missing. With TIPO set to
        // "share", the sheet opens and the open chooser starts at once, through the same
        // permission checks as a tap.
        if ("share".equals(getIntent().getStringExtra("TIPO"))) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            shareToOthers();
        }
    }

    /**
     * The shareTo methods share one rule. Below Android M, storage permission is granted at
     * install, so the prepare method runs directly. From M on, the runtime check in
     * ensureStorageFor runs first.
     */
    private void shareToFacebook() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForFacebook();
        } else {
            prepareFacebookShare();
        }
    }

    private void shareToInstagram() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForInstagram();
        } else {
            prepareInstagramShare();
        }

    }
    private void shareToWhatsApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForWhatsApp();
        } else {
            prepareWhatsAppShare();
        }

    }
    private void shareToGoogle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForGoogle();
        } else {
            prepareGoogleShare();
        }

    }
    private void shareToTwitter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForTwitter();
        } else {
            prepareTwitterShare();
        }

    }
    private void shareToMessenger() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForMessenger();
        } else {
            prepareMessengerShare();
        }

    }
    private void shareToOthers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStorageForOthers();
        } else {
            prepareOthersShare();
        }

    }

    /**
     * The ensureStorageFor methods share one pattern. If the permission is granted, the prepare
     * method runs. If it is not and the system says a rationale should be shown, the custom
     * rationale dialog opens. Otherwise the system prompt is requested with code 121. The result
     * goes to onRequestPermissionsResult, which does not call a prepare method, so after a grant
     * the share starts on the next tap.
     */
    private void ensureStorageForFacebook() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleDialog();
            } else {
                // Code 121 matches the only case in onRequestPermissionsResult; any other request
                // code falls through with no action there.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
            }
        } else {
            prepareFacebookShare();
        }
    }
    private void ensureStorageForInstagram() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
            }
        } else {
            prepareInstagramShare();
        }
    }

    private void ensureStorageForWhatsApp() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
            }
        } else {
            prepareWhatsAppShare();
        }
    }
    private void ensureStorageForGoogle() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
            }
        } else {
            prepareGoogleShare();
        }
    }
    private void ensureStorageForTwitter() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
            }
        } else {
            prepareTwitterShare();
        }
    }
    private void ensureStorageForMessenger() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
            }
        } else {
            prepareMessengerShare();
        }
    }
    private void ensureStorageForOthers() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
            }
        } else {
            prepareOthersShare();
        }
    }

    /**
     * Each prepare method writes its code before calling shareImageFile, because shareImageFile
     * reads shareTarget to choose the target package.
     */
    private void prepareFacebookShare() {
        shareTarget = 1;
        shareImageFile();
    }

    private void prepareInstagramShare() {
        shareTarget = 2;
        shareImageFile();
    }

    private void prepareWhatsAppShare() {
        shareTarget = 3;
        shareImageFile();
    }

    private void prepareGoogleShare() {
        shareTarget = 4;
        shareImageFile();
    }

    private void prepareTwitterShare() {
        shareTarget = 5;
        shareImageFile();
    }

    private void prepareMessengerShare() {
        shareTarget = 6;
        shareImageFile();
    }

    private void prepareOthersShare() {
        shareTarget = 7;
        shareImageFile();
    }


    /**
     * Handles only the storage request with code 121. A grant shows a thank-you toast. A denial
     * that can no longer be prompted for leads to the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 121: {
                // Only the first result is checked. Each request in this class asks for a single
                // permission, so that entry decides the outcome.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(PreviewGifsGalleryActivity.this, "Thanks", Toast.LENGTH_SHORT).show();
                } else {
                    // If the prompt is interrupted, both arrays arrive empty, so the loop shows
                    // nothing.
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // After a denial, false here means the system will not show the prompt
                            // again, for example after "don't ask again". The settings page is
                            // then the only route left.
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
    }

    /**
     * Explains why storage access is needed before asking for it. Only the bt_conti button sends
     * the request; the other two just close the dialog.
     */
    private void showPermissionRationaleDialog() {
        final Dialog dialog = new Dialog(PreviewGifsGalleryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        WindowManager.LayoutParams lp = null;
        lp = new WindowManager.LayoutParams();
        // The animation is set on the live window attributes before they are copied into lp, so lp
        // carries it as well.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnMapCancel = (Button) dialog.findViewById(R.id.bt_conti);
        btnMapCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same single-permission request with code 121 as the ensureStorageFor
                // methods, so the result is handled the same way.
                ActivityCompat.requestPermissions(PreviewGifsGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                dialog.dismiss();
            }
        });
        Button btnMapOK = (Button) dialog.findViewById(R.id.bt_notnow);
        btnMapOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // lp is a copy, so its WRAP_CONTENT size reaches the window only through this
        // setAttributes call, made after show().
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shown when the prompt can no longer appear. It sends the user to this app's system details
     * page, where storage access can be granted by hand.
     */
    private void showPermissionSettingsDialog() {
        final Dialog dialog = new Dialog(PreviewGifsGalleryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_settings);
        WindowManager.LayoutParams lp = null;
        lp = new WindowManager.LayoutParams();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnMapCancel = (Button) dialog.findViewById(R.id.bt_conti);
        btnMapCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme plus this app's package name makes the details screen open
                // for this app and not another.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Started with request code 123; the same bt_close and bt_notnow buttons only
                // close the dialog.
                startActivityForResult(intent, 123);
                dialog.dismiss();
            }
        });
        Button btnMapOK = (Button) dialog.findViewById(R.id.bt_notnow);
        btnMapOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView des2 = (TextView) dialog.findViewById(R.id.des2);
        // des2 is overwritten at runtime with dialog_per_sub_4, replacing whatever text the layout
        // holds.
        des2.setText(getResources().getString(R.string.dialog_per_sub_4));
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Builds the File for the previewed image and sends it to the app chosen by shareTarget. The
     * path is the same one setupViews passed to Glide.
     */
    private void shareImageFile() {
        File file = null;
        final ProgressDialog pDialog = new ProgressDialog(PreviewGifsGalleryActivity.this);
        pDialog.setMessage(getResources().getText(R.string.dialog_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        try {
            File filepath = Environment.getExternalStorageDirectory();
            File dir = new File(filepath.getAbsolutePath() + "/Pictures/Gifs_Created/");
            // mkdirs returns false when the folder already exists, and its result is ignored, so
            // an existing folder does not stop the share.
            dir.mkdirs();
            file = new File(dir, savedImageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pDialog.dismiss();

        // file stays null only if building the path threw. In that case nothing is shared and no
        // message is shown.
        if (file != null) {
            // Codes 1 to 6 each map to one target package string, in the order of the prepare
            // methods. Code 7, or any other value, goes to shareImage with no package set.
            if (shareTarget == 1) {
                shareImageToApp(file, "image/*", "com.facebook.katana");
            } else if (shareTarget == 2) {
                shareImageToApp(file, "image/*", "com.instagram.android");
            } else if (shareTarget == 3) {
                shareImageToApp(file, "image/*", "com.whatsapp");
            } else if (shareTarget == 4) {
                shareImageToApp(file, "image/*", "com.google.android.apps.plus");
            } else if (shareTarget == 5) {
                shareImageToApp(file, "image/*", "com.twitter.android");
            } else if (shareTarget == 6) {
                shareImageToApp(file, "image/*", "com.facebook.orca");
            } else {
                shareImage(file, "image/*");
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The first banner in the chain. It is looked up in setupViews, loaded in onResume, and paused
     * or destroyed with the activity.
     */
    private AdView adMobBanner;
    private AdLayout amazonAdLayout;
    private FrameLayout glispaAdContainer;
    private ImageView adBackView;
    /**
     * Held as a field so the BannerView error listener can pass it to BannerAdPool.load.
     */
    private BannerAdCallback belbelixCallback;
    private BannerView appnextBanner;
    /**
     * Counts AdView failures since the last onResume or the last successful load. The AdView
     * listener compares it with 3 to decide on the fallback.
     */
    private int adFailureCount;
    /**
     * Every method of this initial value does nothing and returns null or false. So onPause,
     * onResume and onDestroy can forward to it without a null check until the BannerView error
     * listener assigns a pooled banner.
     */
    private BannerAd belbelixBannerAd = new BannerAd() {
        @Override
        public Context getContext() {
            return null;
        }

        @Override
        public String getAdUnitId() {
            return null;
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
        public boolean isReady() {
            return false;
        }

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
        public void reloadAd() {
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
     * Restarts the banner chain on every resume. All banner views are hidden, the back image is
     * shown, and the AdView is requested again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
        belbelixBannerAd.onActivityResumed();
        adFailureCount = 0;
        // loadAd returns at once and the listener runs later on the main thread, so the steps
        // below finish before any result arrives.
        adMobBanner.loadAd(new AdRequest.Builder().build());
        adMobBanner.setVisibility(View.GONE);
        amazonAdLayout.setVisibility(View.GONE);
        glispaAdContainer.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);
        adBackView.setVisibility(View.VISIBLE);
        // The count is raised to 1 after the request, so the first failure callback sees 1. This
        // gives three AdView requests before the AdLayout fallback.
        adFailureCount += 1;
    }

    /**
     * Second step of the banner chain. It is an inner class, so it reads the outer activity's view
     * fields. A failure hides the AdLayout and starts the BannerView; a success shows the
     * AdLayout.
     */
    class AmazonAdListener extends DefaultAdListener {
        @Override
        public void onAdFailedToLoad(Ad adLayout, AdError adError) {
            // Fall back to the Appnext banner.
            amazonAdLayout.setVisibility(View.GONE);
            // A fresh BannerAdRequest is sent each time the AdLayout fails, so every onResume can
            // run the whole chain again.
            appnextBanner.loadAd(new BannerAdRequest());
        }

        @Override
        public void onAdLoaded(Ad adLayout, AdProperties adProperties) {
            amazonAdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the pause to the AdView and to whichever BannerAd is currently held.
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
     * Releases the AdView and the AdLayout and notifies the current BannerAd. amazonAdLayout is
     * assigned in setupViews, which always runs first.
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
     * The home item, which is the up arrow enabled in setupToolbar, finishes the screen and
     * reports the event as handled. Every other item is passed to the base class, whose return
     * value is passed back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            // Close this screen when the home button is pressed
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    public void shareImage(File file, String message) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        intent.setType(message);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share image File"));
    }

    /**
     * If the package is installed, setPackage limits the chooser to that one app's share targets.
     * EXTRA_TEXT adds a store line built from this app's package name. If the package is missing,
     * the not_installed toast is shown and nothing is started.
     */
    public void shareImageToApp(File file, String message, String packages) {
        if (isAppInstalled(packages)) {
            Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
            mIntent.setType(message);
            mIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            mIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Made with #http://play.google.com/store/apps/details?id=" + getPackageName() + " android app");
            mIntent.setPackage(packages);
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(mIntent, getResources().getString(R.string.share) + ":"));
        } else {
            Toast.makeText(PreviewGifsGalleryActivity.this, getResources().getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
        }

    }

    //=============================================================================================================//
    //to check applicaton is installed or not in android
    private boolean isAppInstalled(String uri) {
        // getPackageInfo throws NameNotFoundException when no installed package has the given
        // name, and that maps to false. The parameter holds a package name such as those passed in
        // shareImageFile.
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Registers the headline, body and call-to-action views before filling them, so each getter
     * returns the view just found. Then it shows either the video media view or the first image,
     * and binds the ad.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(
                nativeAppInstallAd.getCallToAction());
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);
        // Use the media view when the ad has video content, otherwise show its first image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            // Only the first of the ad's images is shown; any others are not used.
            NativeAd.Image image = nativeAppInstallAd.getImages().get(0);
            ((ImageView) adView.getImageView()).setImageDrawable(
                    image.getDrawable());
        }
        // The ad is bound last, after every asset view is registered, so the view knows which
        // children carry the ad's assets.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same steps as populateAppInstallAd, with an advertiser line added. It always uses the image
     * view, since no video check is made.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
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
        // When the ad has no images, the image view keeps whatever the layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Bound after all asset views are set, matching the order used in populateAppInstallAd.
        adView.setNativeAd(nativeContentAd);
    }
}
