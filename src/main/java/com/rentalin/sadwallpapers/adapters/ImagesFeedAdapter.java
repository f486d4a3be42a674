/*
 * Feeds a RecyclerView with a mixed list in which each TitledBitmap's state string picks one of
 * four row kinds: a saved image with open, share and delete actions, an ad row, a spacer, or a
 * progress row. Image rows pass the tapped title through a FavoritesStore before starting
 * PreviewGifsGalleryActivity. The delete action removes both the file on external storage and the
 * list entry. Ad rows share one adapter-wide counter that cycles through five steps, each starting
 * a load from the Google Mobile Ads, Appnext or Belbelix SDK, and failure listeners chain each
 * load on to further networks.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.rentalin.sadwallpapers.activities.PreviewGifsGalleryActivity;
import com.rentalin.sadwallpapers.models.TitledBitmap;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The context is cast to Activity on the ad paths and to MainActivity on image taps, so it must be
 * a MainActivity for both to work.
 */
public class ImagesFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType for swState "0", "1" and "2"; TYPE_PROGRESS is the
     * fallback for every other value.
     */
    private final int TYPE_IMAGE = 0;
    private final int TYPE_FEED_AD = 1;
    private final int TYPE_SPACE = 2;
    private final int TYPE_PROGRESS = 3;
    private Context context;
    /**
     * Rotation counter shared by all ad rows of this adapter, cycling 0, 1, 2, 3, 4, then back to
     * 0. It advances on every ad-row bind, so rebinding the same row after a scroll starts the
     * next network rather than the one it showed before.
     */
    private int adLoadStep;
    private List<TitledBitmap> items;
    /**
     * Used as a handoff: an image tap writes the tapped title under "var_image_saved" before the
     * preview opens.
     */
    private FavoritesStore logger;
    private int pendingAdPosition = -1;
    /**
     * Cleared by the first scroll-state change; nothing shown sets it back to true.
     */
    private boolean animateOnBind = true;
    private int animationType;

    @Override
    public int getItemViewType(int position) {

        // Each call reads swState up to three times. Example: "2" fails the first two tests and
        // returns TYPE_SPACE, while "5" or any other string returns TYPE_PROGRESS. A null swState
        // throws here.
        return items.get(position).getSwState().equals("0") ? TYPE_IMAGE : items.get(position).getSwState().equals("1") ? TYPE_FEED_AD
                : items.get(position).getSwState().equals("2") ? TYPE_SPACE : TYPE_PROGRESS;
    }

    /**
     * Keeps the given list by reference, so the removals in showDeleteDialog change the caller's
     * list as well. The rotation starts at step 0, so the first bound ad row asks for a native
     * app-install ad.
     */
    public ImagesFeedAdapter(Context context, ArrayList<TitledBitmap> items, int animationType) {

        this.animationType = 0;
        this.adLoadStep = 0;
        this.context = context;
        this.items = items;
        this.animationType = animationType;
        this.adLoadStep = 0;
        this.logger = new FavoritesStore(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        // Each view type inflates its own layout; anything other than the first three types,
        // including TYPE_PROGRESS, gets the progress layout.
        if (viewType == TYPE_IMAGE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_myimages_grid, parent, false);
            viewHolder = new ImageViewHolder(view);
        } else if (viewType == TYPE_FEED_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            viewHolder = new AdViewHolder(view);
        } else if (viewType == TYPE_SPACE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            viewHolder = new SpaceViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }


    /**
     * Branches on the holder class rather than on the view type, so space and progress holders
     * fall through with nothing bound. Every click listener and ad listener is built anew on each
     * bind and reaches its views through the holder when it fires.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageViewHolder) {
            // Position is fixed when these listeners are built; the delete action removes by this
            // same index.
            final TitledBitmap item = items.get(position);
            ((ImageViewHolder) holder).gifImage.setVisibility(View.VISIBLE);
            ((ImageViewHolder) holder).imageMain.setImageBitmap(item.getBitmap());
            ((ImageViewHolder) holder).imageMain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The preview intent carries only the "TIPO" mode, so the tapped title travels
                    // through the store instead: old entries are cleared and this title is saved
                    // first.
                    logger.clearTable("var_image_saved");
                    logger.saveValue(item.getTitle(), "var_image_saved");
                    // Opening goes through MainActivity.launchAfterAd, while sharing below starts
                    // the activity directly with mode "share".
                    Intent intento = new Intent(ImagesFeedAdapter.this.context, PreviewGifsGalleryActivity.class);
                    intento.putExtra("TIPO", "normal");
                    ((MainActivity) ImagesFeedAdapter.this.context).launchAfterAd(intento);
                }
            });
            ((ImageViewHolder) holder).buttonShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Logs event 4 before the same title handoff as the open action.
                    new EventLogger(ImagesFeedAdapter.this.context).logEvent(Integer.valueOf(4));
                    logger.clearTable("var_image_saved");
                    logger.saveValue(item.getTitle(), "var_image_saved");
                    Intent intento = new Intent(ImagesFeedAdapter.this.context, PreviewGifsGalleryActivity.class);
                    intento.putExtra("TIPO", "share");
                    ImagesFeedAdapter.this.context.startActivity(intento);
                }
            });
            ((ImageViewHolder) holder).buttonDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Nothing is deleted here; removal waits for the user to confirm in the
                    // dialog.
                    showDeleteDialog(position, item.getTitle());
                }
            });
        } else if (holder instanceof AdViewHolder) {

            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((AdViewHolder) holder).admobAdView.setVisibility(View.GONE);
            ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
            // Rotates through the ad networks, one step per bound ad row
            final int boundStep = adLoadStep;
            // boundStep keeps the value read before this switch advances the counter, so the
            // Appnext and Belbelix loads below still know which step this row took. Example: with
            // adLoadStep at 3, this row gets boundStep 3 and the counter moves to 4 for the next
            // ad row.
            switch (adLoadStep) {
                // Step 0 requests a native app-install ad and shows it in adPlaceholder once
                // loaded. On failure it hides the placeholder and loads the holder's banner AdView
                // instead, whose own listener, set below, continues the chain.
                case 0:
                    // The counter advances before the asynchronous load, so the next ad row takes
                    // the next step however this load ends.
                    adLoadStep = 1;
                    ((AdViewHolder) holder).admobLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed)).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            // Inflated without a parent, then added to the placeholder after
                            // removeAllViews, so a recycled holder shows only the newest native
                            // ad.
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_app_install, null);
                            populateAppInstallAdView(ad, adView);
                            ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                            ((AdViewHolder) holder).adPlaceholder.addView(adView);
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                        }
                    });

                    // Video creatives start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    ((AdViewHolder) holder).admobLoaderBuilder.withNativeAdOptions(adOptions);

                    // The failure fallback reads admobAdView and admobAdRequest from the holder at
                    // the moment it fires; the banner's listener is attached further down in this
                    // same bind.
                    AdLoader adLoader = ((AdViewHolder) holder).admobLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdViewHolder) holder).admobAdView.loadAd(((AdViewHolder) holder).admobAdRequest);
                        }

                    }).build();
                    // The native load uses its own fresh request, separate from the holder's
                    // banner request.
                    adLoader.loadAd(new AdRequest.Builder().build());
                    break;

                // Step 1 mirrors step 0 but asks for a native content ad, filled through
                // populateContentAdView, with the same fallback to the banner AdView.
                case 1:
                    adLoadStep = 2;
                    ((AdViewHolder) holder).admobLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed)).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            NativeContentAdView adView = (NativeContentAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_content, null);
                            populateContentAdView(ad, adView);
                            ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                            ((AdViewHolder) holder).adPlaceholder.addView(adView);
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                        }
                    });

                    VideoOptions videoOptions2 = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions2 = new NativeAdOptions.Builder().setVideoOptions(videoOptions2).build();
                    ((AdViewHolder) holder).admobLoaderBuilder.withNativeAdOptions(adOptions2);

                    AdLoader adLoader2 = ((AdViewHolder) holder).admobLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdViewHolder) holder).admobAdView.loadAd(((AdViewHolder) holder).admobAdRequest);
                        }

                    }).build();
                    adLoader2.loadAd(new AdRequest.Builder().build());
                    break;

                // Step 2 skips the native formats and loads the banner AdView directly with the
                // holder's prebuilt request.
                case 2:
                    adLoadStep = 3;
                    ((AdViewHolder) holder).admobAdView.loadAd(((AdViewHolder) holder).admobAdRequest);
                    break;

                // Steps 3 and 4 only advance the counter here. Their loads start after appnextAd
                // and belbelixCallback are set below, because both loads depend on those holder
                // fields.
                case 3:
                    adLoadStep = 4;
                    break;
                // Wraps the counter back to 0, closing the five-step cycle.
                case 4:
                    adLoadStep = 0;
                    break;
            }
            ((AdViewHolder) holder).admobAdView.setAdListener(new AdListener() {
                // Set on every bind, replacing any listener from an earlier bind of this holder.
                // It covers banner loads from step 2 and from the step 0 and 1 fallbacks.
                @Override
                public void onAdClosed() {

                }

                // A failed banner hides itself and moves on to a static Appnext ad. This path
                // leaves crossFallbackDone unset, so an Appnext error afterwards can still try
                // Belbelix once.
                @Override
                public void onAdFailedToLoad(int error) {
                    ((AdViewHolder) holder).admobAdView.setVisibility(View.GONE);
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest().
                            setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).
                            setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).
                            setVideoLength(NativeAdRequest.VideoLength.SHORT).
                            setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {
                }

                // Only the banner is revealed here; the other containers were hidden at the top of
                // this branch.
                @Override
                public void onAdLoaded() {
                    ((AdViewHolder) holder).admobAdView.setVisibility(View.VISIBLE);
                }
            });
            // Test mode comes from the string resource testing_on_off; any text other than "true"
            // in any case turns it off.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));
            // A one-element array lets the anonymous callbacks below share and change one flag. It
            // is created per bind and allows Appnext and Belbelix to fall back to each other only
            // once in total. Example: at step 4 Belbelix fails, sets the flag and loads Appnext;
            // if Appnext then errors, the flag is already set and every container stays hidden.
            final boolean[] crossFallbackDone = {false};
            ((AdViewHolder) holder).belbelixCallback = new BannerAdCallback() {
                // Kept on the holder so that both the step 4 load and the Appnext error path pass
                // this same instance to BannerAdPool.load.
                @Override
                public void onAdLoaded(BannerAd ad) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd ad, ResponseStatus responseStatus) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    // A second cross failure in the same bind stops here, so Belbelix and Appnext
                    // cannot keep reloading each other.
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest().
                            setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).
                            setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).
                            setVideoLength(NativeAdRequest.VideoLength.SHORT).
                            setVideoQuality(NativeAdRequest.VideoQuality.LOW));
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

            ((AdViewHolder) holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
            ((AdViewHolder) holder).appnextAd.setPrivacyPolicyColor(Color.TRANSPARENT);
            ((AdViewHolder) holder).appnextAd.setAdListener(new NativeAdListener() {
                // On success, the Appnext ad fills the holder's icon, title, media view, rating
                // and description, registers the install button and media view as clickable,
                // attaches itself to the native view, and only then reveals its container.
                @Override
                public void onAdLoaded(final NativeAd nativeAd) {
                    super.onAdLoaded(nativeAd);
                    nativeAd.downloadAndDisplayImage(((AdViewHolder) holder).appnextIcon, nativeAd.getIconURL());
                    ((AdViewHolder) holder).appnextTitle.setText(nativeAd.getAdTitle());
                    nativeAd.setMediaView(((AdViewHolder) holder).appnextMediaView);
                    ((AdViewHolder) holder).appnextRating.setText(nativeAd.getStoreRating());
                    ((AdViewHolder) holder).appnextDescription.setText(nativeAd.getAdDescription());
                    nativeAd.registerClickableViews(((AdViewHolder) holder).clickableViews);
                    nativeAd.setNativeAdView(((AdViewHolder) holder).appnextNativeView);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    super.onAdClicked(nativeAd);
                }
                // An Appnext error hides its container. If no cross fallback has run in this bind,
                // it loads a 300x250 Belbelix banner into belbelixContainer with auto refresh off,
                // and that banner replaces the holder's placeholder BannerAd.
                @Override
                public void onError(final NativeAd nativeAd, AppnextError appnextError) {
                    super.onError(nativeAd, appnextError);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdViewHolder) holder).belbelixAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder) holder).belbelixContainer,
                            BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).belbelixCallback);
                    ((AdViewHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd nativeAd) {
                    super.adImpression(nativeAd);
                }
            });

            // Step 3 starts with Appnext and step 4 with Belbelix, using the appnextAd and
            // belbelixCallback created just above for this bind. Steps 0 to 2 reach these two
            // networks only through failure listeners.
            if (boundStep == 3) {
                ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest().
                        setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).
                        setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).
                        setVideoLength(NativeAdRequest.VideoLength.SHORT).
                        setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (boundStep == 4) {
                ((AdViewHolder) holder).belbelixAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder) holder).belbelixContainer,
                        BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).belbelixCallback);

                ((AdViewHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
            }

        }
    }

    /**
     * One row per list entry, with ads, spacers and progress rows all counted.
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The id is the position, so an entry's id shifts when an earlier entry is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adds a scroll listener to each RecyclerView the adapter is attached to. Apart from calling
     * through to the superclass, its only effect is clearing animateOnBind.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                ImagesFeedAdapter.this.animateOnBind = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the views of one saved-image row, looked up once when its layout is inflated.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageMain;
        private ImageView imageBack;
        private ImageView buttonShare;
        private ImageView buttonDelete;
        private ImageView gifImage;

        /**
         * Each id is looked up in items_myimages_grid, the layout inflated for TYPE_IMAGE.
         */
        private ImageViewHolder(View v) {
            super(v);
            this.imageMain = (ImageView) v.findViewById(R.id.imageMain);
            this.imageBack = (ImageView) v.findViewById(R.id.imageback);
            this.buttonShare = (ImageView) v.findViewById(R.id.button_share);
            this.buttonDelete = (ImageView) v.findViewById(R.id.button_delete);
            this.gifImage = (ImageView) v.findViewById(R.id.ima_gif);
        }
    }

    /**
     * The ad row layout holds a container for every network; the bind code hides them all and
     * reveals whichever load succeeds.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {


        FrameLayout adPlaceholder;

        public AdLoader.Builder admobLoaderBuilder;
        /**
         * Built once per holder and reused for every banner load this holder makes, whether
         * directly at step 2 or as a fallback.
         */
        public AdRequest admobAdRequest = new AdRequest.Builder().build();
        public AdView admobAdView;

        public FrameLayout belbelixContainer;
        // Placeholder until a real banner is loaded from the pool
        public BannerAd belbelixAd = new BannerAd() {
            // Every method of this placeholder does nothing and returns false or null, so calls
            // made on it before BannerAdPool.load supplies a real banner have no effect.
            @Override
            public boolean isAutoRefreshEnabled() {
                return false;
            }

            @Override
            public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {

            }

            @Override
            public BannerAdCallback getCallback() {
                return null;
            }

            @Override
            public void setCallback(BannerAdCallback callback) {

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
         * Reassigned on each bind before any Belbelix load can use it.
         */
        public BannerAdCallback belbelixCallback;

        public NativeAd appnextAd;
        public NativeAdView appnextNativeView;
        public ImageView appnextIcon;
        public TextView appnextTitle;
        public com.appnext.nativeads.MediaView appnextMediaView;
        public Button appnextInstallButton;
        public TextView appnextRating;
        public TextView appnextDescription;
        /**
         * The install button and the Appnext media view, which are the views Appnext registers as
         * clickable once an ad loads.
         */
        public ArrayList<View> clickableViews;
        public RelativeLayout appnextContainer;


        public AdViewHolder(View view) {
            super(view);

            // All ids are looked up in items_images_feed_ads, the layout inflated for
            // TYPE_FEED_AD.
            this.adPlaceholder = (FrameLayout) view.findViewById(R.id.fl_adplaceholder);
            this.admobAdView = (AdView) view.findViewById(R.id.adView);
            this.belbelixContainer = (FrameLayout) view.findViewById(R.id.adViewBelbelixFeed);

            this.appnextNativeView = (NativeAdView) view.findViewById(R.id.na_view);
            this.appnextIcon = (ImageView) view.findViewById(R.id.na_icon);
            this.appnextTitle = (TextView) view.findViewById(R.id.na_title);
            this.appnextMediaView = (com.appnext.nativeads.MediaView) view.findViewById(R.id.na_media);
            this.appnextInstallButton = (Button) view.findViewById(R.id.install);
            this.appnextRating = (TextView) view.findViewById(R.id.rating);
            this.appnextDescription = (TextView) view.findViewById(R.id.description);
            // Built once per holder and reused by every Appnext ad this holder loads.
            this.clickableViews = new ArrayList<>();
            this.clickableViews.add(this.appnextInstallButton);
            this.clickableViews.add(this.appnextMediaView);
            this.appnextContainer = (RelativeLayout) view.findViewById(R.id.appnextconternative);
        }
    }

    /**
     * Spacer and progress rows only inflate their layouts; no data is bound to them.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder {

        private SpaceViewHolder(View v) {
            super(v);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        private ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Asks for confirmation by title, then deletes the file named tittle and removes the list
     * entry at position, the index captured when the row was bound.
     */
    public void showDeleteDialog(final int position, final String tittle) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setTitle(this.context.getResources().getText(R.string.create_images_confirm_delete));
        alertDialog.setMessage(this.context.getResources().getText(R.string.create_images_sure_delete) + " " + tittle + "?");
        alertDialog.setPositiveButton(this.context.getResources().getText(R.string.create_images_button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The path joins the external storage root, "/Pictures/Gifs_Created" and the
                // title, so the title is used as the file name exactly as it stands.
                File gifPreview = new File(Environment.getExternalStorageDirectory() + File.separator + "/Pictures/Gifs_Created" + File.separator + tittle);
                gifPreview.delete();
                Toast.makeText(context, context.getResources().getText(R.string.create_images_deleted), Toast.LENGTH_SHORT).show();
                // The list is shared with the caller, so the entry disappears there too.
                // notifyDataSetChanged rebinds every visible row, which also advances the ad
                // rotation once for each ad row bound again.
                items.remove(position);
                notifyDataSetChanged();
            }
        });
        // Cancelling only dismisses the dialog; the file and the list stay as they were.
        alertDialog.setNegativeButton(this.context.getResources().getText(R.string.create_images_button_not), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Registers each asset view with the NativeAppInstallAdView, fills in the texts and icon,
     * chooses between video and still image, and calls setNativeAd only after all asset views are
     * set.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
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
        // With video content the MediaView is used and the image is hidden (8 is View.GONE).
        // Otherwise the first entry of getImages fills the image view, which expects at least one
        // image.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(8);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(8);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // A missing price or store hides its view with INVISIBLE (4), so the view keeps its space
        // in the layout; 0 is VISIBLE.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(4);
        } else {
            adView.getPriceView().setVisibility(0);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }
        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(4);
        } else {
            adView.getStoreView().setVisibility(0);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Follows the same order for a content ad: register the views, set the texts, then call
     * setNativeAd.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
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
        // The image is set only when at least one is present; an empty list leaves the image view
        // as it was inflated.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // A missing logo is hidden with INVISIBLE (4), so the layout keeps its place.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(4);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(0);
        }
        adView.setNativeAd(nativeContentAd);
    }
}
