/*
 * A paged wallpaper grid for a RecyclerView that mixes image cells, rotating ad cells, spacer
 * cells and progress cells. The constructor shows the first page of the caller's list. A scroll
 * listener from attachScrollLoader calls loadMore, which appends the next page after a delay and
 * reports whether more pages remain. Each cell's type comes from the entry's swState string, and
 * onBindViewHolder fills image cells from Glide and the favorites store. Ad cells cycle through
 * five ad sources via the shared adState counter, with failure callbacks that chain to other
 * networks.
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
import com.rentalin.sadwallpapers.activities.ItemCategoryWallpapersActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewWallpapersActivity;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.ArrayList;
import java.util.List;
import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Adapter to show images in recycleview
 *
 */
public class WallpaperListAdapter extends RecyclerView.Adapter {

    /**
     * The caller's full list, kept by reference rather than copied. getItemViewType and the image
     * bind read it by position, which matches displayedItems because that list is always a prefix
     * of this one.
     */
    private List<ImageEntry> allItems;
    /**
     * The entries the adapter reports to the RecyclerView. It grows only by appending allItems
     * entries in order, so index i here is index i in allItems.
     */
    private List<ImageEntry> displayedItems = new ArrayList<>();
    private Context context;

    /**
     * Local store that holds the favorites table and the single-entry table handed to the preview
     * screen.
     */
    private FavoritesStore dbHelper;

    /**
     * View type for entries whose swState is "0"; the other three constants map "1" and "2", and
     * every other value maps to progress.
     */
    private final int TYPE_IMAGE = 0;
    private final int TYPE_AD_FEED = 1;
    private final int TYPE_SPACE = 2;
    public final int TYPE_PROGRESS = 3;

    private int animationType = 0;
    /**
     * Position in the five-step ad rotation, from 0 to 4. It is shared by every ad cell in this
     * adapter, so each ad bind moves the rotation on by one step, whichever cell it is.
     */
    private int adState = 0;

    //by default pagesize 10
    private int pageSize = 10;
    /**
     * True while a page load is pending or once the last page has been appended. This blocks the
     * scroll listener from starting another load.
     */
    private boolean isMoreLoading = false;
    /**
     * Extra rows of margin before the end of the list at which the next page is requested.
     */
    private int loadThreshold = 1;
    ProgressBar progressBarMore;
    /**
     * Must be set through setLayoutManager before the first scroll event, because the scroll
     * listener reads item counts and positions from it.
     */
    private GridLayoutManager layoutManager;

    /**
     * Scratch values written on each scroll event and read only by the load-more test.
     */
    int totalItemCount;
    int visibleItemCount;
    int firstVisibleItem;

    private int lastAnimatedPosition = -1;
    private boolean animateEnabled = true;

    /**
     * Builds the first page from items, which must not be null. The swState of each entry later
     * decides its cell type.
     */
    public WallpaperListAdapter(Context ctx, ArrayList<ImageEntry> items, int animationType, ProgressBar progressBarMore, int pageSize) {
        super();
        //set context
        this.context = ctx;
        //set total items
        allItems = items;
        //set animation type
        this.animationType = animationType;
        this.progressBarMore = progressBarMore;
        //page size
        this.pageSize = pageSize;
        //init favorites db helper
        dbHelper = new FavoritesStore(context);
        //init adstate
        adState = 0;

        // Copies the first min(pageSize, items.size()) entries. With 25 items and pageSize 10 this
        // copies 10; with 4 items it copies all 4; an empty list gives an empty grid.
        if(items.size()>=pageSize) {
            for (int i = 0; i < pageSize; i++) {
                displayedItems.add(items.get(i));
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                displayedItems.add(items.get(i));
            }
        }
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Adds the paging listener to the given RecyclerView; setLayoutManager must have been called
     * first.
     */
    public void attachScrollLoader(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // visibleItemCount counts attached child views, and totalItemCount is the
                // adapter's displayed count as seen by the layout manager.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Loads when the rows past the visible window are within loadThreshold. Example:
                // total 10, visible 6, first visible 3 gives 10 - 6 = 4 and 3 + 1 = 4, so it
                // fires. The flag is set right after loadMore returns, which is before the delayed
                // runnable runs. That lets the runnable's setLoadingMore decide the final state.
                if (!isMoreLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + loadThreshold)) {
                    loadMore();
                    isMoreLoading = true;
                }
            }
        });
    }

    /**
     * Shows the bottom spinner, then after 2500 ms appends up to one page to displayedItems and
     * notifies the inserted range.
     */
    public void loadMore() {
        Log.d("MainActivity_", "onLoadMore");

        showProgress(true);

        // The Handler is bound to the calling thread's Looper; from the scroll listener that is
        // the UI thread, so the list change and notify run there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                // The next page starts at the current displayed count, which is valid as an
                // allItems index because displayedItems is a prefix.
                int start = getItemCount();
                int end = start + pageSize;
                // A full page fits. For 25 items after 10 shown, start 10 and end 20 append 10 and
                // re-enable loading.
                if (end <= allItems.size()) {
                    for (int i = start; i < end; i++) {
                        displayedItems.add(allItems.get(i));
                    }
                    setLoadingMore(false);
                } else {
                    // A partial page: with 20 shown of 25, entries 20 to 24 are appended. Loading
                    // then stays locked so no further page is requested. When nothing is left, no
                    // rows are added and the inserted range is empty.
                    for (int i = start; i < allItems.size(); i++) {
                        displayedItems.add(allItems.get(i));
                    }
                    setLoadingMore(true);
                }
                notifyItemRangeInserted(start, getItemCount() - start);
            }
        }, 2500);
    }

    /**
     * True blocks further scroll-triggered loads and false allows them.
     */
    public void setLoadingMore(boolean flag) {
        isMoreLoading = flag;
    }

    /**
     * Showing the spinner is posted to the next loop turn, but hiding runs at once. Both touch
     * progressBarMore, which must not be null.
     */
    public void showProgress(boolean flag) {
        if (flag) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    progressBarMore.setVisibility(View.VISIBLE);
                }
            });
        } else {
            progressBarMore.setVisibility(View.GONE);
        }
    }

    /**
     * Reads swState from allItems at the same index: "0" gives an image, "1" an ad, "2" a spacer,
     * and any other value a progress cell. A null swState would throw here.
     */
    @Override
    public int getItemViewType(int position) {
        return allItems.get(position).getSwState().equals("0") ? TYPE_IMAGE : allItems.get(position).getSwState().equals("1")? TYPE_AD_FEED :
                allItems.get(position).getSwState().equals("2") ? TYPE_SPACE : TYPE_PROGRESS;
    }

    /**
     * Inflates one layout per view type. Its else branch covers TYPE_PROGRESS and any value
     * getItemViewType does not map to the other three.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_IMAGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_grid, parent, false);
            vh = new ImageViewHolder(v);

        } else if(viewType == TYPE_AD_FEED) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            vh = new AdViewHolder(v);

        } else if(viewType == TYPE_SPACE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            vh = new SpaceViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;

    }

    /**
     * Image cells get their pictures, favorite state and click handlers. Ad cells clear old ad
     * views, move the rotation on and start loading the chosen network. Spacer and progress cells
     * need no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageViewHolder) {

            //update fav icon based on local stored db
            updateFavIcon(position,((ImageViewHolder) holder).favButton);
            //get entry
            final ImageEntry image = allItems.get(position);

            ((ImageViewHolder) holder).viewsCount.setText(image.getViews());

            //display main image full view
            Glide.with(context)
                    .load(image.getImage().replace(" ", "%20"))
                    .thumbnail(0.01f)
                    .into(((ImageViewHolder) holder).imageMain);

            //display background imageView blurred image
            Glide.with(context)
                    .load(image.getImageThumb().replace(" ", "%20"))
                    .thumbnail(0.01f)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2)))
                    .into(((ImageViewHolder) holder).imageBack);

            ((ImageViewHolder) holder).imageMain.setOnClickListener(new View.OnClickListener() {

                // Stores only this entry in the "var_image" table, clearing it first so the table
                // holds one row. It then opens the preview screen through the hosting activity's
                // ad-gated launcher.
                @Override
                public void onClick(View view) {
                    //local saving data
                    dbHelper.clearTable("var_image");
                    dbHelper.addItem(image, "var_image");

                    //start the view details intent
                    Intent myIntent = new Intent(context, PreviewWallpapersActivity.class);
                    myIntent.putExtra("TIPO", "normal");

                    // The context must be either MainActivity or ItemCategoryWallpapersActivity;
                    // any other host fails the cast in the else branch.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).launchAfterAd(myIntent);
                    } else {
                        ((ItemCategoryWallpapersActivity) context).launchWithAd(myIntent);
                    }

                }
            });

            ((ImageViewHolder) holder).favButton.setOnClickListener(new View.OnClickListener() {

                // position is the one captured when this cell was bound. The lookup re-reads the
                // favorites table on each tap so the toggle reflects the stored state, not the
                // icon.
                @Override
                public void onClick(View view) {

                    String image_id = allItems.get(position).getId();
                    ArrayList<ImageEntry> pojolist = dbHelper.findById(image_id, "fav_wallpapers");

                    // No stored row means the image is not a favorite, so the tap adds it and
                    // turns the icon on.
                    if (pojolist.size() == 0) {
                        addFavorite(position);
                        ((ImageViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
                    } else {
                        // A stored row with a matching id means the tap removes the favorite and
                        // turns the icon off. A row whose id differs leaves things unchanged.
                        if (pojolist.get(0).getId().equals(image_id)) {
                            removeFavorite(position);
                            ((ImageViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
                        }
                    }

                }
            });

        } else if(holder instanceof AdViewHolder) {

            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((AdViewHolder) holder).adMobView.setVisibility(View.GONE);
            ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);

            // Keeps the step this bind uses before adState is moved on. The network-specific loads
            // after the listeners are set up read it. Steps: 0 AdMob app-install native, 1 AdMob
            // content native, 2 AdMob banner, 3 Appnext native, 4 Belbelix banner.
            final int shownStep = adState;
            switch(adState){
                // App-install native ad. On success it is inflated into adPlaceholder; on failure
                // the placeholder is hidden and the AdMob banner in the same cell is tried
                // instead.
                case 0:
                    adState = 1;
                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    // Casting context to Activity requires the adapter to be
                                    // created with an Activity context.
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater()
                                            .inflate(R.layout.ad_app_install, null);
                                    populateAppInstallAd(ad, adView);
                                    ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder) holder).adPlaceholder.addView(adView);
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    // Video creatives in the native ad start muted.
                    VideoOptions videoOptionsa = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions adOptionsa = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptionsa)
                            .build();
                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptionsa);
                    AdLoader adLoadera = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int error) {
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdViewHolder) holder).adMobView.loadAd(((AdViewHolder) holder).adRequest);
                        }
                    }).build();
                    adLoadera.loadAd(new AdRequest.Builder().build());
                    break;
                // Same flow as step 0 but requesting a content-style native ad, populated through
                // populateContentAd.
                case 1:
                    adState = 2;
                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    NativeContentAdView adView = (NativeContentAdView) ((Activity) context).getLayoutInflater()
                                            .inflate(R.layout.ad_content, null);
                                    populateContentAd(ad, adView);
                                    ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder) holder).adPlaceholder.addView(adView);
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    VideoOptions videoOptionsb = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions adOptionsb = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptionsb)
                            .build();
                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptionsb);
                    AdLoader adLoaderb = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int error) {
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdViewHolder) holder).adMobView.loadAd(((AdViewHolder) holder).adRequest);
                        }
                    }).build();
                    adLoaderb.loadAd(new AdRequest.Builder().build());
                    break;
                // Loads the AdMob banner directly. Its success or failure is handled by the
                // listener set on adMobView below.
                case 2:
                    adState = 3;
                    ((AdViewHolder) holder).adMobView.loadAd(((AdViewHolder) holder).adRequest);
                    break;
                // Steps 3 and 4 only move the counter here. Their loads happen after the Appnext
                // and Belbelix objects for this bind exist, because those loads use them.
                case 3:
                    adState = 4;
                    break;
                // Wraps the rotation, so the sixth ad cell bound uses step 0 again.
                case 4:
                    adState = 0;
                    break;
            }

            ((AdViewHolder) holder).adMobView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                }

                // A failed AdMob banner, whether requested directly or as a native fallback, hides
                // itself and falls through to an Appnext static native request.
                @Override
                public void onAdFailedToLoad(int error) {
                    ((AdViewHolder) holder).adMobView.setVisibility(View.GONE);
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest()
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

                // The banner is hidden at the start of every bind and shown only once an ad
                // arrives.
                @Override
                public void onAdLoaded() {
                    ((AdViewHolder) holder).adMobView.setVisibility(View.VISIBLE);
                }

            });

            //------------------------------------------------------------------------------------------------ -- BELBELIX
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));
            // A one-element array so both anonymous listeners below can read and set it. It lets
            // Appnext and Belbelix hand off to each other at most once per bind. Example: at step
            // 3, if Appnext errors, the flag is set and Belbelix loads. If Belbelix then fails,
            // the flag is already set and the chain stops.
            final boolean[] crossFallbackDone = {false};
            ((AdViewHolder) holder).bannerCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                // A Belbelix failure hides its container and, if no hand-off has happened yet,
                // tries Appnext.
                @Override
                public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }

                @Override
                public void onAdOpened(BannerAd bannerAd) {}

                @Override
                public void onAdClicked(BannerAd bannerAd) {}

                @Override
                public void onAdClosed(BannerAd bannerAd) {}
            };

            //------------------------------------------------------------------------------------------------ -- APPNEXT

            ((AdViewHolder) holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
            ((AdViewHolder) holder).appnextAd.setPrivacyPolicyColor(0);
            ((AdViewHolder) holder).appnextAd.setAdListener(new NativeAdListener() {
                // Fills the Appnext cell from the loaded ad and registers the install button and
                // media as click targets. It then binds the ad to its native view and shows the
                // container.
                @Override
                public void onAdLoaded(NativeAd ad) {
                    super.onAdLoaded(ad);
                    ad.downloadAndDisplayImage(((AdViewHolder) holder).nativeIcon, ad.getIconURL());
                    ((AdViewHolder) holder).nativeTitle.setText(ad.getAdTitle());
                    ad.setMediaView(((AdViewHolder) holder).nativeMedia);
                    ((AdViewHolder) holder).nativeRating.setText(ad.getStoreRating());
                    ((AdViewHolder) holder).nativeDescription.setText(ad.getAdDescription());
                    ad.registerClickableViews(((AdViewHolder) holder).clickableViews);
                    ad.setNativeAdView(((AdViewHolder) holder).nativeAdView);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(NativeAd ad) {
                    super.onAdClicked(ad);
                }

                // An Appnext error hides its container and, if no hand-off has happened yet, loads
                // a 300x250 Belbelix banner with auto refresh off.
                @Override
                public void onError(NativeAd ad, AppnextError error) {
                    super.onError(ad, error);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdViewHolder) holder).belbelixAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id),
                            ((AdViewHolder) holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).bannerCallback);
                    ((AdViewHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd ad) {
                    super.adImpression(ad);
                }

            });
            // Step 3 starts with Appnext and step 4 with Belbelix. Steps 0 to 2 were started in
            // the switch above.
            if (shownStep == 3) {
                ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (shownStep == 4) {
                ((AdViewHolder) holder).belbelixAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id),
                        ((AdViewHolder) holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).bannerCallback);
                ((AdViewHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
            }

        }

    }


    /**
     * Counts only the displayed page entries, not allItems.
     */
    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    /**
     * Uses the position itself as the id, so ids follow positions rather than entries.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adds a listener that sets animateEnabled to false on the first scroll state change and never
     * sets it back, then lets the base class finish attaching.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        //implementing recycle view scroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        super.onAttachedToRecyclerView(recyclerView);
    }

    /*
    * update local the favorites icons
    * */
    public void updateFavIcon(int pos, ImageView favButton) {
        ArrayList<ImageEntry> pojolist = dbHelper.findById(displayedItems.get(pos).getId(), "fav_wallpapers");
        if (pojolist.size() == 0) {
            favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    /**
     * Deletes by the entry's id, then shows a short confirmation toast.
     */
    public void removeFavorite(int position) {
        dbHelper.deleteById(displayedItems.get(position).getId(), "fav_wallpapers");
        Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs an event through EventLogger before saving the entry to the favorites table and showing
     * a toast.
     */
    public void addFavorite(int position) {
        EventLogger eventLogger = new EventLogger(context);
        eventLogger.logEvent(2);
        dbHelper.addItem(displayedItems.get(position), "fav_wallpapers");
        Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers each asset view with the AdMob ad view, fills the text and icon, and picks video
     * or still image. The ad is attached last, after its views are registered.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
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

        // With video the MediaView is used and the still image hidden. Otherwise the first image
        // is shown, so a non-video ad must carry at least one image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price or store is hidden with INVISIBLE, which keeps its space so the layout
        // does not shift.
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
     * Same registration pattern for content ads, whose image and logo may each be absent.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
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

        // The image view is left as inflated when the ad has no images.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // The logo is hidden when absent and shown otherwise, so a recycled view never keeps an
        // earlier visibility.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    //****************************************** holders ************************************************
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressViewHolder(View v) {
            super(v);
        }
    }

    private class SpaceViewHolder extends RecyclerView.ViewHolder {

        private SpaceViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the two image layers, the view count and the favorite toggle of an image cell.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageMain, imageBack;
        private TextView viewsCount;
        private ImageView favButton;

        private ImageViewHolder(View view) {
            super(view);
            imageMain = (ImageView) view.findViewById(R.id.imageMain);
            imageBack = (ImageView) view.findViewById(R.id.imageback);
            viewsCount = (TextView) view.findViewById(R.id.textView_totviews);
            favButton = (ImageView) view.findViewById(R.id.button_fav);
        }
    }

    /**
     * Holds one view group for each ad network plus the ad objects of the current bind.
     * onBindViewHolder replaces those ad objects each time the cell is bound.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        public NativeAd appnextAd;
        public AdLoader.Builder adLoaderBuilder;
        /**
         * Built once per holder and reused for every AdMob banner load in this cell.
         */
        public AdRequest adRequest = new AdRequest.Builder().build();
        public BannerAdCallback bannerCallback;
        /**
         * A do-nothing BannerAd so the field is never null before BannerAdPool returns a real one.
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

        FrameLayout adPlaceholder;
        public AdView adMobView;
        public FrameLayout belbelixContainer;
        public NativeAdView nativeAdView;
        public ImageView nativeIcon;
        public TextView nativeTitle;
        public com.appnext.nativeads.MediaView nativeMedia;
        public Button installButton;
        public TextView nativeRating;
        public TextView nativeDescription;
        /**
         * The Appnext views that respond to taps: the install button and the media view.
         */
        public ArrayList<View> clickableViews;
        public RelativeLayout appnextContainer;

        /**
         * Looks up every ad container and Appnext asset view once, and builds the click-target
         * list from two of them.
         */
        public AdViewHolder(View v) {
            super(v);
            adPlaceholder = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
            adMobView = (AdView) v.findViewById(R.id.adView);
            belbelixContainer = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);
            nativeAdView = (NativeAdView) v.findViewById(R.id.na_view);
            nativeIcon = (ImageView) v.findViewById(R.id.na_icon);
            nativeTitle = (TextView) v.findViewById(R.id.na_title);
            nativeMedia = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
            installButton = (Button) v.findViewById(R.id.install);
            nativeRating = (TextView) v.findViewById(R.id.rating);
            nativeDescription = (TextView) v.findViewById(R.id.description);
            clickableViews = new ArrayList<>();
            clickableViews.add(installButton);
            clickableViews.add(nativeMedia);
            appnextContainer = (RelativeLayout) v.findViewById(R.id.appnextconternative);
        }
    }
}
