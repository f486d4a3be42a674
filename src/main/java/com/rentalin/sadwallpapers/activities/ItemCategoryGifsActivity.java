/*
 * Shows the items of one category, read from the favorites store, in a feed, grid or pager
 * fragment that the user can swap through a layout dialog or reload from the toolbar menu, while
 * running several ad networks as fallback chains. Banners go AdMob, then Amazon, then Appnext,
 * then Belbelix into glispaContainer; interstitials go AdMob, Amazon, Appnext, Belbelix, InMobi;
 * videos go AdColony, InMobi, Appnext, with each failure callback loading the next network. A
 * successful load sets the shared interstitialReady or videoReady flag, which launchAfterAd and
 * showVideoAd read to decide what to show. launchAfterAd keeps its target intent in nextIntent,
 * and the interstitial close callbacks start it once the ad goes away. onResume restarts the
 * banner chain and requests interstitial and video ads, so setupViews must already have run from
 * onCreate.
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.fragments.CategoryItemsFragment;
import com.rentalin.sadwallpapers.fragments.GifsPagerFragment;
import com.rentalin.sadwallpapers.fragments.CategoryItemsFragment3;
import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.MenuTinter;
import com.rentalin.sadwallpapers.dialogs.LanguageDialog;

import java.util.Map;

public class ItemCategoryGifsActivity extends AppCompatActivity {

    /**
     * Support fragment manager that each fragment swap in this class passes to showFragment; it is
     * set near the end of setupViews.
     */
    FragmentManager fragmentManager;
    /**
     * Category whose id every fragment is built from and whose name becomes the title; it is built
     * from seven nulls when the store holds no category.
     */
    CategoryItem category;
    /**
     * Local store that setupViews reads the selected category from, under the key var_cat.
     */
    FavoritesStore dataStore;
    /**
     * Gates AdMob interstitial requests through shouldLoadInterstitial and is told whenever an
     * interstitial or video closes.
     */
    EventLogger adManager;

    // Banner AMAZON
    private AdLayout amazonBanner;
    // Banner ADMOB
    private AdView admobBanner;
    // Banner APPBRAIN
    private AppBrainBanner appBrainBanner;
    //Banner APPNEXT
    private BannerView appnextBanner;
    //Banner BELBELIX
    private FrameLayout glispaContainer;

    /**
     * Background image that is shown behind the banner area on each resume and hidden when the
     * Belbelix banner, the last one in the chain, fails.
     */
    private ImageView adBackground;
    /**
     * Counts AdMob banner failures. At 3 the banner chain moves on to Amazon, and a loaded AdMob
     * banner resets it to 0.
     */
    private int adFailCount;
    /**
     * Tag of the fragment on screen: fgfeed, fggrid or fgpager. The layout dialog skips the swap
     * when the picked tag matches it, and refresh rebuilds the fragment it names. setupViews sets
     * it to fgfeed before the first fragment is shown.
     */
    private String currentTag = "fggrid";

    // Interstitial ADMOB
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    // Interstitial AMAZON
    private com.amazon.device.ads.InterstitialAd amazonInterstitial;
    // Interstitial APPNEXT
    private Interstitial appnextInterstitial;
    // Banner BELBELIX (no-op until a real banner is loaded)
    private BannerAd belbelixBanner = new BannerAd() {
        // Lets onResume, onPause and onDestroy forward lifecycle calls before the Appnext banner
        // error handler swaps in a pooled banner.
        @Override
        public String getAdUnitId() {
            return null;
        }

        @Override
        public void reloadAd() {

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
        public Context getContext() {
            return null;
        }
    };
    // Interstitial INMOBI
    private InMobiInterstitial inMobiInterstitial;
    // Video ADCOLONY
    private AdColonyInterstitial adColonyAd;
    // Video APPNEXT
    private FullScreenVideo appnextVideo;
    // Video INMOBI
    private InMobiInterstitial inMobiVideo;
    // DIALOG
    private ProgressDialog progressDialog;
    // VARIABLES
    public boolean interstitialReady = false;
    /**
     * Set by whichever video network loads and cleared when a video closes. showVideoAd reads it,
     * and onResume requests AdColony only while it is false.
     */
    public boolean videoReady = false;
    /**
     * Intent to start once an interstitial closes. launchAfterAd sets it before showing an ad, and
     * setupViews resets it to an empty Intent.
     */
    Intent nextIntent = new Intent();
    //Interstitial BELBELIX (no-op until a real interstitial is loaded)
    private InterstitialAd belbelixInterstitial = new InterstitialAd() {
        @Override
        public String getAdUnitId() {
            return null;
        }

        @Override
        public void reloadAd() {

        }

        // Returning false makes launchAfterAd pass over Belbelix and try InMobi until the Appnext
        // interstitial error handler loads a real ad.
        @Override
        public boolean isReady() {
            return false;
        }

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
        public Context getContext() {
            return null;
        }
    };

    // Listeners VIDEO
    AdColonyInterstitialListener adColonyListener = new AdColonyInterstitialListener() {
        // Placeholder whose one callback ignores the ad; setupViews replaces the whole listener
        // before onResume first requests an AdColony ad.
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {

        }
    };

    // Listeners BELBELIX
    InterstitialAdCallback belbelixInterstitialCallback = new InterstitialAdCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // Sets the shared flag, so launchAfterAd will put up its wait dialog and then look for
            // a ready network.
            interstitialReady = true;
        }

        @Override
        public void onAdFailed(InterstitialAd interstitialAd, ResponseStatus responseStatus) {
            // Belbelix is the fourth interstitial network; when it fails, InMobi is tried last.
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
            // Same close steps as the other interstitial networks: notify the logger, clear the
            // flag so the next launch goes straight through unless a new ad loads, and open the
            // intent saved by launchAfterAd.
            adManager.onInterstitialClosed();
            interstitialReady = false;
            startActivity(nextIntent);
        }
    };
    private BannerAdCallback belbelixBannerCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_category);
        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void setupViews() {

        dataStore = new FavoritesStore(this);
        adManager = new EventLogger(this);
        nextIntent = new Intent();

        // PREPARA LOGIC
        progressDialog = new ProgressDialog(this);
        // Passes 4 to the EventLogger, whose shouldLoadInterstitial decides in onResume whether an
        // AdMob interstitial is requested.
        adManager.setInterval(4);

        // GET CATEGORY

        if (dataStore.getList("var_cat").size() > 0) {
            // Takes the first entry stored under var_cat. With an empty list the category is an
            // item built from nulls, and the title and fragment ids then come from that item.
            category = (CategoryItem) dataStore.getList("var_cat").get(0);
        } else {
            category = new CategoryItem(null, null, null, null, null, null, null);
        }

        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);
        // Reveals the AppBrain banner 5000 ms after setup, whatever the other banners are doing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);

        // AMAZON ADS STARTUP
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Amazon testing and logging, like Belbelix test mode below, follow one string resource.
        // Boolean.parseBoolean gives true only for the text true in any letter case, so any other
        // value turns them off.
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        amazonBanner = (AdLayout) findViewById(R.id.adviewamazon);
        adBackground = (ImageView) findViewById(R.id.adback);
        // Amazon is second in the banner chain; its listener passes failures on to Appnext.
        amazonBanner.setListener(new AmazonBannerListener());
        adFailCount = 0;

        // ADMOB ADS STARTUP
        admobBanner = (AdView) findViewById(R.id.adView);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                admobBanner.setVisibility(View.VISIBLE);
                adFailCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Worked trace after onResume sets the count to 1: the first failure retries and
                // makes it 2, the second retries and makes it 3, and the third failure sees 3,
                // hides AdMob and hands over to Amazon.
                if (adFailCount >= 3) {
                    admobBanner.setVisibility(View.GONE);
                    amazonBanner.loadAd();
                } else {
                    adFailCount++;
                    admobBanner.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        //GLISPA ADS STARTUP
        glispaContainer = (FrameLayout) findViewById(R.id.adviewGlispa);
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        belbelixBannerCallback = new BannerAdCallback() {
            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                // Belbelix is the last banner network. On failure both the container and the
                // background image are hidden, so no banner area remains.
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


        //APPNEXT ADS STARTUP
        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String bannerId) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
                if (ItemCategoryGifsActivity.this != null) {
                    appnextBanner.setVisibility(View.GONE);
                    // When Appnext fails, its banner is hidden and a 320x50 Belbelix banner is
                    // loaded into glispaContainer, replacing the placeholder; auto refresh is then
                    // turned off.
                    belbelixBanner = BannerAdPool.load(
                            ItemCategoryGifsActivity.this, getString(R.string.belbelix_banner_id),
                            glispaContainer, BannerSize.BANNER_SIZE_320x50, belbelixBannerCallback);
                    belbelixBanner.setAutoRefreshEnabled(false);

                }
            }
        });

        // ADMOB INTERSTITIAL STARTUP
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Each interstitial network that loads sets this one shared flag; launchAfterAd
                // then checks the networks in turn to find which one is ready.
                interstitialReady = true;
            }

            // AdMob is first in the interstitial chain; when it fails, Amazon is asked next.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load the next interstitial.
                amazonInterstitial.loadAd();
            }

            @Override
            public void onAdClosed() {
                adManager.onInterstitialClosed();
                interstitialReady = false;
                startActivity(nextIntent);
            }
        });


        // AMAZON INTERSTITIAL STARTUP
        amazonInterstitial = new com.amazon.device.ads.InterstitialAd(this);
        amazonInterstitial.setListener(new AmazonInterstitialListener());

        // APPNEXT INTERSTITIAL STARTUP
        appnextInterstitial = new Interstitial(this, getString(R.string.appnext_interstitial_id));
        appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s) {
                interstitialReady = true;
            }
        });
        appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                adManager.onInterstitialClosed();
                interstitialReady = false;
                startActivity(nextIntent);
            }
        });

        appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                if (ItemCategoryGifsActivity.this != null) {
                    // An Appnext interstitial error hands off to Belbelix through its pool,
                    // replacing the placeholder. belbelixInterstitialCallback then chains on to
                    // InMobi.
                    belbelixInterstitial = InterstitialAdPool.load(
                            ItemCategoryGifsActivity.this, getString(R.string.belbelix_interstitial_id),
                            belbelixInterstitialCallback);
                }
            }
        });


        // INMOBI INTERSTITIAL STARTUP
        inMobiInterstitial = new InMobiInterstitial(this, ApiConfig.INMOBI_INTERSTITIAL_ID, new InMobiInterstitial.InterstitialAdListener2() {
            // onAdLoadFailed is empty, so InMobi ends the interstitial chain and interstitialReady
            // is left unchanged when it fails.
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
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                // launchAfterAd leaves the wait dialog up for InMobi, so both display failure and
                // dismissal close it here before opening the pending intent.
                progressDialog.dismiss();
                startActivity(nextIntent);
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                progressDialog.dismiss();
                adManager.onInterstitialClosed();
                interstitialReady = false;
                startActivity(nextIntent);
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

            }
        });


        //ADCOLONY VIDEO STARTUP
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Keeps the filled ad so showVideoAd can show it as its last option.
                adColonyAd = ad;
                videoReady = true;
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                adManager.onVideoClosed();
                // Closing a video clears both flags, so the next launchAfterAd starts its intent
                // directly unless an interstitial loads again.
                interstitialReady = false;
                videoReady = false;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                // AdColony heads the video chain; when its zone is not filled, the InMobi video is
                // loaded next.
                inMobiVideo.load();
            }
        };


        // INMOBI VIDEO STARTUP
        inMobiVideo = new InMobiInterstitial(this, ApiConfig.INMOBI_VIDEO_ID, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // An InMobi video failure falls through to the Appnext video, the last network in
                // the video chain.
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
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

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
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                adManager.onVideoClosed();
                interstitialReady = false;
                videoReady = false;
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

            }
        });


        //APPNEXT VIDEO STARTUP
        appnextVideo = new FullScreenVideo(this, getString(R.string.appnext_video_normal_id));
        appnextVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s) {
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
        // Appnext video errors are ignored. The video chain ends here and videoReady is not set.
        appnextVideo.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
            }
        });

        // TOOLBAR TITLE
        ActionBar actionBar = getSupportActionBar();
        // Uses the selected category's name as the title, which comes from the null-built item
        // when no category was stored.
        actionBar.setTitle(category.getName());

        fragmentManager = getSupportFragmentManager();

        // FRAGMENT TO SHOW
        currentTag = "fgfeed";
        // The feed layout is shown first, and currentTag is set to match it, so picking feed in
        // the layout dialog changes nothing.
        CategoryItemsFragment3 fragment = CategoryItemsFragment3.newInstance(category.getId());
        showFragment(fragment, "fgfeed", fragmentManager);

    }

    /**
     * Replaces whatever is in frame_layout with the given fragment under the tag, so one layout
     * sits there at a time; commit schedules the change on the manager rather than running it at
     * once.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // fragment open transition
        fragmentTransaction.setTransition(4097);
        fragmentTransaction.replace(R.id.frame_layout, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * Opens a cancelable dialog with no title and pager, feed and grid choices. Each choice
     * dismisses the dialog and swaps the fragment only when its tag differs from currentTag, so
     * picking the layout already shown keeps the current fragment and its state.
     */
    private void showLayoutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_layout);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);
        // Copies the dialog's window attributes and sets wrap-content size; these are applied
        // after show, at the end of the method, so the shown window takes that size.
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
                if (!currentTag.equals("fgpager")) {
                    currentTag = "fgpager";
                    GifsPagerFragment fragment = GifsPagerFragment.newInstance(category.getId());
                    showFragment(fragment, "fgpager", fragmentManager);
                }
            }
        });

        bt_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!currentTag.equals("fgfeed")) {
                    currentTag = "fgfeed";
                    CategoryItemsFragment3 fragment = CategoryItemsFragment3.newInstance(category.getId());
                    showFragment(fragment, "fgfeed", fragmentManager);
                }
            }
        });

        bt_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!currentTag.equals("fggrid")) {
                    currentTag = "fggrid";
                    CategoryItemsFragment fragment = CategoryItemsFragment.newInstance(category.getId());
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
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_frag_image, menu);
        MenuTinter.tint(menu, getResources().getColor(R.color.grey_60));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_refresh:
                // Refresh builds a new fragment for the current tag and replaces the old one,
                // reloading the category. Any tag other than fggrid or fgfeed is treated as the
                // pager.
                if (currentTag.equals("fggrid")) {
                    CategoryItemsFragment fragment = CategoryItemsFragment.newInstance(category.getId());
                    showFragment(fragment, "fggrid", fragmentManager);
                }else if (currentTag.equals("fgfeed")) {
                    CategoryItemsFragment3 fragment = CategoryItemsFragment3.newInstance(category.getId());
                    showFragment(fragment, "fgfeed", fragmentManager);
                } else {
                    GifsPagerFragment fragment = GifsPagerFragment.newInstance(category.getId());
                    showFragment(fragment, "fgpager", fragmentManager);
                }
                break;
            case R.id.action_moreapps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                break;

            case R.id.action_shareapp:
                String appN = getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the download_this_app string followed by a store address
                // built from this app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_this_app) + " http://play.google.com/store/apps/details?id=" + appN);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

            case R.id.action_language:
                new LanguageDialog(this, this);
                break;

            case R.id.action_settings:
                Intent i = new Intent(this, AboutActivity.class);
                startActivity(i);
                break;

            case R.id.action_layout:
                showLayoutDialog();
                break;

            default:
                // Unhandled items go to the superclass and return its result; handled ones break
                // out to return true.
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
        // Resume the AdView.
        if (admobBanner != null) {
            admobBanner.resume();
        }

        // These reach the Belbelix placeholders until a real ad has been loaded from a pool.
        belbelixBanner.onActivityResumed();
        belbelixInterstitial.onActivityResumed();

        adFailCount = 0;
        // Each resume restarts the banner chain at AdMob. All banners are hidden and the
        // background is shown until some network's load callback makes its banner visible.
        admobBanner.loadAd(new AdRequest.Builder().build());
        admobBanner.setVisibility(View.GONE);
        amazonBanner.setVisibility(View.GONE);
        glispaContainer.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);
        adBackground.setVisibility(View.VISIBLE);

        // The increment comes after the request is sent but before its callback, which runs later
        // on the main thread. So AdMob gets three tries: counts 1 and 2 lead to a retry, and the
        // failure seen at 3 passes to Amazon.
        adFailCount++;

        // The AdMob interstitial, head of the interstitial chain, is requested only when the
        // logger allows it.
        if (adManager.shouldLoadInterstitial()) {
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        }

        // AdColony, head of the video chain, is asked again only while no video is ready.
        if (!videoReady) {
            AdColony.requestInterstitial(getString(R.string.adcolony_video_normal_id), adColonyListener);
        }

        // Closes any wait dialog left from launchAfterAd when coming back from the launched
        // screen.
        progressDialog.dismiss();

    }

    @Override
    protected void onPause() {
        // Pause the AdView.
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
        // Destroy the AdView.
        if (admobBanner != null) {
            admobBanner.destroy();
        }

        // Releases the Amazon banner and tells the Belbelix ads, real or placeholder, that the
        // activity is gone.
        amazonBanner.destroy();
        belbelixBanner.onActivityDestroyed();
        belbelixInterstitial.onActivityDestroyed();
    }

    /**
     * Starts the given intent, showing an interstitial first when one has loaded. With
     * interstitialReady set, it saves the intent, shows a non-cancelable wait dialog and, after
     * 1500 ms, shows the first ready network in the order AdMob, Amazon, Appnext, Belbelix,
     * InMobi; that network's close callback then starts the intent. If none turns out to be ready,
     * the flag is cleared and the intent starts at once.
     */
    public void launchAfterAd(final Intent i) {
        if (interstitialReady) {
            nextIntent = i;
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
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
                        // InMobi is shown with the dialog still up; its listener dismisses the
                        // dialog on dismissal or display failure.
                        inMobiInterstitial.show();
                    } else {
                        progressDialog.dismiss();
                        interstitialReady = false;
                        startActivity(nextIntent);
                    }
                }
            }, 1500);
        } else {
            startActivity(i);
        }
    }

    /**
     * Shows a video when videoReady is set, trying InMobi, then Appnext, then the stored AdColony
     * ad. The novideo toast appears when the flag is clear or when none of the three can show.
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
     * Amazon banner callbacks: a load shows the banner, and a failure hides it and asks the
     * Appnext banner next.
     */
    class AmazonBannerListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            amazonBanner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            amazonBanner.setVisibility(View.GONE);
            appnextBanner.loadAd(new BannerAdRequest());
        }
    }

    /**
     * Amazon interstitial callbacks: a load sets interstitialReady, a failure moves the chain on
     * to Appnext, and dismissal runs the same close steps as the other networks.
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
            adManager.onInterstitialClosed();
            interstitialReady = false;
            startActivity(nextIntent);
        }
    }
}
