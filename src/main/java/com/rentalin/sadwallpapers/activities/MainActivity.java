/*
 * Hosts the app's sections as fragments swapped in from a navigation drawer, and runs two chains
 * of ad networks. For interstitials, an AdMob load requested in onResume falls through on failure
 * to Amazon, Appnext, Belbelix and InMobi, and any successful load sets interstitialReady.
 * launchAfterAd then shows the first ready network and, when that ad closes, starts the intent it
 * was given. For videos, AdColony is requested in onResume while no video is loaded, falling back
 * to InMobi and then Appnext, and showVideoAd plays whichever is ready.
 */
package com.rentalin.sadwallpapers.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.belbelix.sdk.interstitial.InterstitialAd;
import com.belbelix.sdk.interstitial.InterstitialAdPool;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.dialogs.LanguageDialog;
import com.rentalin.sadwallpapers.fragments.CategoriesFragment;
import com.rentalin.sadwallpapers.fragments.CreateGifFragment;
import com.rentalin.sadwallpapers.fragments.CreateMemeFragment;
import com.rentalin.sadwallpapers.fragments.CreateQuotesFragment;
import com.rentalin.sadwallpapers.fragments.FavoritesFragment;
import com.rentalin.sadwallpapers.fragments.WallpapersFragment;
import com.rentalin.sadwallpapers.fragments.GalleryTabsFragment;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.MenuTinter;

import java.util.Map;

/**
 * The main screen: a drawer of the app's sections, each shown in the frame under the toolbar, and the ads that
 * the sections' screens open behind (launchAfterAd) or that the user asks for (showVideoAd).
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Public so other classes can read it; set by the load callback of any video network and
     * cleared in onVideoClosed.
     */
    public boolean videoLoaded = false;
    /**
     * A flag shared by all networks: set when any interstitial loads and cleared after one closes
     * or a video closes.
     */
    private boolean interstitialReady = false;
    /**
     * The screen to open after an interstitial; it is replaced on each launchAfterAd call that
     * waits for an ad.
     */
    private Intent nextIntent = new Intent();
    /**
     * Decides in onResume whether an AdMob interstitial is requested, and is told when each kind
     * of ad closes.
     */
    private EventLogger adManager;
    private ProgressDialog progressDialog;
    private DrawerLayout drawerLayout;

    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private com.amazon.device.ads.InterstitialAd amazonInterstitial;
    private Interstitial appnextInterstitial;
    /**
     * Stays null until Appnext reports an error, which is why every use checks for null.
     */
    private InterstitialAd belbelixInterstitial;
    private InMobiInterstitial inMobiInterstitial;
    private InMobiInterstitial inMobiVideo;
    private FullScreenVideo appnextVideo;
    private AdColonyInterstitial adColonyAd;
    private AdColonyInterstitialListener adColonyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // the stickers are a screen of their own, not a section
                if (item.getItemId() == R.id.nav_stickers) {
                    drawerLayout.closeDrawers();
                    launchAfterAd(new Intent(MainActivity.this, StickersActivity.class));
                    // Returning false keeps the stickers entry from being shown as the selected
                    // drawer item.
                    return false;
                }
                showSection(item);
                drawerLayout.closeDrawers();
                return true;
            }
        });

        setupAds();
        // On recreation the fragment manager restores the shown fragment itself, so the first
        // section is added only on a fresh start.
        if (savedInstanceState == null) {
            showSection(navigationView.getMenu().getItem(0));
        }
    }

    private void showSection(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_wallpapers:
                fragment = WallpapersFragment.createInstance();
                break;
            case R.id.nav_categories:
                fragment = CategoriesFragment.newInstance();
                break;
            case R.id.nav_favorites:
                fragment = FavoritesFragment.newInstance();
                break;
            case R.id.nav_gallery:
                fragment = GalleryTabsFragment.newInstance();
                break;
            case R.id.nav_create_memes:
                fragment = CreateMemeFragment.newInstance();
                break;
            case R.id.nav_create_gifs:
                fragment = CreateGifFragment.newInstance();
                break;
            // Any other id, including the quotes entry, opens the quotes creator.
            default:
                fragment = CreateQuotesFragment.newInstance();
                break;
        }
        getSupportActionBar().setTitle(item.getTitle());
        // commitNow applies the replacement before returning, so the menu invalidation below sees
        // the new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commitNow();
        invalidateOptionsMenu();
    }

    private void setupAds() {
        adManager = new EventLogger(this);
        adManager.setInterval(4);
        // A first dialog so progressDialog is never null; launchAfterAd replaces it with a
        // configured one each time.
        progressDialog = new ProgressDialog(this);

        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialReady = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The interstitial chain on failure runs AdMob, then Amazon, then Appnext (792),
                // then Belbelix (817), then InMobi (900).
                amazonInterstitial.loadAd();
            }

            @Override
            public void onAdClosed() {
                // Every interstitial network closes through the same handler, which opens
                // nextIntent.
                onInterstitialClosed();
            }
        });

        amazonInterstitial = new com.amazon.device.ads.InterstitialAd(this);
        amazonInterstitial.setListener(new DefaultAdListener() {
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
                onInterstitialClosed();
            }
        });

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
                onInterstitialClosed();
            }
        });
        appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                // The Belbelix ad is created only on an Appnext error, with the callback field
                // defined below.
                belbelixInterstitial = InterstitialAdPool.load(MainActivity.this, getString(R.string.belbelix_interstitial_id), belbelixCallback);
            }
        });

        inMobiInterstitial = new InMobiInterstitial(this, ApiConfig.INMOBI_INTERSTITIAL_ID, new InMobiListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad) {
                interstitialReady = true;
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial ad) {
                // InMobi display failure still opens the target screen and removes the wait dialog
                // that launchAfterAd left up for it.
                progressDialog.dismiss();
                startActivity(nextIntent);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                // The wait dialog is still showing here because launchAfterAd shows InMobi without
                // dismissing it first.
                progressDialog.dismiss();
                onInterstitialClosed();
            }
        });

        inMobiVideo = new InMobiInterstitial(this, ApiConfig.INMOBI_VIDEO_ID, new InMobiListener() {
            @Override
            public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                // The video chain on failure runs AdColony (881), then InMobi video, then Appnext
                // video.
                appnextVideo.loadAd();
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad) {
                videoLoaded = true;
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                onVideoClosed();
            }
        });

        appnextVideo = new FullScreenVideo(this, getString(R.string.appnext_video_normal_id));
        appnextVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s) {
                videoLoaded = true;
            }
        });
        appnextVideo.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                onVideoClosed();
            }
        });

        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Keeping the filled ad is what lets showVideoAd play it.
                adColonyAd = ad;
                videoLoaded = true;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                inMobiVideo.load();
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                onVideoClosed();
            }
        };
    }

    /**
     * Field initializers run before the constructor body, so this callback exists before setupAds
     * hands it on.
     */
    private final InterstitialAdCallback belbelixCallback = new InterstitialAdCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            interstitialReady = true;
        }

        @Override
        public void onAdFailed(InterstitialAd ad, ResponseStatus responseStatus) {
            inMobiInterstitial.load();
        }

        @Override
        public void onAdOpened(InterstitialAd ad) {
        }

        @Override
        public void onAdClicked(InterstitialAd ad) {
        }

        @Override
        public void onAdClosed(InterstitialAd ad) {
            onInterstitialClosed();
        }
    };

    private void onInterstitialClosed() {
        adManager.onInterstitialClosed();
        // Cleared so that later launches go straight to their screen until another interstitial
        // loads.
        interstitialReady = false;
        startActivity(nextIntent);
    }

    private void onVideoClosed() {
        adManager.onVideoClosed();
        // Closing a video also clears interstitialReady, so the next launch skips the interstitial
        // until another one loads.
        interstitialReady = false;
        videoLoaded = false;
    }

    /**
     * Without a loaded interstitial the screen opens at once; otherwise the user waits 1.5 seconds
     * behind a non-cancelable dialog before an ad is picked.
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
                    // Networks are checked in a fixed order and only the first ready one is shown;
                    // if none is ready after the delay, the screen opens directly.
                    if (admobInterstitial.isLoaded()) {
                        progressDialog.dismiss();
                        admobInterstitial.show();
                    } else if (amazonInterstitial.isReady()) {
                        progressDialog.dismiss();
                        amazonInterstitial.showAd();
                    } else if (appnextInterstitial.isAdLoaded()) {
                        progressDialog.dismiss();
                        appnextInterstitial.showAd();
                    } else if (belbelixInterstitial != null && belbelixInterstitial.isReady()) {
                        progressDialog.dismiss();
                        belbelixInterstitial.showAd();
                    } else if (inMobiInterstitial.isReady()) {
                        // Unlike the other networks, InMobi leaves the dialog up, and its listener
                        // dismisses it.
                        inMobiInterstitial.show();
                    } else {
                        progressDialog.dismiss();
                        startActivity(nextIntent);
                    }
                }
            }, 1500);
        } else {
            startActivity(i);
        }
    }

    public void showVideoAd() {
        // videoLoaded only says some network loaded, so each network's readiness is still checked,
        // in the order InMobi, Appnext, AdColony.
        if (videoLoaded) {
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

    @Override
    protected void onResume() {
        super.onResume();
        // Only AdMob is requested here; the other interstitial networks load only through the
        // failure chain.
        if (adManager.shouldLoadInterstitial()) {
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        }
        // Each resume requests AdColony again until some video has loaded.
        if (!videoLoaded) {
            AdColony.requestInterstitial(getString(R.string.adcolony_video_normal_id), adColonyListener);
        }
        // The Belbelix ad exists only after an Appnext error, and once it does it is told of
        // resume, pause and destroy.
        if (belbelixInterstitial != null) {
            belbelixInterstitial.onActivityResumed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (belbelixInterstitial != null) {
            belbelixInterstitial.onActivityPaused();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (belbelixInterstitial != null) {
            belbelixInterstitial.onActivityDestroyed();
        }
    }

    // a section's menu_frag_image already holds these four; the sections without one get them here
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checking for the language item keeps repeated menu preparation from adding the four
        // items twice.
        if (menu.findItem(R.id.action_language) == null) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuTinter.tint(menu, getResources().getColor(R.color.grey_60));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_moreapps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                return true;
            case R.id.action_shareapp:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The shared text ends with a store link built from this app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_this_app) + " http://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            case R.id.action_language:
                new LanguageDialog(this, this);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // InMobi calls back every one of these; the ads above act on a few
    private static class InMobiListener implements InMobiInterstitial.InterstitialAdListener2 {
        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
        }

        public void onAdReceived(InMobiInterstitial ad) {
        }

        public void onAdLoadSucceeded(InMobiInterstitial ad) {
        }

        public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) {
        }

        public void onAdDisplayFailed(InMobiInterstitial ad) {
        }

        public void onAdWillDisplay(InMobiInterstitial ad) {
        }

        public void onAdDisplayed(InMobiInterstitial ad) {
        }

        public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {
        }

        public void onAdDismissed(InMobiInterstitial ad) {
        }

        public void onUserLeftApplication(InMobiInterstitial ad) {
        }
    }
}
