/*
 * Feeds a RecyclerView grid from a list of ImageEntry records: it shows a growing prefix of that
 * list and turns each row into an image tile, an ad slot, a spacer or a progress row according to
 * the entry's swState string. The constructor fills displayedItems with the first page; the scroll
 * listener from attachScrollListener then calls loadMore, which appends the next page after a
 * delay and uses loadingMore to block repeat loads. Image tiles load a sharp and a blurred copy of
 * the thumbnail through Glide and toggle the entry in the FavoritesStore "fav_gifs" table. Ad rows
 * step through five stages held in the shared adStage counter, each stage starting a different ad
 * source, with failures falling through to other sources. setLayoutManager must be called before
 * the first scroll event, because the listener reads layoutManager.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.rentalin.sadwallpapers.activities.ItemCategoryGifsActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewGifsActivity;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.ArrayList;
import java.util.List;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageFeedAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPE_IMAGE = 0;
    private final int TYPE_AD = 1;
    private final int TYPE_SPACE = 2;
    public final int TYPE_PROGRESS = 3;

    private Context context;
    /**
     * allItems is the caller's list itself, not a copy. displayedItems is the window that is
     * actually shown. It is always the first getItemCount() entries of allItems in the same order,
     * so a position indexes the same entry in either list while the caller leaves its list
     * unchanged.
     */
    private List<ImageEntry> allItems, displayedItems = new ArrayList<>();
    private GridLayoutManager layoutManager;
    /**
     * Made visible while loadMore waits and hidden when the page is appended.
     */
    ProgressBar loadMoreProgress;
    private int lastPosition = -1;
    private boolean allowAnimation = true;

    private int animationType = 0;
    private FavoritesStore favoritesManager;
    /**
     * Ad stage for the next ad row to be bound, cycling 0,1,2,3,4,0. It is shared by all ad rows,
     * so a row's ad source depends on the order of binding, not on its position. A row that is
     * rebound after scrolling back gets the next stage.
     */
    private int adStage = 0;

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int pageSize = 10;
    /**
     * True from the moment a load is started until loadMore resets it. loadMore leaves it true for
     * good once allItems is exhausted, which stops further loads.
     */
    private boolean loadingMore = false;
    private int loadMoreThreshold = 1; // 1 = preload before you reach the end, 0 = load when you reach the end.

    /**
     * Copies the first min(list size, pageSize) entries into the window. For example, 25 entries
     * with cant_more 10 shows entries 0 to 9, and 4 entries shows all 4. animation_type is only
     * stored. The list must not be null.
     */
    public ImageFeedAdapter(Context ctx, ArrayList<ImageEntry> anime_items, int animation_type, ProgressBar progressBarMore, int cant_more) {
        this.context = ctx;
        this.allItems = anime_items;
        this.animationType = animation_type;
        this.loadMoreProgress = progressBarMore;
        this.pageSize = cant_more;

        this.favoritesManager = new FavoritesStore(this.context);

        adStage = 0;

        if (anime_items.size() >= pageSize) {
            for (int i = 0; i < pageSize; i++) {
                displayedItems.add(anime_items.get(i));
            }
        } else {
            for (int i =0; i<anime_items.size(); i++) {
                displayedItems.add(anime_items.get(i));
            }
        }
    }

    /**
     * Must be set before the scroll listener fires, since onScrolled dereferences layoutManager.
     */
    public void setLayoutManager(GridLayoutManager manager) {
        this.layoutManager = manager;
    }

    /**
     * Registers a listener that starts loadMore near the end of the list. The field
     * firstVisibleItem receives the adapter item count, and totalItemCount receives the first
     * visible position. Loading starts when item count minus attached children is at most first
     * position plus loadMoreThreshold. For example, with 10 items, 6 children and first position
     * 3, 4 <= 4 starts a load; with first position 2, 4 <= 3 does not.
     */
    public void attachScrollListener(RecyclerView mView) {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                firstVisibleItem = layoutManager.getItemCount();
                totalItemCount = layoutManager.findFirstVisibleItemPosition();

                // Loads more items if the end has been reached, and more can be loaded (as many items as "pageSize"
                // are displayed each time this method is called.
                if (!loadingMore && (firstVisibleItem - visibleItemCount) <= (totalItemCount + loadMoreThreshold)) {
                    loadMore();
                    // Set after loadMore returns, but that is still before its delayed runnable
                    // runs and resets the flag, so scroll events during the wait don't queue more
                    // loads.
                    loadingMore = true;
                }
            }
        });
    }

    /**
     * Shows the progress bar, then after 2500 ms on the calling thread's looper appends the next
     * page from allItems, starting at the current count. With 25 entries and pageSize 10, the
     * first call adds entries 10 to 19 and clears loadingMore. The next call finds end 30 beyond
     * 25, adds 20 to 24 and leaves loadingMore true.
     */
    public void loadMore() {
        Log.d("MainActivity_", "onLoadMore");
        showProgress(true);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showProgress(false);

                int start = getItemCount();
                int end = start + pageSize;

                // The first branch is for a full page that still fits in allItems. The else branch
                // copies only what remains, which may be nothing.
                if (end <= allItems.size()) {
                    for (int i = start; i < end; i++) {
                        displayedItems.add(allItems.get(i));
                    }
                    // Update load status to false, but still show more to load
                    setLoadingMore(false);
                } else {
                    for (int i = start; i < allItems.size(); i++) {
                        displayedItems.add(allItems.get(i));
                    }
                    // Update load status to true, no more to load
                    setLoadingMore(true);
                }
                // Reports only the rows actually added, which is zero when allItems was already
                // exhausted.
                notifyItemRangeInserted(start, getItemCount() - start);
            }
        }, 2500);
    }

    public void setLoadingMore(boolean val) {
        this.loadingMore = val;
    }

    /**
     * Showing is posted so it takes effect after the current callback returns. Hiding runs at
     * once, since it is already called from inside the delayed runnable.
     */
    public void showProgress(boolean val) {
        if (val) {
            // Display the load-more ProgressBar
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    loadMoreProgress.setVisibility(View.VISIBLE);
                }
            });
        } else {
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the type from allItems, which matches displayedItems at shown positions. "0" gives an
     * image, "1" an ad and "2" a spacer. Any other value, for example "7", gives a progress row.
     */
    @Override
    public int getItemViewType(int position) {
        return allItems.get(position).getSwState().equals("0") ? TYPE_IMAGE : allItems.get(position).getSwState().equals("1") ? TYPE_AD : allItems.get(position).getSwState().equals("2") ? TYPE_SPACE : TYPE_PROGRESS;
    }

    /**
     * Inflates one layout per view type; any type other than the first three gets the progress
     * layout and a ProgressHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;

        if(viewType == TYPE_IMAGE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_grid_gifs, parent, false);
            vh = new ImageHolder(v);
        } else if(viewType == TYPE_AD) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            vh = new AdHolder(v);
        } else if (viewType == TYPE_SPACE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            vh = new SpaceHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressHolder(v);
        }

        return vh;
    }

    /**
     * Only image and ad rows get data here; spacer and progress rows keep their inflated layouts.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageHolder) {
            // Sets the heart icon from the current favourites table before listeners are attached,
            // so a recycled holder doesn't keep the previous row's state.
            updateFavIcon(position, ((ImageHolder)holder).favButton);

            ImageEntry entry = allItems.get(position);
            ((ImageHolder) holder).viewCount.setText(entry.getViews());

            // Spaces are encoded as %20 for the URL, and thumbnail(0.01f) first shows a copy at 1%
            // of the size. The second request loads the same image blurred with
            // BlurTransformation(15, 2) into the background view.
            Glide.with(context).asBitmap().load(entry.getImageThumb().replace(" ", "%20")).thumbnail(0.01f).into(((ImageHolder) holder).thumbnail);
            Glide.with(context).load(entry.getImageThumb().replace(" ", "%20")).thumbnail(0.01f).apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2))).into(((ImageHolder) holder).backgroundImage);

            ((ImageHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps exactly one row in the "var_image" table: it is cleared, then this
                    // entry is added before the preview activity is launched. The context must be
                    // MainActivity or ItemCategoryGifsActivity; any other context fails on the
                    // cast.
                    favoritesManager.clearTable("var_image");
                    favoritesManager.addItem(entry, "var_image");
                    Intent intent = new Intent(context, PreviewGifsActivity.class);
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).launchAfterAd(intent);
                    } else {
                        ((ItemCategoryGifsActivity) context).launchAfterAd(intent);
                    }
                }
            });

            ((ImageHolder) holder).favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time, which stays valid because rows are
                    // only ever appended. An empty lookup means the entry is not yet a favourite,
                    // so it is added; otherwise the matching entry is removed and the icon
                    // switches to off.
                    String image_id = allItems.get(position).getId();
                    ArrayList<ImageEntry> pojolist = favoritesManager.findById(image_id, "fav_gifs");
                    if(pojolist.size() == 0) {
                        addFavorite(position);
                        ((ImageHolder)holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
                    } else {
                        if(pojolist.get(0).getId().equals(image_id)) {
                            removeFavorite(position);
                            ((ImageHolder)holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
                        }
                    }
                }
            });
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((AdHolder) holder).adView.setVisibility(View.GONE);
            ((AdHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdHolder) holder).appnextContainer.setVisibility(View.GONE);

            // Keeps the stage this row was bound with; adStage is advanced inside the switch.
            // Stages 3 and 4 start their loads at the end of this method, after the listeners they
            // rely on exist.
            final int shownStep = adStage;
            // Stage 0 requests a native app-install ad and stage 1 a native content ad, and both
            // fall back to the banner adView. Stage 2 loads the banner adView directly. Stages 3
            // and 4 only advance the counter here. For example, five ad rows bound in order get
            // stages 0 to 4, and a sixth gets stage 0 again.
            switch (adStage) {
                case 0:
                    adStage = 1;

                    ((AdHolder) holder).admobBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    // The cast requires the context to be an Activity for its
                                    // layout inflater. The loaded ad replaces anything left in the
                                    // placeholder.
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                    populateInstallAdView(ad, adView);
                                    ((AdHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdHolder) holder).adPlaceholder.addView(adView);
                                    ((AdHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });

                    VideoOptions videoOptionsa = new VideoOptions.Builder().setStartMuted(true).build();


                    NativeAdOptions adOptionsa = new NativeAdOptions.Builder().setVideoOptions(videoOptionsa).build();

                    ((AdHolder) holder).admobBuilder.withNativeAdOptions(adOptionsa);

                    // On failure the placeholder is hidden and the banner adView is tried with
                    // this holder's prebuilt request. The banner's listener, set below, can then
                    // fall back to the Appnext ad.
                    AdLoader adLoadera = ((AdHolder) holder).admobBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdHolder) holder).adView.loadAd(((AdHolder) holder).adRequest);
                        }
                    }).build();

                    adLoadera.loadAd(new AdRequest.Builder().build());

                    break;
                case 1:
                    adStage = 2;

                    ((AdHolder) holder).admobBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    NativeContentAdView adView = (NativeContentAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_content, null);
                                    populateContentAdView(ad, adView);
                                    ((AdHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdHolder) holder).adPlaceholder.addView(adView);
                                    ((AdHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });

                    VideoOptions videoOptionsb = new VideoOptions.Builder().setStartMuted(true).build();


                    NativeAdOptions adOptionsb = new NativeAdOptions.Builder().setVideoOptions(videoOptionsb).build();

                    ((AdHolder) holder).admobBuilder.withNativeAdOptions(adOptionsb);

                    AdLoader adLoaderb = ((AdHolder) holder).admobBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdHolder) holder).adView.loadAd(((AdHolder) holder).adRequest);
                        }
                    }).build();

                    adLoaderb.loadAd(new AdRequest.Builder().build());

                    break;
                case 2:
                    // The banner's success or failure is handled by the listener attached after
                    // this switch.
                    adStage = 3;
                    ((AdHolder) holder).adView.loadAd(((AdHolder) holder).adRequest);
                    break;
                case 3:
                    adStage = 4;
                    break;
                case 4:
                    adStage = 0;
                    break;
            }

            // A one-element array, so the anonymous listeners can change it. It allows only one
            // hop between the Appnext ad and the BannerAdPool banner per bind. For example, at
            // stage 3, if Appnext fails, the flag is set and the banner is loaded; if the banner
            // then fails too, the flag is already set and nothing more is requested.
            final boolean[] crossFallbackDone = {false};
            ((AdHolder) holder).adView.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    ((AdHolder) holder).adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    ((AdHolder) holder).adView.setVisibility(View.GONE);

                    ((AdHolder) holder).appnextAd.loadAd(
                            new NativeAdRequest()
                                    .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                    .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                    .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                    .setVideoQuality(NativeAdRequest.VideoQuality.LOW)
                    );
                }

                @Override
                public void onAdClosed() {

                }
            });

            // Boolean.parseBoolean yields true only for the text "true", ignoring case; any other
            // resource value turns test mode off.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));

            ((AdHolder) holder).belbelixCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd ad) {
                    ((AdHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                    ((AdHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdHolder) holder).appnextAd.loadAd(
                            new NativeAdRequest()
                                    .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                    .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                    .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                    .setVideoQuality(NativeAdRequest.VideoQuality.LOW)
                    );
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

            ((AdHolder) holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
            ((AdHolder) holder).appnextAd.setPrivacyPolicyColor(0);
            ((AdHolder) holder).appnextAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    super.onAdLoaded(nativeAd);

                    nativeAd.downloadAndDisplayImage(((AdHolder) holder).appnextIcon, nativeAd.getIconURL());
                    ((AdHolder) holder).appnextTitle.setText(nativeAd.getAdTitle());
                    nativeAd.setMediaView(((AdHolder) holder).appnextMedia);
                    ((AdHolder) holder).appnextRating.setText(nativeAd.getStoreRating());
                    ((AdHolder) holder).appnextDescription.setText(nativeAd.getAdDescription());

                    nativeAd.registerClickableViews(((AdHolder) holder).clickableViews);

                    nativeAd.setNativeAdView(((AdHolder) holder).appnextAdView);

                    ((AdHolder) holder).appnextContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    super.onAdClicked(nativeAd);
                }

                @Override
                public void onError(NativeAd nativeAd, AppnextError appnextError) {
                    super.onError(nativeAd, appnextError);

                    ((AdHolder) holder).appnextContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;

                    ((AdHolder) holder).belbelixAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id),
                            ((AdHolder) holder).belbelixContainer,
                            BannerSize.BANNER_SIZE_300x250,
                            ((AdHolder) holder).belbelixCallback);
                    ((AdHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd nativeAd) {
                    super.adImpression(nativeAd);
                }
            });
            // Placed last so that appnextAd, its listener and belbelixCallback all exist before a
            // stage 3 or stage 4 request starts.
            if (shownStep == 3) {
                ((AdHolder) holder).appnextAd.loadAd(
                        new NativeAdRequest()
                                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                .setVideoQuality(NativeAdRequest.VideoQuality.LOW)
                );
            } else if (shownStep == 4) {
                ((AdHolder) holder).belbelixAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id),
                        ((AdHolder) holder).belbelixContainer,
                        BannerSize.BANNER_SIZE_300x250,
                        ((AdHolder) holder).belbelixCallback);
                ((AdHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the shown window; loadMore uses this value as the index of its first
        // appended entry.
        return displayedItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions work as ids here because rows are only appended, never removed or reordered.
        return position;
    }

    /**
     * Registers each asset view with the ad view, fills the text and icon, then attaches the ad.
     * With video content the media view is used and the still image hidden. Otherwise the first
     * image is shown, so that branch expects at least one image. A missing price or store is made
     * INVISIBLE rather than GONE, keeping its space in the layout.
     */
    private void populateInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                       NativeAppInstallAdView adView) {
        // Video controller of the ad.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Locate the views that will receive ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // Fill the headline, body, call to action and icon views.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);
        // Show the media view for video content, otherwise the first image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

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

        // Assign the native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Registers the content-ad views, fills the text, and sets the image only when the list is
     * non-empty. A null logo is made INVISIBLE, and the ad is attached last, after all views are
     * registered.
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

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign the native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Holds the progress row layout; it carries no data.
     */
    private class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressHolder(View v) {
            super(v);
        }
    }

    /**
     * Holds the spacer row layout; it carries no data.
     */
    private class SpaceHolder extends RecyclerView.ViewHolder {
        private SpaceHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        // The first scroll-state change sets allowAnimation to false, and nothing here sets it
        // back to true.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                allowAnimation = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * Looks up the row's id in "fav_gifs" and shows the off icon when nothing matches, otherwise
     * the on icon.
     */
    public void updateFavIcon(int pos, ImageView imageView) {
        ArrayList<ImageEntry> pojolist = favoritesManager.findById(displayedItems.get(pos).getId(), "fav_gifs");
        if(pojolist.size()==0){
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    /**
     * Deletes every favourite row that deleteById matches for this entry's id, then confirms with
     * a toast.
     */
    public void removeFavorite(int position) {
        this.favoritesManager.deleteById(this.displayedItems.get(position).getId(), "fav_gifs");
        Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs an event through EventLogger, then stores the whole entry in "fav_gifs" and confirms
     * with a toast.
     */
    public void addFavorite(int position) {
        EventLogger eventLogger = new EventLogger(context);
        eventLogger.logEvent(2);

        favoritesManager.addItem(this.displayedItems.get(position), "fav_gifs");
        Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds views for all four ad sources in one layout. onBindViewHolder hides them all and then
     * shows whichever source loads.
     */
    private class AdHolder extends RecyclerView.ViewHolder {

        public AdLoader.Builder admobBuilder;
        /**
         * Built once per holder and reused for every banner load on this holder.
         */
        public AdRequest adRequest = new AdRequest.Builder().build();
        FrameLayout adPlaceholder;
        public AdView adView;
        /**
         * Starts as a do-nothing BannerAd so the field is never null before a load. Its methods
         * return false or null, or do nothing. BannerAdPool.load replaces it at stage 4 or on the
         * Appnext fallback.
         */
        public BannerAd belbelixAd = new BannerAd() {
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
        public BannerAdCallback belbelixCallback;
        public FrameLayout belbelixContainer;
        public NativeAd appnextAd;
        public NativeAdView appnextAdView;
        public ImageView appnextIcon;
        public TextView appnextTitle;
        public com.appnext.nativeads.MediaView appnextMedia;
        public Button appnextInstallButton;
        public TextView appnextRating;
        public TextView appnextDescription;
        /**
         * The install button and media view, handed to the Appnext ad on load so that taps on them
         * count as ad clicks.
         */
        public ArrayList<View> clickableViews;
        public RelativeLayout appnextContainer;



        /**
         * Looks up every ad view once; the clickable list is filled here, so it must follow the
         * install button and media lookups.
         */
        public AdHolder(View v) {
            super(v);

            adPlaceholder = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
            adView = (AdView) v.findViewById(R.id.adView);

            belbelixContainer = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);

            appnextAdView = (NativeAdView) v.findViewById(R.id.na_view);
            appnextIcon = (ImageView) v.findViewById(R.id.na_icon);
            appnextTitle = (TextView) v.findViewById(R.id.na_title);
            appnextMedia = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
            appnextInstallButton = (Button) v.findViewById(R.id.install);
            appnextRating = (TextView) v.findViewById(R.id.rating);
            appnextDescription = (TextView) v.findViewById(R.id.description);
            clickableViews = new ArrayList<>();

            clickableViews.add(appnextInstallButton);
            clickableViews.add(appnextMedia);

            appnextContainer = (RelativeLayout) v.findViewById(R.id.appnextconternative);
        }
    }

    /**
     * Caches the thumbnail, blurred background, view count and favourite button for an image tile.
     */
    private class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView backgroundImage;
        private TextView viewCount;
        private ImageView favButton;

        private ImageHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.imageMain);
            this.backgroundImage = (ImageView) view.findViewById(R.id.imageback);
            this.viewCount = (TextView) view.findViewById(R.id.textView_totviews);
            this.favButton = (ImageView) view.findViewById(R.id.button_fav);
        }
    }
}
