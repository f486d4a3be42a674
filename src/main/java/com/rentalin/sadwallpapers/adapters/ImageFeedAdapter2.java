/*
 * Shows a paged grid of image entries with ad slots mixed in, growing the visible list from a full
 * source list as the user scrolls. The constructor copies the first page; a scroll listener calls
 * loadMoreItems, which waits, appends the next page and notifies the grid. Each entry's swState
 * string picks its row layout: image, feed ad, spacer or progress. Image rows load pictures with
 * Glide and toggle favorites in a FavoritesStore. Feed ad rows move through five ad sources in
 * turn, with failure fallbacks between them, tracked by the adapter-wide adState counter.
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
import com.rentalin.sadwallpapers.activities.ItemCategoryQuotesActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewQuotesActivity;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.ArrayList;
import java.util.List;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageFeedAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be set through setGridLayoutManager before the load-more listener first fires, since
     * onScrolled reads item counts and the first visible position from it.
     */
    GridLayoutManager gridLayoutManager;
    /**
     * Scratch values written on each scroll event and read only within the same onScrolled call.
     */
    int visibleChildCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * Entries currently shown. It is always a prefix of allItems in the same order, because the
     * constructor and loadMoreItems only append allItems entries from index items.size() onward,
     * so a position means the same entry in both lists.
     */
    private List<ImageEntry> items = new ArrayList<>();
    private Context context;
    private final int TYPE_IMAGE = 0;
    private final int TYPE_FEED_AD = 1;
    private final int TYPE_SPACE = 2;
    public final int TYPE_PROGRESS = 3;
    private int animationType = 0;
    /**
     * Full source list handed to the constructor; pages are copied from it into items.
     */
    private List<ImageEntry> allItems;
    /**
     * Next step of the feed-ad rotation, 0 to 4. It is shared by every feed ad row and moves on at
     * each bind, not per slot.
     */
    private int adState = 0;
    /**
     * Number of entries appended per page, taken from the constructor's cant_more argument.
     */
    private int pageSize = 10;
    /**
     * While true the scroll listener starts no new load. It is set when a load starts, cleared
     * after a full page is appended, and stays set after the last partial page.
     */
    private boolean isLoadingMore = false;
    /**
     * How many rows from the end count as near enough to start loading the next page.
     */
    private int visibleThreshold = 1;
    private int lastPosition = -1;
    private boolean isNotScrolledYet = true;
    private FavoritesStore favoritesStore;
    /**
     * Indicator shown while a page load is pending.
     */
    ProgressBar progressBarMore;

    /**
     * Copies the first min(pageSize, items.size()) entries into the shown list; for example, 25
     * entries with cant_more 10 show entries 0 to 9 at first, and 4 entries show all 4.
     */
    public ImageFeedAdapter2(Context ctx, ArrayList<ImageEntry> items, int animation_type, ProgressBar progressBarMore, int cant_more) {
        this.context = ctx;
        this.allItems = items;
        this.animationType = animation_type;
        this.progressBarMore = progressBarMore;
        this.pageSize = cant_more;
        favoritesStore = new FavoritesStore(context);
        adState = 0;
        if (items.size() >= pageSize) {
            for (int i = 0; i < pageSize; i++) {
                this.items.add(items.get(i));
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i));
            }
        }
    }

    /**
     * Needed by the scroll listener added in addLoadMoreScrollListener; call this before scrolling
     * can happen.
     */
    public void setGridLayoutManager(GridLayoutManager layoutManager) {
        gridLayoutManager = layoutManager;
    }

    /**
     * Starts a load when the rows left below the visible ones drop to visibleThreshold or fewer.
     */
    public void addLoadMoreScrollListener(RecyclerView mView) {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleChildCount = recyclerView.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                if (!isLoadingMore) {
                    // Example: 20 rows in the adapter, 8 attached children and first visible
                    // position 11 give 20 - 8 = 12 <= 11 + 1 = 12, so a load starts; at first
                    // visible 10 it does not.
                    if (totalItemCount - visibleChildCount <= firstVisibleItem + visibleThreshold) {
                        loadMoreItems();
                        // Setting the flag right after the call is enough, because loadMoreItems
                        // only posts delayed work, and this blocks repeated loads from the scroll
                        // events that arrive during the 2500 ms wait.
                        isLoadingMore = true;
                    }
                }
            }
        });
    }

    /**
     * Shows the progress bar, then after 2500 ms on the current thread's looper appends the next
     * slice of allItems and notifies the inserted range.
     */
    public void loadMoreItems() {
        Log.d("MainActivity_", "onLoadMore");
        setProgressVisible(true);
        // Handler() takes the calling thread's Looper, so this must run on a thread that has one,
        // such as the main thread that delivers scroll callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressVisible(false);
                // The next page starts at the current shown count, which matches the index in
                // allItems because items is a prefix of it.
                int start = getItemCount();
                int end = start + pageSize;
                // Example with pageSize 10 and 20 shown: 30 source entries append 20 to 29 and
                // clear the flag, while 25 entries take the branch below, append 20 to 24 and keep
                // loading blocked. If end equals the source size exactly, the flag is cleared and
                // the next trigger appends nothing before setting it.
                if (end <= allItems.size()) {
                    for (int i = start; i < end; i++) {
                        items.add(allItems.get(i));
                    }
                    setLoadingMore(false);
                } else {
                    // Last page: keep the loading flag set so no further loads are triggered
                    for (int i = start; i < allItems.size(); i++) {
                        items.add(allItems.get(i));
                    }
                    setLoadingMore(true);
                }
                // The count covers only what was actually added, so a short last page notifies
                // just its real size.
                notifyItemRangeInserted(start, getItemCount() - start);
            }
        }, 2500);
    }

    public void setLoadingMore(boolean isMoreLoading) {
        isLoadingMore = isMoreLoading;
    }

    /**
     * Showing is posted to the handler queue and so runs after the current callback, while hiding
     * takes effect at once.
     */
    public void setProgressVisible(boolean isProgress) {
        if (isProgress) {
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    progressBarMore.setVisibility(View.VISIBLE);
                }
            });
        } else {
            progressBarMore.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the entry's swState string: "0" is an image, "1" a feed ad, "2" a spacer, and any
        // other value a progress row.
        return allItems.get(position).getSwState().equals("0") ? TYPE_IMAGE : (allItems.get(position).getSwState().equals("1") ? TYPE_FEED_AD : (allItems.get(position).getSwState().equals("2") ? TYPE_SPACE : TYPE_PROGRESS));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Each view type has its own layout and holder class; onBindViewHolder chooses what to
        // bind by checking the holder's class.
        if (viewType == TYPE_IMAGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_grid, parent, false);
            vh = new ImageViewHolder(v);
        } else if (viewType == TYPE_FEED_AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            vh = new FeedAdViewHolder(v);
        } else if(viewType == TYPE_SPACE){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            vh = new SpaceViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ImageFeedAdapter2.ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Image rows read from allItems, while bindFavoriteIcon, addFavorite and removeFavorite
        // read from items; both give the same entry at this position.
        if (holder instanceof ImageViewHolder) {
            bindFavoriteIcon(position, ((ImageViewHolder) holder).favButton);
            final ImageEntry p = allItems.get(position);
            ((ImageViewHolder) holder).totalViews.setText(p.getViews());
            // Spaces in the image URLs are encoded as %20 before loading; the tiny thumbnail
            // factor loads a very small preview first.
            Glide.with(context).load(p.getImage().replace(" ", "%20")).thumbnail(0.01f).into(((ImageViewHolder) holder).imageMain);
            // The thumbnail is drawn blurred with radius 15 and sampling 2 as the row's background
            // behind the main image.
            Glide.with(context).load(p.getImageThumb().replace(" ", "%20")).thumbnail(0.01f).apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2))).into(((ImageViewHolder) holder).imageBack);

            ((ImageViewHolder) holder).imageMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preview screen is handed its entry through the "var_image" table, which
                    // is cleared first so that it holds only this one entry.
                    favoritesStore.clearTable("var_image");
                    favoritesStore.addItem(p, "var_image");
                    Intent intent = new Intent(context, PreviewQuotesActivity.class);
                    intent.putExtra("TIPO", "normal");
                    // The context must be a MainActivity or an ItemCategoryQuotesActivity; any
                    // other context fails the cast in the else branch.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).launchAfterAd(intent);
                    } else {
                        ((ItemCategoryQuotesActivity) context).launchAfterAd(intent);
                    }
                }
            });
            ((ImageViewHolder) holder).favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position was captured when the row was bound, so the click acts on the
                    // entry that was at that position then.
                    String image_id = allItems.get(position).getId();
                    ArrayList<ImageEntry> pojolist = favoritesStore.findById(image_id, "fav_quotes");
                    // No stored match means the entry is not a favorite yet, so it is added and
                    // the icon turns on; a match with the same id removes it and turns the icon
                    // off.
                    if (pojolist.size() == 0) {
                        addFavorite(position);
                        ((ImageViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
                    } else if (pojolist.get(0).getId().equals(image_id)) {
                        removeFavorite(position);
                        ((ImageViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
                    }
                }
            });
        } else if (holder instanceof FeedAdViewHolder) {
            final FeedAdViewHolder h = (FeedAdViewHolder) holder;
            // A recycled holder may still show an ad from its last bind, so every ad container is
            // hidden first, and each one is shown again only by its own loaded callback.
            h.adPlaceholder.setVisibility(View.GONE);
            h.adView.setVisibility(View.GONE);
            h.belbelixContainer.setVisibility(View.GONE);
            h.appnextContainer.setVisibility(View.GONE);
            // Each feed ad slot uses the next ad network in the rotation
            final int shownStep = adState;
            // Rotation by step: 0 loads an AdMob app-install native ad, 1 a content native ad, 2
            // the banner AdView, 3 an Appnext native ad, 4 a Belbelix banner, then back to 0.
            // Example: the first five feed-ad binds use steps 0 to 4, and the sixth uses step 0
            // again. Steps 3 and 4 only advance the counter here; their loads run after the
            // listeners below are set up.
            switch (adState) {
                case 0:
                    adState = 1;
                    // When a native ad loads, its view is inflated through the Activity's layout
                    // inflater, filled in, and then replaces whatever the placeholder held.
                    h.adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                    populateAppInstallAd(ad, adView);
                                    h.adPlaceholder.removeAllViews();
                                    h.adPlaceholder.addView(adView);
                                    h.adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    h.adLoaderBuilder.withNativeAdOptions(adOptions);
                    // If the native request fails, the placeholder is hidden and the same slot
                    // falls back to the banner AdView, whose failure listener is attached further
                    // down.
                    AdLoader adLoader = h.adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            h.adPlaceholder.setVisibility(View.GONE);
                            h.adView.loadAd(h.admobAdRequest);
                        }
                    }).build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                    break;
                case 1:
                    adState = 2;
                    h.adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    NativeContentAdView adView = (NativeContentAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_content, null);
                                    populateContentAd(ad, adView);
                                    h.adPlaceholder.removeAllViews();
                                    h.adPlaceholder.addView(adView);
                                    h.adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    h.adLoaderBuilder.withNativeAdOptions(adOptions);
                    adLoader = h.adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            h.adPlaceholder.setVisibility(View.GONE);
                            h.adView.loadAd(h.admobAdRequest);
                        }
                    }).build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                    break;
                case 2:
                    adState = 3;
                    // Step 2 reuses the holder's prebuilt request; the banner becomes visible
                    // through the onAdLoaded listener attached below.
                    h.adView.loadAd(h.admobAdRequest);
                    break;
                case 3:
                    adState = 4;
                    break;
                case 4:
                    adState = 0;
                    break;
            }
            // One-element array so the anonymous listeners can change it. It lets the Appnext and
            // Belbelix failure handlers each start the other source at most once per bind, which
            // stops them from loading each other in a loop.
            final boolean[] crossFallbackDone = {false};
            // Banner failure falls back to the Appnext native ad
            h.adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    // This path does not set crossFallbackDone. Example: a banner failure starts
                    // Appnext; an Appnext error then sets the flag and loads Belbelix; a Belbelix
                    // failure then stops.
                    h.adView.setVisibility(View.GONE);
                    h.appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }

                @Override
                public void onAdLoaded() {
                    h.adView.setVisibility(View.VISIBLE);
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
            // Test mode is on only if the testing_on_off string parses as "true", ignoring case;
            // any other text turns it off.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));
            // Stored on the holder so both the step-4 load and the Appnext error fallback pass the
            // same callback to the banner pool.
            h.belbelixCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd ad) {
                    h.belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                    h.belbelixContainer.setVisibility(View.GONE);
                    // Only the first failure in the cross fallback loads Appnext; a later one just
                    // hides the container.
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    h.appnextAd.loadAd(new NativeAdRequest()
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
            // A new Appnext ad is made on every bind. The listeners above read h.appnextAd only
            // when they fire, so they use this instance, and it must exist before the step-3 load
            // below.
            h.appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
            h.appnextAd.setPrivacyPolicyColor(0);
            h.appnextAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    super.onAdLoaded(nativeAd);
                    // Fills the holder's icon, title, media, rating and description views from the
                    // loaded ad before showing its container.
                    nativeAd.downloadAndDisplayImage(h.appnextIcon, nativeAd.getIconURL());
                    h.appnextTitle.setText(nativeAd.getAdTitle());
                    nativeAd.setMediaView(h.appnextMediaView);
                    h.appnextRating.setText(nativeAd.getStoreRating());
                    h.appnextDescription.setText(nativeAd.getAdDescription());

                    // Registers the install button and media view, collected in the holder
                    // constructor, as the views that respond to clicks.
                    nativeAd.registerClickableViews(h.clickableViews);
                    nativeAd.setNativeAdView(h.appnextNativeAdView);
                    h.appnextContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    super.onAdClicked(nativeAd);
                }

                @Override
                public void onError(NativeAd nativeAd, AppnextError appnextError) {
                    super.onError(nativeAd, appnextError);
                    h.appnextContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    // Belbelix serves as the fallback for an Appnext error, loaded as a 300x250
                    // banner into its container with auto refresh turned off.
                    h.belbelixBanner = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), h.belbelixContainer, BannerSize.BANNER_SIZE_300x250, h.belbelixCallback);
                    h.belbelixBanner.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd nativeAd) {
                    super.adImpression(nativeAd);
                }

            });
            // shownStep keeps the value adState had before the switch moved it on, so these loads
            // match the step chosen for this bind.
            if (shownStep == 3) {
                h.appnextAd.loadAd(new NativeAdRequest()
                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (shownStep == 4) {
                h.belbelixBanner = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), h.belbelixContainer, BannerSize.BANNER_SIZE_300x250, h.belbelixCallback);
                h.belbelixBanner.setAutoRefreshEnabled(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions rather than entries, so an entry's id changes if it moves to
        // another position.
        return (long) position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Cleared on the first scroll state change of any RecyclerView this adapter is
                // attached to, and never set back to true in this class.
                isNotScrolledYet = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        private ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Looks up the row's views once, so binds do not search the view tree again.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageMain;
        private ImageView imageBack;
        private TextView totalViews;
        private ImageView favButton;

        private ImageViewHolder(View view) {
            super(view);
            imageMain = (ImageView) view.findViewById(R.id.imageMain);
            imageBack = (ImageView) view.findViewById(R.id.imageback);
            totalViews = (TextView) view.findViewById(R.id.textView_totviews);
            favButton = (ImageView) view.findViewById(R.id.button_fav);
        }
    }

    private class SpaceViewHolder extends RecyclerView.ViewHolder {
        private SpaceViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the views for all four ad sources in one row layout along with each source's loader
     * state. Only one source is meant to show at a time, through the visibility changes in
     * onBindViewHolder.
     */
    private class FeedAdViewHolder extends RecyclerView.ViewHolder {

        FrameLayout adPlaceholder;

        public AdLoader.Builder adLoaderBuilder;

        /**
         * Built once per holder and reused for each banner load made from this row.
         */
        public AdRequest admobAdRequest = new AdRequest.Builder().build();
        public AdView adView;

        /**
         * Replaced on each bind before any Belbelix load can use it.
         */
        public BannerAdCallback belbelixCallback;
        // Placeholder banner until a real one is loaded from the pool
        public BannerAd belbelixBanner = new BannerAd() {
            @Override
            public Context getContext() {
                return null;
            }

            @Override
            public void setCallback(BannerAdCallback bannerAdCallback) {

            }

            @Override
            public BannerAdCallback getCallback() {
                return null;
            }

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
            public void onActivityPaused() {

            }

            @Override
            public void onActivityResumed() {

            }

            @Override
            public void onActivityDestroyed() {

            }

            @Override
            public BannerSize getBannerSize() {
                return null;
            }

            @Override
            public ViewGroup getContainerView() {
                return null;
            }

            @Override
            public String getAdUnitId() {
                return null;
            }

            @Override
            public boolean isReady() {
                return false;
            }
        };
        public FrameLayout belbelixContainer;

        public NativeAd appnextAd;
        public NativeAdView appnextNativeAdView;
        public ImageView appnextIcon;
        public TextView appnextTitle;
        public com.appnext.nativeads.MediaView appnextMediaView;
        public Button installButton;
        public TextView appnextRating;
        public TextView appnextDescription;
        /**
         * Filled in the constructor with the install button and media view, then registered with
         * each loaded Appnext ad.
         */
        public ArrayList<View> clickableViews;
        public RelativeLayout appnextContainer;

        public FeedAdViewHolder(View v) {
            super(v);
            adPlaceholder = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
            adView = (AdView) v.findViewById(R.id.adView);
            belbelixContainer = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);

            appnextNativeAdView = (NativeAdView) v.findViewById(R.id.na_view);
            appnextIcon = (ImageView) v.findViewById(R.id.na_icon);
            appnextTitle = (TextView) v.findViewById(R.id.na_title);
            appnextMediaView = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
            installButton = (Button) v.findViewById(R.id.install);
            appnextRating = (TextView) v.findViewById(R.id.rating);
            appnextDescription = (TextView) v.findViewById(R.id.description);
            clickableViews = new ArrayList<View>();
            clickableViews.add(installButton);
            clickableViews.add(appnextMediaView);
            appnextContainer = (RelativeLayout) v.findViewById(R.id.appnextconternative);
        }
    }

    /**
     * The icon shows whether the entry at this position exists in the "fav_quotes" table; an empty
     * lookup result means it is not a favorite.
     */
    public void bindFavoriteIcon(int pos, ImageView imageView) {
        ArrayList<ImageEntry> pojolist = favoritesStore.findById(items.get(pos).getId(), "fav_quotes");
        if (pojolist.size() == 0) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    /**
     * Deletes by the entry's id, so all stored rows with that id are affected as deleteById
     * handles them, then shows a short confirmation toast.
     */
    public void removeFavorite(int position) {
        favoritesStore.deleteById(items.get(position).getId(), "fav_quotes");
        Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the event before storing the entry and showing the toast.
     */
    public void addFavorite(int position) {
        new EventLogger(context).logEvent(2);
        favoritesStore.addItem(items.get(position), "fav_quotes");
        Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds each asset view to the ad view before setting the ad, then calls setNativeAd last so
     * the ad is tied to views that are already filled in.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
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

        // Show the media view for video ads, otherwise the first image
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // Without video the first image from the ad is shown, so this branch reads
            // images.get(0).
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // A missing price or store hides its view with INVISIBLE, which keeps its space in the
        // layout instead of collapsing it.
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
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Registers and fills the content ad's asset views in the same order as the app-install
     * version, ending with setNativeAd.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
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

        // The main image is set only when the ad supplies one; otherwise the image view keeps
        // whatever the layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // With no logo the logo view is hidden with INVISIBLE but keeps its space; when a logo
        // exists it is set and made visible.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeContentAd);
    }
}
