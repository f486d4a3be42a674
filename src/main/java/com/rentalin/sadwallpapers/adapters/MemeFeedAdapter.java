/*
 * Backs a paged RecyclerView grid that mixes image tiles, ad slots, spacer rows and progress rows,
 * choosing each row's layout from the entry's swState string. The constructor shows the first page
 * of the supplied list. A scroll listener installed by addLoadMoreListener calls loadMore near the
 * end of the list; after a 2.5-second delay, loadMore appends the next page from the full list and
 * reports the inserted range. Image tiles load a picture and a blurred thumbnail with Glide, open
 * the preview screen through the hosting activity, and toggle a favorites entry in FavoritesStore.
 * Ad slots rotate through five steps held in one adapter-wide counter, and a failed load hands the
 * slot over to another ad source.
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
import com.rentalin.sadwallpapers.activities.ItemCategoryMemesActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewMemesActivity;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.ArrayList;
import java.util.List;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class MemeFeedAdapter extends RecyclerView.Adapter {

    /**
     * Image clicks cast this to MainActivity, or otherwise to ItemCategoryMemesActivity, and the
     * ad code casts it to Activity, so any other context type makes those paths throw
     * ClassCastException.
     */
    private Context context;

    /**
     * This is the caller's list itself, held by reference and not copied. Row types and image tile
     * data are read from it by adapter position.
     */
    private List<ImageEntry> allItems;
    /**
     * Holds the rows actually shown, and getItemCount reports its size. Entries are only ever
     * appended from allItems in order, starting at index size(), so this list stays a prefix of
     * allItems. As a result, allItems.get(position) is the same entry as
     * displayedItems.get(position) for every shown position.
     */
    private List<ImageEntry> displayedItems = new ArrayList<>();

    /**
     * View type codes returned by getItemViewType: swState "0" maps to 0, "1" to 1 and "2" to 2.
     * Any other value maps to progressViewType.
     */
    private final int imageViewType = 0;
    private final int adViewType = 1;
    private final int spaceViewType = 2;
    public final int progressViewType = 3;


    /**
     * Progress bar supplied by the caller. It is shown while a page load is pending and hidden
     * when the delayed append runs.
     */
    ProgressBar moreProgressBar;


    private int animationType = 0;
    /**
     * Adapter-wide rotation counter for ad slots. Every AdViewHolder bind reads it and advances it
     * from 0 to 1, 2, 3, 4 and back to 0, so consecutive ad binds, including rebinds of recycled
     * holders, use different ad sources.
     */
    private int adLoadStep = 0;

    /**
     * Page size: the number of entries shown at first and the number appended per load. The
     * constructor replaces this default with its cant_more argument.
     */
    private int loadMoreCount = 10;

    /**
     * While true, scrolling does not call loadMore. It is set right after a load is triggered and
     * cleared when a full page was appended. It is left true once the full list runs out, which
     * stops further loads.
     */
    private boolean loading = false;

    /**
     * Slack, in rows, for the near-end test in the scroll listener; see the worked example there.
     */
    private int visibleThreshold = 1;
    /**
     * Scratch values refreshed on every scroll event and read only by that same event's near-end
     * test.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int lastAnimatedPosition = -1;
    /**
     * Set to false by the first scroll state change after attachment and never set back to true in
     * this class.
     */
    private boolean animateEnabled = true;

    /**
     * Store created per adapter. The "fav_memes" table holds favorites, and "var_image" holds the
     * entry most recently tapped before the preview screen is launched.
     */
    private FavoritesStore favoritesDatabase;

    private GridLayoutManager gridLayoutManager;

    /**
     * Must be called before the user scrolls, because the load-more listener reads the item count
     * and the first visible position from this manager.
     */
    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    /**
     * Shows the first page right away by copying the first min(cant_more, models.size()) entries
     * into displayedItems. For example, 25 models with cant_more 10 show entries 0 to 9, while 4
     * models show all 4.
     */
    public MemeFeedAdapter(Context ctx, ArrayList<ImageEntry> models, int animation_type, ProgressBar progressBarMore, int cant_more) {
        this.context = ctx;

        allItems = models;
        animationType = animation_type;
        moreProgressBar = progressBarMore;

        loadMoreCount = cant_more;

        favoritesDatabase = new FavoritesStore(context);

        // Each adapter starts the ad rotation at step 0, so the first ad slot bound requests an
        // app-install native ad.
        adLoadStep = 0;
        if(models.size() >= loadMoreCount) {
            for (int i = 0; i < loadMoreCount; i++) {
                displayedItems.add(models.get(i));
            }
        }
        else
        {
            for (int i = 0; i < models.size(); i++) {
                displayedItems.add(models.get(i));
            }
        }

    }

    /**
     * Installs the scroll listener that drives paging. The listener reads gridLayoutManager, so
     * setGridLayoutManager must have been called before any scroll event.
     */
    public void addLoadMoreListener(RecyclerView mView)
    {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The child count stands in for the number of visible rows. totalItemCount is the
                // count of shown rows, not the size of the full list.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                // Near-end test: the rows beyond those on screen must number at most the first
                // visible position plus visibleThreshold. With 10 rows shown, 6 children on screen
                // and first visible position 3, 10 - 6 = 4 <= 3 + 1, so a load starts; at first
                // visible position 2 it would not (4 > 3).
                if (!loading &&  totalItemCount - visibleItemCount
                        <= (firstVisibleItem + visibleThreshold))
                {
                    loadMore();
                    // Set after loadMore returns, which happens at once because the append is
                    // posted with a delay. This blocks repeat triggers from scroll events during
                    // the 2.5 s wait.
                    loading = true;
                }
            }
        });
    }

    /**
     * Shows the progress bar, then after 2500 ms, on the calling thread's looper, appends up to
     * loadMoreCount more entries from allItems and notifies the insert. The start index is read
     * when the delayed step runs, so the new entries always continue right after the rows already
     * shown.
     */
    public void loadMore(){
        Log.d("MainActivity_", "onLoadMore");
        showProgress(true);

        // new Handler() binds to the looper of the calling thread, so this must run on a thread
        // that has a looper, normally the main thread inside the scroll callback.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hiding the bar before appending means it is gone when the new rows appear.
                showProgress(false);

                // Append the next page of the full list
                int start = getItemCount();

                // Worked example with 25 entries and a page size of 10. The first load runs from
                // start 10 to end 20 and keeps paging open. The next load has start 20 and end 30
                // > 25, so it appends entries 20 to 24 and sets loading true for good. With
                // exactly 20 entries, the 10-to-20 load leaves loading false, and one more trigger
                // appends nothing and then closes paging.
                int end = start + loadMoreCount ;

                if(end <= allItems.size())
                {
                    for ( int i = start; i < end; i++) {
                        displayedItems.add(allItems.get(i));
                    }
                    setLoading(false);
                }
                else
                {
                    for ( int i = start; i < allItems.size(); i++) {
                        displayedItems.add(allItems.get(i));
                    }
                    setLoading(true);
                }
                // The count is the number of entries actually appended, which can be less than
                // loadMoreCount, or zero on the final load.
                notifyItemRangeInserted(start, getItemCount() - start);
            }
        }, 2500);
    }

    /**
     * Called from loadMore's delayed step. Passing true closes paging, because the scroll test
     * checks this flag first.
     */
    public void setLoading(boolean isMoreLoading){
        loading = isMoreLoading;
    }

    /**
     * Showing goes through a posted runnable, so the bar appears on a later pass of the current
     * thread's looper; hiding happens immediately. Both branches touch the view, so both must run
     * on its UI thread.
     */
    public void showProgress(boolean isProgress){
        if(isProgress) {
            final android.os.Handler handler = new android.os.Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    moreProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }else{
            moreProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads swState from allItems, which matches the shown row because displayedItems is a prefix
     * of it. swState must not be null, since equals is called on it. Any value other than "0", "1"
     * or "2" gives the progress row.
     */
    @Override
    public int getItemViewType(int position) {
        return allItems.get(position).getSwState().equals("0") ?
                imageViewType
                :
                allItems.get(position).getSwState().equals("1") ?
                        adViewType
                        :
                        allItems.get(position).getSwState().equals("2") ?
                                spaceViewType
                                :
                                progressViewType;
    }

    /**
     * Inflates one layout per view type. Any unmatched type, including progressViewType, gets the
     * progress row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == imageViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_grid, parent, false);
            vh = new ImageViewHolder(v);
        }
        else if (viewType == adViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            vh = new AdViewHolder(v);
        }
        else if (viewType == spaceViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            vh = new SpaceViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ImageViewHolder) {

            // The icon state is read from the store on every bind, and both branches set a
            // drawable, so a recycled holder does not keep the previous entry's icon.
            updateFavIcon(position, ((ImageViewHolder) holder).favButton);

            // p is captured for the click handler, so a tap uses the entry bound at this time.
            final ImageEntry p = allItems.get(position);

            ((ImageViewHolder) holder).viewsText.setText(p.getViews());

            // Spaces in the URL are replaced with %20 before loading. thumbnail(0.01f) has Glide
            // load a one-percent-size version first, shown until the full image arrives.
            Glide.with(context)
                    .load(p.getImage().replace(" ", "%20"))
                    .thumbnail(0.01f)
                    .into(((ImageViewHolder) holder).mainImageView);

            // The background uses the thumbnail URL, blurred by BlurTransformation with radius 15
            // and sampling 2.
            Glide.with(context)
                    .load(p.getImageThumb().replace(" ", "%20"))
                    .thumbnail(0.01f)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2)))
                    .into(((ImageViewHolder) holder).backgroundImageView);

            ((ImageViewHolder) holder).mainImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing first leaves var_image holding only this entry when the next screen
                    // starts.
                    favoritesDatabase.clearTable("var_image");
                    favoritesDatabase.addItem(p, "var_image");

                    Intent i = new Intent(context, PreviewMemesActivity.class);
                    // MainActivity launches through launchAfterAd. Every other context is cast to
                    // ItemCategoryMemesActivity and launches through launchWithAd.
                    if(context instanceof MainActivity) {
                        ((MainActivity)context).launchAfterAd(i);
                    }
                    else
                    {
                        ((ItemCategoryMemesActivity)context).launchWithAd(i);
                    }
                }
            });

            ((ImageViewHolder) holder).favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, not re-read from the holder,
                    // and it indexes allItems to get the id.
                    String image_id = allItems.get(position).getId();

                    ArrayList<ImageEntry> pojolist = favoritesDatabase.findById(image_id, "fav_memes");


                    // If no stored favorite has this id, the entry is added and the filled icon
                    // shown. Otherwise, when the first match carries the same id, the entry is
                    // removed and the empty icon shown.
                    if (pojolist.size() == 0) {
                        addFavorite(position);

                        ((ImageViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable((R.drawable.button_action_fav_on)));

                    } else if (pojolist.get(0).getId().equals(image_id)) {
                        removeFavorite(position);
                        ((ImageViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
                    }
                }
            });
        }
        else if(holder instanceof AdViewHolder)
        {
            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((AdViewHolder) holder).adView.setVisibility(View.GONE);
            ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);

            // Rotate through the ad networks on each bound ad slot
            final int shownStep = adLoadStep;
            // All four ad containers were hidden just above, so a recycled holder shows nothing
            // from its previous ad until a new load succeeds. The step is saved in shownStep
            // before the switch advances it. Steps: 0 is an app-install native ad, 1 a content
            // native ad, 2 the banner AdView, 3 an Appnext native ad, and 4 a Belbelix 300x250
            // banner.
            switch (adLoadStep)
            {
                case 0:
                    // The counter advances before the request, so the next ad slot bound gets the
                    // next step whatever this load's outcome.
                    adLoadStep = 1;

                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed)).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity)context).getLayoutInflater()
                                        .inflate(R.layout.ad_app_install, null);

                                // Assign native ad object to the native view.
                                populateInstallAd(ad, adView);
                                ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                ((AdViewHolder) holder).adPlaceholder.addView(adView);
                                ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);

                            }

                        });

                        // Any video in the native ad starts muted.
                        VideoOptions videoOptionsa = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();
                        NativeAdOptions adOptionsa = new NativeAdOptions.Builder().setVideoOptions(videoOptionsa).build();

                        ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptionsa);
                        // If the native request fails, the placeholder stays hidden and the slot
                        // falls back to the banner AdView. That banner's own listener, set below,
                        // can hand the slot on to Appnext.
                        AdLoader adLoadera = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Fall back to the banner ad view.
                                ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                                ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                            }
                        }).build();

                        // Each native load gets a fresh AdRequest; the holder's adRequest is kept
                        // for banner loads.
                        adLoadera.loadAd(new AdRequest.Builder().build());


                    break;
                case 1:
                    adLoadStep = 2;

                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed)).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            NativeContentAdView adView = (NativeContentAdView) ((Activity)context).getLayoutInflater()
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
                    NativeAdOptions adOptionsb = new NativeAdOptions.Builder().setVideoOptions(videoOptionsb).build();
                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptionsb);
                    // Same fallback as step 0: hide the placeholder and load the banner.
                    AdLoader adLoaderb = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Fall back to the banner ad view.
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                        }
                    }).build();

                    adLoaderb.loadAd(new AdRequest.Builder().build());

                    break;

                case 2:
                    // The banner AdView loads directly with the holder's prebuilt request. The
                    // listener set below shows it on success and hands over to Appnext on failure.
                    adLoadStep = 3;

                    ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                    break;
                // Steps 3 and 4 only advance the counter here. Their loads run at the end of the
                // bind, once the objects they use exist.
                case 3:
                    adLoadStep = 4;
                    break;

                // Wrapping to 0 makes ad slots cycle through the five sources.
                case 4:
                    adLoadStep = 0;

                    break;
            }


            ((AdViewHolder) holder).adView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                }

                // A banner failure hides the AdView and requests a static Appnext ad. appnextAd is
                // read from the holder field when this callback runs, not when the listener is
                // created.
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
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                // The banner becomes visible only on success, which pairs with the GONE state set
                // at the start of the bind.
                @Override
                public void onAdLoaded() {
                    ((AdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                }
            });

            // Boolean.parseBoolean returns true only for the text "true" in any letter case; any
            // other resource value turns test mode off.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));

            // A one-element array lets both anonymous callbacks read and set the same flag. It
            // allows a single hand-over between Belbelix and Appnext per bind: the first failure
            // on either side loads the other source, and a later failure stops there instead of
            // bouncing back and forth. A banner AdView failure leading to Appnext does not set the
            // flag.
            final boolean[] crossFallbackDone = {false};
            ((AdViewHolder) holder).bannerCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd ad) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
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
                public void onAdOpened(BannerAd ad) {

                }

                @Override
                public void onAdClicked(BannerAd ad) {

                }

                @Override
                public void onAdClosed(BannerAd ad) {

                }
            };


            ((AdViewHolder) holder).appnextAd =
                    new NativeAd(context, context.getString(R.string.appnext_native_feed_id));

            ((AdViewHolder) holder).appnextAd.setPrivacyPolicyColor(0);


            ((AdViewHolder) holder).appnextAd.setAdListener(new NativeAdListener() {
                // On success, fills the holder's Appnext views, registers the clickable views,
                // attaches the native ad view and only then shows the container.
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    // Called when an ad has been successfully loaded.
                    super.onAdLoaded(nativeAd);

                    // Set native ad views with retrieved data
                    nativeAd.downloadAndDisplayImage(((AdViewHolder) holder).appnextIcon, nativeAd.getIconURL());
                    ((AdViewHolder) holder).appnextTitle.setText(nativeAd.getAdTitle());
                    nativeAd.setMediaView(((AdViewHolder) holder).appnextMedia);
                    ((AdViewHolder) holder).appnextRating.setText(nativeAd.getStoreRating());
                    ((AdViewHolder) holder).appnextDescription.setText(nativeAd.getAdDescription());
                    nativeAd.registerClickableViews(((AdViewHolder) holder).clickableViews);
                    nativeAd.setNativeAdView(((AdViewHolder) holder).appnextAdView);

                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    // Called when the user clicked the ad.
                    super.onAdClicked(nativeAd);
                }

                @Override
                public void onError(NativeAd nativeAd, AppnextError appnextError) {
                    // Called when an ad failed to show due to an error.
                    super.onError(nativeAd, appnextError);

                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdViewHolder) holder).belbelixBanner = BannerAdPool.load((Activity) context,
                            context.getString(R.string.belbelix_native_feed_id),
                            ((AdViewHolder) holder).belbelixContainer,
                            BannerSize.BANNER_SIZE_300x250,
                            ((AdViewHolder) holder).bannerCallback);
                    ((AdViewHolder) holder).belbelixBanner.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd nativeAd) {
                    // Called when an ad has been successfully impressed.
                    super.adImpression(nativeAd);
                }
            });
            // These loads run last because they use appnextAd, its listener and bannerCallback,
            // all of which are assigned earlier in this bind.
            if (shownStep == 3) {
                ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (shownStep == 4) {
                ((AdViewHolder) holder).belbelixBanner = BannerAdPool.load((Activity) context,
                        context.getString(R.string.belbelix_native_feed_id),
                        ((AdViewHolder) holder).belbelixContainer,
                        BannerSize.BANNER_SIZE_300x250,
                        ((AdViewHolder) holder).bannerCallback);
                ((AdViewHolder) holder).belbelixBanner.setAutoRefreshEnabled(false);
            }
        }
    }

    /**
     * Counts shown rows only, so both the grid and the load-more test see the paged size rather
     * than the size of allItems.
     */
    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not stay with an entry if rows move.
        return (long) position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // This listener is separate from the one added by addLoadMoreListener. Any state change,
        // including the start of the first drag, clears animateEnabled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the tile's main image, blurred background, view-count text and favorite toggle.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mainImageView;
        private ImageView backgroundImageView;
        private TextView viewsText;

        private ImageView favButton;

        private ImageViewHolder(View view) {
            super(view);
            mainImageView = (ImageView) view.findViewById(R.id.imageMain);
            backgroundImageView = (ImageView) view.findViewById(R.id.imageback);

            viewsText = (TextView) view.findViewById(R.id.textView_totviews);
            favButton = (ImageView) view.findViewById(R.id.button_fav);
        }
    }

    /**
     * One holder per ad slot layout, with views for every ad source. Each bind hides all of them
     * and then shows whichever one loads.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        public AdLoader.Builder adLoaderBuilder;
        FrameLayout adPlaceholder;

        public AdRequest adRequest;
        public AdView adView;

        public FrameLayout belbelixContainer;
        public NativeAd appnextAd;
        public NativeAdView appnextAdView;
        public ImageView appnextIcon;
        public TextView appnextTitle;
        public com.appnext.nativeads.MediaView appnextMedia;
        public Button appnextInstallButton;
        public TextView appnextRating;
        public TextView appnextDescription;
        public ArrayList<View> clickableViews;

        public RelativeLayout appnextContainer;

        public BannerAdCallback bannerCallback;
        public BannerAd belbelixBanner;

        public AdViewHolder(View v) {
            super(v);

            adPlaceholder = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);

            // Built once per holder and reused for every banner AdView load, including loads
            // reached through fallback.
            adRequest = new AdRequest.Builder().build();

            adView = (AdView) v.findViewById(R.id.adView);

            // Container into which BannerAdPool loads Belbelix banners.
            belbelixContainer = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);
            // Placeholder banner until a real one is loaded
            belbelixBanner = new BannerAd() {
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

            // The Appnext listener fills these views when an ad loads.
            appnextAdView = (NativeAdView) v.findViewById(R.id.na_view);
            appnextIcon = (ImageView) v.findViewById(R.id.na_icon);
            appnextTitle = (TextView) v.findViewById(R.id.na_title);
            appnextMedia = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);

            appnextInstallButton = (Button) v.findViewById(R.id.install);
            appnextRating = (TextView) v.findViewById(R.id.rating);
            appnextDescription = (TextView) v.findViewById(R.id.description);

            // Only the install button and the media view are registered as clickable; the icon,
            // title, rating and description are not.
            clickableViews = new ArrayList<>();
            clickableViews.add(appnextInstallButton);
            clickableViews.add(appnextMedia);

            appnextContainer = (RelativeLayout) v.findViewById(R.id.appnextconternative);
        }
    }

    /**
     * Empty row used for swState "2"; nothing is bound to it.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder {
        private SpaceViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Row used for any swState other than "0", "1" or "2"; nothing is bound to it.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Shows the filled icon when fav_memes holds any entry with this id, and the empty icon
     * otherwise. pos indexes displayedItems, so it must be a shown position.
     */
    public void updateFavIcon(int pos, ImageView imageView) {
        ImageEntry p = this.displayedItems.get(pos);


        String image_id = p.getId();

        ArrayList<ImageEntry> pojolist = this.favoritesDatabase.findById(image_id, "fav_memes");


        if (pojolist.size() == 0) {
            imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.button_action_fav_on));
        }


    }

    /**
     * Deletes by id from fav_memes and confirms with a short toast; the caller updates the icon.
     */
    public void removeFavorite(int position) {

        ImageEntry p = this.displayedItems.get(position);

        this.favoritesDatabase.deleteById(p.getId(), "fav_memes");


        Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs an event, stores the shown entry in fav_memes and confirms with a toast. It does not
     * check for an existing entry itself; the click handler does that first.
     */
    public void addFavorite(int position) {

        new EventLogger(context).logEvent(2);

        ImageEntry p = this.displayedItems.get(position);

        this.favoritesDatabase.addItem(p, "fav_memes");

        Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
    }





    /**
     * Registers each asset view with the app-install ad view, then fills the text and icon,
     * chooses between video and image, and handles a missing price or store. setNativeAd is called
     * last, after every asset view is registered.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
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

        // Show either the media view or the first image, never both.
        MediaView mediaView = (MediaView)adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView)adView.findViewById(R.id.appinstall_image);
        // With video, the MediaView is registered and the image view hidden. Without video, the
        // image view shows the first entry from getImages and the MediaView is hidden.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // Price and store may be missing, so hide their views then.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE, unlike GONE, keeps the view's space in the layout, so the row keeps its
            // shape when the price or store is absent.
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
     * Uses the same binding pattern for content ads, with a logo and advertiser instead of an
     * icon, price and store.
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

        // The main image is set only when the ad has at least one image. Otherwise the view keeps
        // what the freshly inflated layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing, so hide its view then.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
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
