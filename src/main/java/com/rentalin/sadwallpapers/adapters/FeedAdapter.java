/*
 * Supplies a RecyclerView grid that grows in batches as the user scrolls. Each row is an image
 * tile, an ad slot, a spacer or a progress row, picked by that entry's state string. The full
 * entry list is passed in once; the adapter shows a leading slice of it and appends the next slice
 * after a short delay when its scroll listener finds the end near, reading counts from a layout
 * manager set beforehand. Image tiles load a sharp and a blurred thumbnail, toggle favourites in a
 * local store and open a preview screen through the host activity. Ad slots rotate through five ad
 * sources across successive binds and fall back from one network to another when a load fails.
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
import com.appnext.nativeads.NativeAdRequest.CachingPolicy;
import com.appnext.nativeads.NativeAdRequest.CreativeType;
import com.appnext.nativeads.NativeAdRequest.VideoLength;
import com.appnext.nativeads.NativeAdRequest.VideoQuality;
import com.appnext.nativeads.NativeAdView;
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.BannerAdPool;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.ItemCategoryGifsActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewGifsActivity;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.AnimationHelper;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.ArrayList;
import java.util.List;
import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * All fields here are shared by every bind: the shown list, the load-more flag, the ad rotation
 * step and the animation cursor.
 */
public class FeedAdapter extends RecyclerView.Adapter
{

    /**
     * Local store holding both the fav_gifs favourites table and the var_image table that receives
     * the tapped entry before the preview screen opens.
     */
    private FavoritesStore favoritesManager;
    /**
     * View type codes; they must match what getItemViewType returns for state strings "0" to "2",
     * and any other string maps to the progress row.
     */
    private final int viewTypeGif = 0;
    private final int viewTypeAd = 1;
    private final int viewTypeSpace = 2;
    private final int viewTypeProgress = 3;
    /**
     * Entries currently shown. These are the first getItemCount entries of allItems in the same
     * order, because this list is filled from the front and only extended at its end.
     */
    private List<ImageEntry> items = new ArrayList<>();
    /**
     * The list passed to the constructor, kept by reference. View types and tile data are read
     * from it by position.
     */
    private List<ImageEntry> allItems;
    private Context context;
    /**
     * True from the moment a batch is requested until that batch is appended. It stays true once
     * the full list is used up, which blocks further loads.
     */
    private boolean isMoreLoading;
    /**
     * Scroll metrics, refreshed on each scroll event and compared in the load-more test.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * How close to the end, in positions, the next batch is triggered; the constructor sets it to
     * one.
     */
    private int loadMoreThreshold;
    ProgressBar progressBar;
    private int animationType = 0;
    /**
     * Ad rotation step from 0 to 4. It advances once for each ad bind across all ad tiles, so
     * neighbouring ad slots ask different sources.
     */
    private int adState = 0;
    /**
     * Batch size, used for the initial slice and for each later append.
     */
    private int loadMoreCount = 10;
    /**
     * Must be set through setLayoutManager before the scroll listener first fires, because that
     * listener reads the item count and first visible position from it.
     */
    private GridLayoutManager layoutManager;
    /**
     * Highest position animated so far; binds at or below it skip the animation, so scrolling back
     * up does not replay it.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Cleared at the first scroll state change. After that, newly reached items are animated
     * without a position-based value.
     */
    private boolean animate = true;

    /**
     * Copies up to cant_more leading entries into the shown list. For example, 25 entries with
     * cant_more 10 shows positions 0 to 9, and 4 entries shows all 4. The ProgressBar is toggled
     * during batch loads, and animation_type is passed through to AnimationHelper.
     */
    public FeedAdapter(Context ctx, ArrayList<ImageEntry> items, int animation_type, ProgressBar progressBarMore, int cant_more)
    {
        isMoreLoading = false;
        loadMoreThreshold = 1;
        context = ctx;
        allItems = items;
        animationType = animation_type;
        progressBar = progressBarMore;
        loadMoreCount = cant_more;
        favoritesManager = new FavoritesStore(context);
        adState = 0;
        // Between them, the two branches copy min(cant_more, size) entries.
        if (items.size()>=cant_more)
        {
            for (int i = 0; i < cant_more; i++) {
                this.items.add(items.get(i));
            }
        }
        else
        {
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i));
            }
        }



    }

    /**
     * Call this before the list scrolls; the scroll listener dereferences this manager.
     */
    public void setLayoutManager(GridLayoutManager gridLayoutManager) {
        this.layoutManager = gridLayoutManager;

    }

    /**
     * Adds a listener that requests the next batch when the end is near. Example: 10 items, 4
     * attached children and first visible position 5 give 10 - 4 = 6 <= 5 + 1, so a batch is
     * requested.
     */
    public void attachScrollListener(RecyclerView mView) {

        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // getChildCount counts the views currently attached to the RecyclerView, which
                // stands in here for the number visible.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // The flag keeps repeated scroll events from queuing several batches while one is
                // pending.
                if (!isMoreLoading) {
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + loadMoreThreshold)) {
                        loadMore();
                        // Set after loadMore returns. The append itself runs later, so the flag is
                        // already set when the next scroll events arrive.
                        isMoreLoading = true;
                    }
                }
            }
        });
    }

    /**
     * This Method Will Load More Items
     */

    public void loadMore() {
        // Shows the spinner at once and appends the next batch 2500 ms later, on the thread whose
        // Looper backs the new Handler.
        Log.d("MainActivity_", "onLoadMore");
        showProgress(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                showProgress(false);
                // Because items is a leading slice of allItems, the current count is also the
                // index of the first entry not yet shown.
                final int start = getItemCount();
                int end = start + loadMoreCount;
                // A full batch clears the flag so another can load. A partial batch appends the
                // remainder and leaves the flag set, which ends loading. Example: 25 entries,
                // batch 10, 20 shown gives end 30 > 25, so positions 20 to 24 are added and
                // loading stops. With exactly 20 entries and 10 shown, the full branch adds 10 to
                // 19; the next request adds nothing and then stops.
                if (end <= allItems.size()) {
                    for (int i = start; i < end; i++) {

                        items.add(allItems.get(i));
                    }
                    setMoreLoading(false);
                } else {
                    for (int i = start; i < allItems.size(); i++) {
                        items.add(allItems.get(i));
                    }
                    setMoreLoading(true);

                }
                // Announces only the appended range. A count of zero happens when the list was
                // already used up.
                notifyItemRangeInserted(start, getItemCount() - start);


            }
        }, 2500);
    }

    public void setMoreLoading(boolean isMoreLoading) {
        this.isMoreLoading = isMoreLoading;
    }

    /**
     * Showing is posted to a Handler, while hiding takes effect at once. Hiding is only called
     * from the delayed runnable, so it already runs on that Handler's thread.
     */
    public void showProgress(boolean isProgress) {
        if (isProgress) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position)
    {

        // Reads the state string from the full list at the same position; since items is its
        // leading slice, this is the entry shown there. "0" gives a GIF tile, "1" an ad, "2" a
        // spacer, and anything else the progress row.
        return  (allItems.get(position).getSwState().equals("0")? 0 : allItems.get(position).getSwState().equals("1")? 1 : allItems.get(position).getSwState().equals("2")? 2 : 3);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v;
        RecyclerView.ViewHolder vh;

        // Each view type gets its own layout and holder class, and onBindViewHolder picks its
        // branch by that holder class.
        if (viewType == viewTypeGif)
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_gif, parent, false);
            vh = new GifViewHolder(v);

        }
        else if(viewType == viewTypeAd)
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            vh = new AdViewHolder(v);

        }
        else if(viewType == viewTypeSpace)
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            vh = new SpaceViewHolder(v);

        }
        else
        {
            // Any type other than 0 to 2 falls through to the progress row, matching the default
            // in getItemViewType.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {

        // Spacer and progress holders get no binding beyond the item animation at the end.
        if(holder instanceof GifViewHolder)
        {
            // Sets the icon from whether this entry's id is already in the favourites table.
            updateFavIcon(position,((GifViewHolder) holder).favButton);
            final ImageEntry entry = allItems.get(position);

            ((GifViewHolder) holder).viewsText.setText(entry.getViews());

            // Spaces in the thumbnail URL are encoded as %20 before loading. The same thumbnail is
            // loaded twice: as a plain bitmap in front and as a blurred copy behind it. A 1% size
            // preview of each is shown while it loads.
            Glide.with(context)
                    .asBitmap().load(entry.getImageThumb().replace(" ", "%20"))
                    .thumbnail(0.01f)
                    .into(((GifViewHolder) holder).imageMain);
            // BlurTransformation gets radius 15 and sampling 2, so the blur runs on a downscaled
            // copy.
            Glide.with(context)
                       .load(entry.getImageThumb().replace(" ", "%20"))
                       .thumbnail(0.01f)
                       .apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2)))
                       .into(((GifViewHolder) holder).imageBack);

            ((GifViewHolder) holder).imageMain.setOnClickListener(new View.OnClickListener()
                                                                  {
                                                                      @Override
                                                                      public void onClick(View view)
                                                                      {

                                                                          // Clears var_image so it holds only this entry,
                                                                          // stores the entry there, then opens the preview
                                                                          // screen with TIPO set to normal.
                                                                          favoritesManager
                                                                                  .clearTable("var_image");
                                                                          favoritesManager.addItem(entry, "var_image");
                                                                          final Intent i = new Intent(context, PreviewGifsActivity.class);
                                                                          i.putExtra("TIPO","normal");


                                                                          // The host must be MainActivity or
                                                                          // ItemCategoryGifsActivity. Any other context makes
                                                                          // the second cast throw ClassCastException. Both
                                                                          // hosts launch the intent through launchAfterAd.
                                                                          if(context instanceof MainActivity)
                                                                              ((MainActivity) context).launchAfterAd(i);
                                                                          else
                                                                              ((ItemCategoryGifsActivity) context).launchAfterAd(i);
                                                                      }
                                                                  });

            ((GifViewHolder) holder).saveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Same flow as a tap on the image, but event code 4 is logged first and TIPO
                    // is save.
                    EventLogger logger= new EventLogger(context);
                    logger.logEvent(4);
                    favoritesManager.clearTable("var_image");
                    favoritesManager.addItem(entry,"var_image");
                    final Intent i = new Intent(context, PreviewGifsActivity.class);
                    i.putExtra("TIPO","save");
                    if(context instanceof MainActivity)
                        ((MainActivity) context).launchAfterAd(i);
                    else
                        ((ItemCategoryGifsActivity) context).launchAfterAd(i);
                }
            });

            ((GifViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Share repeats the save flow with TIPO share, logging the same event code.
                    EventLogger logger= new EventLogger(context);
                    logger.logEvent(4);
                    favoritesManager.clearTable("var_image");
                    favoritesManager.addItem(entry,"var_image");
                    final Intent i = new Intent(context, PreviewGifsActivity.class);
                    i.putExtra("TIPO","share");
                    if(context instanceof MainActivity)
                        ((MainActivity) context).launchAfterAd(i);
                    else
                        ((ItemCategoryGifsActivity) context).launchAfterAd(i);
                }
            });

            ((GifViewHolder) holder).favButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Looks the entry up by id in fav_gifs. No match adds it and switches the icon
                    // on; a first match with the same id removes it and switches the icon off. The
                    // click uses the position captured when this tile was bound.
                    String image_id = allItems.get(position).getId();
                    ArrayList<ImageEntry> pojolist = favoritesManager.findById(image_id, "fav_gifs");
                    if (pojolist.size() == 0)
                    {
                        addFavorite(position);
                        ((GifViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
                    }
                    else if (pojolist.get(0).getId().equals(image_id))
                    {
                        removeFavorite(position);
                        ((GifViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
                    }
                }
            });
        }
        else if (holder instanceof AdViewHolder)
        {
            ((AdViewHolder)holder).adPlaceholder.setVisibility(View.GONE);

            ((AdViewHolder)holder).adMobView.setVisibility(View.GONE);
            ((AdViewHolder)holder).belbelixContainer.setVisibility(View.GONE);
            ((AdViewHolder)holder).appnextContainer.setVisibility(View.GONE);
            // Each ad slot uses the next ad network in turn
            final int shownStep = adState;
            // shownStep keeps the step value from before it advances. At the end of this branch it
            // decides whether Appnext (step 3) or Belbelix (step 4) is loaded, once their
            // listeners exist. Steps 0 to 2 start AdMob loads here: 0 a native app-install ad, 1 a
            // native content ad, 2 the banner. All four ad containers were hidden just above, so a
            // recycled holder shows nothing old until a new source loads. Example: five ad tiles
            // bound in turn get steps 0 to 4, and the sixth starts over at 0.
            switch(adState)
            {
                case 0:

                    // Native app-install ad. On success it is inflated from ad_app_install, filled
                    // by populateInstallAd and placed in the placeholder, replacing any earlier
                    // view.
                    adState=1;
                    ((AdViewHolder)holder).adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener()
                            {
                                @Override
                                public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd ad)
                                {
                                    // The context is cast to Activity to reach its LayoutInflater,
                                    // so the host must be an Activity.
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity)context).getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                    populateInstallAd(ad, adView);
                                    ((AdViewHolder)holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder)holder).adPlaceholder.addView(adView);
                                    ((AdViewHolder)holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });

                    // Video in native ads starts muted.
                    com.google.android.gms.ads.VideoOptions videoOptionsa = new com.google.android.gms.ads.VideoOptions.Builder()
                            .setStartMuted(true).build();
                    com.google.android.gms.ads.formats.NativeAdOptions adOptionsa = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                            .setVideoOptions(videoOptionsa)
                            .build();
                    ((AdViewHolder)holder).adLoaderBuilder.withNativeAdOptions(adOptionsa);
                    // If the native load fails, the placeholder is hidden and the banner view
                    // loads with the holder's reusable request instead; the banner listener set
                    // below handles what follows.
                    com.google.android.gms.ads.AdLoader adLoadera = ((AdViewHolder)holder).adLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder)holder).adPlaceholder.setVisibility(FrameLayout.GONE);
                            ((AdViewHolder)holder).adMobView.loadAd(((AdViewHolder)holder).adRequest);
                        }
                    }).build();
                    adLoadera.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

                    break;
                case 1:
                    // Same as step 0, but it requests a native content ad, inflated from
                    // ad_content and filled by populateContentAd.
                    adState=2;
                    ((AdViewHolder)holder).adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener()
                            {
                                @Override
                                public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd ad)
                                {
                                    NativeContentAdView adView = (NativeContentAdView) ((Activity)context).getLayoutInflater().inflate(R.layout.ad_content, null);
                                    populateContentAd(ad, adView);
                                    ((AdViewHolder)holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder)holder).adPlaceholder.addView(adView);
                                    ((AdViewHolder)holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });

                    com.google.android.gms.ads.VideoOptions videoOptionsb = new com.google.android.gms.ads.VideoOptions.Builder()
                            .setStartMuted(true).build();
                    com.google.android.gms.ads.formats.NativeAdOptions adOptionsb = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                            .setVideoOptions(videoOptionsb)
                            .build();
                    ((AdViewHolder)holder).adLoaderBuilder.withNativeAdOptions(adOptionsb);
                    com.google.android.gms.ads.AdLoader adLoaderb = ((AdViewHolder)holder).adLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder)holder).adPlaceholder.setVisibility(FrameLayout.GONE);
                            ((AdViewHolder)holder).adMobView.loadAd(((AdViewHolder)holder).adRequest);
                        }
                    }).build();
                    adLoaderb.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());


                    break;
                case 2:
                    // Step 2 goes straight to the banner, whose result is handled by the listener
                    // set below.
                    adState=3;
                    ((AdViewHolder)holder).adMobView.loadAd(((AdViewHolder)holder).adRequest);
                    break;
                // Steps 3 and 4 only advance the counter here. Their loads come at the end of this
                // branch, after appnextAd and the Belbelix callback are built.
                case 3:
                    adState=4;

                    break;
                case 4:
                    // Wraps around, so the rotation repeats every five ad tiles.
                    adState=0;

                    break;
                default:
                    break;

            }

            // One-element array so the anonymous listeners can change it. It allows only one
            // cross-fallback between Appnext and Belbelix: whichever fails first loads the other,
            // and a second failure stops there. Example at step 3: Appnext errors, the flag is set
            // and Belbelix loads; if Belbelix then fails, the flag is already set and nothing more
            // happens.
            final boolean[] crossFallbackDone = {false};
            ((AdViewHolder)holder).adMobView.setAdListener(new com.google.android.gms.ads.AdListener()
            {
                @Override
                public void onAdClosed() {

                }

                // A banner failure hides the banner and requests a static Appnext ad without
                // touching the flag. So a failing chain runs banner, then Appnext, then Belbelix,
                // each at most once.
                @Override
                public void onAdFailedToLoad(int error)
                {
                    ((AdViewHolder)holder).adMobView.setVisibility(View.GONE);
                    ((AdViewHolder)holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(CachingPolicy.STATIC_ONLY)
                            .setCreativeType(CreativeType.STATIC_ONLY)
                            .setVideoLength(VideoLength.SHORT)
                            .setVideoQuality(VideoQuality.LOW));
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                // The banner is shown only once an ad has actually loaded.
                @Override
                public void onAdLoaded() {
                    ((AdViewHolder)holder). adMobView.setVisibility(View.VISIBLE);
                }
            });

            // Test mode follows the testing_on_off string resource; Boolean.parseBoolean returns
            // true only for "true" in any letter case.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));
            ((AdViewHolder)holder).bannerCallback= new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd bannerAd)
                {
                    ((AdViewHolder)holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                // A Belbelix failure hides its container and, if no cross-fallback has run yet,
                // falls back to a static Appnext ad.
                @Override
                public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus)
                {
                    ((AdViewHolder)holder).belbelixContainer.setVisibility(View.GONE);
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdViewHolder)holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(CachingPolicy.STATIC_ONLY)
                            .setCreativeType(CreativeType.STATIC_ONLY)
                            .setVideoLength(VideoLength.SHORT)
                            .setVideoQuality(VideoQuality.LOW));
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


            ((AdViewHolder)holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
            ((AdViewHolder)holder).appnextAd.setPrivacyPolicyColor(0);
            ((AdViewHolder)holder).appnextAd.setAdListener(new NativeAdListener() {
                              @Override
                              public void onAdLoaded(NativeAd nativeAd) {
                                  super.onAdLoaded(nativeAd);
                                  // Fills the icon, title, media, rating and description, then
                                  // registers the install button and media view as click targets.
                                  // It binds the native view before showing the container.
                                  nativeAd.downloadAndDisplayImage(((AdViewHolder)holder).appnextIcon, nativeAd.getIconURL());
                                  ((AdViewHolder)holder).appnextTitle.setText(nativeAd.getAdTitle());
                                  nativeAd.setMediaView(((AdViewHolder)holder).appnextMediaView);
                                  ((AdViewHolder)holder).appnextRating.setText(nativeAd.getStoreRating());
                                  ((AdViewHolder)holder).appnextDescription.setText(nativeAd.getAdDescription());
                                  nativeAd.registerClickableViews(((AdViewHolder)holder).clickableViews);
                                  nativeAd.setNativeAdView(((AdViewHolder)holder).appnextNativeView);
                                  ((AdViewHolder)holder).appnextContainer.setVisibility(View.VISIBLE);

                              }

                              @Override
                              public void onAdClicked(NativeAd nativeAd) {
                                  super.onAdClicked(nativeAd);

                              }

                              // An Appnext error hides its container and, if no cross-fallback has
                              // run yet, loads a 300x250 Belbelix banner into its container with
                              // auto-refresh off.
                              @Override
                              public void onError(NativeAd nativeAd, AppnextError appnextError) {
                                  super.onError(nativeAd, appnextError);
                                  ((AdViewHolder)holder).appnextContainer.setVisibility(View.GONE);
                                  if (crossFallbackDone[0]) return;
                                  crossFallbackDone[0] = true;

                                  ((AdViewHolder)holder).belbelixAd = BannerAdPool.load((android.app.Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder)holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder)holder).bannerCallback);
                                  ((AdViewHolder)holder).belbelixAd.setAutoRefreshEnabled(false);
                              }

                              @Override
                              public void adImpression(NativeAd nativeAd) {
                                  super.adImpression(nativeAd);

                              }
                          }
            );
            // Steps 3 and 4 start only here, after appnextAd, its listener and the Belbelix
            // callback exist, because their results are handled by those objects.
            if (shownStep == 3)
            {
                ((AdViewHolder)holder).appnextAd.loadAd(new NativeAdRequest()
                        .setCachingPolicy(CachingPolicy.STATIC_ONLY)
                        .setCreativeType(CreativeType.STATIC_ONLY)
                        .setVideoLength(VideoLength.SHORT)
                        .setVideoQuality(VideoQuality.LOW));
            }
            else if (shownStep == 4)
            {
                ((AdViewHolder)holder).belbelixAd = BannerAdPool.load((android.app.Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder)holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder)holder).bannerCallback);
                ((AdViewHolder)holder).belbelixAd.setAutoRefreshEnabled(false);
            }


        }



        // Runs for every holder type, ads and spacers included.
        animateItem(holder.itemView, position);

    }


    @Override
    public int getItemCount()
    {
        // Counts only the shown slice, not the full list, so RecyclerView never binds positions
        // past the last appended batch.
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the position as the id. Entries are only appended, never moved, so a shown position
        // keeps its id.
        return position;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        // Any scroll state change, including the first drag, turns off position-based animation
        // for as long as this adapter lives.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animate = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * This will help to animate Items
     */
    private void animateItem(View view, int position) {
        // Each position animates at most once, on its first bind beyond the highest position
        // animated so far. Before any scroll the position is passed, so the first tiles get
        // position-dependent values; afterwards -1 is passed.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            AnimationHelper.animate(view,  animate ? position : -1, animationType);
        }
    }

    /**
     * Favorites handler
     */

    public void updateFavIcon(int pos, ImageView imageView) {

        // Reads the shown list, which holds the same entry as allItems at this position.
        ArrayList<ImageEntry> pojolist = favoritesManager.findById(items.get(pos).getId(), "fav_gifs");
        if (pojolist.size() == 0) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
        }

    }

    public void removeFavorite(int position)
    {
        // Deletes by id from fav_gifs and confirms with a toast; the caller updates the icon.
        favoritesManager.deleteById(items.get(position).getId(), "fav_gifs");
        Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
    }

    public void addFavorite(int position)
    {
        // Logs event code 2, stores the entry in fav_gifs and confirms with a toast; the caller
        // updates the icon.
        EventLogger logger= new EventLogger(context);
        logger.logEvent(2);
        favoritesManager.addItem(items.get(position), "fav_gifs");
        Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();

    }

    /**
     * Holds the two thumbnail views, the view count text and the favourite, save and share buttons
     * of a GIF tile.
     */
    private class GifViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageMain;
        private ImageView imageBack;
        private TextView viewsText;
        private ImageView favButton;
        private ImageView saveButton;
        private ImageView shareButton;

        private GifViewHolder(View view)
        {
            super(view);
            imageMain = (ImageView) view.findViewById(R.id.imageMain);
            imageBack = (ImageView) view.findViewById(R.id.imageback);
            viewsText = (TextView) view.findViewById(R.id.textView_totviews);

            favButton =(ImageView) view.findViewById(R.id.button_fav);
            saveButton =(ImageView) view.findViewById(R.id.button_save);
            shareButton = (ImageView) view.findViewById(R.id.button_share);

        }
    }


    /**
     * Progress and spacer rows carry no data; their holders only wrap the inflated view.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder
    {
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
     * Holds the views and ad objects for every source, because the same tile can show any of them
     * depending on the rotation step and fallbacks.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout belbelixContainer;
        public RelativeLayout appnextContainer;

        public AdView adMobView;
        public com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder;
        /**
         * Built once per holder and reused for every banner load in it.
         */
        public com.google.android.gms.ads.AdRequest adRequest;



        /**
         * Starts as a do-nothing BannerAd, so the field is not null before BannerAdPool.load
         * replaces it.
         */
        public BannerAd belbelixAd;
        public BannerAdCallback bannerCallback;
        FrameLayout adPlaceholder;
        public NativeAd appnextAd;
        public NativeAdView appnextNativeView;
        public ImageView appnextIcon;
        public TextView appnextTitle;
        public com.appnext.nativeads.MediaView appnextMediaView;
        public Button appnextInstallButton;
        public TextView appnextRating;
        public TextView appnextDescription;
        /**
         * Views handed to Appnext as click targets: the install button and the media view.
         */
        public ArrayList<View> clickableViews;

        public AdViewHolder(View v) {
            super(v);


            adRequest= new com.google.android.gms.ads.AdRequest.Builder().build();
            // Placeholder implementation: every method is empty or returns null or false.
            belbelixAd= new BannerAd()
            {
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

            // Container for AdMob native ads, filled when a native load succeeds.
            adPlaceholder = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);


            adMobView= (AdView) v.findViewById(R.id.adView);
            belbelixContainer = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);;



            appnextNativeView=(NativeAdView) v.findViewById(R.id.na_view);
            appnextIcon=(ImageView) v.findViewById(R.id.na_icon);
            this.appnextTitle=(TextView) v.findViewById(R.id.na_title);
            appnextMediaView=(com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
            appnextInstallButton=(Button) v.findViewById(R.id.install);
            appnextRating=(TextView) v.findViewById(R.id.rating);
            appnextDescription=(TextView) v.findViewById(R.id.description);
            // The install button and media view must be found before they are added here.
            clickableViews=new ArrayList<>();
            clickableViews.add(appnextInstallButton);
            clickableViews.add(appnextMediaView);
            appnextContainer=(RelativeLayout) v.findViewById(R.id.appnextconternative);


        }
    }


    /**
     * Registers each asset view with the install ad view and fills text and icon. It then shows
     * either the video media view or the first static image, and hides the other. Price and store
     * become INVISIBLE when absent, which keeps their space in the layout. setNativeAd comes last,
     * after all asset views are registered.
     */
    private void populateInstallAd(com.google.android.gms.ads.formats.NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView)
    {
        final com.google.android.gms.ads.VideoController vc= nativeAppInstallAd.getVideoController();
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView)adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView)adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView)adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);


        // The ad's video controller decides between the media view and the static image.
        if (vc.hasVideoContent())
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

        // A missing price or store hides its view but keeps the layout's spacing.
        if (nativeAppInstallAd.getPrice() == null)
        {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView)adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }


        if (nativeAppInstallAd.getStore() == null)
        {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView)adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same pattern for content ads: headline, body, call to action and advertiser are set, the
     * first image is used only if at least one exists, and a missing logo is made INVISIBLE.
     * setNativeAd is again called last.
     */
    private void populateContentAd(com.google.android.gms.ads.formats.NativeContentAd nativeContentAd, NativeContentAdView adView)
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
            ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }


        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // With no logo, the logo view keeps its space but shows nothing.
        if (logoImage == null)
        {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        }
        else
        {
            ((ImageView)adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(nativeContentAd);
    }


}
