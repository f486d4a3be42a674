/*
 * Hosts the stickers screen: a toolbar with an options menu, a frame that shows one of three
 * sticker fragments, and a chain of banner ads that falls back from one network to the next.
 * onCreate sets the layout, then runs setupToolbar and then setupAds, which wires the ad listeners
 * and shows the initial grid fragment. currentFragmentTag records which of "fggrid", "fgpager" or
 * "fgfeed" is shown, and both the layout dialog and the refresh action read it. The banner chain
 * runs adView first, with retries, then amazonAdLayout, then appnextBanner, and last the pooled
 * banner in glispaLayout. onResume restarts the chain each time the activity comes to the front.
 */
package com.rentalin.sadwallpapers.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.dialogs.LanguageDialog;
import com.rentalin.sadwallpapers.fragments.GifStickersFragment;
import com.rentalin.sadwallpapers.fragments.StickersFragment;
import com.rentalin.sadwallpapers.fragments.StickersPagerFragment;
import com.rentalin.sadwallpapers.util.MenuTinter;

public class StickersActivity extends AppCompatActivity {

    FragmentManager fragmentManager;
    private AdView adView;
    private AdLayout amazonAdLayout;
    private AppBrainBanner brainBanner;
    private ImageView backgroundImage;
    private FrameLayout glispaLayout;
    private BannerAdCallback belbelixCallback;
    private BannerView appnextBanner;
    /**
     * Holds one of "fggrid", "fgpager" or "fgfeed". It starts as the grid tag, matching the
     * fragment that setupAds shows.
     */
    private String currentFragmentTag = "fggrid";
    /**
     * A placeholder BannerAd whose methods do nothing or return null/false. It gives the lifecycle
     * calls in onResume, onPause and onDestroy an object until the appnextBanner error path
     * replaces it with the result of BannerAdPool.load.
     */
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
     * Counts adView load failures. It is reset on a successful load, in setupAds and in onResume.
     */
    private int errorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_category);

        // setupToolbar must run first, because setupAds calls getSupportActionBar().setTitle,
        // which needs the action bar that setSupportActionBar installs.
        setupToolbar();
        setupAds();
    }

    private void setupToolbar(){
        // Init Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    private void setupAds() {
        getSupportActionBar().setTitle(getString(R.string.cat_name_stickers));

        brainBanner = (AppBrainBanner) findViewById(R.id.brainView);
        // show the app brain banner with a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                brainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);

        // for amazon ads
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Both flags come from the same string resource. Boolean.parseBoolean returns true only
        // for "true" in any letter case, so any other text turns testing and logging off.
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // For Amazon Ad Network
        amazonAdLayout = (AdLayout) findViewById(R.id.adviewamazon);
        backgroundImage = (ImageView) findViewById(R.id.adback);
        // A failure here passes the chain on to appnextBanner; see AmazonAdListener.
        amazonAdLayout.setListener(new AmazonAdListener());
        errorCount = 0;
        // for admob ads
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                errorCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retry rule: starting from 0, after a successful load, three failures each add
                // one and reload, and the fourth hands over to amazonAdLayout. onResume leaves
                // errorCount at 1, so after a resume the third failure hands over, which allows
                // two retries.
                if(errorCount>=3){
                    // too many errors, hide this banner
                    adView.setVisibility(View.GONE);
                    // lets load the next banner provider here
                    amazonAdLayout.loadAd();
                }else {
                    errorCount++;
                    // and try again
                    adView.loadAd(new AdRequest.Builder().build());
                }
            }
        });
        glispaLayout = (FrameLayout) findViewById(R.id.adviewGlispa);
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Used only when the appnextBanner error path loads the pooled banner. A failure hides
        // both its container and the backgroundImage placeholder, so the chain ends with no banner
        // shown.
        belbelixCallback = new BannerAdCallback() {

            @Override
            public void onAdLoaded(BannerAd ad) {
                glispaLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                glispaLayout.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened(BannerAd ad) {
            }

            @Override
            public void onAdClicked(BannerAd ad) {
                // Code to handle view click events here.
            }

            @Override
            public void onAdClosed(BannerAd ad) {
            }
        };
        // for appnext ads
        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);
        // Third link: on error it hides itself and loads the pooled 320x50 banner into
        // glispaLayout with auto refresh turned off, replacing the placeholder belbelixAd.
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String bannerId) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
                if (StickersActivity.this != null) {
                    appnextBanner.setVisibility(View.GONE);
                    belbelixAd = BannerAdPool.load(StickersActivity.this, getString(R.string.belbelix_banner_id), glispaLayout,
                            BannerSize.BANNER_SIZE_320x50, belbelixCallback);
                    belbelixAd.setAutoRefreshEnabled(false);
                }
            }
        });


        // Initial Fragment
        fragmentManager = getSupportFragmentManager();
        // The initial content is the grid fragment, which matches the tag that refresh and the
        // layout dialog check.
        currentFragmentTag = "fggrid";
        StickersFragment fragment = StickersFragment.newInstance();
        showFragment(fragment, currentFragmentTag, fragmentManager);

    }

    /**
     * Replaces whatever R.id.frame_layout holds with the given fragment under the given tag. No
     * addToBackStack call is made, so back does not step through earlier fragments.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager manager) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.setTransition(4097);
        // This will set the transition of your Fragments
        fragmentTransaction.replace(R.id.frame_layout, fragment, tag);
        // this will put your Fragment inside your FrameLayout
        fragmentTransaction.commit();
        // And finally we commit the transaction
    }

    /**
     * Lets the user pick the pager, feed or grid layout. Each choice dismisses the dialog and
     * swaps the fragment only when its tag differs from currentFragmentTag, so picking the current
     * layout keeps the existing fragment and its state.
     */
    private void showLayoutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_layout);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setCancelable(true);

        // lp copies the window attributes before show() and is applied after show() at the end, so
        // the dialog wraps its content in both width and height.
        LayoutParams lp = new LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;

        LinearLayout bt_pager = (LinearLayout) dialog.findViewById(R.id.bt_layout_pager);
        LinearLayout bt_feed =(LinearLayout) dialog.findViewById(R.id.bt_layout_feed);
        LinearLayout bt_grid = (LinearLayout) dialog.findViewById(R.id.bt_layout_grid);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        bt_pager.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(!currentFragmentTag.equals("fgpager")) {
                    currentFragmentTag = "fgpager";
                    // This handles the rest of the onClick job
                    StickersPagerFragment fragment = StickersPagerFragment.newInstance();
                    showFragment(fragment, currentFragmentTag, fragmentManager);
                }
            }

        });

        bt_feed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(!currentFragmentTag.equals("fgfeed")) {
                    currentFragmentTag = "fgfeed";
                    // This handles the rest of the onClick job
                    GifStickersFragment fragment = GifStickersFragment.newInstance();
                    showFragment(fragment, currentFragmentTag, fragmentManager);
                }

            }
        });

        bt_grid.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(!currentFragmentTag.equals("fggrid")) {
                    currentFragmentTag = "fggrid";
                    // This handles the rest of the onClick job
                    StickersFragment fragment = StickersFragment.newInstance();
                    showFragment(fragment, currentFragmentTag, fragmentManager);
                }

            }
        });

        bt_close.setOnClickListener(new OnClickListener() {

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
            case R.id.action_settings:
                Intent i = new Intent(StickersActivity.this, AboutActivity.class);
                startActivity(i);
                break;
            case R.id.action_shareapp:
                // Builds a plain-text share whose body is the download_this_app string followed by
                // the store page for this app's package name.
                String appN = StickersActivity.this.getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent
                        .putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.download_this_app)
                                        + " http://play.google.com/store/apps/details?id="+appN);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.action_moreapps:
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.play_more_apps)))
                );
                break;
            case R.id.action_language:
                // Only the constructor is called, and the local variable is not used afterwards.
                final LanguageDialog languageDialog = new LanguageDialog(this, StickersActivity.this);
                break;
            case R.id.action_refresh:
                // Reload the fragment of the current layout
                if(currentFragmentTag.equals("fggrid")) {
                    // If this one is equal, we open StickersFragment
                    StickersFragment fragment = StickersFragment.newInstance();
                    showFragment(fragment, currentFragmentTag, fragmentManager);
                } else
                if(currentFragmentTag.equals("fgfeed")) {
                    // If this one is equal, we open GifStickersFragment
                    GifStickersFragment fragment = GifStickersFragment.newInstance();
                    showFragment(fragment, currentFragmentTag, fragmentManager);
                }
                else {
                    // Handle else, it means, we open StickersPagerFragment
                    StickersPagerFragment fragment = StickersPagerFragment.newInstance();
                    showFragment(fragment, currentFragmentTag, fragmentManager);
                }
                break;
            case R.id.action_layout:
                this.showLayoutDialog();
                break;
            // The Up button closes this activity instead of navigating to a parent.
            case android.R.id.home:{
                finish();
                break;
            }
            default:
                // Unhandled items go to the superclass, and handled ones return true below.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Fragments are added without a back stack, so back leaves the activity instead of
        // returning to an earlier layout.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwards the resume to adView and to whichever belbelixAd is current. That is the
        // placeholder unless the fallback path has loaded a real banner.
        if(adView!=null) {
            adView.resume();
        }

        belbelixAd.onActivityResumed();

        // Restarts the banner chain on every resume: every banner is hidden and the
        // backgroundImage placeholder is shown until a listener makes one visible. errorCount ends
        // at 1, because loadAd returns before its callbacks run and the increment happens first.
        errorCount = 0;
        adView.loadAd(new AdRequest.Builder().build());
        adView.setVisibility(View.GONE);
        amazonAdLayout.setVisibility(View.GONE);
        glispaLayout.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.VISIBLE);
        errorCount++;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(adView!=null) {
            adView.pause();
        }

        belbelixAd.onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(adView!=null) {
            adView.destroy();
        }

        amazonAdLayout.destroy();

        belbelixAd.onActivityDestroyed();
    }

    /**
     * Middle link of the chain, reached only after adView gives up. Success shows amazonAdLayout;
     * failure hides it and starts appnextBanner with a default request.
     */
    class AmazonAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            // Called when an ad has successfully loaded.
            amazonAdLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            // Called when an ad has failed to load.
            amazonAdLayout.setVisibility(View.GONE);
            // lets load the next banner provider here
            appnextBanner.loadAd(new BannerAdRequest());
        }

    }

}
