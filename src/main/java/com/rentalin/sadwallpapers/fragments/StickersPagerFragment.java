/*
 * Shows the bundled sticker drawables one per page in a ViewPager, shuffled, with an ad page after
 * every twenty stickers, and lets the user share or save the visible sticker as a PNG. onAttach
 * stores the host activity, onCreateView inflates the layout, and initViews builds the list and
 * then calls setupViewPager to wire the adapter, page counter and progress bar. The list holds
 * drawable resource ids, with 0 marking an ad slot, and StickerPagerAdapter inflates a sticker
 * page or an ad page by that value. Ad pages pick their network from the shared adState counter
 * and fall back to other networks through load-failure callbacks. A page dialog lets the user jump
 * to any position with a seek bar.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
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
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.StickersActivity;
import com.rentalin.sadwallpapers.dialogs.MediaScanner;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickersPagerFragment extends Fragment {
    /**
     * Zero-based index of the last page, set by setupViewPager; it is the seek bar maximum and one
     * less than the total shown in the counter.
     */
    private int lastPageIndex;
    private Toolbar toolbar;
    private View rootView;
    private LinearLayout progressLayout;
    private LinearLayout headerLayout;
    private Button pageButton;
    private ProgressBar progressBar;
    /**
     * Host activity, assigned in onAttach; initViews and buildStickerList read it, so they rely on
     * onAttach having run before onCreateView, which the fragment lifecycle provides.
     */
    public StickersActivity activity;
    /**
     * Number of stickers between ad slots; buildStickerList reads it, so initViews sets it before
     * building the list.
     */
    private int pageSize;
    private TextView emptyText;
    /**
     * Inflater kept from onCreateView; StickerPagerAdapter copies it when constructed, so the
     * adapter must be created after onCreateView has stored it.
     */
    private LayoutInflater layoutInflater;
    /**
     * Pager contents in page order: a drawable resource id for each sticker page, or 0 for an ad
     * page.
     */
    private ArrayList<Integer> stickerItems;
    private ViewPager viewPager;
    /**
     * Selects the ad network for the next ad page built, cycling 0 to 4; it advances on each
     * instantiateItem call for an ad slot, not per slot index, so revisiting a destroyed ad page
     * uses the next network.
     */
    private int adState = 0;

    public static StickersPagerFragment newInstance() {
        return new StickersPagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_images_child_pager, container, false);
        layoutInflater = inflater;
        // initViews looks up every child view from rootView, so rootView must be assigned first.
        initViews();
        return rootView;
    }

    private void initViews() {
        // The toolbar lives in the activity layout, not in rootView, so it is looked up through
        // the activity.
        toolbar = activity.findViewById(R.id.toolbar);
        progressLayout = rootView.findViewById(R.id.lyt_progress);
        emptyText = rootView.findViewById(R.id.txt_sin_elementos);
        headerLayout = rootView.findViewById(R.id.header);
        viewPager = rootView.findViewById(R.id.view_pager);
        pageButton = rootView.findViewById(R.id.textPage);
        progressBar = rootView.findViewById(R.id.progress);

        // Scroll flags of 0 keep the toolbar fixed while the user pages.
        setToolbarScrolling(false);
        // Not clickable until setupViewPager has a list to page through; the listener is still
        // attached now.
        pageButton.setClickable(false);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });

        // The progress bar opens the same page dialog as the counter button.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });

        stickerItems = new ArrayList<>();
        pageSize = 20;
        // Resetting here makes each newly created view start the ad rotation at the first network.
        adState = 0;
        progressLayout.setVisibility(View.VISIBLE);
        // The list is built synchronously, replacing the empty list from above; the progress
        // layout shown just before is hidden again in either branch below.
        stickerItems = buildStickerList();
        final Activity activity = getActivity();
        // Returns early if the fragment is no longer attached; the progress layout then stays
        // visible.
        if (!isAdded() || activity == null) {
            return;
        }
        // An empty list shows the no-items text instead of building the pager.
        if (stickerItems.size() == 0) {
            ViewUtils.hideView(progressLayout);
            emptyText.setVisibility(View.VISIBLE);
            ViewUtils.showView(emptyText);
        } else {
            setupViewPager();
        }
    }

    /**
     * Collects the ids of the drawables named sticker_1 to sticker_631, shuffles them, and
     * interleaves a 0 after every pageSize of them.
     */
    private ArrayList<Integer> buildStickerList() {
        ArrayList<Integer> imageItems = new ArrayList<>();
        ArrayList<Integer> imageItemsothers = new ArrayList<>();
        int i;
        for (i = 0; i < 631; i++) {
            imageItems.add(activity.getResources().getIdentifier("sticker_" + Integer.toString(i + 1), "drawable", activity.getPackageName()));
        }

        // Shuffled before ads are inserted, so sticker order changes on every build while ad
        // positions stay fixed.
        Collections.shuffle(imageItems);
        // Insert an ad slot (0) after every pageSize stickers.
        int cantads = imageItems.size() / pageSize;
        // cantu counts output positions from 1, and canti indexes the next unused sticker.
        int cantu = 0;
        int canti = 0;
        // With 631 stickers and pageSize 20, cantads is 31 and the loop runs 662 times; cantu
        // values 21, 42 … 651 get 0, placing ads at indices 20, 41 … 650. The other 631 positions
        // consume every sticker once. For any count N = q*pageSize + r this yields exactly q
        // zeros, so canti never runs past the list.
        for (i = 0; i < imageItems.size() + cantads; i++) {
            cantu++;
            if (cantu % (pageSize + 1) == 0) {
                // 0 marks an ad page; instantiateItem tests for this value.
                imageItemsothers.add(0);
            } else {
                imageItemsothers.add(imageItems.get(canti));
                canti++;
            }
        }
        return imageItemsothers;
    }

    /**
     * Requires a non-empty stickerItems; with 662 items lastPageIndex is 661 and the counter reads
     * 1 of 662.
     */
    public void setupViewPager() {
        lastPageIndex = stickerItems.size() - 1;
        pageButton.setClickable(true);
        pageButton.setText("1 " + getResources().getString(R.string.of) + " " + Integer.toString(lastPageIndex + 1));
        // The progress bar is 1-based: its max is the page count and its progress is the current
        // index plus one.
        progressBar.setMax(lastPageIndex + 1);
        progressBar.setProgress(1);
        ViewUtils.hideView(progressLayout);
        // Keeps four pages on each side alive, so neighbouring pages, ad pages included, are
        // instantiated and start loading before the user reaches them.
        viewPager.setOffscreenPageLimit(4);
        StickerPagerAdapter adapter = new StickerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Label and bar use viewPager.getCurrentItem() plus one, the same 1-based
                // numbering that setupViewPager starts with.
                int currentItem = viewPager.getCurrentItem();
                pageButton.setText(Integer.toString(currentItem + 1) + " " + StickersPagerFragment.this.getResources().getString(R.string.of) + " " + Integer.toString(lastPageIndex + 1));
                progressBar.setProgress(currentItem + 1);
                // Logs event 1 on every page selection, creating a new EventLogger for each call.
                new EventLogger(StickersPagerFragment.this.getContext()).logEvent(1);
            }

            public void onPageScrollStateChanged(int position) {
            }

            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
        });
    }

    /**
     * Builds a seek-bar dialog over zero-based page indexes; the text shows the index plus one,
     * and OK moves the pager to the chosen index.
     */
    private void showPageDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_position);
        dialog.setCancelable(true);
        // lp copies the window's current attributes, so only the width and height change when it
        // is written back after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Integer items[] = new Integer[stickerItems.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = i + 1;
        }

        final TextView text_page = dialog.findViewById(R.id.text_num_page);
        AppCompatSeekBar seekbar_accent_light = (AppCompatSeekBar) dialog.findViewById(R.id.seekbar_page);
        AppCompatButton bt_ok = dialog.findViewById(R.id.bt_ok);
        ImageButton bt_close = dialog.findViewById(R.id.bt_close);
        // Tints the seek bar track with the accent colour.
        seekbar_accent_light.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        // A range of 0 to lastPageIndex matches pager indexes directly, so OK needs no offset; for
        // example, progress 20 displays 21 and selects the first ad page.
        seekbar_accent_light.setMax(lastPageIndex);
        seekbar_accent_light.setProgress(viewPager.getCurrentItem());
        text_page.setText(Integer.toString(viewPager.getCurrentItem() + 1));
        // Single-element array so the anonymous listeners can update the chosen index; it starts
        // at the current page, so pressing OK without moving the thumb keeps the page.
        final int[] pick_page = {viewPager.getCurrentItem()};

        seekbar_accent_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_page.setText(Integer.toString(progress + 1));
                pick_page[0] = progress;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the pager moves; a changed page fires onPageSelected,
                // which refreshes the counter and progress bar.
                dialog.dismiss();
                viewPager.setCurrentItem(pick_page[0]);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Applied after show(), using the lp built above: the copied attributes with wrap-content
        // size.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * true sets scroll and enterAlways, so the toolbar scrolls away with content and returns on
     * any downward scroll; false pins it. The params are set back on the toolbar so the change
     * takes effect.
     */
    private void setToolbarScrolling(Boolean state) {
        if (state) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // scroll | enterAlways
            params.setScrollFlags(5);
            toolbar.setLayoutParams(params);
        } else {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // 0 clears every scroll flag, so the toolbar stays in place.
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * Precondition: the host activity must be a StickersActivity, or the cast throws
     * ClassCastException.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (StickersActivity) context;
        }
    }

    /**
     * Pages are plain views: instantiateItem adds a view to the container and returns that view as
     * the page key, which isViewFromObject compares and destroyItem removes.
     */
    private class StickerPagerAdapter extends PagerAdapter {
        /**
         * Copied when the adapter is created, which setupViewPager does after onCreateView has set
         * layoutInflater.
         */
        private LayoutInflater inflater = layoutInflater;

        public StickerPagerAdapter() {
        }

        public int getCount() {
            // One page per list entry, ad slots included.
            return stickerItems.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        public Object instantiateItem(ViewGroup container, final int position) {
            View v;
            // Nonzero ids build a sticker page; 0 builds an ad page.
            if (stickerItems.get(position) != 0) {
                v = inflater.inflate(R.layout.items_stickers_pager, container, false);
                assert v != null;
                final ImageView imageView = v.findViewById(R.id.image);
                ImageView imageBack = v.findViewById(R.id.imageback);
                ImageView bt_share = v.findViewById(R.id.button_share);
                ImageView bt_save = v.findViewById(R.id.button_save);
                final RelativeLayout imagecrop = v.findViewById(R.id.imagecrop);
                // Glide loads the drawable id into the image view; thumbnail(0.01f) first shows a
                // copy at 1% of full size while the full image loads.
                Glide.with(StickersPagerFragment.this.getContext()).load((Object) stickerItems.get(position)).thumbnail(0.01f).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // Share captures the imagecrop layout as drawn on screen rather than reloading the
                // drawable, then writes the capture to a file and shares it.
                bt_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new EventLogger(StickersPagerFragment.this.getContext()).logEvent(4);
                        // Enabling and building the drawing cache renders imagecrop into a bitmap,
                        // and the bitmap is taken from it before destroyDrawingCache runs.
                        imagecrop.setDrawingCacheEnabled(true);
                        imagecrop.buildDrawingCache();
                        Bitmap capturebmp = Bitmap.createBitmap(imagecrop.getDrawingCache(true));
                        imagecrop.destroyDrawingCache();
                        imagecrop.setWillNotCacheDrawing(false);
                        saveAndShareWallpaper(capturebmp);
                    }
                });
                bt_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Save runs the same capture as share, logs the same event 4, and writes a
                        // timestamped file instead.
                        new EventLogger(StickersPagerFragment.this.getContext()).logEvent(4);
                        imagecrop.setDrawingCacheEnabled(true);
                        imagecrop.buildDrawingCache();
                        Bitmap capturebmp = Bitmap.createBitmap(imagecrop.getDrawingCache(true));
                        imagecrop.destroyDrawingCache();
                        imagecrop.setWillNotCacheDrawing(false);
                        saveStickerToGallery(capturebmp);
                    }
                });
                container.addView(v, 0);
            } else {
                // Ad page: every ad container in the layout is hidden below, then one network is
                // tried according to adState, and load failures fall through to the others.
                v = inflater.inflate(R.layout.items_images_pager_ads, container, false);
                assert v != null;
                AdRequest adRequest;
                // One AdRequest is shared by every banner AdView load on this page.
                adRequest = new AdRequest.Builder().build();
                // Single-element holder so the callbacks can replace it with the banner returned
                // by BannerAdPool.load; until then it holds a BannerAd whose methods do nothing or
                // return false or null.
                final BannerAd[] bannerAdGlispa = {new BannerAd() {
                    @Override
                    public void reloadAd() {
                    }

                    @Override
                    public void setAutoRefreshEnabled(boolean b) {

                    }

                    @Override
                    public boolean isAutoRefreshEnabled() {
                        return false;
                    }

                    @Override
                    public boolean isReady() {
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
                }};
                final NativeAd nativeAd;
                // The native ad object is created for every ad page, but it loads only when case 3
                // selects it or another network fails.
                nativeAd = new NativeAd(StickersPagerFragment.this.getContext(), StickersPagerFragment.this.getString(R.string.appnext_native_pager_id));
                nativeAd.setPrivacyPolicyColor(0);
                final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
                final AdView mAdView = v.findViewById(R.id.adView);
                final FrameLayout adviewGlispa = v.findViewById(R.id.adViewBelbelixFeed);
                final NativeAdView nativeAdView = v.findViewById(R.id.na_view);
                final ImageView imageView = v.findViewById(R.id.na_icon);
                final TextView textView = v.findViewById(R.id.na_title);
                final com.appnext.nativeads.MediaView mediaView = v.findViewById(R.id.na_media);
                final Button button = v.findViewById(R.id.install);
                final TextView rating = v.findViewById(R.id.rating);
                final TextView description = v.findViewById(R.id.description);
                // Only the install button and the media view are registered as clickable areas for
                // the native ad.
                final ArrayList<View> viewArrayList = new ArrayList<>();
                viewArrayList.add(button);
                viewArrayList.add(mediaView);
                final RelativeLayout conterappnextn = v.findViewById(R.id.appnextconternative);
                // Failure flags shared by the pooled-banner and native callbacks. Each network
                // falls back to the other only if that one has not already failed, so the chain
                // ends once both fail instead of retrying back and forth.
                final boolean[] bannerFailed = {false};
                final boolean[] nativeFailed = {false};

                // Test mode follows a string resource; Boolean.parseBoolean returns true only for
                // the text true in any letter case, and any other value turns test mode off.
                Belbelix.setTestMode(Boolean.parseBoolean(StickersPagerFragment.this.getString(R.string.testing_on_off)));
                BannerAdCallback bannerAdListenerAvo = new BannerAdCallback() {
                    @Override
                    public void onAdLoaded(BannerAd ad) {
                        // adviewGlispa is the container passed to BannerAdPool.load, and it is
                        // shown only once a banner arrives.
                        adviewGlispa.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                        // On failure the page falls back to the native ad, unless the native ad
                        // has already failed on this page.
                        adviewGlispa.setVisibility(View.GONE);
                        bannerFailed[0] = true;
                        if (!nativeFailed[0]) {
                            nativeAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).setVideoLength(NativeAdRequest.VideoLength.SHORT).setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                        }
                    }

                    @Override
                    public void onAdOpened(BannerAd ad) {
                    }

                    @Override
                    public void onAdClosed(BannerAd ad) {
                    }

                    @Override
                    public void onAdClicked(BannerAd ad) {
                    }
                };

                // All four ad containers start hidden; each becomes visible only from its own load
                // callback.
                frameLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                adviewGlispa.setVisibility(View.GONE);
                conterappnextn.setVisibility(View.GONE);
                // Rotate through the ad networks, one per ad slot.
                switch (adState) {
                    // Case 0 requests a Google Mobile Ads native app-install ad and inflates it
                    // into frameLayout. On failure the banner AdView is loaded, and its own
                    // failure falls through to nativeAd and then to the pooled banner.
                    case 0:
                        // adState advances before the load starts, so the next ad page built, even
                        // while this load is pending, uses the next network; after case 4 it wraps
                        // back to 0.
                        adState = 1;
                        AdLoader.Builder builder = new AdLoader.Builder(StickersPagerFragment.this.getContext(), StickersPagerFragment.this.getString(R.string.admob_native_pager)).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                // Inflated with a null parent, then placed into frameLayout after
                                // any earlier ad view is cleared.
                                NativeAppInstallAdView adView = (NativeAppInstallAdView) StickersPagerFragment.this.getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                populateAppInstallAd(ad, adView);
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                                frameLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        // Video assets start muted.
                        VideoOptions videoOptionsa = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptionsa = new NativeAdOptions.Builder().setVideoOptions(videoOptionsa).build();
                        builder.withNativeAdOptions(adOptionsa);
                        AdLoader adLoadera = builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A native failure hides the container and falls back to the
                                // banner AdView, whose listener is attached further down in this
                                // method.
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);
                            }
                        }).build();
                        adLoadera.loadAd(new AdRequest.Builder().build());
                        break;

                    // Case 1 follows the same path as case 0, but requests a native content ad,
                    // filled by populateContentAd.
                    case 1:
                        adState = 2;
                        AdLoader.Builder builderb = new AdLoader.Builder(StickersPagerFragment.this.getContext(), StickersPagerFragment.this.getString(R.string.admob_native_pager)).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(NativeContentAd ad) {
                                NativeContentAdView adView = (NativeContentAdView) StickersPagerFragment.this.getLayoutInflater().inflate(R.layout.ad_content, null);
                                populateContentAd(ad, adView);
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                                frameLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        VideoOptions videoOptionsb = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptionsb = new NativeAdOptions.Builder().setVideoOptions(videoOptionsb).build();
                        builderb.withNativeAdOptions(adOptionsb);
                        AdLoader adLoaderb = builderb.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);
                            }
                        }).build();
                        adLoaderb.loadAd(new AdRequest.Builder().build());
                        break;

                    // Case 2 loads the banner AdView directly. If it fails, its listener tries
                    // nativeAd; if that also errors, the pooled banner is tried, and the chain
                    // stops there because nativeFailed is then set.
                    case 2:
                        adState = 3;
                        mAdView.loadAd(adRequest);
                        break;

                    // Case 3 starts with nativeAd; its onError falls back to the pooled banner.
                    case 3:
                        adState = 4;
                        nativeAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).setVideoLength(NativeAdRequest.VideoLength.SHORT).setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                        break;

                    // Case 4 starts with the pooled 300x250 banner with auto refresh off; on
                    // failure the callback above falls back to nativeAd once.
                    case 4:
                        adState = 0;
                        bannerAdGlispa[0] = BannerAdPool.load(activity, StickersPagerFragment.this.getString(R.string.belbelix_native_pager_id), adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        break;

                    default:
                        break;
                }

                // Listener for the banner AdView. It is used both when case 2 loads the banner and
                // when a native request in case 0 or 1 fails; the view becomes visible only on
                // load.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        mAdView.setVisibility(View.GONE);
                        // A banner failure falls back to nativeAd, using the same static-only
                        // request as the other native loads.
                        nativeAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).setVideoLength(NativeAdRequest.VideoLength.SHORT).setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd) {
                        super.onAdLoaded(nativeAd);
                        // Fills the icon, title, media, rating and description, registers the
                        // clickable views and binds nativeAdView before showing the container.
                        nativeAd.downloadAndDisplayImage(imageView, nativeAd.getIconURL());
                        textView.setText(nativeAd.getAdTitle());
                        nativeAd.setMediaView(mediaView);
                        rating.setText(nativeAd.getStoreRating());
                        description.setText(nativeAd.getAdDescription());
                        nativeAd.registerClickableViews(viewArrayList);
                        nativeAd.setNativeAdView(nativeAdView);
                        conterappnextn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(NativeAd nativeAd) {
                        super.onAdClicked(nativeAd);
                    }

                    @Override
                    public void onError(NativeAd nativeAd, AppnextError appnextError) {
                        super.onError(nativeAd, appnextError);
                        conterappnextn.setVisibility(View.GONE);
                        // Marks the native ad as failed, so a later pooled-banner failure does not
                        // retry it.
                        nativeFailed[0] = true;
                        final Activity activity = StickersPagerFragment.this.getActivity();
                        // Stops if the pooled banner already failed on this page or the fragment
                        // is detached, since the fragment's activity is passed to
                        // BannerAdPool.load.
                        if (bannerFailed[0] || !StickersPagerFragment.this.isAdded() || activity == null) {
                            return;
                        }
                        bannerAdGlispa[0] = BannerAdPool.load(activity, StickersPagerFragment.this.getString(R.string.belbelix_native_pager_id), adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);
                    }

                    @Override
                    public void adImpression(NativeAd nativeAd) {
                        super.adImpression(nativeAd);
                    }
                });
                container.addView(v, 0);
            }
            return v;
        }

        /**
         * Removes the view that instantiateItem returned as the page key.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Writes the bitmap as a PNG into Pictures/Stickers_Saved on external storage, named from the
     * current time in milliseconds, then passes the path to MediaScanner. Returns true on success
     * and false after an IOException.
     */
    public boolean saveStickerToGallery(Bitmap bm) {
        final File filepath = Environment.getExternalStorageDirectory();
        final File dir = new File(filepath.getAbsolutePath() + "/Pictures/Stickers_Saved/");
        // The mkdirs result is not checked; if the folder is missing, FileOutputStream throws and
        // the method returns false.
        dir.mkdirs();
        // The millisecond timestamp makes each file name differ, so repeated saves add new files
        // rather than overwrite.
        long time = System.currentTimeMillis();
        final String fileName = "NorthwindStickers-" + time + ".png";
        final File imageFile = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // The quality argument has no effect for lossless PNG.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // pathshow rebuilds the same location as imageFile from the same directory and
            // timestamp.
            String pathshow = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Stickers_Saved/NorthwindStickers-" + time + ".png";
            new MediaScanner(getContext(), String.valueOf(new File(pathshow)));

            return true;
        } catch (IOException ex) {
            // On failure, the stream is closed if it was opened; errors from close are only
            // printed.
            Log.e("app", ex.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Writes the bitmap to a fixed NW.png in Pictures/Wallpapers_Saved, so each share overwrites
     * the previous file, then sends it through shareFile.
     */
    public boolean saveAndShareWallpaper(Bitmap bm) {
        final File filepath = Environment.getExternalStorageDirectory();
        final File dir = new File(filepath.getAbsolutePath() + "/Pictures/Wallpapers_Saved/");
        dir.mkdirs();
        final String fileName = "NW.png";
        final File imageFile = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The stream is closed before sharing, so the file is complete when the receiving app
            // reads it.
            fos.close();
            shareFile(imageFile, "image/*");
            return true;
        } catch (IOException ex) {
            Log.e("app", ex.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
        }

        return false;
    }

    public void shareFile(File file, String type) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        share.setType(type);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share image File"));
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The video controller decides below whether the media view or the first image is shown.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Registers the layout's views as the ad's asset views; the getters below read these same
        // views back.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Show the media view when the video controller reports video content, otherwise the first image.
        if (vc.hasVideoContent()) {
            // With video, the media view is registered and the static image is hidden.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images;
            images = nativeAppInstallAd.getImages();
            // Without video, the first image from getImages is shown in the registered image view.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // Price and store are hidden when missing.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the layout space for a missing price or store.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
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
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Registers the content-ad asset views; the getters below return these same views.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        // The image is set only when the ad supplies at least one.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Hide the logo view when the ad has no logo.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            // INVISIBLE keeps the logo's space in the layout.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }
}
