/*
 * Shows one saved meme image from external storage and lets the user share it, set it as
 * wallpaper, or open an editor for it, while several ad libraries fill the banner and native ad
 * slots around it. setupViews reads the saved file name from FavoritesStore, decodes that file,
 * and wraps it in a TitledBitmap whose title is later used to rebuild the same file path for
 * sharing and set-as. Every share, edit and set-as action first checks the Android version; on API
 * 23 and up it checks WRITE_EXTERNAL_STORAGE and then proceeds, shows a rationale dialog, or
 * requests the permission with code 121, 122 or 123, which onRequestPermissionsResult handles.
 * Sharing stores a number in shareTarget before calling shareImage, which turns it into a target
 * package and an ACTION_SEND intent. Banners fall back in a fixed order, AdMob, then Amazon, then
 * Appnext, then Belbelix, each failure listener loading the next, and onResume restarts that chain
 * from AdMob.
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
 * Activity holding every view, ad object and share setting of the preview screen. Most fields are
 * assigned in setupViews, so onResume, onPause and onDestroy depend on onCreate having run first.
 */
public class PreviewMemesGalleryActivity extends AppCompatActivity {

    /**
     * AdMob banner, first in the banner fallback chain. Its listener retries it while adFailCount
     * allows, then hides it and loads amazonAdLayout.
     */
    private AdView adView;
    /**
     * Placeholder image behind the banner slot. onResume shows it, and the Belbelix failure
     * callback hides it, which is the last step once every banner source has failed.
     */
    private ImageView adBackground;
    /**
     * Amazon banner, second in the chain. Only the AdMob failure listener loads it, and its
     * AmazonAdListener loads the Appnext banner when it fails.
     */
    private AdLayout amazonAdLayout;
    /**
     * The three floating buttons start the set-as-wallpaper flow, toggle the share bottom sheet,
     * and start the edit flow; all three listeners are attached in setupViews.
     */
    private FloatingActionButton setFab;
    private FloatingActionButton shareFab;
    private FloatingActionButton editFab;
    /**
     * AppBrain banner. setupViews makes it visible through a delayed Runnable five seconds after
     * setup.
     */
    private AppBrainBanner appBrainBanner;

    // AdMob native ad
    private AdLoader.Builder nativeAdBuilder;
    /**
     * Parent of the inflated native ad view. Each native load callback clears it before adding the
     * new view, so it never holds more than one ad.
     */
    private FrameLayout nativeAdContainer;

    // Belbelix
    private FrameLayout glispaAdContainer;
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
     * Callback handed to BannerAdPool.load. It shows glispaAdContainer when the Belbelix banner
     * loads, and on failure it hides both that container and adBackground.
     */
    private BannerAdCallback belbelixCallback;
    /**
     * Name of the saved meme file. setupViews reads it from FavoritesStore, uses it to open the
     * file, and stores it as memeImage's title, from which shareImage and openSetAsChooser rebuild
     * the path.
     */
    String savedImageName;
    /**
     * Appnext banner, third in the chain. AmazonAdListener loads it on failure, and its own error
     * listener then loads the Belbelix banner.
     */
    private BannerView appnextBanner;

    // Image shown in the preview; its title is the file name used when sharing
    private TitledBitmap memeImage;

    /**
     * Behavior of the share sheet. The buttons and the image toggle it with raw states: 3 is
     * STATE_EXPANDED and 4 is STATE_COLLAPSED in BottomSheetBehavior.
     */
    private BottomSheetBehavior bottomSheet;
    /**
     * Created near the end of setupViews and used there only to read savedImageName.
     */
    FavoritesStore preferences;

    /**
     * Per-app share icons. Each click checks the network and then calls the matching share method,
     * which ends by setting shareTarget to a value from 1 to 6.
     */
    private ImageView facebookButton, instagramButton,
            whatsAppButton, googlePlusButton, twitterButton, messengerButton;
    /**
     * Generic share button. Its flow sets shareTarget to 7, which shareImage sends to the system
     * chooser with no package set.
     */
    private AppCompatButton othersButton;

    // Target to share
    private int shareTarget = 7;

    // 1 -> Facebook | 2 -> Instagram | 3 -> WhatsApp | 4 -> Google Plus |
    // 5 -> Twitter | 6 -> Messenger | 7 -> Others

    private int adFailCount = 0;

    /**
     * Only inflates the layout and delegates. The native ads and the Amazon, Appnext and Belbelix
     * listeners are set up in setupViews, but the AdMob banner's first load happens in onResume,
     * which runs right after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_quotes_gallery);

        // setContentView has to come first, because both helpers look up views by id in
        // activity_preview_quotes_gallery and would get null before it is set.
        setupToolbar();
        setupViews();
    }

    /**
     * Sets up the Toolbar
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The null check guards only the home-button setup.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Clears the title so the toolbar shows only the up arrow.
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The toolbar's up arrow (android.R.id.home) closes this screen with finish() rather than
        // navigating to a parent. Any other item goes to the superclass, and its result is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Sets up the views
     */
    private void setupViews() {
        // Looks up the views the listeners below use. All ids come from the layout set in
        // onCreate; an id missing from it gives null, which fails at the first call on that view.
        final ImageView image = (ImageView) findViewById(R.id.image);
        shareFab = (FloatingActionButton) findViewById(R.id.btn_share);
        setFab = (FloatingActionButton) findViewById(R.id.btn_set);
        editFab = (FloatingActionButton) findViewById(R.id.btn_edit);
        facebookButton = (ImageView) findViewById(R.id.btn_share_fb);
        instagramButton = (ImageView) findViewById(R.id.btn_share_inst);
        whatsAppButton = (ImageView) findViewById(R.id.btn_share_what);
        googlePlusButton = (ImageView) findViewById(R.id.btn_share_goo);
        twitterButton = (ImageView) findViewById(R.id.btn_share_tw);
        messengerButton = (ImageView) findViewById(R.id.btn_share_mess);
        othersButton = (AppCompatButton) findViewById(R.id.btn_share_others);
        nativeAdContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);


        // EventLogger decides which native ad format to request, and setNativeAdType records the
        // choice: 0 for app install and 1 for content. Both branches build a separate AdLoader
        // with the same admob_native_list unit id, and the builder stays in nativeAdBuilder.
        if (new EventLogger(this).shouldShowAppInstallAd()) {

            new EventLogger(this).setNativeAdType(0);

            nativeAdBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_list));

            // Only app install ads are accepted in this branch. The callback inflates
            // ad_app_install_social, fills it, and swaps it into the container.
            nativeAdBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // Show the app install ad.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install_social, null);

                    // Fills the view before attaching it, so the container never shows an empty
                    // template. removeAllViews keeps a single ad if this callback runs again.
                    populateAppInstallAd(nativeAppInstallAd, adView);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);

                }
            });

            // Video assets in the native ad start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            nativeAdBuilder.withNativeAdOptions(adOptions);

            // The failure listener is empty, so a failed load leaves the container as it was and
            // requests no other ad.
            AdLoader adLoader = nativeAdBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();

            // Starts an asynchronous load; onAppInstallAdLoaded runs later, and only if the load
            // succeeds.
            adLoader.loadAd(new AdRequest.Builder().build());

        } else {

            new EventLogger(this).setNativeAdType(1);

            nativeAdBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_list));

            // Only content ads are accepted in this branch. The callback inflates
            // ad_content_social and fills it through populateContentAd.
            nativeAdBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    // Show the content ad.
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content_social, null);

                    populateContentAd(nativeContentAd, adView);
                    // Same swap as the app-install branch: clear the container, add the filled
                    // view, make it visible.
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);

                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            nativeAdBuilder.withNativeAdOptions(adOptions);

            // Empty failure listener again, so a failed content ad also leaves the slot untouched.
            AdLoader adLoader = nativeAdBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        new EventLogger(this).setAdCounter(3);

        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);

        // The AppBrain banner is made visible 5000 ms after setup without checking whether it has
        // loaded. The Handler is created on the main thread during onCreate, so the Runnable runs
        // on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);

        // Test mode and logging for the Amazon library both follow the testing_on_off string
        // resource. Boolean.parseBoolean gives true only for "true" in any letter case; every
        // other value, including an empty string, gives false.
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));


        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));

        amazonAdLayout = (AdLayout) findViewById(R.id.adviewamazon);
        adBackground = (ImageView) findViewById(R.id.adback);
        // Only the listener is attached here; amazonAdLayout.loadAd is called from the AdMob
        // failure path.
        amazonAdLayout.setListener(new AmazonAdListener());


        /*Anuncios admob banner*/

        adFailCount = 0;
        adView = (AdView) findViewById(R.id.adView);
        // Listener that drives the first step of the banner fallback chain; the loads themselves
        // come from onResume and from the retries below.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the banner and resets the failure counter, so a failure after a successful
                // load starts with a fresh set of retries.
                adView.setVisibility(View.VISIBLE);
                adFailCount = 0;
            }

            // Trace after onResume, which leaves adFailCount at 1: the first failure raises it to
            // 2 and reloads, the second raises it to 3 and reloads, and the third sees 3 and falls
            // back. That makes three AdMob load attempts before the Amazon banner is tried.
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Retry up to three times, then fall back to the Amazon banner
                if (adFailCount >= 3) {
                    adView.setVisibility(View.GONE);
                    // Hands off to the Amazon banner. adView stays hidden until a later load
                    // succeeds, for example after the next onResume.
                    amazonAdLayout.loadAd();
                } else {
                    adFailCount++;
                    // Retries at once with a fresh AdRequest, with no delay between attempts.
                    adView.loadAd(new AdRequest.Builder().build());
                }

            }
        });

        // Parent view into which BannerAdPool.load places the Belbelix banner.
        glispaAdContainer = (FrameLayout) findViewById(R.id.adviewGlispa);

        // Belbelix test mode follows the same testing_on_off resource, parsed the same way as for
        // the Amazon library.
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));

        belbelixCallback = new BannerAdCallback() {
            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                glispaAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened(BannerAd bannerAd) {

            }

            @Override
            public void onAdClicked(BannerAd bannerAd) {

            }

            @Override
            public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                // Last link of the chain: once the Belbelix banner fails, the placeholder
                // background is hidden too and the slot is left empty.
                glispaAdContainer.setVisibility(View.GONE);
                adBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed(BannerAd bannerAd) {

            }
        };

        // Only the listener is attached here; appnextBanner.loadAd is called from
        // AmazonAdListener.onAdFailedToLoad.
        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);

        appnextBanner.setBannerListener(new BannerListener() {

            @Override
            public void onAdLoaded(String placementID) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError error) {
                // Runs BannerListener's own error handling before the fallback below.
                super.onError(error);
                if (PreviewMemesGalleryActivity.this != null) {
                    appnextBanner.setVisibility(View.GONE);
                    belbelixBanner = BannerAdPool.load(PreviewMemesGalleryActivity.this, getString(R.string.belbelix_banner_id), glispaAdContainer, BannerSize.BANNER_SIZE_320x50, belbelixCallback);
                    // Turns off auto refresh on the new banner right after it is created.
                    belbelixBanner.setAutoRefreshEnabled(false);

                }

            }
        });


        LinearLayout bottomSheetView = (LinearLayout) findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from needs bottom_sheet to be a direct child of a CoordinatorLayout
        // that has this behavior set, and it throws otherwise.
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        // Both callbacks are empty; the rest of the class reads the sheet state by calling
        // getState when it needs it.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        setFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses an open share sheet (state 4 is STATE_COLLAPSED) before the wallpaper
                // flow starts.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(4); // Make sure the bottom sheet is collapsed
                }
                setAsWallpaper();
            }
        });

        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same collapse before the edit flow, which may show a permission dialog or the
                // edit dialog.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(4); // Make sure the bottom sheet is collapsed
                }
                editImage();
            }
        });

        shareFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Toggles the sheet: collapsed becomes expanded (3), and expanded becomes
                // collapsed (4). While the sheet is dragging or settling, neither branch matches,
                // so the tap is ignored.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(3);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(4);
                }
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Tapping the image only closes an open sheet; it never opens one.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(4);
                }

            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every share button checks the network first. When offline it shows
                // network_connection_error, and neither the permission check nor the intent runs.
                if (NetworkUtils.isNetworkAvailable(PreviewMemesGalleryActivity.this)) {
                    shareFacebook();
                } else {
                    Toast.makeText(PreviewMemesGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }

            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewMemesGalleryActivity.this)) {
                    shareInstagram();
                } else {
                    Toast.makeText(PreviewMemesGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(PreviewMemesGalleryActivity.this)) {
                    shareWhatsApp();
                } else {
                    Toast.makeText(PreviewMemesGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }

            }
        });

        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(PreviewMemesGalleryActivity.this)) {
                    shareGooglePlus();
                } else {
                    Toast.makeText(PreviewMemesGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewMemesGalleryActivity.this)) {
                    shareTwitter();
                } else {
                    Toast.makeText(PreviewMemesGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }

            }
        });

        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(PreviewMemesGalleryActivity.this)) {
                    shareMessenger();
                } else {
                    Toast.makeText(PreviewMemesGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        othersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewMemesGalleryActivity.this)) {
                    shareOthers();
                } else {
                    Toast.makeText(PreviewMemesGalleryActivity.this, getResources().getText(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Created after all listeners are attached; none of the listeners read it.
        preferences = new FavoritesStore(this);

        // Load the saved meme from external storage and show it
        savedImageName = preferences.getString("1", "var_image_saved");

        // ARGB_8888 stores 4 bytes per pixel, and the image is decoded at full size with no
        // sampling. For example, a 1080x1920 meme takes 1080 × 1920 × 4 = 8,294,400 bytes, about
        // 8.3 MB.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The path is the external storage root, then /Pictures/Memes_Created/, then
        // savedImageName. shareImage and openSetAsChooser build the same path from memeImage's
        // title.
        File file = new File(Environment.getExternalStorageDirectory()
                + "/Pictures/Memes_Created" + File.separator
                + savedImageName);

        Bitmap memeBitmap = null;
        try {
            // If the file is missing, the FileNotFoundException is printed and memeBitmap stays
            // null, so the ImageView is cleared. decodeStream also returns null when the bytes
            // cannot be decoded.
            memeBitmap = BitmapFactory.decodeStream(new FileInputStream(file),
                    null, options);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        // memeBitmap may be null here; the later share and set-as paths read only the title, not
        // the bitmap.
        memeImage = new TitledBitmap(memeBitmap, savedImageName, "0");

        image.setImageBitmap(memeBitmap);

        // The "TIPO" extra picks the start mode. A missing extra or "normal" does nothing more,
        // and an unknown value matches no case and is ignored.
        Intent intslider = getIntent();
        String fragmentID = intslider.getStringExtra("TIPO");

        if (fragmentID != null) {
            switch (fragmentID) {
                case "normal":
                    break;
                case "share":
                    // For "share", the sheet is expanded (3) and the generic share flow starts at
                    // once, including its permission check. Unlike the share button, this path
                    // skips the network check.
                    if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheet.setState(3);
                    }
                    shareOthers();
                    break;
            }
        }
    }

    /**
     * Each share, edit and set-as entry method follows this pattern: from API 23 on, storage is a
     * runtime permission and goes through a request method; below 23 it is granted at install, so
     * the action runs directly.
     */
    private void shareFacebook() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestFacebookPermission();
        } else {
            shareWithFacebook();
        }
    }

    private void shareInstagram() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestInstagramPermission();
        } else {
            shareWithInstagram();
        }
    }

    private void shareWhatsApp() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestWhatsAppPermission();
        } else {
            shareWithWhatsApp();
        }
    }

    private void shareGooglePlus() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestGooglePlusPermission();
        } else {
            shareWithGooglePlus();
        }
    }

    private void shareTwitter() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestTwitterPermission();
        } else {
            shareWithTwitter();
        }
    }

    private void shareMessenger() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestMessengerPermission();
        } else {
            shareWithMessenger();
        }
    }

    private void shareOthers() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestOthersPermission();
        } else {
            shareWithOthers();
        }
    }

    /**
     * Same version split as the share methods, ending in the edit dialog.
     */
    private void editImage() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestEditPermission();
        } else {
            openEditDialog();
        }
    }

    /**
     * Same version split, ending in the ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestSetAsPermission();
        } else {
            openSetAsChooserDirect();
        }
    }

    /**
     * Three outcomes: with the permission already granted, it shares at once. Otherwise, if the
     * system says a rationale should be shown, the rationale dialog appears; if not, the system
     * prompt is shown with code 121. A grant under 121 only shows a "Thanks" toast, so the user
     * has to tap the share icon again.
     */
    private void requestFacebookPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(PreviewMemesGalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCreatePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            shareWithFacebook();
        }
    }

    /**
     * Same three-way check as requestFacebookPermission, with code 121 and shareWithInstagram on
     * success.
     */
    private void requestInstagramPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(PreviewMemesGalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCreatePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            shareWithInstagram();
        }
    }

    /**
     * Same check, code 121, ending in shareWithWhatsApp.
     */
    private void requestWhatsAppPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(PreviewMemesGalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCreatePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            shareWithWhatsApp();
        }
    }

    /**
     * Same check, code 121, ending in shareWithGooglePlus.
     */
    private void requestGooglePlusPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(PreviewMemesGalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCreatePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            shareWithGooglePlus();
        }
    }

    /**
     * Same check, code 121, ending in shareWithTwitter.
     */
    private void requestTwitterPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(PreviewMemesGalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCreatePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            shareWithTwitter();
        }
    }

    /**
     * Same check, code 121, ending in shareWithMessenger.
     */
    private void requestMessengerPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(PreviewMemesGalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCreatePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            shareWithMessenger();
        }
    }

    /**
     * Same check, code 121, ending in shareWithOthers; the "share" start mode in setupViews also
     * reaches it.
     */
    private void requestOthersPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(PreviewMemesGalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCreatePermissionDialog();
            } else {
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        121);
            }
        } else {
            shareWithOthers();
        }
    }

    /**
     * Uses code 122 and showEditPermissionDialog. Unlike the share codes, a grant under 122 goes
     * on to openEditDialog from onRequestPermissionsResult.
     */
    private void requestEditPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(PreviewMemesGalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showEditPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 122);
            }
        } else {
            openEditDialog();
        }
    }

    /**
     * Uses code 123 and showSetAsPermissionDialog, and a grant under 123 goes on to the set-as
     * chooser.
     */
    private void requestSetAsPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(PreviewMemesGalleryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showSetAsPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        } else {
            openSetAsChooserDirect();
        }
    }

    /**
     * Entry point shared by the direct path, the granted path, and the 122 permission result.
     */
    private void openEditDialog() {
        showEditImageDialog();
    }

    /**
     * Entry point shared by the direct path, the granted path, and the 123 permission result.
     */
    private void openSetAsChooserDirect() {
        openSetAsChooser();
    }

    /**
     * Each shareWith method writes shareTarget and then calls shareImage, which reads the field.
     * The write must come first; the value stays in place until the next share.
     */
    private void shareWithFacebook() {
        shareTarget = 1;
        shareImage();
    }

    private void shareWithInstagram() {
        shareTarget = 2;
        shareImage();
    }

    private void shareWithWhatsApp() {
        shareTarget = 3;
        shareImage();
    }

    private void shareWithGooglePlus() {
        shareTarget = 4;
        shareImage();
    }

    private void shareWithTwitter() {
        shareTarget = 5;
        shareImage();
    }

    private void shareWithMessenger() {
        shareTarget = 6;
        shareImage();
    }

    private void shareWithOthers() {
        shareTarget = 7;
        shareImage();
    }
    /**
     * Codes 121, 122 and 123 come from the request methods and the rationale dialogs. If the
     * request is cancelled, both arrays are empty, so the else branch loops zero times and nothing
     * is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 121: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only acknowledges the grant; no share is started, because the chosen target
                    // is not carried through the request.
                    Toast.makeText(PreviewMemesGalleryActivity.this, "Thanks", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0, len = permissions.length; i < len; i++) {
                        String permission = permissions[i];
                        // After a denial, shouldShowRequestPermissionRationale returns false only
                        // when the user chose not to be asked again. In that case the dialog that
                        // leads to system settings is shown; after a plain denial nothing happens.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showSettingsPermissionDialog();
                            }
                        }
                    }
                }
                break;
            }
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant resumes the edit flow directly.
                    openEditDialog();
                } else {
                    for (int i = 0, len = permissions.length; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

                            if (!showRationale) {
                                showSettingsPermissionDialog();
                            }
                        }
                    }
                }
                break;
            }
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant resumes the set-as flow directly.
                    openSetAsChooserDirect();
                } else {
                    for (int i = 0, len = permissions.length; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

                            if (!showRationale) {
                                showSettingsPermissionDialog();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Rationale dialog for the share flows. Continue asks again with code 121, while the close
     * icon and "not now" only dismiss it.
     */
    private void showCreatePermissionDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_permission_create);

        // The animation style is set on the window's attributes before show() so that the opening
        // animation uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Copies the window attributes, sets width and height to WRAP_CONTENT, and applies the
        // copy with setAttributes after show(), so the dialog sizes to its layout.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView bt_dialog_close = (ImageView) dialog
                .findViewById(R.id.bt_close);

        bt_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }

        });

        Button b_conti = (Button) dialog.findViewById(R.id.bt_conti);
        b_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests first and then dismisses; the answer arrives later in
                // onRequestPermissionsResult under 121.
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                dialog.dismiss();
            }
        });
        Button b_dis = (Button) dialog.findViewById(R.id.bt_notnow);
        b_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Same dialog_permission_create layout and setup as showCreatePermissionDialog; the only
     * difference is that Continue requests with code 122.
     */
    private void showEditPermissionDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_permission_create);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView bt_dialog_close = (ImageView) dialog
                .findViewById(R.id.bt_close);

        bt_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }

        });

        Button b_conti = (Button) dialog.findViewById(R.id.bt_conti);
        b_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 122 sends a grant back into openEditDialog.
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 122);
                dialog.dismiss();
            }
        });
        Button b_dis = (Button) dialog.findViewById(R.id.bt_notnow);
        b_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Same layout and setup again; here Continue requests with code 123.
     */
    private void showSetAsPermissionDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_permission_create);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView bt_dialog_close = (ImageView) dialog
                .findViewById(R.id.bt_close);

        bt_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }

        });

        Button b_conti = (Button) dialog.findViewById(R.id.bt_conti);
        b_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 123 sends a grant back into openSetAsChooserDirect.
                ActivityCompat.requestPermissions(PreviewMemesGalleryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                dialog.dismiss();
            }
        });
        Button b_dis = (Button) dialog.findViewById(R.id.bt_notnow);
        b_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

        dialog.getWindow().setAttributes(lp);

    }


    /**
     * Dialog for a permission the system will no longer prompt for. Continue opens this app's
     * details page in system settings, where the user can grant it.
     */
    private void showSettingsPermissionDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_permission_settings);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        ImageView bt_dialog_close = (ImageView) dialog
                .findViewById(R.id.bt_close);

        bt_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }

        });

        Button b_conti = (Button) dialog.findViewById(R.id.bt_conti);
        b_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Open this app's system settings page so the permission can be granted there
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's package name makes the settings screen open this
                // app's own page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // The request code 123 is the same number as the set-as permission request;
                // returning from settings resumes this activity and runs onResume.
                startActivityForResult(intent, 123);
                dialog.dismiss();
            }
        });

        Button b_dis = (Button) dialog.findViewById(R.id.bt_notnow);
        b_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView tv_des = (TextView) dialog.findViewById(R.id.des2);
        // Replaces the text of the des2 view with dialog_per_sub_4.
        tv_des.setText(getResources().getString(R.string.dialog_per_sub_4));

        dialog.show();

        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Editor choice dialog. Each choice dismisses it and opens an editor activity with TIPO set to
     * "gallerymeme", and this activity stays on the back stack.
     */
    private void showEditImageDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_edit_image);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // setCancelable(true) lets the back key dismiss the dialog.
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
                // Opens CreateQuotesActivity in "gallerymeme" mode.
                Intent intslider = new Intent(PreviewMemesGalleryActivity.this, CreateQuotesActivity.class);
                intslider.putExtra("TIPO", "gallerymeme");
                startActivity(intslider);
            }
        });

        bt_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens CreateMemesActivity in the same "gallerymeme" mode.
                Intent intslider = new Intent(PreviewMemesGalleryActivity.this, CreateMemesActivity.class);
                intslider.putExtra("TIPO", "gallerymeme");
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
     * Writes no image. It rebuilds the saved file's path from memeImage's title and passes it on
     * according to shareTarget. The progress dialog is shown and dismissed within this call on the
     * UI thread, around the path building only.
     */
    private void shareImage() {

        ProgressDialog pDialog = new ProgressDialog(PreviewMemesGalleryActivity.this);
        // Set progress dialog message
        pDialog.setMessage(getResources().getText(R.string.dialog_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        // Show progress dialog
        pDialog.show();

        File file = null;

        try {
            File extStorageDirectory = Environment.getExternalStorageDirectory();
            File folder = new File(extStorageDirectory.getAbsolutePath() + "/Pictures/Memes_Created/");
            // Creates Pictures/Memes_Created if it is absent. If it already exists, mkdirs returns
            // false and nothing changes.
            folder.mkdirs();
            // The file must already have been saved under this name; this step only builds the
            // File object.
            file = new File(folder, memeImage.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        pDialog.dismiss();

        // file stays null only if building the path threw, in which case nothing is shared.
        if (file != null) {
            // Maps shareTarget to a package: 1 to 6 select the apps of the six icon buttons, for
            // example 3 gives "com.whatsapp". Any other value, including the default 7, goes to a
            // plain chooser with no package set.
            if (shareTarget == 1) {
                String ShareType = "image/*";
                String ShareTarget = "com.facebook.katana";
                shareImageToPackage(file, ShareType, ShareTarget);
            } else if (shareTarget == 2) {
                String ShareType = "image/*";
                String ShareTarget = "com.instagram.android";
                shareImageToPackage(file, ShareType, ShareTarget);
            } else if (shareTarget == 3) {
                String ShareType = "image/*";
                String ShareTarget = "com.whatsapp";
                shareImageToPackage(file, ShareType, ShareTarget);
            } else if (shareTarget == 4) {
                String ShareType = "image/*";
                String ShareTarget = "com.google.android.apps.plus";
                shareImageToPackage(file, ShareType, ShareTarget);
            } else if (shareTarget == 5) {
                String ShareType = "image/*";
                String ShareTarget = "com.twitter.android";
                shareImageToPackage(file, ShareType, ShareTarget);
            } else if (shareTarget == 6) {
                String ShareType = "image/*";
                String ShareTarget = "com.facebook.orca";
                shareImageToPackage(file, ShareType, ShareTarget);
            } else {
                // The generic path passes only the MIME type, so any app that accepts images can
                // receive the share.
                String ShareType = "image/*";
                shareImageFile(file, ShareType);
            }
        }
    }

    /**
     * Builds the same file path as shareImage, then offers it through an ACTION_ATTACH_DATA
     * chooser titled "Set as:", where the user picks which app applies the image.
     */
    private void openSetAsChooser() {

        File file = null;

        ProgressDialog pDialog = new ProgressDialog(PreviewMemesGalleryActivity.this);
        // Set progress dialog message
        pDialog.setMessage(getResources().getText(R.string.dialog_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        // Show progress dialog
        pDialog.show();

        try {
            File extStorageDirectory = Environment.getExternalStorageDirectory();
            File folder = new File(extStorageDirectory.getAbsolutePath() + "/Pictures/Memes_Created/");
            folder.mkdirs();
            // If this throws, file stays null, and Uri.fromFile(null) below throws into the empty
            // catch, so no chooser opens.
            file = new File(folder, memeImage.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        pDialog.dismiss();

        try {
            Intent localIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            localIntent.setDataAndType(Uri.fromFile(file), "image/*");
            // Passes the MIME type a second time, as a "mimeType" extra, alongside the type given
            // to setDataAndType.
            localIntent.putExtra("mimeType", "image/*");
            // Any exception while starting the chooser is caught and ignored, so in that case the
            // user sees nothing.
            startActivity(Intent.createChooser(localIntent, "Set as:"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The default onBackPressed already finishes the activity; the finish() that follows
        // closes the same activity.
        super.onBackPressed();
        finish();
    }

    /**
     * Restarts the banner fallback chain on each resume. It hides every banner and shows the
     * placeholder background until one of them loads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        belbelixBanner.onActivityResumed();

        adFailCount = 0;

        // The load starts before the visibility changes below. The ad listener makes the banner
        // visible only after a successful load, which arrives asynchronously.
        adView.loadAd(new AdRequest.Builder().build());

        adView.setVisibility(View.GONE);
        amazonAdLayout.setVisibility(View.GONE);
        glispaAdContainer.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);
        adBackground.setVisibility(View.VISIBLE);
        // Leaves adFailCount at 1 after the reset to 0, so the onAdFailedToLoad trace gives three
        // AdMob attempts before falling back.
        adFailCount += 1;

    }

    @Override
    protected void onPause() {

        super.onPause();

        if (adView != null) {
            adView.pause();
        }
        belbelixBanner.onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy Anuncio
        if (adView != null) {
            adView.destroy();
        }
        amazonAdLayout.destroy();
        belbelixBanner.onActivityDestroyed();

    }

    public void shareImageFile(File file, String shareTarget) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("file://" + file.getAbsolutePath()));
        intent.setType(shareTarget);
        // Gives the receiving app read access to the URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Open the chooser
        startActivity(Intent.createChooser(intent, "Share image File"));
    }

    /**
     * Shares only if the target package is installed, otherwise shows the not_installed toast.
     * setPackage limits the chooser to activities of that one app. The second parameter is the
     * MIME type, and target is the package name.
     */
    public void shareImageToPackage(File file, String shareTarget, String target) {
        if (isAppInstalled(target)) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType(shareTarget);
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + file.getAbsolutePath()));
            // Adds a text line with a store link built from this app's own package name, next to
            // the image stream.
            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "Made with #http://play.google.com/store/apps/details?id="
                            + getPackageName() + " android app");
            // Set the target package
            intent.setPackage(target);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Open the chooser
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share) + ":"));
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when getPackageInfo finds the package, and false when it throws
     * NameNotFoundException. The parameter is a package name such as those in shareImage.
     */
    private boolean isAppInstalled(String uri) {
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
     * Registers each asset view with the ad view, fills the headline, body and call-to-action
     * text, and picks either the media view or the image view. setNativeAd is called last, once
     * every asset view is registered.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                      NativeAppInstallAdView adView) {
        // Get the video controller for the ad. One will always be provided,
        // even if the ad doesn't have a video asset.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Some assets are guaranteed to be in every NativeAppInstallAd.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        // The cast to TextView in the lines below requires these ids to be TextViews in
        // ad_app_install_social.
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView
                .findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd
                .getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd
                .getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd
                .getCallToAction());

        MediaView mediaView = (MediaView) adView
                .findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView
                .findViewById(R.id.appinstall_image);

        // Use the media view when the ad has video content, otherwise the first image.
        if (vc.hasVideoContent()) {
            // With video, the MediaView shows the ad and the static image view is hidden.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            // Without video, the image view is registered and the unused MediaView is hidden.
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // At least one image is guaranteed.
            NativeAd.Image imageNative = (NativeAd.Image) nativeAppInstallAd
                    .getImages().get(0);
            // Shows the first image from the ad's image list.
            mainImageView.setImageDrawable(imageNative
                    .getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Registers the headline, image, body, call-to-action and advertiser views, then fills them
     * from the ad. The image is filled only when the ad has at least one.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView
                .findViewById(R.id.contentad_call_to_action));
        // The advertiser view is also cast to TextView below, so contentad_advertiser must be a
        // TextView.
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd
                .getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd
                .getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd
                .getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd
                .getAdvertiser());

        // The image list may be empty, so check it before use.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        // For an empty list, the image view keeps whatever the layout gave it; for one or more
        // images, only the first is shown.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
                    .getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }


    /**
     * Inner class rather than static, so it can reach amazonAdLayout and appnextBanner of this
     * activity.
     */
    class AmazonAdListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(Ad adLayout, AdProperties adProperties) {
            // Shows the Amazon banner only once it has loaded.
            amazonAdLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public void onAdFailedToLoad(Ad view, AdError errorMessage) {
            amazonAdLayout.setVisibility(View.GONE);
            // Hides the failed Amazon banner and starts the Appnext load with a default
            // BannerAdRequest; the Appnext listener set in setupViews handles the result.
            appnextBanner.loadAd(new BannerAdRequest());
        }
    }
}
