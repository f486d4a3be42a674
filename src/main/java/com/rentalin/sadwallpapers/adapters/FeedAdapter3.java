/*
 * Feeds a grid RecyclerView with a paged list of image entries mixed with ad slots, spacer rows
 * and progress rows. It chooses each row's kind from the entry's state string. Paging works in a
 * fixed order: the constructor copies the first page, a scroll listener detects when the end is
 * near, and loadMore appends the next page after a delay. Image rows hand the chosen entry to a
 * preview screen through the favorites store. Ad rows rotate through five ad sources using a
 * counter shared by every ad row, and each source can fall back to another source when it fails.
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
import com.rentalin.sadwallpapers.util.AnimationHelper;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.ArrayList;
import java.util.List;
import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Every entry in displayedItems is a prefix copy of allItems, taken in order from index 0, so a
 * position means the same entry in both lists as long as allItems is not changed.
 */
public class FeedAdapter3 extends RecyclerView.Adapter
{
    private Context context;
    /**
     * Holds the rows the grid currently shows, and getItemCount reports its size; it only ever
     * grows, by whole pages or by the remaining tail.
     */
    private List<ImageEntry> displayedItems;
    /**
     * Holds the full source list by reference, not as a copy; the paging steps read from it by
     * index.
     */
    private List<ImageEntry> allItems;
    private FavoritesStore favoritesStore;
    /**
     * Must be set through setLayoutManager before the first scroll event, because onScrolled reads
     * item counts from it.
     */
    private GridLayoutManager layoutManager;
    /**
     * Written by the scroll listener on each scroll event and read only within that same event.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;

    /**
     * These values match the numbers getItemViewType returns, so the checks in onCreateViewHolder
     * line up with the entry states "0" to "3".
     */
    private final int VIEW_TYPE_IMAGE = 0, VIEW_TYPE_AD = 1, VIEW_TYPE_SPACE = 2, VIEW_TYPE_PROGRESS = 3;
    /**
     * adCycleStep is shared by all ad rows, so the ad source depends on how many ad rows were
     * bound before, not on the position; pageSize is overwritten by the constructor.
     */
    private int animationType = 0, adCycleStep = 0, pageSize = 10, lastAnimatedPosition;
    /**
     * When loadingMore is true, the scroll listener does not start another page; it also stays
     * true for good once the last partial page is appended. animationEnabled is cleared by the
     * first scroll state change.
     */
    private boolean loadingMore = false, animationEnabled;
    /**
     * Sets how close to the end the last visible row must be before paging starts; a larger value
     * starts loading earlier.
     */
    private int loadThreshold = 1;
    ProgressBar progressBar;

    /**
     * Copies at most pageSize entries, in order, from the start of items. For example, with 25
     * items and cant_more 10, displayedItems holds entries 0 to 9. With 4 items it holds all 4,
     * and with cant_more 0 it starts empty.
     */
    public FeedAdapter3(Context ctx, ArrayList<ImageEntry> items, int animation_type, ProgressBar progressBarMore, int cant_more)
    {
        this.displayedItems = new ArrayList<>();
        context = ctx;
        allItems = items;
        animationType = animation_type;
        // Starting at -1 lets position 0 pass the greater-than check in animateItem.
        lastAnimatedPosition = -1;
        animationEnabled = true;
        progressBar = progressBarMore;
        pageSize = cant_more;
        favoritesStore = new FavoritesStore(context);
        adCycleStep = 0;

        // Both branches copy min(pageSize, items.size()) entries, so the second branch only covers
        // a list shorter than a page.
        if (items.size() >= pageSize)
        {
            for (int i = 0; i < pageSize; i++)
            {
                displayedItems.add(items.get(i));
            }
        }
        else
        {
            for (int i = 0; i < items.size(); i++)
            {
                displayedItems.add(items.get(i));
            }
        }
    }

    /**
     * Must run before attachScrollListener produces scroll events, because onScrolled reads the
     * item count and the first visible position from this manager.
     */
    public void setLayoutManager(GridLayoutManager GridLayoutManager)
    {
        layoutManager = GridLayoutManager;
    }

    /**
     * Adds a paging trigger to the given list; it is separate from the animation listener added in
     * onAttachedToRecyclerView.
     */
    public void attachScrollListener(RecyclerView recyclerView)
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Example: 10 items total, 6 visible children and first visible row 3 give 10 - 6
                // = 4 <= 3 + 1, so a page load starts. Setting loadingMore right after loadMore is
                // enough, because loadMore only posts delayed work and later scroll events see the
                // flag.
                if (!loadingMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + loadThreshold)){
                    loadMore();
                    loadingMore = true;
                }
            }
        });
    }

    /**
     * Shows the progress bar, then appends the next page on the calling thread's looper after 2500
     * ms. The guard flag is cleared only if a full page was available, so paging stops at the end
     * of allItems.
     */
    public void loadMore()
    {
        Log.d("MainActivity_", "onLoadMore");
        showProgressBar(true);

        // Appends the next page of items after a short delay
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showProgressBar(false);
                // The current row count is also the index of the next unread entry in allItems,
                // because displayedItems is a prefix of it.
                int iniDataSet = getItemCount();
                int finDataSet = iniDataSet + pageSize;

                // Example with 25 entries and a page size of 10: the load at 10 gives finDataSet
                // 20, so entries 10 to 19 are added and the flag is cleared. The next load at 20
                // gives 30 > 25, so entries 20 to 24 are added and the flag stays set. If the list
                // length is an exact multiple of the page size, one more load runs and adds
                // nothing before the flag is set.
                if (finDataSet <= allItems.size())
                {
                    for (int i = iniDataSet; i < finDataSet; i++)
                    {
                        displayedItems.add(allItems.get(i));
                    }
                    setLoadingMore(false);
                }
                else
                {
                    for (int i = iniDataSet; i < allItems.size(); i++)
                    {
                        displayedItems.add(allItems.get(i));
                    }
                    // Keeps loadingMore true so the scroll listener never calls loadMore again
                    // after the tail is reached.
                    setLoadingMore(true);
                }
                // Reports only the rows just added, starting at the old count; the count is zero
                // when nothing was left to add.
                notifyItemRangeInserted(iniDataSet, getItemCount() - iniDataSet);
            }
        }, 2500);
    }

    public void setLoadingMore(boolean isMoreLoading)
    {
        loadingMore = isMoreLoading;
    }

    /**
     * Showing is posted to the looper while hiding happens at once. The loadMore Runnable calls
     * the hide branch directly, so it already runs on the looper thread.
     */
    public void showProgressBar(boolean isProgress)
    {
        if (isProgress)
        {
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
        else
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    // The entry's type decides the row: 0 image, 1 ad, 2 space, anything else progress
    @Override
    public int getItemViewType(int position)
    {
        // Reads the state from allItems at the same index, which matches the displayed row because
        // of the prefix rule. The result equals the VIEW_TYPE constants that onCreateViewHolder
        // checks.
        return (allItems.get(position).getSwState().equals("0") ? 0 : (allItems.get(position).getSwState().equals("1") ? 1 : (allItems.get(position).getSwState().equals("2") ? 2 : 3)));
    }

    /**
     * Inflates a different layout for each of the four row kinds. Any type other than 0, 1 or 2
     * becomes a progress row, so an unknown state still gets a holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_IMAGE)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed, parent, false);
            holder = new ImageHolder(itemView);
        }
        else if (viewType == VIEW_TYPE_AD)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            holder = new AdHolder(itemView);
        }
        else if (viewType == VIEW_TYPE_SPACE)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            holder = new SpaceHolder(itemView);
        }
        else
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            holder = new ProgressHolder(itemView);
        }

        return holder;
    }

    /**
     * Binds image rows with images, counters and click handlers, and binds ad rows through the
     * rotating ad chain. Spacer and progress rows get no data. Each bound row then goes through
     * animateItem.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ImageHolder)
        {
            // Sets the heart icon from the stored favorites on every bind, because a recycled
            // holder may still show the icon from an earlier row.
            updateFavoriteIcon(position, ((ImageHolder) holder).favButton);

            // Declared final so the click listeners below can capture the entry for this position.
            final ImageEntry item = allItems.get(position);

            ((ImageHolder) holder).viewsCountText.setText(item.getViews());
            // Spaces in the URL are encoded as %20 before loading. thumbnail(0.01f) first shows a
            // copy at 1% of full size while the full image loads.
            Glide.with(context).load(item.getImage().replace(" ", "%20")).thumbnail(0.01f).into(((ImageHolder) holder).mainImage);
            // The background uses the thumbnail URL with a blur transform of radius 15 and
            // sampling 2.
            Glide.with(context).load(item.getImageThumb().replace(" ", "%20")).thumbnail(0.01f)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2))).into(((ImageHolder) holder).backgroundImage);

            // Listeners
            ((ImageHolder) holder).mainImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Clearing the var_image table before adding leaves it holding only this entry
                    // when PreviewQuotesActivity starts.
                    favoritesStore.clearTable("var_image");
                    favoritesStore.addItem(item, "var_image");
                    Intent i = new Intent(context, PreviewQuotesActivity.class);
                    // The TIPO extra is "normal" here, "save" and "share" in the two handlers
                    // below; it is the only difference between the three launches.
                    i.putExtra("TIPO", "normal");
                    // The context must be either MainActivity or ItemCategoryQuotesActivity; any
                    // other context fails the cast in the else branch.
                    if ((context instanceof MainActivity))
                    {
                        ((MainActivity) context).launchAfterAd(i);
                    }
                    else
                    {
                        ((ItemCategoryQuotesActivity) context).launchAfterAd(i);
                    }
                }
            });

            ((ImageHolder) holder).saveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Save and share both log event 4 before the same table update and launch.
                    new EventLogger(context).logEvent(4);
                    favoritesStore.clearTable("var_image");
                    favoritesStore.addItem(item, "var_image");
                    Intent i = new Intent(context, PreviewQuotesActivity.class);
                    i.putExtra("TIPO", "save");
                    if ((context instanceof MainActivity))
                    {
                        ((MainActivity) context).launchAfterAd(i);
                    }
                    else
                    {
                        ((ItemCategoryQuotesActivity) context).launchAfterAd(i);
                    }
                }
            });

            ((ImageHolder) holder).shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    new EventLogger(context).logEvent(4);
                    favoritesStore.clearTable("var_image");
                    favoritesStore.addItem(item, "var_image");
                    Intent i = new Intent(context, PreviewQuotesActivity.class);
                    i.putExtra("TIPO", "share");
                    if ((context instanceof MainActivity))
                    {
                        ((MainActivity) context).launchAfterAd(i);
                    }
                    else
                    {
                        ((ItemCategoryQuotesActivity) context).launchAfterAd(i);
                    }
                }
            });

            ((ImageHolder) holder).favButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Looks up the entry through the position captured at bind time and checks
                    // whether its id is already in fav_quotes.
                    String item_id = allItems.get(position).getId();
                    ArrayList<ImageEntry> favs = favoritesStore.findById(item_id, "fav_quotes");
                    // No match means the entry is not a favorite, so it is added and the icon
                    // turns on. If the first match has the same id, the entry is removed and the
                    // icon turns off.
                    if (favs.size() == 0)
                    {
                        addFavorite(position);
                        ((ImageHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
                    }
                    else if (favs.get(0).getId().equals(item_id))
                    {
                        removeFavorite(position);
                        ((ImageHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
                    }
                }
            });
        }
        else if (holder instanceof AdHolder)
        {
            // Initial State - Hide All Ads and GONE
            ((AdHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((AdHolder) holder).admobAdView.setVisibility(View.GONE);
            ((AdHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdHolder) holder).appnextContainer.setVisibility(View.GONE);

            // Stores the step as it was before the switch advances the shared counter; the direct
            // loads after the listener setup use this stored value.
            final int shownStep = adCycleStep;
            // The steps run 0, 1, 2, 3, 4 and then back to 0, one step per ad-row bind. Steps 0
            // and 1 ask AdMob for native app-install and content ads, and step 2 asks for an AdMob
            // banner. Steps 3 and 4 only advance the counter here; their Appnext and Belbelix
            // loads start after all listeners are set up.
            switch (adCycleStep)
            {
                case 0:
                    // Step 0
                    adCycleStep = 1;

                    // Admob Native
                    ((AdHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
                            {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad)
                                {
                                    // The native ad layout is inflated through the Activity's
                                    // inflater, so the context must be an Activity. The
                                    // placeholder is emptied first so a recycled row never shows
                                    // two ads.
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                    populateAppInstallAd(ad, adView);
                                    ((AdHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdHolder) holder).adPlaceholder.addView(adView);
                                    ((AdHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });

                    // Ad Options
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    // Video creatives in native ads start muted.
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                    ((AdHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptions);

                    // If the native ad fails, the row falls through to the AdMob banner, using the
                    // same chain as step 2.
                    AdLoader adLoader = ((AdHolder) holder).adLoaderBuilder.withAdListener(new AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            // If error, hide and GONE; load next ad
                            ((AdHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdHolder) holder).admobAdView.loadAd(((AdHolder) holder).adRequest);
                        }
                    }).build();

                    // A fresh request is built for the native loader, while the banner reuses the
                    // request stored on the holder.
                    adLoader.loadAd(new AdRequest.Builder().build());
                    break;

                case 1:
                    // Step 1
                    adCycleStep = 2;

                    // Admob Native
                    ((AdHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener()
                            {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad)
                                {
                                    NativeContentAdView adView = (NativeContentAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.ad_content, null);
                                    populateContentAd(ad, adView);
                                    ((AdHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdHolder) holder).adPlaceholder.addView(adView);
                                    ((AdHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });

                    // Ad Options
                    VideoOptions videoOptionsb = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptionsb = new NativeAdOptions.Builder().setVideoOptions(videoOptionsb).build();

                    ((AdHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptionsb);

                    AdLoader adLoaderb = ((AdHolder) holder).adLoaderBuilder.withAdListener(new AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            // If error, hide and GONE; load next ad
                            ((AdHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdHolder) holder).admobAdView.loadAd(((AdHolder) holder).adRequest);
                        }
                    }).build();

                    adLoaderb.loadAd(new AdRequest.Builder().build());
                    break;

                // Its success and failure are handled by the banner listener set after the switch,
                // which makes the banner visible or passes the slot to Appnext.
                case 2:
                    // Step 2
                    adCycleStep = 3;

                    // Admob Banner
                    ((AdHolder) holder).admobAdView.loadAd(((AdHolder) holder).adRequest);
                    break;

                // The Appnext load for this step runs after the switch, once the Appnext ad object
                // and its listener exist.
                case 3:
                    // Step 3
                    adCycleStep = 4;
                    // Appnext Native
                    break;

                // The Belbelix load for this step also runs after the switch, once bannerCallback
                // has been assigned.
                case 4:
                    // Step 4
                    adCycleStep = 0;
                    // Belbelix Banner
                    break;
            }

            // A one-element array lets the anonymous listeners below share and change one flag. It
            // limits the Appnext and Belbelix fallbacks to a single swap between them for this
            // bind.
            final boolean[] crossFallbackDone = {false};
            ((AdHolder) holder).admobAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                }

                // A failed AdMob banner hides itself and hands the slot to Appnext. The failure
                // does not set crossFallbackDone, so Appnext can still fall back to Belbelix once.
                @Override
                public void onAdFailedToLoad(int error)
                {
                    // If error, hide and GONE; load next ad
                    ((AdHolder) holder).admobAdView.setVisibility(View.GONE);
                    ((AdHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }

                @Override
                public void onAdLeftApplication()
                {
                }

                @Override
                public void onAdOpened()
                {
                }

                // The banner stays GONE from the reset above until a load succeeds.
                @Override
                public void onAdLoaded()
                {
                    ((AdHolder) holder).admobAdView.setVisibility(View.VISIBLE);
                }
            });

            // Belbelix Banner Listeners
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));

            ((AdHolder) holder).bannerCallback = new BannerAdCallback()
            {
                // The Belbelix container is made visible only after its banner has loaded.
                @Override
                public void onAdLoaded(BannerAd bannerAd)
                {
                    ((AdHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(BannerAd bannerAd)
                {
                }

                @Override
                public void onAdOpened(BannerAd bannerAd)
                {
                }

                @Override
                public void onAdClosed(BannerAd bannerAd)
                {
                }

                // Example for step 4: Belbelix fails, the flag goes from false to true, and
                // Appnext loads. If Appnext then fails, the flag is already true, so the chain
                // stops instead of looping between the two.
                @Override
                public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus)
                {
                    // If error, hide and GONE; load next ad
                    ((AdHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    // A true flag means the other network already fell back to this one, so the
                    // row stays empty.
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }
            };

            ((AdHolder) holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
            ((AdHolder) holder).appnextAd.setPrivacyPolicyColor(0x000000);
            ((AdHolder) holder).appnextAd.setAdListener(new NativeAdListener()
            {
                // Fills the Appnext views from the loaded ad, registers the install button and
                // media view as click targets, and only then shows the container.
                @Override
                public void onAdLoaded(NativeAd nativeAd)
                {
                    super.onAdLoaded(nativeAd);
                    nativeAd.downloadAndDisplayImage(((AdHolder) holder).appnextIconView, nativeAd.getIconURL());
                    ((AdHolder) holder).appnextTitleView.setText(nativeAd.getAdTitle());
                    nativeAd.setMediaView(((AdHolder) holder).appnextMediaView);
                    ((AdHolder) holder).appnextRatingView.setText(nativeAd.getStoreRating());
                    ((AdHolder) holder).appnextDescriptionView.setText(nativeAd.getAdDescription());
                    // The list holds the install button and the media view, as built in the
                    // AdHolder constructor.
                    nativeAd.registerClickableViews(((AdHolder) holder).clickableViews);
                    nativeAd.setNativeAdView(((AdHolder) holder).appnextAdView);
                    ((AdHolder) holder).appnextContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(NativeAd nativeAd)
                {
                    super.onAdClicked(nativeAd);
                }

                // Mirrors the Belbelix failure path: the container hides, and Belbelix is tried
                // only if no cross fallback has happened yet in this bind.
                @Override
                public void onError(NativeAd nativeAd, AppnextError appnextError)
                {
                    super.onError(nativeAd, appnextError);
                    ((AdHolder) holder).appnextContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;

                    // Belbelix Banner
                    ((AdHolder) holder).belbelixAd = BannerAdPool.load((Activity) context,
                            context.getString(R.string.belbelix_native_feed_id), ((AdHolder) holder).belbelixContainer,
                            BannerSize.BANNER_SIZE_300x250, ((AdHolder) holder).bannerCallback);

                    ((AdHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd nativeAd)
                {
                    super.adImpression(nativeAd);
                }
            });
            // Uses the stored step, not adCycleStep, because the switch has already moved the
            // counter on. Steps 3 and 4 start their loads here, now that appnextAd and
            // bannerCallback are ready for the fallbacks.
            if (shownStep == 3)
            {
                ((AdHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            }
            else if (shownStep == 4)
            {
                ((AdHolder) holder).belbelixAd = BannerAdPool.load((Activity) context,
                        context.getString(R.string.belbelix_native_feed_id), ((AdHolder) holder).belbelixContainer,
                        BannerSize.BANNER_SIZE_300x250, ((AdHolder) holder).bannerCallback);

                ((AdHolder) holder).belbelixAd.setAutoRefreshEnabled(false);
            }
        }

        // Runs for every row kind, including spacers and progress rows.
        animateItem(holder.itemView, position);
    }

    @Override
    public int getItemCount()
    {
        return displayedItems.size();
    }

    /**
     * Uses the position itself as the id, so the id says nothing about which entry is in that row.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Adds a listener that turns off the staggered entry delay as soon as the user first scrolls,
     * in any way. After that, rows still animate but get -1 instead of their position.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Once cleared, nothing in this adapter sets the flag back to true.
                animationEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Each position animates at most once, and only when it is past the highest position already
     * animated, so scrolling back up does not replay it. Example: after rows 0 to 7 animate,
     * binding row 3 again does nothing, while row 8 animates.
     */
    private void animateItem(View view, int position)
    {
        if (position > lastAnimatedPosition)
        {
            // Before any scroll the position is passed to AnimationHelper; after scrolling it
            // passes -1.
            AnimationHelper.animate(view, (animationEnabled ? position : -1), animationType);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Reads from displayedItems, so pos must be below getItemCount. An id with no entry in
     * fav_quotes shows the off icon, and any match shows the on icon.
     */
    public void updateFavoriteIcon(int pos, ImageView imageView)
    {
        ArrayList<ImageEntry> favorites = favoritesStore.findById(displayedItems.get(pos).getId(), "fav_quotes");
        if (favorites.size() == 0)
        {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
        }
        else
        {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    /**
     * Deletes by the entry's id, so every stored copy with that id is covered by the same call,
     * and then shows a toast.
     */
    public void removeFavorite(int position)
    {
        favoritesStore.deleteById(displayedItems.get(position).getId(), "fav_quotes");
        Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs event 2, stores the whole entry in fav_quotes and shows a toast. It does not check for
     * an existing copy; the click handler does that check before calling it.
     */
    public void addFavorite(int position)
    {
        new EventLogger(context).logEvent(2);
        favoritesStore.addItem(displayedItems.get(position), "fav_quotes");
        Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers each asset view with the ad view, fills in the text and icon, and then picks video
     * or image. The ad is attached last so all asset views are registered first.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView)
    {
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

        // With video content the MediaView is used and the still image is hidden. Otherwise the
        // first image is shown, so an ad without video must carry at least one image.
        if (videoController.hasVideoContent())
        {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        }
        else
        {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price or store uses INVISIBLE rather than GONE, so the view keeps its space in
        // the layout.
        if (nativeAppInstallAd.getPrice() == null)
        {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null)
        {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same pattern as the app-install ad, but without video handling. The image is set only when
     * the list has entries, and a null logo hides the logo view while keeping its space.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView)
    {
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
        if (images.size() > 0)
        {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null)
        {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        }
        else
        {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Caches the image, count and three action views of an image row, so binding does not search
     * the view tree again.
     */
    private class ImageHolder extends RecyclerView.ViewHolder
    {
        private ImageView mainImage;
        private ImageView backgroundImage;
        private TextView viewsCountText;
        private ImageView favButton;
        private ImageView saveButton;
        private ImageView shareButton;

        private ImageHolder(View view)
        {
            super(view);
            mainImage = view.findViewById(R.id.imageMain);
            backgroundImage = view.findViewById(R.id.imageback);
            viewsCountText = view.findViewById(R.id.textView_totviews);
            favButton = view.findViewById(R.id.button_fav);
            saveButton = view.findViewById(R.id.button_save);
            shareButton = view.findViewById(R.id.button_share);
        }
    }

    /**
     * Holds the views and ad objects for all four networks in one row. Binding resets every
     * container to GONE, and only the network that loads shows its container.
     */
    private class AdHolder extends RecyclerView.ViewHolder
    {
        /**
         * Replaced with a new builder on each step 0 or 1 bind, so a recycled holder does not keep
         * the previous native listener.
         */
        public AdLoader.Builder adLoaderBuilder;
        FrameLayout adPlaceholder;
        public AdView admobAdView;
        /**
         * Built once per holder and reused for each AdMob banner load in this row.
         */
        public AdRequest adRequest = new AdRequest.Builder().build();
        public FrameLayout belbelixContainer;
        /**
         * Starts as an empty BannerAd whose methods do nothing and return null or false, so the
         * field is never null. It is replaced by the pool's banner when Belbelix is loaded.
         */
        public BannerAd belbelixAd = new BannerAd()
        {
            @Override
            public ViewGroup getContainerView()
            {
                return null;
            }

            @Override
            public BannerAdCallback getCallback()
            {
                return null;
            }

            @Override
            public void setCallback(BannerAdCallback bannerAdCallback)
            {
            }

            @Override
            public boolean isReady()
            {
                return false;
            }

            @Override
            public boolean isAutoRefreshEnabled()
            {
                return false;
            }

            @Override
            public void setAutoRefreshEnabled(boolean b)
            {
            }

            @Override
            public BannerSize getBannerSize()
            {
                return null;
            }

            @Override
            public void onActivityDestroyed()
            {
            }

            @Override
            public void onActivityPaused()
            {
            }

            @Override
            public void onActivityResumed()
            {
            }

            @Override
            public void reloadAd()
            {
            }

            @Override
            public String getAdUnitId()
            {
                return null;
            }

            @Override
            public Context getContext()
            {
                return null;
            }
        };
        /**
         * Assigned on every ad bind before any Belbelix load starts, so the pool always gets a
         * callback bound to this holder.
         */
        public BannerAdCallback bannerCallback;
        /**
         * Created again on each ad bind, so the Appnext fallbacks always use an ad object with
         * this bind's listener.
         */
        public NativeAd appnextAd;
        public NativeAdView appnextAdView;
        public ImageView appnextIconView;
        public TextView appnextTitleView;
        public com.appnext.nativeads.MediaView appnextMediaView;
        public Button installButton;
        public TextView appnextRatingView;
        public TextView appnextDescriptionView;
        /**
         * Filled once in the constructor with the install button and the Appnext media view, and
         * passed to registerClickableViews when an Appnext ad loads.
         */
        public ArrayList<View> clickableViews;
        public RelativeLayout appnextContainer;

        public AdHolder(View v)
        {
            super(v);

            adPlaceholder = v.findViewById(R.id.fl_adplaceholder);
            admobAdView = v.findViewById(R.id.adView);
            belbelixContainer = v.findViewById(R.id.adViewBelbelixFeed);
            appnextAdView = v.findViewById(R.id.na_view);
            appnextIconView = v.findViewById(R.id.na_icon);
            appnextTitleView = v.findViewById(R.id.na_title);
            appnextMediaView = v.findViewById(R.id.na_media);
            installButton = v.findViewById(R.id.install);
            appnextRatingView = v.findViewById(R.id.rating);
            appnextDescriptionView = v.findViewById(R.id.description);
            clickableViews = new ArrayList<>();
            clickableViews.add(installButton);
            clickableViews.add(appnextMediaView);
            appnextContainer = v.findViewById(R.id.appnextconternative);
        }
    }

    /**
     * Needs no view references, because spacer rows get no data when bound.
     */
    private class SpaceHolder extends RecyclerView.ViewHolder
    {
        private SpaceHolder(View view)
        {
            super(view);
        }
    }

    /**
     * Needs no view references, because progress rows show only their inflated layout.
     */
    private class ProgressHolder extends RecyclerView.ViewHolder
    {
        private ProgressHolder(View v)
        {
            super(v);
        }
    }
}
