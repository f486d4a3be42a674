/*
 * Feeds a RecyclerView from a list of integers in which each nonzero value is a drawable resource,
 * shown as a sticker card with share and save buttons, and each zero marks an ad slot. The sticker
 * buttons render the card's crop layout to a bitmap and write it as a PNG under the external
 * Pictures folder, either to share it through a chooser or to save it and pass its path to
 * MediaScanner. Ad slots follow a rotation kept in the adapter-wide adStep counter, which cycles
 * through AdMob native, AdMob banner, Appnext and Belbelix ads. Failure callbacks hand a slot on
 * to another network. The context must be an Activity, since ad layouts are inflated and Belbelix
 * banners loaded through a cast to Activity.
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
import com.rentalin.sadwallpapers.dialogs.MediaScanner;
import com.rentalin.sadwallpapers.util.EventLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedAdapter6 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide, string resources, the ad SDKs, event logging and starting the share chooser;
     * several paths cast it to Activity.
     */
    private Context context;
    /**
     * Read by position; a value of 0 makes the row an ad slot, and any other value is passed to
     * Glide as the image to load. The caller's list is kept by reference, so its later changes
     * show up once the adapter is notified.
     */
    private ArrayList<Integer> items;
    /**
     * getItemViewType only ever returns the sticker or ads code, while onCreateViewHolder also
     * maps 2 to a space row and treats any other code as a progress row.
     */
    private final int viewTypeSticker = 0, viewTypeAds = 1, viewTypeSpace = 2, viewTypeProgress = 3;
    private int animationType = 0;
    /**
     * Rotation counter shared by all ad slots: values 0 to 4 pick the source for the next bound
     * slot, and it wraps from 4 back to 0. It advances on every ad bind rather than per position,
     * so an ad slot scrolled back into view is bound with the next step.
     */
    private int adStep = 0;

    private int selectedPosition = -1;
    /**
     * Starts true and is cleared by the first scroll state change after the adapter is attached.
     */
    private boolean animateItems = true;

    /**
     * Each new adapter starts the ad rotation at step 0.
     */
    public FeedAdapter6(Context context, ArrayList<Integer> items, int animationType) {

        this.context = context;
        this.items = items;
        this.animationType = animationType;
        adStep = 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Zero is the ad marker; for example a list holding two resource ids around a 0 yields
        // sticker, ads, sticker.
        if (items.get(position) != 0) return viewTypeSticker;
        else return viewTypeAds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // Each branch inflates its layout against the parent without attaching it, because
        // RecyclerView adds the view itself.
        if(viewType == viewTypeSticker){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.items_stickers_feed, parent, false);

            vh = new StickerHolder(v);
        }else if(viewType == viewTypeAds){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.items_images_feed_ads, parent, false);

            vh = new NativeAdHolder(v);
        }else if(viewType == viewTypeSpace) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_space_recycle, parent, false);

            vh = new SpaceHolder(v);

        }else{
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_progress, parent, false);

            vh = new ProgressHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof StickerHolder) {

            // The Integer reaches Glide as a resource id; thumbnail(0.01f) first shows a copy at
            // 1% of the size until the full image is ready.
            Glide.with(context)
                    .load(items.get(position))
                    .thumbnail(0.01f)
                    .into(((StickerHolder) holder).image);

            ((StickerHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            ((StickerHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Both buttons log the same event code 4 before capturing the card.
                    new EventLogger(context).logEvent(4);

                    ((StickerHolder) holder).cropLayout.setDrawingCacheEnabled(true);
                    ((StickerHolder) holder).cropLayout.buildDrawingCache();
                    // The drawing cache has to be enabled and built before getDrawingCache returns
                    // the crop layout's rendering, and the bitmap is taken from it before the
                    // cache is destroyed.
                    Bitmap capturebmp = Bitmap.createBitmap(((StickerHolder) holder).cropLayout.getDrawingCache(true));
                    ((StickerHolder) holder).cropLayout.destroyDrawingCache(); // clear drawing cache
                    ((StickerHolder) holder).cropLayout.setWillNotCacheDrawing(false);

                    // The share button goes through saveWallpaperImage, which writes a fixed-name
                    // file and then opens the share chooser.
                    saveWallpaperImage(capturebmp);
                }
            });

            ((StickerHolder) holder).saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    new EventLogger(context).logEvent(4);

                    ((StickerHolder) holder).cropLayout.setDrawingCacheEnabled(true);
                    ((StickerHolder) holder).cropLayout.buildDrawingCache();
                    Bitmap capturebmp = Bitmap.createBitmap(((StickerHolder) holder).cropLayout.getDrawingCache(true));
                    ((StickerHolder) holder).cropLayout.destroyDrawingCache(); // clear drawing cache
                    ((StickerHolder) holder).cropLayout.setWillNotCacheDrawing(false);

                    // The save button writes a timestamped file instead, so repeated saves of the
                    // same card do not replace each other.
                    saveStickerImage(capturebmp);

                }
            });
        } else if (holder instanceof NativeAdHolder) {

            ((NativeAdHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((NativeAdHolder) holder).admobView.setVisibility(View.GONE);
            ((NativeAdHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((NativeAdHolder) holder).appnextContainer.setVisibility(View.GONE);

            // The four ad containers are hidden first because a recycled holder may still show an
            // earlier slot's ad; whichever network loads makes its own container visible again.
            // shownStep keeps this slot's step, since adStep is advanced inside the switch before
            // the Appnext and Belbelix checks further down.
            final int shownStep = adStep;
            switch (adStep) {
                // Step 0 requests an AdMob native app-install ad; once it loads, a fresh
                // ad_app_install view is filled and swapped into the placeholder, replacing any
                // earlier child.
                case 0: {
                    adStep = 1;

                    ((NativeAdHolder) holder).admobBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater()
                                            .inflate(R.layout.ad_app_install, null);
                                    populateAppInstallAdView(ad, adView);
                                    ((NativeAdHolder) holder).adPlaceholder.removeAllViews();
                                    ((NativeAdHolder) holder).adPlaceholder.addView(adView);

                                    ((NativeAdHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });

                    // Video creatives in the native ad start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    ((NativeAdHolder) holder).admobBuilder.withNativeAdOptions(adOptions);

                    // If the native ad fails, its placeholder is hidden and the slot falls back to
                    // the banner AdView using the holder's prepared request; the banner listener
                    // attached after the switch then handles that banner's outcome.
                    AdLoader adLoader = ((NativeAdHolder) holder).admobBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((NativeAdHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((NativeAdHolder) holder).admobView.loadAd(((NativeAdHolder) holder).admobRequest);
                        }
                    }).build();

                    adLoader.loadAd(new AdRequest
                            .Builder()
                            .build());
                    break;
                }
                // Step 1 follows step 0 but asks only for a content ad and inflates ad_content for
                // it.
                case 1: {
                    adStep = 2;
                    ((NativeAdHolder) holder).admobBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    NativeContentAdView adView = (NativeContentAdView) ((Activity) context).getLayoutInflater()
                                            .inflate(R.layout.ad_content, null);
                                    populateContentAdView(ad, adView);
                                    ((NativeAdHolder) holder).adPlaceholder.removeAllViews();
                                    ((NativeAdHolder) holder).adPlaceholder.addView(adView);

                                    ((NativeAdHolder) holder). adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });

                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    ((NativeAdHolder) holder).admobBuilder.withNativeAdOptions(adOptions);

                    AdLoader adLoader = ((NativeAdHolder) holder).admobBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((NativeAdHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((NativeAdHolder) holder).admobView.loadAd(((NativeAdHolder) holder).admobRequest);
                        }
                    }).build();

                    adLoader.loadAd(new AdRequest
                            .Builder()
                            .build());
                    break;
                }
                // Step 2 skips native ads and loads the banner AdView at once.
                case 2:
                    adStep = 3;
                    ((NativeAdHolder) holder).admobView.loadAd(((NativeAdHolder) holder).admobRequest);
                    break;
                // Steps 3 and 4 only move the counter here; their loads start further down, keyed
                // on shownStep, once the Appnext ad and Belbelix callback exist.
                case 3:
                    adStep = 4;
                    break;
                case 4:
                    // Closes the cycle: after five ad slots are bound with steps 0, 1, 2, 3 and 4,
                    // the sixth gets step 0 and the app-install request again.
                    adStep = 0;
                    break;
                default:
                    break;
            }

            // A one-element array lets the anonymous Belbelix and Appnext callbacks share and
            // change the flag. Only the first of those two networks to fail starts the other one,
            // so two failing networks do not keep reloading each other.
            final boolean[] crossFallbackDone = {false};
            ((NativeAdHolder) holder).admobView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                // A banner failure, whether in step 2 or as a native fallback in steps 0 and 1,
                // moves the slot on to an Appnext static ad without checking the flag.
                @Override
                public void onAdFailedToLoad(int error) {
                    ((NativeAdHolder) holder).admobView.setVisibility(View.GONE);
                    ((NativeAdHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                // The banner is revealed only after it actually loads, since every bind starts
                // with it hidden.
                @Override
                public void onAdLoaded() {
                    ((NativeAdHolder) holder).admobView.setVisibility(View.VISIBLE);
                }
            });

            // The test flag comes from a string resource; Boolean.parseBoolean gives true only for
            // "true" in any letter case.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));
            ((NativeAdHolder) holder).belbelixCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd ad) {
                    ((NativeAdHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                    ((NativeAdHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    // When Appnext failed first and started this Belbelix load, the flag is
                    // already set and the slot stays empty; otherwise the flag is set and Appnext
                    // is tried.
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((NativeAdHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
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

            ((NativeAdHolder) holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
            ((NativeAdHolder) holder).appnextAd.setPrivacyPolicyColor(0);

            ((NativeAdHolder) holder).appnextAd.setAdListener(new NativeAdListener() {
                // A new Appnext ad object is made on every bind; this listener fills the holder's
                // Appnext views and shows the container only after an ad has loaded.
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    super.onAdLoaded(nativeAd);

                    // The SDK fetches the icon image into the icon view itself, while the title,
                    // rating and description are set as plain text.
                    nativeAd.downloadAndDisplayImage(((NativeAdHolder) holder).appnextIcon, nativeAd.getIconURL());
                    ((NativeAdHolder) holder).appnextTitle.setText(nativeAd.getAdTitle());
                    nativeAd.setMediaView(((NativeAdHolder) holder).appnextMedia);
                    ((NativeAdHolder) holder).appnextRating.setText(nativeAd.getStoreRating());
                    ((NativeAdHolder) holder).appnextDescription.setText(nativeAd.getAdDescription());
                    // The install button and media view, collected in the holder constructor,
                    // become the clickable areas for this ad.
                    nativeAd.registerClickableViews(((NativeAdHolder) holder).clickableViews);
                    nativeAd.setNativeAdView(((NativeAdHolder) holder).appnextView);
                    ((NativeAdHolder) holder).appnextContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    super.onAdClicked(nativeAd);
                }

                @Override
                public void onError(NativeAd nativeAd, AppnextError appnextError) {
                    // With the flag still clear, an Appnext error falls back to a 300x250 Belbelix
                    // banner with auto refresh off; if Belbelix failed first, nothing more is
                    // tried.
                    super.onError(nativeAd, appnextError);
                    ((NativeAdHolder) holder).appnextContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((NativeAdHolder) holder).belbelixAd = BannerAdPool.load(((Activity) context),
                            context.getString(R.string.belbelix_native_feed_id),
                            ((NativeAdHolder) holder).belbelixContainer,
                            BannerSize.BANNER_SIZE_300x250,
                            ((NativeAdHolder) holder).belbelixCallback);
                    ((NativeAdHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd nativeAd) {
                    super.adImpression(nativeAd);
                }
            });
            // Steps 3 and 4 start their networks here because the Appnext ad and Belbelix callback
            // they depend on are only assigned above; steps 0 to 2 reach those networks only
            // through failure callbacks.
            if (shownStep == 3) {
                ((NativeAdHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (shownStep == 4) {
                ((NativeAdHolder) holder).belbelixAd = BannerAdPool.load(((Activity) context),
                        context.getString(R.string.belbelix_native_feed_id),
                        ((NativeAdHolder) holder).belbelixContainer,
                        BannerSize.BANNER_SIZE_300x250,
                        ((NativeAdHolder) holder).belbelixCallback);
                ((NativeAdHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, stickers and ad markers alike, with no extra row for a loading
        // indicator.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes whenever entries before it are
        // inserted or removed.
        return position;
    }

    /**
     * True only for the index one past the last item, for example position 10 when the list has 10
     * entries.
     */
    public boolean isLoadingPosition(int position) {
        return position == items.size();
    }

    /**
     * Holds the sticker image, its two action buttons and the crop layout whose rendering is
     * captured for sharing or saving.
     */
    private class StickerHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView shareButton;
        private ImageView saveButton;
        private RelativeLayout cropLayout;

        private StickerHolder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.imageMain);
            shareButton = (ImageView) v.findViewById(R.id.button_share);
            saveButton = (ImageView) v.findViewById(R.id.button_save);
            cropLayout = (RelativeLayout) v.findViewById(R.id.imagecrop);
        }
    }

    private class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressHolder(View v) {
            super(v);
        }
    }

    private class SpaceHolder extends RecyclerView.ViewHolder {

        private SpaceHolder(View v) {
            super(v);
        }
    }

    /**
     * Keeps the views and SDK objects for one ad slot across all four networks; the AdMob builder,
     * Appnext ad and Belbelix callback are replaced on each bind.
     */
    private class NativeAdHolder extends RecyclerView.ViewHolder {
        FrameLayout adPlaceholder;
        public AdView admobView;
        public AdLoader.Builder admobBuilder;
        /**
         * Built once per holder and reused for every banner load in this slot, including
         * fallbacks.
         */
        public AdRequest admobRequest = new AdRequest.Builder().build();
        public FrameLayout belbelixContainer;
        /**
         * Placeholder whose methods all do nothing or return null or false, so the field is never
         * null before BannerAdPool.load assigns a real banner.
         */
        public BannerAd belbelixAd = new BannerAd() {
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
         * Assigned fresh in each bind, so its fallback reads the crossFallbackDone flag of that
         * bind.
         */
        public BannerAdCallback belbelixCallback;
        public NativeAd appnextAd;
        public NativeAdView appnextView;
        public ImageView appnextIcon;
        public TextView appnextTitle;
        public com.appnext.nativeads.MediaView appnextMedia;
        public Button installButton;
        public TextView appnextRating;
        public TextView appnextDescription;
        /**
         * Filled with the install button and then the Appnext media view; registered as the
         * clickable views when an Appnext ad loads.
         */
        public ArrayList<View> clickableViews;
        public RelativeLayout appnextContainer;

        public NativeAdHolder(View v) {
            super(v);

            adPlaceholder = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
            admobView = (AdView) v.findViewById(R.id.adView);

            belbelixContainer = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);

            appnextView = (NativeAdView) v.findViewById(R.id.na_view);
            appnextIcon = (ImageView) v.findViewById(R.id.na_icon);
            appnextTitle = (TextView) v.findViewById(R.id.na_title);
            appnextMedia = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
            installButton = (Button) v.findViewById(R.id.install);
            appnextRating = (TextView) v.findViewById(R.id.rating);
            appnextDescription = (TextView) v.findViewById(R.id.description);
            clickableViews = new ArrayList<>();
            clickableViews.add(installButton);
            clickableViews.add(appnextMedia);
            appnextContainer = (RelativeLayout) v.findViewById(R.id.appnextconternative);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any scroll state change, including the start of a drag, clears animateItems, and nothing
        // shown sets it back. A new listener is added each time the adapter is attached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateItems = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Writes the bitmap as a PNG into Pictures/Stickers_Saved under external storage and returns
     * true on success, false when an IOException is caught.
     */
    public boolean saveStickerImage(Bitmap bm) {

        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Stickers_Saved/");
        // The mkdirs result is ignored; if the folder is missing, opening the stream throws and
        // the method returns false.
        dir.mkdirs();
        final long time = System.currentTimeMillis();
        // The millisecond time makes each name distinct per save; a time of 12345 gives
        // SavedStickers-12345.png.
        final String fileName = "SavedStickers-" + time + ".png";
        final File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();

            // Rebuilds the same path as imageFile from the storage root and file name and passes
            // it to MediaScanner.
            String pathshow = Environment.getExternalStorageDirectory().getPath()
                    + "/Pictures/Stickers_Saved/" + "SavedStickers-" + time + ".png";
            new MediaScanner(context, String.valueOf(new File(pathshow)));

            return true;

        } catch (IOException e) {
            Log.e("app", e.getMessage());
            // Closes the stream if it was opened before the failure, so a failed compress or write
            // still releases the file.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Writes the bitmap to a fixed image_share.png in Pictures/Wallpapers_Saved, replacing the
     * previous share each time, then passes the file to shareFile.
     */
    public boolean saveWallpaperImage(Bitmap bm) {

        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Wallpapers_Saved/");
        dir.mkdirs();
        String fileName = "image_share.png";
        File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();

            // Sharing starts only after the stream is closed, so the file is complete when the
            // chooser opens.
            shareFile(imageFile, "image/*");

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
            return false;
        }
    }

    public void shareFile(File toBeShared, String types) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri
                .parse("file://" + toBeShared.getAbsolutePath()));
        share.setType(types);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Share image File"));
    }

    /**
     * Registers each asset view with the AdMob view before filling it, because the view's getters
     * used below return what was registered.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();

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

        // Show the media view for video ads, otherwise the first image.
        if (vc.hasVideoContent()) {
            // A video ad gets the MediaView and hides the still image; otherwise the first entry
            // of getImages fills the image view and the MediaView is hidden.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // Price and store may be missing, so check before displaying them.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE, so the price and store fields keep their space in the
            // layout.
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
     * Same pattern as the app-install case: register asset views, fill headline, body, call to
     * action and advertiser text, then image and logo.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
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

        // With no images the image view is left untouched rather than cleared.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing, so check before displaying it.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo keeps its layout space, as with price and store above.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }
}
