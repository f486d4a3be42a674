/*
 * Drives a RecyclerView feed that mixes saved images, ad slots, spacers and progress rows,
 * choosing each row's kind from the swState string of its TitledBitmap. Image rows show the bitmap
 * and offer three actions: tapping or sharing writes the item's title into FavoritesStore under
 * "var_image_saved" and opens a preview activity picked by the folder, and deleting removes the
 * file after a confirmation dialog. Ad rows share one counter, adLoadStage, that advances on every
 * ad bind, so successive ad rows start from different ad sources, and failed loads fall through to
 * other sources. The context must be an Activity, and for the image tap a MainActivity, because
 * both are cast directly.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewMemesGalleryActivity;
import com.rentalin.sadwallpapers.activities.PreviewQuotesGalleryActivity;
import com.rentalin.sadwallpapers.models.TitledBitmap;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder tells the four holder kinds apart with
 * instanceof checks instead of a typed holder.
 */
public class ImageFeedAdapter3 extends RecyclerView.Adapter {
    private Context context;
    private List<TitledBitmap> items;
    private int animationType = 0;
    /**
     * This literal is overwritten by the constructor, but the same string is compared in the click
     * handlers: only this exact folder opens the quotes preview, and any other folder opens the
     * memes preview.
     */
    private String folder = "/Pictures/Quotes_Created";
    /**
     * Shared rotation step for ad rows, cycling 0 to 4 and back. 0 is a native install ad, 1 a
     * native content ad, 2 an AdView banner, 3 a NativeAd request and 4 a BannerAdPool banner.
     * Because it is read and advanced on each bind, rebinding the same row (for example after
     * notifyDataSetChanged) can give it a different source.
     */
    private int adLoadStage = 0;
    private int lastPosition = -1;
    private boolean animateItems = true;
    /**
     * Used as a one-slot hand-off: callers clear the "var_image_saved" table and then save a
     * single title into it just before starting a preview activity.
     */
    private FavoritesStore imageStore;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the four
     * values must stay distinct.
     */
    private final int viewTypeImage = 0;
    private final int viewTypeAd = 1;
    private final int viewTypeSpace = 2;
    private final int viewTypeProgress = 3;

    /**
     * The list is kept by reference, so the removals made in showDeleteDialog also change the
     * caller's list.
     */
    public ImageFeedAdapter3(Context context, ArrayList<TitledBitmap> items, int animationType, String folder) {
        this.context = context;
        this.items = items;
        this.animationType = animationType;
        this.folder = folder;
        this.adLoadStage = 0;
        this.imageStore = new FavoritesStore(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps swState "0" to an image, "1" to an ad and "2" to a spacer, and any other string to
        // a progress row. A null swState throws a NullPointerException from equals.
        return items.get(position).getSwState().equals("0") ? viewTypeImage : items.get(position).getSwState().equals("1") ? viewTypeAd : items.get(position).getSwState().equals("2") ? viewTypeSpace : viewTypeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Inflates with attachToRoot false so RecyclerView attaches the view itself while the
        // parent still supplies its layout params.
        if (viewType == viewTypeImage) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_myimages_grid, parent, false);
            vh = new ImageViewHolder(v1);
        } else if (viewType == viewTypeAd) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            vh = new AdViewHolder(v);
        } else if (viewType == viewTypeSpace) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            vh = new SpacerViewHolder(v1);
        } else {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(v1);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageViewHolder) {
            final TitledBitmap item = items.get(position);
            ((ImageViewHolder) holder).mainImage.setImageBitmap(item.getBitmap());
            ((ImageViewHolder) holder).mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches store the title the same way and differ only in which preview
                    // activity is started.
                    if (folder.equals("/Pictures/Quotes_Created")) {
                        imageStore.clearTable("var_image_saved");
                        imageStore.saveValue(item.getTitle(), "var_image_saved");
                        Intent i = new Intent(context, PreviewQuotesGalleryActivity.class);
                        // The "TIPO" extra tells the preview which mode to open in: "normal" here,
                        // "share" from the share button.
                        i.putExtra("TIPO", "normal");
                        ((MainActivity) context).launchAfterAd(i);
                    } else {
                        imageStore.clearTable("var_image_saved");
                        imageStore.saveValue(item.getTitle(), "var_image_saved");
                        Intent i = new Intent(context, PreviewMemesGalleryActivity.class);
                        i.putExtra("TIPO", "normal");
                        ((MainActivity) context).launchAfterAd(i);
                    }
                }
            });
            ((ImageViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The share path logs an event first. It then starts the preview directly,
                    // without going through MainActivity.launchAfterAd as a tap does.
                    new EventLogger(context).logEvent(4);
                    if (folder.equals("/Pictures/Quotes_Created")) {
                        imageStore.clearTable("var_image_saved");
                        imageStore.saveValue(item.getTitle(), "var_image_saved");
                        Intent i = new Intent(context, PreviewQuotesGalleryActivity.class);
                        i.putExtra("TIPO", "share");
                        context.startActivity(i);
                    } else {
                        imageStore.clearTable("var_image_saved");
                        imageStore.saveValue(item.getTitle(), "var_image_saved");
                        Intent i = new Intent(context, PreviewMemesGalleryActivity.class);
                        i.putExtra("TIPO", "share");
                        context.startActivity(i);
                    }
                }
            });
            ((ImageViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Confirmation and the actual deletion happen in showDeleteDialog. Nothing is
                    // removed until the user confirms.
                    showDeleteDialog(position, item.getTitle());

                }
            });
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((AdViewHolder) holder).adView.setVisibility(View.GONE);
            ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);

            // Records the stage before the switch advances it. The NativeAd and BannerAdPool loads
            // for stages 3 and 4 must wait until their listeners and the NativeAd object are set
            // up further down, so this value is used there.
            final int shownStep = adLoadStage;
            switch (adLoadStage) {
                case 0:
                    // Stage 0 asks the native loader for an app-install ad only. The result is
                    // inflated into its own view and placed in adPlaceholder.
                    adLoadStage = 1;//Install ad

                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    // Inflating through the Activity's inflater with a null root
                                    // gives a standalone view, which is then swapped into
                                    // adPlaceholder after removeAllViews clears any ad left from
                                    // an earlier bind of this recycled holder.
                                    NativeAppInstallAdView adViewi = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                    populateInstallAdView(ad, adViewi);
                                    ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder) holder).adPlaceholder.addView(adViewi);
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    VideoOptions videoOptionsi = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions adOptionsi = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptionsi)
                            .build();
                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptionsi);

                    // On native failure the placeholder is hidden and the holder's AdView banner
                    // is loaded instead. That banner's own failure listener, set after the switch,
                    // then continues the chain to the NativeAd request.
                    AdLoader adLoader = ((AdViewHolder) holder).adLoaderBuilder
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                                    ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                                }
                            }).build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                    break;
                case 1:
                    // Stage 1 repeats the stage 0 flow for a content ad, with its own layout and
                    // populate method.
                    adLoadStage = 2;//Content ad

                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    NativeContentAdView advi = (NativeContentAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_content, null);
                                    populateContentAdView(ad, advi);
                                    ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder) holder).adPlaceholder.addView(advi);
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();
                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptions);

                    AdLoader adLoaderi = ((AdViewHolder) holder).adLoaderBuilder
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                                    ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                                }
                            }).build();
                    adLoaderi.loadAd(new AdRequest.Builder().build());
                    break;
                case 2:
                    // Stage 2 skips native ads and loads the AdView banner directly with the
                    // holder's reusable request.
                    adLoadStage = 3;
                    ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                    break;
                case 3:
                    // Stages 3 and 4 only advance the counter here. Their loads start after the
                    // switch, once the NativeAd and banner callback exist.
                    adLoadStage = 4;
                    break;
                case 4:
                    adLoadStage = 0;
                    break;
                default:
                    break;
            }

            ((AdViewHolder) holder).adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                // When the AdView fails it is hidden and a NativeAd request is made. This path
                // does not set crossFallbackDone, so a later NativeAd error can still trigger one
                // BannerAdPool load.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    ((AdViewHolder) holder).adView.setVisibility(View.GONE);
                    ((AdViewHolder) holder).nativeAd.loadAd(new NativeAdRequest()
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

                // The AdView stays hidden from the start of the bind until a banner actually
                // arrives.
                @Override
                public void onAdLoaded() {
                    ((AdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                }
            });

            // parseBoolean yields true only for the text "true", ignoring case, so any other
            // resource value switches test mode off.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));

            // A one-element array, so the anonymous listeners can change it. It is shared by the
            // banner callback and the NativeAd listener of this bind, so the NativeAd-to-banner
            // fallback runs at most once. For example, at stage 4 a banner failure sets the flag
            // and loads a NativeAd; if that also fails, onError sees the flag and stops instead of
            // loading another banner.
            final boolean[] crossFallbackDone = {false};
            ((AdViewHolder) holder).bannerCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened(BannerAd bannerAd) {
                }

                // The container is hidden on every failure, even when the cross fallback has
                // already been used.
                @Override
                public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdViewHolder) holder).nativeAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }

                @Override
                public void onAdClicked(BannerAd bannerAd) {
                }

                @Override
                public void onAdClosed(BannerAd bannerAd) {
                }
            };

            ((AdViewHolder) holder).nativeAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
            ((AdViewHolder) holder).nativeAd.setPrivacyPolicyColor(0);
            ((AdViewHolder) holder).nativeAd.setAdListener(new NativeAdListener() {
                // Fills the NativeAd's own views: the icon is downloaded into appnextIcon, the
                // media is bound to appnextMedia, and the text fields are set before the container
                // is shown.
                @Override
                public void onAdLoaded(NativeAd ad) {
                    super.onAdLoaded(ad);
                    ad.downloadAndDisplayImage(((AdViewHolder) holder).appnextIcon, ad.getIconURL());
                    ((AdViewHolder) holder).appnextTitle.setText(ad.getAdTitle());
                    ad.setMediaView(((AdViewHolder) holder).appnextMedia);
                    ((AdViewHolder) holder).appnextRating.setText(ad.getStoreRating());
                    ((AdViewHolder) holder).appnextDescription.setText(ad.getAdDescription());
                    // Only the install button and the media view are registered as clickable, as
                    // collected in the holder's constructor.
                    ad.registerClickableViews(((AdViewHolder) holder).clickableViews);
                    ad.setNativeAdView(((AdViewHolder) holder).appnextView);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClicked(NativeAd ad) {
                    super.onAdClicked(ad);
                }

                // On error the container is hidden. If the banner fallback has not yet run, a
                // 300x250 BannerAdPool banner is loaded into belbelixContainer with auto refresh
                // turned off.
                @Override
                public void onError(NativeAd ad, AppnextError error) {
                    super.onError(ad, error);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdViewHolder) holder).bannerAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder) holder).belbelixContainer,
                            BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).bannerCallback);
                    ((AdViewHolder) holder).bannerAd.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd ad) {
                    super.adImpression(ad);
                }
            });
            // Runs only after nativeAd and bannerCallback have been assigned above. Stage 3 starts
            // with the NativeAd and can fall back to a banner; stage 4 starts with the banner and
            // can fall back to a NativeAd.
            if (shownStep == 3) {
                ((AdViewHolder) holder).nativeAd.loadAd(new NativeAdRequest()
                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (shownStep == 4) {
                ((AdViewHolder) holder).bannerAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder) holder).belbelixContainer,
                        BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).bannerCallback);
                ((AdViewHolder) holder).bannerAd.setAutoRefreshEnabled(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every row, including ad, spacer and progress rows, because they all sit in the
        // same items list.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a removal the ids of all later rows shift by one.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any scroll state change, including the first drag, clears animateItems.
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
     * Holds no views; the progress layout needs no binding.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holds no views; the spacer row only takes up space in the layout.
     */
    private class SpacerViewHolder extends RecyclerView.ViewHolder {
        private SpacerViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Caches the child views of the image grid layout so onBindViewHolder can set the bitmap and
     * click listeners without looking them up again.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView mainImage;
        private ImageView backImage;
        private ImageView shareButton, deleteButton;

        private ImageViewHolder(View v) {
            super(v);
            mainImage = (ImageView) v.findViewById(R.id.imageMain);
            backImage = (ImageView) v.findViewById(R.id.imageback);
            shareButton = (ImageView) v.findViewById(R.id.button_share);
            deleteButton = (ImageView) v.findViewById(R.id.button_delete);
        }
    }

    /**
     * One layout holds the views for every ad source. Each bind hides all of them, and whichever
     * source loads first makes its own view visible.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        public AdLoader.Builder adLoaderBuilder;
        /**
         * Built once per holder and reused for each AdView load, both at stage 2 and in the native
         * failure fallbacks.
         */
        public AdRequest adRequest = new AdRequest.Builder().build();
        FrameLayout adPlaceholder;
        public AdView adView;

        /*Aocarrot*/
        public FrameLayout belbelixContainer;
        public BannerAdCallback bannerCallback;
        /**
         * Starts as an inline BannerAd whose methods do nothing and return null or false, so the
         * field is non-null before BannerAdPool.load replaces it.
         */
        public BannerAd bannerAd = new BannerAd() {
            @Override
            public String getAdUnitId() {
                return null;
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
            public void setCallback(BannerAdCallback bannerAdCallback) {
            }

            @Override
            public BannerAdCallback getCallback() {
                return null;
            }

            @Override
            public void onActivityDestroyed() {
            }

            @Override
            public ViewGroup getContainerView() {
                return null;
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public Context getContext() {
                return null;
            }

            @Override
            public BannerSize getBannerSize() {
                return null;
            }

            @Override
            public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {
            }

            @Override
            public boolean isAutoRefreshEnabled() {
                return false;
            }
        };

        /*Appnext*/
        public NativeAd nativeAd;
        public NativeAdView appnextView;
        public RelativeLayout appnextContainer;
        public ImageView appnextIcon;
        public TextView appnextTitle;
        public com.appnext.nativeads.MediaView appnextMedia;
        public Button appnextInstallButton;
        public TextView appnextRating;
        public ArrayList<View> clickableViews;
        public TextView appnextDescription;

        public AdViewHolder(View itemView) {
            super(itemView);
            this.adPlaceholder = (FrameLayout) itemView.findViewById(R.id.fl_adplaceholder);
            this.adView = (AdView) itemView.findViewById(R.id.adView);
            this.belbelixContainer = (FrameLayout) itemView.findViewById(R.id.adViewBelbelixFeed);
            this.appnextView = (NativeAdView) itemView.findViewById(R.id.na_view);
            this.appnextIcon = (ImageView) itemView.findViewById(R.id.na_icon);
            this.appnextTitle = (TextView) itemView.findViewById(R.id.na_title);
            this.appnextMedia = (com.appnext.nativeads.MediaView) itemView.findViewById(R.id.na_media);
            this.appnextInstallButton = (Button) itemView.findViewById(R.id.install);
            this.appnextRating = (TextView) itemView.findViewById(R.id.rating);
            this.appnextDescription = (TextView) itemView.findViewById(R.id.description);
            // These two views are the clickable set passed to registerClickableViews when a
            // NativeAd loads.
            this.clickableViews = new ArrayList<>();
            this.clickableViews.add(appnextInstallButton);
            this.clickableViews.add(appnextMedia);
            this.appnextContainer = (RelativeLayout) itemView.findViewById(R.id.appnextconternative);
        }
    }

    /**
     * Builds a yes/no dialog naming the title. The file is only deleted in the positive button's
     * handler.
     */
    public void showDeleteDialog(final int position, final String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getText(R.string.create_images_confirm_delete));
        alertDialog.setMessage(context.getResources().getText(R.string.create_images_sure_delete) + " " + title + "?");
        alertDialog.setPositiveButton(context.getResources().getText(R.string.create_images_button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The path joins the external storage root, the adapter's folder and the item
                // title. A title containing path segments therefore points below the folder.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + folder + File.separator + title);
                file.delete();
                Toast.makeText(context, context.getResources().getText(R.string.create_images_deleted), Toast.LENGTH_SHORT)
                        .show();
                // This removes from the caller's list, which the adapter holds by reference.
                // notifyDataSetChanged then rebinds every visible row, which also advances
                // adLoadStage once for each ad row rebound.
                items.remove(position);
                notifyDataSetChanged();
            }
        });
        alertDialog.setNegativeButton(context.getResources().getText(R.string.create_images_button_not), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; the file and the list are left as they were.
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Registers each asset view with the NativeAppInstallAdView before filling it, so the SDK
     * knows which views show which assets. setNativeAd is called last, after every view is
     * assigned.
     */
    private void populateInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                       NativeAppInstallAdView adView) {
        VideoController videoController = nativeAppInstallAd.getVideoController();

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

        // Show the media view when the controller reports video, otherwise the first image.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);

        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price or store uses INVISIBLE rather than GONE, so the view keeps its space
        // and the layout does not shift between ads.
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

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Follows the same order as populateInstallAdView: first assign the asset views, then fill
     * them, and bind the ad object last.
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

        // A content ad may come without images, so the first image is set only when one exists,
        // and the image view otherwise keeps whatever it showed before.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo hides the logo view, keeping its space; a present logo is set and made
        // visible again, since a recycled view may have been hidden.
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
