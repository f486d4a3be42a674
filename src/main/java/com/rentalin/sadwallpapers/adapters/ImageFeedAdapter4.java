/*
 * Fills a RecyclerView feed from a list of drawable resource ids, where a nonzero id is an image
 * row and 0 marks an ad slot. Image rows load the resource with Glide and have share and save
 * buttons. Both buttons snapshot the row's crop container into a bitmap and write it as a PNG
 * under the Pictures folder of external storage. Ad rows read and advance the adapter-wide adState
 * counter, so successive ad binds start with a different network in a five-step cycle. Each
 * network's failure callback starts the next one, and the row shows only the container whose ad
 * loaded.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.dialogs.MediaScanner;
import com.rentalin.sadwallpapers.util.EventLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageFeedAdapter4 extends RecyclerView.Adapter{

    private Context context;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * getItemViewType produces only typeImage and typeAd, while onCreateViewHolder also has
     * layouts for the other two.
     */
    private final int typeImage = 0;
    private final int typeAd = 1;
    private final int typeSpace = 2;
    private final int typeProgress = 3;
    /**
     * Holds the animation argument passed to the constructor.
     */
    private int animationType = 0;
    private ArrayList<Integer> images;
    /**
     * Step of the ad cycle, 0 to 4, shared by every ad row. Each ad bind reads it and moves it one
     * step, and 4 wraps back to 0. The step a slot gets therefore depends on how many ad binds
     * came before it, not on its position.
     */
    private int adState = 0;
    private int selectedIndex = -1;
    /**
     * Starts true and is cleared by the scroll listener added in onAttachedToRecyclerView at the
     * first change of scroll state.
     */
    private boolean initialLoad = true;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to items are seen after a
     * notify call. adState is reset so the first ad row bound asks for an app-install ad.
     */
    public ImageFeedAdapter4(Context ctx, ArrayList<Integer> items, int animation) {
        context = ctx;
        images = items;
        animationType = animation;
        adState = 0;
    }

    @Override
    public int getItemCount() {
        // Every entry is one row, whether it is an image id or a 0 ad marker.
        return images.size();
    }

    /**
     * Views of an image row: the main image, the crop container whose drawing the buttons capture,
     * and the share and save buttons.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private RelativeLayout cropContainer;
        private ImageView shareButton, saveButton;

        private ImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageMain);
            cropContainer = (RelativeLayout) view.findViewById(R.id.imagecrop);
            shareButton = (ImageView) view.findViewById(R.id.button_share);
            saveButton = (ImageView) view.findViewById(R.id.button_save);
        }

    }

    /**
     * One ad row holds the views and per-row ad objects of all networks in the cycle. These are a
     * placeholder for Google native ads, a Google banner AdView, a container for the Belbelix
     * banner and an Appnext native layout. onBindViewHolder decides which of them to request and
     * show.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Rebuilt on each bind that requests a Google native ad (steps 0 and 1).
         */
        public com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder;
        /**
         * Built once in the constructor and reused for every banner AdView load on this row,
         * whether direct (step 2) or as a native-ad fallback.
         */
        public com.google.android.gms.ads.AdRequest adRequest;

        FrameLayout adPlaceholder;
        public AdView adView;

        public BannerAd belbelixAd;
        public BannerAdCallback bannerCallback;
        public FrameLayout belbelixContainer;

        public NativeAdView appnextAdView;
        public ImageView appnextIcon;
        public TextView appnextTitle;
        public com.appnext.nativeads.MediaView appnextMedia;
        public Button appnextInstallButton;
        public TextView appnextRating;
        public TextView appnextDescription;
        public ArrayList<View> clickableViews;
        public NativeAd appnextAd;
        public RelativeLayout appnextContainer;

        public AdViewHolder(View view) {
            super(view);
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            // Placeholder BannerAd whose methods do nothing and return false or null. It keeps the
            // field non-null until BannerAdPool.load assigns a real banner in onBindViewHolder.
            belbelixAd = new BannerAd() {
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

            // Each container is looked up once here, so a bind only toggles visibility and fills
            // content.
            adPlaceholder = (FrameLayout) view.findViewById(R.id.fl_adplaceholder);
            adView = (AdView) view.findViewById(R.id.adView);

            belbelixContainer = (FrameLayout) view.findViewById(R.id.adViewBelbelixFeed);

            // Appnext native layout pieces, filled by the Appnext onAdLoaded callback in
            // onBindViewHolder.
            appnextAdView = (NativeAdView) view.findViewById(R.id.na_view);

            //Icon of the banner.
            appnextIcon = (ImageView) view.findViewById(R.id.na_icon);

            //Title of the banner.
            appnextTitle = (TextView) view.findViewById(R.id.na_title);

            //Media of the ad. can be either image or video.
            appnextMedia = (com.appnext.nativeads.MediaView) view.findViewById(R.id.na_media);

            //Install button.
            appnextInstallButton = (Button) view.findViewById(R.id.install);

            //Rating of the store.
            appnextRating = (TextView) view.findViewById(R.id.rating);

            //Description of the banner.
            appnextDescription = (TextView) view.findViewById(R.id.description);

            //Add views to be register and clickable.
            clickableViews = new ArrayList<>();
            // Only these two views are handed to registerClickableViews when an Appnext ad loads.
            // The icon, title, rating and description are not in the list.
            clickableViews.add(appnextInstallButton);
            clickableViews.add(appnextMedia);

            // Outer Appnext container. Hiding or showing it hides or shows the whole Appnext
            // layout.
            appnextContainer = (RelativeLayout) view.findViewById(R.id.appnextconternative);
        }
    }

    /**
     * Holder for the spacer layout; it has no views to bind.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder {

        private SpaceViewHolder(View view) {
            super(view);

        }

    }

    /**
     * Holder for the progress layout; it has no views to bind.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        private ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * A resource id of 0 marks an ad slot and any other value is an image. Example: items [a, b,
     * 0, c] give the types image, image, ad, image.
     */
    @Override
    public int getItemViewType(int position) {
        return images.get(position) != 0 ? typeImage : typeAd;
    }

    /**
     * Inflates one layout per view type. Any type other than image, ad or space falls through to
     * the progress layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == typeImage) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_stickers_grid, parent, false);
            holder = new ImageViewHolder(v);
        } else if (viewType == typeAd) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            holder = new AdViewHolder(v);
        } else if (viewType == typeSpace) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            holder = new SpaceViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            holder = new ProgressViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Image rows only wire up views, while ad rows also start network requests, so every bind
        // of an ad row, including a recycled one, issues new ad loads. An ad row first hides all
        // four ad containers, since a recycled holder may still show an earlier ad. Each success
        // callback then reveals only its own container.
        if (holder instanceof ImageViewHolder) {

            // thumbnail(0.01f) first shows a copy at one percent of full size while the full image
            // loads.
            Glide.with(context).load(images.get(position)).thumbnail(0.01f).into(((ImageViewHolder) holder).image);

            ((ImageViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            ((ImageViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EventLogger(context).logEvent(4);

                    ((ImageViewHolder) holder).cropContainer.setDrawingCacheEnabled(true);
                    ((ImageViewHolder) holder).cropContainer.buildDrawingCache();

                    // Copies the cache bitmap before destroyDrawingCache releases it, so
                    // capturebmp keeps the crop container's pixels as they were drawn on screen.
                    Bitmap capturebmp = Bitmap.createBitmap(((ImageViewHolder) holder).cropContainer.getDrawingCache(true));
                    ((ImageViewHolder) holder).cropContainer.destroyDrawingCache();
                    ((ImageViewHolder) holder).cropContainer.setWillNotCacheDrawing(false);
                    // Writes the capture to a fixed file and opens the share chooser for it.
                    saveAndShareImage(capturebmp);
                }
            });

            ((ImageViewHolder) holder).saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Save image to gallery
                    new EventLogger(context).logEvent(4);

                    ((ImageViewHolder) holder).cropContainer.setDrawingCacheEnabled(true);
                    ((ImageViewHolder) holder).cropContainer.buildDrawingCache();

                    // Same capture as the share button. Here the bitmap is stored under a
                    // time-based name and its path is passed to MediaScanner.
                    Bitmap capturebmp = Bitmap.createBitmap(((ImageViewHolder) holder).cropContainer.getDrawingCache(true));
                    ((ImageViewHolder) holder).cropContainer.destroyDrawingCache();
                    ((ImageViewHolder) holder).cropContainer.setWillNotCacheDrawing(false);
                    saveImageToStorage(capturebmp);
                }
            });


        } else if (holder instanceof AdViewHolder) {

            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((AdViewHolder) holder).adView.setVisibility(View.GONE);
            ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);

            // Saves the step this bind was given before the switch advances adState, so the loads
            // after the switch still know it. Example: with adState at 3, this row gets step 3
            // (Appnext first) and the next ad row gets step 4.
            final int boundAdState = adState;
            // Steps 0 and 1 request a Google native ad and step 2 the banner AdView. Steps 3 and 4
            // only advance the counter here; their Appnext or Belbelix load starts at the end of
            // the bind, once the listeners it needs exist.
            switch (adState) {
                case 0:
                    adState = 1;
                    ((AdViewHolder) holder).adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd unifiedNativeAd) {
                                    // The layout is inflated through the Activity, so context must
                                    // be an Activity or this cast throws ClassCastException.
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                    // The view is filled first, then becomes the placeholder's
                                    // only child, replacing anything a previous bind left there.
                                    populateInstallAdView(unifiedNativeAd, adView);
                                    ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder) holder).adPlaceholder.addView(adView);
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    // Video assets in the native ad start muted.
                    com.google.android.gms.ads.VideoOptions videoOptions = new com.google.android.gms.ads.VideoOptions.Builder().setStartMuted(true).build();
                    com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptions);

                    // If the native ad fails, the placeholder is hidden and the row falls back to
                    // the banner AdView with the holder's reusable request.
                    com.google.android.gms.ads.AdLoader adLoader = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                        }
                    }).build();
                    adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

                    break;
                case 1:
                    // Same flow as step 0, but it asks for a content ad and renders it through
                    // populateContentAdView.
                    adState = 2;
                    ((AdViewHolder) holder).adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd unifiedNativeAd) {
                                    // Needs an Activity context, like the app-install branch.
                                    NativeContentAdView adView = (NativeContentAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_content, null);
                                    populateContentAdView(unifiedNativeAd, adView);
                                    ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder) holder).adPlaceholder.addView(adView);
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    com.google.android.gms.ads.VideoOptions videoOptions2 = new com.google.android.gms.ads.VideoOptions.Builder().setStartMuted(true).build();
                    com.google.android.gms.ads.formats.NativeAdOptions adOptions2 = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions2).build();
                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptions2);

                    // Native content failure falls back to the banner AdView, just as in step 0.
                    com.google.android.gms.ads.AdLoader adLoader2 = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                        }
                    }).build();
                    adLoader2.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                    break;
                case 2:
                    // Step 2 goes straight to the banner AdView. Its listener is attached just
                    // after the switch, in this same bind.
                    adState = 3;
                    ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                    break;
                case 3:
                    // Step 3 only advances the counter; the Appnext load runs at the end of the
                    // bind, after appnextAd has been created.
                    adState = 4;
                    break;
                case 4:
                    // Step 4 wraps the cycle back to 0; its Belbelix load also runs at the end of
                    // the bind.
                    adState = 0;
                    break;
            }

            ((AdViewHolder) holder).adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    ((AdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                }

                // Reads holder.appnextAd when the failure arrives, so it uses the NativeAd created
                // later in this bind. The request asks only for static creatives, with short,
                // low-quality settings for any video.
                @Override
                public void onAdFailedToLoad(int error) {
                    ((AdViewHolder) holder).adView.setVisibility(View.GONE);
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdLeftApplication() {

                }

            });


            // Test mode follows the testing_on_off string resource through Boolean.parseBoolean,
            // so only a case-insensitive "true" turns it on.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));
            // One-element array so the anonymous callbacks below can share and change one flag; a
            // new flag is made for each bind. Once the Belbelix banner fails, the Appnext error
            // handler no longer loads it, so the Belbelix–Appnext fallback runs at most one round.
            final boolean[] bannerFailed = {false};
            ((AdViewHolder) holder).bannerCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    // Set before retrying Appnext, so that if Appnext fails again, onError sees
                    // the flag and leaves the row empty instead of reloading Belbelix.
                    bannerFailed[0] = true;

                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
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


            ((AdViewHolder) holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));

            //Set the color of the privacy policy.
            ((AdViewHolder) holder).appnextAd.setPrivacyPolicyColor(0);

            ((AdViewHolder) holder).appnextAd.setAdListener(new NativeAdListener() {
                // The container is revealed only after every field is filled and the clickable
                // views and NativeAdView are registered.
                @Override
                public void onAdLoaded(NativeAd ad) {
                    super.onAdLoaded(ad);
                    //Downloading and setting the ad icon.
                    ad.downloadAndDisplayImage(((AdViewHolder) holder).appnextIcon, ad.getIconURL());

                    //Setting the ad title text.
                    ((AdViewHolder) holder).appnextTitle.setText(ad.getAdTitle());

                    //Setting the media.
                    ad.setMediaView(((AdViewHolder) holder).appnextMedia);

                    //Setting the store rating.
                    ((AdViewHolder) holder).appnextRating.setText(ad.getStoreRating());

                    //Setting the ad description.
                    ((AdViewHolder) holder).appnextDescription.setText(ad.getAdDescription());

                    //Registering the views as clickable.
                    ad.registerClickableViews(((AdViewHolder) holder).clickableViews);

                    //Setting the NativeAdView.
                    ad.setNativeAdView(((AdViewHolder) holder).appnextAdView);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(NativeAd ad) {
                    super.onAdClicked(ad);

                }

                @Override
                public void onError(NativeAd ad, AppnextError error) {
                    super.onError(ad, error);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
                    // Falls back to a 300x250 Belbelix banner with auto refresh off, unless
                    // Belbelix already failed in this bind.
                    if (!bannerFailed[0]) {
                        ((AdViewHolder) holder).belbelixAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder) holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).bannerCallback);
                        ((AdViewHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
                    }

                }

                @Override
                public void adImpression(NativeAd ad) {
                    super.adImpression(ad);
                }

            });

            // Steps 3 and 4 start their loads here because they need appnextAd and bannerCallback,
            // which are created above. Step 3 tries Appnext first, with Belbelix as its fallback.
            // Step 4 loads the Belbelix banner into belbelixContainer, with Appnext as its
            // fallback.
            if (boundAdState == 3) {
                ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (boundAdState == 4) {
                ((AdViewHolder) holder).belbelixAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder) holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).bannerCallback);
                ((AdViewHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
            }


        }
    }

    /**
     * The adapter position serves as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A listener is added each time the adapter is attached. Any change of scroll state clears
        // initialLoad.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                initialLoad = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Writes bm as a PNG named from the current time into Pictures/Stickers_Saved on external
     * storage and passes its path to MediaScanner. It returns true, or false after logging an
     * IOException.
     */
    public boolean saveImageToStorage(Bitmap bm) {
        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Stickers_Saved/");
        // The mkdirs result is not checked. If the folder is missing, opening the stream throws
        // FileNotFoundException, an IOException, and the method returns false.
        dir.mkdirs();

        long time = System.currentTimeMillis();
        // Example: a time of 1234 gives MyStickers-1234.png, so saves made in different
        // milliseconds get different names.
        String fileName = "MyStickers-" + time + ".png";
        File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Builds the saved file's path again from the storage root and the same time value,
            // for MediaScanner.
            String pathShow = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Stickers_Saved/MyStickers-" + time + ".png";
            File fileShow = new File(pathShow);
            String path = String.valueOf(fileShow);
            new MediaScanner(context, path);
        } catch (IOException e) {
            Log.e("app", e.getMessage());
            // fos is non-null only when the stream was opened before the failure, so only then is
            // there something to close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Writes bm to the fixed name KD.png in Pictures/Wallpapers_Saved, so each share replaces the
     * previous file, then opens the share chooser. It returns false, and shares nothing, if
     * writing fails.
     */
    public boolean saveAndShareImage(Bitmap bm) {
        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Wallpapers_Saved/");
        dir.mkdirs();
        String fileName = "KD.png";
        File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Sharing comes after close, so the file is fully written when the chooser opens.
            shareFile(imageFile, "image/*");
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
        return true;
    }

    /**
     * Sends the file through an ACTION_SEND intent with the given MIME type, wrapped in a chooser
     * so the user picks the receiving app.
     */
    public void shareFile(File file, String type) {
        // Create new intent with action send
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        share.setType(type);
        // Asks that the receiving app be granted read access to the URI in the intent.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Started from the adapter's context, with a fixed chooser title.
        context.startActivity(Intent.createChooser(share, "Share image File"));
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link com.google.android.gms.ads.formats.NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateInstallAdView(com.google.android.gms.ads.formats.NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Queried first to choose between the video MediaView and the still image.
        com.google.android.gms.ads.VideoController videoController = nativeAppInstallAd.getVideoController();

        // Each asset view is registered with the ad view before it is filled, so the ad view knows
        // which child shows which asset.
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

        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);

        // Only one of the media view and the image view stays visible. Without video, the first
        // entry of getImages is shown.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images;

            images = nativeAppInstallAd.getImages();

            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // INVISIBLE rather than GONE keeps the space of a missing price or store in the layout.
        if (nativeAppInstallAd.getPrice() == null) {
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

        // Attaches the ad last, once every asset view is registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link com.google.android.gms.ads.formats.NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(com.google.android.gms.ads.formats.NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Registers each content-ad asset view before filling it.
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

        // An ad with no images leaves the image view as it was inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing and is checked.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo is hidden but keeps its space; a present one is set before it is made
        // visible.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Attaches the ad last, once all assets are in place.
        adView.setNativeAd(nativeContentAd);
    }


}
