/*
 * Feeds a RecyclerView grid of wallpaper entries, revealing the caller's full list one page at a
 * time and mixing ad rows in among the pictures. The constructor copies the first page into
 * displayedItems. A scroll listener added by attachLoadMoreListener calls loadMore near the end of
 * the list; after a delay, loadMore appends the next slice of allItems and notifies the grid.
 * Because only those two places add entries, displayedItems stays a leading slice of allItems and
 * one position indexes both lists alike. Each entry's swState string picks the row type: image
 * rows bind pictures, favourite toggling and preview launches through FavoritesStore, while ad
 * rows take the next step of a shared rotation across Google Mobile Ads, Appnext and Belbelix,
 * falling back between networks on failure. setLayoutManager must be called before scrolling
 * starts, because the load-more listener reads that manager.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.rentalin.sadwallpapers.util.AnimationHelper;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.ArrayList;
import java.util.List;
import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Paging state, the ad rotation counter and the animation cursor all live in instance fields, so a
 * new adapter instance starts all three from scratch.
 */
public class FeedAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows currently shown, and the size that getItemCount reports. The constructor and loadMore
     * are the only writers, and they only append entries taken in order from the start of
     * allItems.
     */
    private List<ImageEntry> displayedItems;
    /**
     * Holds the caller's list by reference, without a copy. getItemViewType and image binding read
     * it by position, which works because bound positions stay below displayedItems' size and that
     * list mirrors the first entries of this one.
     */
    private List<ImageEntry> allItems;
    /**
     * Image clicks cast this to MainActivity or else ItemCategoryMemesActivity, and ad rows cast
     * it to Activity for inflation and Belbelix loading, so it must be one of those activities.
     */
    private Context context;

    /**
     * Scroll snapshot overwritten on each onScrolled call and compared there to decide when the
     * next page should load.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder: swState "0"
     * maps to image, "1" to ad, "2" to spacer, and any other value to the progress row.
     */
    private final int VIEW_TYPE_IMAGE = 0;
    private final int VIEW_TYPE_AD = 1;
    private final int VIEW_TYPE_SPACE = 2;
    private final int VIEW_TYPE_PROGRESS = 3;

    /**
     * Indicator owned by the caller; it is shown while loadMore waits and hidden when the delayed
     * append runs.
     */
    private ProgressBar progressBarMore;
    /**
     * Passed unchanged to AnimationHelper.animate for every row that reaches the animation call.
     */
    private int animationType=0;
    /**
     * Rotation step shared by all ad rows. Each ad bind reads it and advances it through 0, 1, 2,
     * 3, 4 and back to 0, so five consecutive ad binds use five different ad sources.
     */
    private int adState = 0;
    /**
     * Number of entries added per page; the constructor's argument replaces this default.
     */
    private int pageSize = 10;
    /**
     * Stops the scroll listener from starting another load. The delayed task clears it after a
     * full page, but leaves it true permanently once a short last slice is appended.
     */
    private boolean isLoadingMore = false;
    /**
     * Slack added to the first visible position in the near-end test; the worked example sits at
     * the test itself.
     */
    private int visibleThreshold = 1;
    /**
     * Highest position already handed to AnimationHelper. Starting at -1 lets position 0 qualify.
     */
    private int lastAnimatedPosition = -1;
    /**
     * The scroll-state listener from onAttachedToRecyclerView clears this and nothing in this
     * class sets it back to true. Only rows bound before the first scroll-state change get their
     * position-based animation.
     */
    private boolean animateEnabled = true;

    /**
     * Supplies the item count and first visible position to the load-more listener; assigned
     * through setLayoutManager.
     */
    private GridLayoutManager layoutManager;
    /**
     * Backs two tables: fav_memes for favourites, and var_image, which receives the chosen entry
     * just before the preview screen is launched.
     */
    private FavoritesStore localDatabase;

    /**
     * Shows the first page immediately by copying min(pageSize, items.size()) entries. For
     * example, pageSize 10 with 4 items copies 4, and with 25 items copies 10. adState starts at
     * 0, so the first ad row bound requests a native app-install ad.
     */
    public FeedAdapter2(Context context, ArrayList<ImageEntry> items, int animationType, ProgressBar progressBar, int pageSize) {
        displayedItems = new ArrayList<>();
        this.context = context;
        allItems = items;
        this.animationType = animationType;
        progressBarMore = progressBar;
        this.pageSize = pageSize;
        localDatabase = new FavoritesStore(this.context);



        adState = 0;

        if(items.size() >= pageSize){
            for(int i = 0; i < pageSize; i++) {
                displayedItems.add(items.get(i));
            }
        }else{
            for(int i = 0; i < items.size(); i++) {
                displayedItems.add(items.get(i));
            }
        }



    }

    /**
     * Must be called before the listener from attachLoadMoreListener first fires, since that
     * listener dereferences this manager on every scroll event.
     */
    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Adds a listener that starts paging. Loads are serialized by isLoadingMore, which is set
     * right after loadMore schedules its work and cleared only when the delayed task appends a
     * full page.
     */
    public void attachLoadMoreListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Child count is the number of row views currently laid out, used as the
                // visible-window size.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                // Near-end test. With 20 items, 6 on screen and the first visible at 13: 20 - 6 =
                // 14 <= 13 + 1, so the next page loads. With the first visible at 12, 14 > 13 and
                // nothing happens.
                if (!isLoadingMore && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {

                    loadMore();
                    // Setting the flag after the call works because loadMore only schedules its
                    // append. The delayed task later overwrites this flag, so scroll events in
                    // between cannot start a second load.
                    isLoadingMore = true;


                }
            }
        });
    }

    /**
     * Shows the progress bar, then after a fixed 2500 ms delay appends up to pageSize entries and
     * hides it. Both Handlers bind to the calling thread's Looper, so this must be called on a
     * Looper thread such as the main thread the scroll listener runs on.
     */
    public void loadMore() {
        Log.d("MainActivity_", "onLoadMore");

        showProgress(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                showProgress(false);

                // The next unread index equals the shown count, because displayedItems always
                // mirrors the start of allItems.
                int start = getItemCount();
                int end = start + pageSize;

                // Full page available. Example: 10 shown, pageSize 10, 25 total gives indices 10
                // to 19, and paging stays enabled. When end equals allItems.size() exactly, this
                // branch still runs, so one more load happens later, adds nothing and then
                // latches.
                if (end <= allItems.size()) {
                    for (int i = start; i < end; i++) {
                        displayedItems.add(allItems.get(i));
                    }

                    setMoreLoading(false);

                }else {

                    // Short or empty last page. With 20 shown and 25 total, only indices 20 to 24
                    // are added; with 20 of 20, nothing is added.
                    for (int i = start; i < allItems.size(); i++) {
                        displayedItems.add(allItems.get(i));
                    }

                    // Leaving the flag true stops the scroll listener from ever loading again,
                    // since allItems has nothing past this point.
                    setMoreLoading(true);

                }
                // The count is the number of entries actually added this time, which can be zero
                // on the final call.
                notifyItemRangeInserted(start, getItemCount() - start);

            }
        }, 2500);

    }

    /**
     * True blocks the scroll listener from starting a load; false allows the next one.
     */
    public void setMoreLoading(boolean isMoreLoading) {
        this.isLoadingMore = isMoreLoading;
    }

    /**
     * Showing is posted to the current Looper, while hiding happens at once. The show from
     * loadMore is posted before its 2500 ms delayed task on the same Looper, so it runs before
     * that task hides the bar again.
     */
    public void showProgress(boolean isProgress){

        if(isProgress){

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressBarMore.setVisibility(View.VISIBLE);
                    }
                });


        } else{
            progressBarMore.setVisibility(View.GONE);
        }

    }


    /**
     * The type comes from the swState string of the entry at the same position in allItems. It is
     * compared with equals, so swState must be non-null.
     */
    @Override
    public int getItemViewType(int position) {
        if(allItems.get(position).getSwState().equals("0")){
            return VIEW_TYPE_IMAGE;
        }else{
            if(allItems.get(position).getSwState().equals("1")){
                return VIEW_TYPE_AD;
            }else {
                if(allItems.get(position).getSwState().equals("2")){
                    return VIEW_TYPE_SPACE;
                }else {
                    return VIEW_TYPE_PROGRESS;
                }
            }
        }
    }

    /**
     * Inflates one of four layouts by type. Any type other than image, ad or space gets the
     * progress layout. Views are inflated without attaching, leaving the RecyclerView to add them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed, parent, false);
            viewHolder = new ImageViewHolder(view);
        }else{
            if (viewType == VIEW_TYPE_AD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
                viewHolder = new AdViewHolder(view);
            }else {
                if(viewType == VIEW_TYPE_SPACE){
                    View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
                    viewHolder = new SpaceViewHolder(v2);
                }else
                {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
                    viewHolder = new ProgressViewHolder(view);
                }
            }
        }

        return viewHolder;




    }

    /**
     * Image rows get pictures, the view counter, favourite state and click handlers. Ad rows reset
     * their containers and request an ad from the source picked by the shared rotation. Every row
     * type then passes through animateItem.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


       if(holder instanceof ImageViewHolder){

            // Refreshes the heart icon from the store on every bind, since a recycled holder may
            // still show the previous entry's state.
            updateFavIcon(position,((ImageViewHolder) holder).favButton);





            // Captured as final so the click handlers below act on the entry bound now, even
            // though they run later.
            final ImageEntry entry = allItems.get(position);
            ((ImageViewHolder) holder).viewsText.setText(entry.getViews());
            // Spaces in the URL become %20 before loading. thumbnail(0.01f) first shows a copy
            // scaled to one hundredth of the target size while the full image loads.
            Glide.with(context).load(entry.getImage().replace(" ", "%20")).thumbnail(0.01f).into(((ImageViewHolder) holder).mainImage);
            // The backdrop loads the thumbnail URL through a blur transformation with radius 15
            // and sampling 2, so a blurred copy sits behind the main picture.
            Glide.with(context).load(entry.getImageThumb().replace(" ", "%20")).thumbnail(0.01f).apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2))).into(((ImageViewHolder) holder).backImage);

            ((ImageViewHolder) holder).mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                                                    // Empties var_image before adding, so earlier
                                                    // selections do not remain there when the preview
                                                    // opens.
                                                    localDatabase.clearTable("var_image");

                                                    localDatabase.addItem(entry, "var_image");

                                                    Intent i = new Intent(context, PreviewMemesActivity.class);
                                                    // TIPO normal marks a plain picture tap; the save
                                                    // and share buttons differ from this path only in
                                                    // this extra and in logging an event first.
                                                    i.putExtra("TIPO", "normal");

                                                    // MainActivity routes the launch through
                                                    // launchAfterAd. Any other context is cast to
                                                    // ItemCategoryMemesActivity and uses launchWithAd.
                                                    if (context instanceof MainActivity) {
                                                        ((MainActivity) context).launchAfterAd(i);

                                                    } else {
                                                        ((ItemCategoryMemesActivity) context).launchWithAd(i);

                                                    }

                }
            });

            ((ImageViewHolder) holder).saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                                                    // Logs event code 4 before the same var_image
                                                    // hand-off and launch used for a picture tap.
                                                    EventLogger logger = new EventLogger(context);
                                                    logger.logEvent(4);

                                                    localDatabase.clearTable("var_image");

                                                    localDatabase.addItem(entry, "var_image");

                                                    Intent i = new Intent(context, PreviewMemesActivity.class);
                                                    i.putExtra("TIPO", "save");

                                                    if (context instanceof MainActivity) {
                                                        ((MainActivity) context).launchAfterAd(i);

                                                    } else {
                                                        ((ItemCategoryMemesActivity) context).launchWithAd(i);

                                                    }

                }
            });

            ((ImageViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                                                    // Same logging and hand-off as the save button; only
                                                    // the TIPO value share differs.
                                                    EventLogger logger = new EventLogger(context);
                                                    logger.logEvent(4);

                                                    localDatabase.clearTable("var_image");

                                                    localDatabase.addItem(entry, "var_image");

                                                    Intent i = new Intent(context, PreviewMemesActivity.class);
                                                    i.putExtra("TIPO", "share");

                                                    if (context instanceof MainActivity) {
                                                        ((MainActivity) context).launchAfterAd(i);

                                                    } else {
                                                        ((ItemCategoryMemesActivity) context).launchWithAd(i);

                                                    }

                }
            });

            ((ImageViewHolder) holder).favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. This stays correct because entries
                    // are only appended, so earlier positions keep their entries.
                    String sadID = allItems.get(position).getId();

                    // An empty result means the entry is not yet a favourite.
                    ArrayList<ImageEntry> lista = localDatabase.findById(sadID,"fav_memes");

                    // Not stored yet: addFavorite logs, stores and toasts, and the icon switches
                    // to the filled drawable at once instead of waiting for the next bind.
                    if (lista.size() == 0) {

                                                    //Añadir a favorito
                                                    addFavorite(position);
                                                    ((ImageViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
                    } else {

                        // Removal happens only when the first match carries this same id;
                        // otherwise the icon is left unchanged.
                        if (lista.get(0).getId().equals(sadID)) {
                            //Significa que ya estaba en favorito
                            removeFavorite(position);

                                                    ((ImageViewHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));

                                                }

                    }
                }
            });




        }else{
            // A recycled ad holder may still show an earlier ad, so all four containers are hidden
            // first. Each container becomes visible again only when its own network reports a
            // loaded ad.
            if(holder instanceof AdViewHolder){

                ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                ((AdViewHolder) holder).adView.setVisibility(View.GONE);
                ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
                ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);


               // Keeps the step read before the switch advances adState. Steps 3 and 4 are acted
               // on only after the Appnext and Belbelix objects are built further down.
               final int shownStep = adState;
               switch(adState){
                   // Step 0: a Google native app-install ad placed in adPlaceholder. If it fails,
                   // the holder's banner adView is tried instead.
                   case 0:{
                        adState = 1;

                       ((AdViewHolder) holder).adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                               .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                   @Override
                                   public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                                       // Inflated without a parent through the context cast to
                                       // Activity. The placeholder is emptied first, so only this
                                       // ad view remains in it.
                                       NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater()
                                               .inflate(R.layout.ad_app_install, null);

                                       bindAppInstallAd(appInstallAd, nativeAppInstallAdView);

                                       ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                       ((AdViewHolder) holder).adPlaceholder.addView(nativeAppInstallAdView);
                                       ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);



                                   }
                               });

                       // Any video inside the native ad starts muted.
                       VideoOptions videoOptions = new VideoOptions.Builder()
                               .setStartMuted(true)
                               .build();

                       NativeAdOptions adOptions = new NativeAdOptions.Builder()
                               .setVideoOptions(videoOptions)
                               .build();

                       ((AdViewHolder) holder).adLoader.withNativeAdOptions(adOptions);

                       // withNativeAdOptions and withAdListener configure the builder stored on
                       // the holder, and build() creates the loader that issues the request.
                       AdLoader adLoader = ((AdViewHolder) holder).adLoader.withAdListener(new AdListener() {
                           @Override
                           public void onAdFailedToLoad(int errorCode) {
                               ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                               ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);

                           }


                       }).build();

                       adLoader.loadAd(new AdRequest.Builder().build());






                     break;
                   }
                   // Step 1: the same flow as step 0, but it requests a native content ad and
                   // binds it with bindContentAd.
                   case 1:{
                       adState = 2;

                       ((AdViewHolder) holder).adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                               .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                   @Override
                                   public void onContentAdLoaded(NativeContentAd contentAd) {

                                       // Same inflation and placement as the app-install ad, using
                                       // the content-ad layout instead.
                                       NativeContentAdView contentntAdView = (NativeContentAdView) ((Activity) context).getLayoutInflater()
                                               .inflate(R.layout.ad_content, null);
                                       bindContentAd(contentAd, contentntAdView);

                                       ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                       ((AdViewHolder) holder).adPlaceholder.addView(contentntAdView);
                                       ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);

                                   }
                               });

                       VideoOptions videoOptions = new VideoOptions.Builder()
                               .setStartMuted(true)
                               .build();

                       NativeAdOptions adOptions = new NativeAdOptions.Builder()
                               .setVideoOptions(videoOptions)
                               .build();


                       ((AdViewHolder) holder).adLoader.withNativeAdOptions(adOptions);

                       // A failed content ad falls back to the banner, exactly as in step 0.
                       AdLoader adLoader2 = ((AdViewHolder) holder).adLoader.withAdListener(new AdListener() {
                           @Override
                           public void onAdFailedToLoad(int errorCode) {
                               ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                               ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);

                           }
                       }).build();

                       adLoader2.loadAd(new AdRequest.Builder().build());
                       break;
                   }
                   // Step 2: the banner alone. Its listener, set below, shows it on load or moves
                   // on to Appnext on failure.
                   case 2:{
                       adState = 3;
                       ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                       break;
                   }
                   // Step 3 only advances the counter here; the Appnext request is made after its
                   // NativeAd is created below.
                   case 3:{
                       adState = 4;
                       break;
                   }
       				// Step 4 wraps the rotation back to 0; the Belbelix request is made further
       				// down.
       				case 4:

       					adState = 0;



       					break;
               }

                // Shared by this bind's Appnext and Belbelix failure handlers, so those two fall
                // back to each other at most once. The banner failure handler does not check it.
                // Example: native fails, banner fails and requests Appnext, Appnext errors, sets
                // the flag and loads Belbelix, then Belbelix fails and stops.
                final boolean[] crossFallbackDone = {false};
                ((AdViewHolder) holder).adView.setAdListener(new AdListener() {
                    // Set on every ad bind, replacing the listener from the holder's earlier use.
                    // The handlers read holder.appnextAd when they run, not when the listener is
                    // set.
                    @Override
                    public void onAdLoaded() {
                        ((AdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                    }

                    // A failed banner hides itself and requests a static-only Appnext ad with
                    // short, low-quality video settings.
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

         	// Test mode comes from a string resource. Boolean.parseBoolean yields true only for
         	// the text true, ignoring case; any other text means false.
         	Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));



            ((AdViewHolder) holder).belbelixCallback =   new BannerAdCallback() {
         							// Kept on the holder so the step 4 request and the Appnext
         							// error fallback pass the same callback to BannerAdPool.load.
         							@Override
         							public void onAdLoaded(@NonNull BannerAd banner) {



         									((AdViewHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);


         							}

         							@Override
         							public void onAdFailed(@NonNull BannerAd banner, @NonNull ResponseStatus status) {

         									((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
         									// Ends the chain after one cross fallback. If Appnext
         									// already handed off to Belbelix, a Belbelix failure
         									// leaves the row empty.
         									if (crossFallbackDone[0]) return;
         									crossFallbackDone[0] = true;

         									((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest()
         											.setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
         											.setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
         											.setVideoLength(NativeAdRequest.VideoLength.SHORT)
         											.setVideoQuality(NativeAdRequest.VideoQuality.LOW));

         							}

         							@Override
         							public void onAdOpened(@NonNull BannerAd banner) {

         							}

         							@Override
         							public void onAdClicked(@NonNull BannerAd banner) {

         							}

         							@Override
         							public void onAdClosed(@NonNull BannerAd banner) {

         							}


         				};

         				((AdViewHolder) holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));

         				((AdViewHolder) holder).appnextAd.setPrivacyPolicyColor(0);

         				((AdViewHolder) holder).appnextAd.setAdListener(new NativeAdListener() {
         					@Override
         					public void onAdLoaded(NativeAd nativeAd) {
         					super.onAdLoaded(nativeAd);

         					// Fills the Appnext icon, title, media, rating and description from
         					// the loaded ad, registers the install button and media view as click
         					// targets, and attaches the native ad view before the container is
         					// revealed.
         					nativeAd.downloadAndDisplayImage(((AdViewHolder) holder).iconView, nativeAd.getIconURL());
         					((AdViewHolder) holder).titleView.setText(nativeAd.getAdTitle());
         					nativeAd.setMediaView(((AdViewHolder) holder).mediaView);
         					((AdViewHolder) holder).ratingView.setText(nativeAd.getStoreRating());
         					((AdViewHolder) holder).descriptionView.setText(nativeAd.getAdDescription());
         					nativeAd.registerClickableViews(((AdViewHolder) holder).clickableViews);

         					nativeAd.setNativeAdView(((AdViewHolder) holder).nativeAdView);

         						((AdViewHolder) holder).appnextContainer.setVisibility(View.VISIBLE);



         					}

         					@Override
         					public void onAdClicked(NativeAd  nativeAd) {
         						super.onAdClicked(nativeAd);
         					}

         					@Override
         					public void onError(NativeAd nativeAd, AppnextError appnextError) {
         										super.onError(nativeAd, appnextError);

         										((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
         										// Same once-only guard as the Belbelix failure
         										// handler. A first Appnext error instead loads a
         										// 300x250 Belbelix banner into its container.
         										if (crossFallbackDone[0]) return;
         										crossFallbackDone[0] = true;



         										((AdViewHolder) holder).belbelixBanner = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder) holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).belbelixCallback);

         										((AdViewHolder) holder).belbelixBanner.setAutoRefreshEnabled(false);



         					}

         					@Override
         					public void adImpression(NativeAd nativeAd) {
         					super.adImpression(nativeAd);
         					}
         				});
                // Steps 3 and 4 start their network directly here. Steps 0 to 2 reach Appnext and
                // Belbelix only through the failure handlers above.
                if (shownStep == 3) {
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                } else if (shownStep == 4) {
                    ((AdViewHolder) holder).belbelixBanner = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder) holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).belbelixCallback);
                    ((AdViewHolder) holder).belbelixBanner.setAutoRefreshEnabled(false);
                }



            }



        }

       // Runs for every row type, including spacer and progress rows.
       animateItem(holder.itemView, position);

    }


    /**
     * Counts only revealed entries, so the grid never binds a position past the current page.
     */
    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    /**
     * Returns the position itself, so an id names a slot rather than a particular entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Carries the views for every fallback network in one layout plus the per-row ad objects. Each
     * recycled ad row therefore keeps its own loader builder, banner, Appnext ad and Belbelix
     * banner.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {



        /**
         * Built once per holder and reused for every banner load this row makes, including
         * fallbacks from native ads.
         */
        public AdRequest adRequest = new AdRequest.Builder().build();
        FrameLayout adPlaceholder;
        /**
         * Stores a builder rather than a built loader. It is replaced on steps 0 and 1 and built
         * only when the request is made.
         */
        public AdLoader.Builder adLoader;
        public AdView adView;
        public FrameLayout belbelixContainer;
        public BannerAdCallback belbelixCallback;

        public NativeAd appnextAd;
        public NativeAdView nativeAdView;
        public ImageView iconView;
        public TextView titleView;
        public com.appnext.nativeads.MediaView mediaView;
        public Button installButton;
        public TextView ratingView;
        public TextView descriptionView;
        public ArrayList<View> clickableViews;

        public RelativeLayout appnextContainer;

        	 /**
        	  * Initial value whose methods do nothing and whose getters return null or false.
        	  * BannerAdPool.load replaces it whenever a Belbelix request is made for this row.
        	  */
        	 public BannerAd belbelixBanner = new BannerAd() {
         				 		@Override
         						public void onActivityResumed() {

         						}

         						@Override
         						public void onActivityPaused() {

         						}

         						@Override
         						public void onActivityDestroyed() {

         						}

         						@Override
         						@NonNull
         						public String getAdUnitId() {
         								return null;
         						}

         						@Override
         						@NonNull
         						public BannerSize getBannerSize() {
         								return null;
         						}

         						@Override
         						@NonNull
         						public Context getContext() {
         								return null;
         						}

         						@Override
         						public void reloadAd() {

         						}

         						@Nullable
         						@Override
         						public BannerAdCallback getCallback() {
         								return null;
         						}

         						@Override
         						public void setCallback(@Nullable BannerAdCallback bannerAdCallback) {

         						}

         						@Nullable
         						@Override
         						public ViewGroup getContainerView() {
         								return null;
         						}

         						@Override
         						public boolean isAutoRefreshEnabled() {
         								return false;
         						}

         						@Override
         						public void setAutoRefreshEnabled(boolean enabled) {

         						}

         						@Override
         						public boolean isReady() {
         								return false;
         						}

         				};


        /**
         * Looks up every ad container and Appnext asset view once per holder. Only the install
         * button and media view go into the Appnext click list.
         */
        public AdViewHolder(View v) {
            super(v);
            adPlaceholder = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
            adView = (AdView) v.findViewById(R.id.adView);
            belbelixContainer = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);

            nativeAdView = (NativeAdView) v.findViewById(R.id.na_view);
      			iconView = (ImageView) v.findViewById(R.id.na_icon);
      			titleView = (TextView) v.findViewById(R.id.na_title);
      			mediaView = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
      			installButton = (Button) v.findViewById(R.id.install);
      			ratingView = (TextView) v.findViewById(R.id.rating);
      			descriptionView = (TextView) v.findViewById(R.id.description);

             clickableViews = new ArrayList<>();
      			clickableViews.add(installButton);
      			clickableViews.add(mediaView);


            appnextContainer = (RelativeLayout) v.findViewById(R.id.appnextconternative);
        }
    }

    /**
     * Views for one wallpaper row: the main picture, its blurred backdrop, the view counter and
     * the three action icons.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView mainImage;
        private ImageView backImage;
        private TextView viewsText;

        private ImageView favButton;
        private ImageView saveButton;
        private ImageView shareButton;


        private ImageViewHolder(View view) {
            super(view);
            mainImage = (ImageView) view.findViewById(R.id.imageMain);
            backImage = (ImageView) view.findViewById(R.id.imageback);
            viewsText = (TextView) view.findViewById(R.id.textView_totviews);

            favButton = (ImageView) view.findViewById(R.id.button_fav);
            saveButton = (ImageView) view.findViewById(R.id.button_save);
            shareButton = (ImageView) view.findViewById(R.id.button_share);
        }
    }


    /**
     * Spacer and progress rows bind no content; onBindViewHolder only passes them to animateItem.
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
     * Any scroll-state change, including the first drag, turns animation off for rows bound
     * afterwards. The listener is added each time the adapter is attached.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Set animation state
                animateEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Hands each position to AnimationHelper at most once, and only while moving forward. Example:
     * after binding 0 to 5 with animation on, scrolling back to 2 does nothing, while a new row 6
     * bound after scrolling is passed -1 instead of 6.
     */
    private void animateItem(View view, int position) {

        if (position > lastAnimatedPosition) {


            if (animateEnabled) {
                // Animate
                AnimationHelper.animate(view, position, animationType);
            } else {
                // Don't animate
                AnimationHelper.animate(view, -1, animationType);
            }

            // Recorded in both branches, so a row bound with animation off still counts as
            // handled.
            lastAnimatedPosition = position;
        }

    }

    /**
     * Looks up favourite state by the id of the entry at this position in displayedItems. An empty
     * lookup selects the off drawable, and any match selects the on drawable.
     */
    public void updateFavIcon(int pos, ImageView boton){

        String sadID = displayedItems.get(pos).getId();

        ArrayList<ImageEntry> lista = localDatabase.findById(sadID,"fav_memes");

        if (lista.size() == 0) {
            //No esta guardado, entonces colocaremos el icono correcto
            boton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            boton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
        }

    }

    /**
     * Deletes by the id of the entry at pos and confirms with a toast; the caller updates the
     * icon.
     */
    public void removeFavorite(int pos) {
        localDatabase.deleteById(displayedItems.get(pos).getId(),"fav_memes");
        Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();

    }

    /**
     * Logs event code 2, stores the entry in fav_memes and confirms with a toast; the caller
     * updates the icon.
     */
    public void addFavorite(int pos) {

        //FAVORITE STAT TRACKING
        EventLogger logger = new EventLogger(context);
        logger.logEvent(2);

        localDatabase.addItem(displayedItems.get(pos),"fav_memes");
        Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();

    }


    /**
     * Registers each asset view with the content-ad view and fills the texts. It shows the first
     * image only if one exists and the logo only when present, then attaches the ad last, after
     * all asset views are registered.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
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
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space in the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Uses the MediaView when the ad has video and the plain image otherwise, hiding whichever is
     * unused. The image path reads the first image, so it expects at least one. A missing price or
     * store is hidden but keeps its space.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The video controller is queried only to choose between the media view and the static
        // image.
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

        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        }else{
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

        // Attached after every asset view is set, as in bindContentAd.
        adView.setNativeAd(nativeAppInstallAd);
    }


}
