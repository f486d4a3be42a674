/*
 * Backs a RecyclerView feed of saved images that mixes in ad rows, spacer rows and a progress row,
 * choosing each row's kind from the item's swState string. Image rows open a quotes or memes
 * preview activity after recording the item's title in a FavoritesStore table. They can also share
 * the image, or delete its file on external storage under folderPath. Ad rows rotate through five
 * ad sources using the adapter-wide adStep counter, which advances each time an ad row is bound,
 * and each source falls back to another when it fails to load. The context must be a MainActivity,
 * since image clicks and ad inflation cast it to MainActivity and Activity.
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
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
 * Holds the item list by reference, so the removals in showDeleteDialog also change the list the
 * caller passed in.
 */
public class FeedAdapter4 extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType; they match swState values "0" to "2", and every
     * other swState maps to typeProgress.
     */
    private final int typeImage = 0, typeAd = 1, typeSpace = 2, typeProgress = 3;
    private FavoritesStore imageStorage;
    private List<TitledBitmap> items;
    private Context context;
    private int animationType = 0;
    /**
     * Replaced by the constructor argument. The click handlers compare it with equals: only this
     * exact text selects the quotes preview activity, and any other folder selects the memes one.
     * showDeleteDialog also joins it into the file path.
     */
    private String folderPath = "/Pictures/Quotes_Created";
    /**
     * Selects the ad source for the next bound ad row, cycling 0, 1, 2, 3, 4 and back to 0. It
     * belongs to the adapter, not to a position, so the same row can show a different source each
     * time it is rebound.
     */
    private int adStep = 0;
    private int lastPosition = -1;
    private boolean animateEnabled = true;

    /**
     * Resets adStep so that the first ad row bound gets the AdMob app install ad; the list
     * argument is stored as is, not copied.
     */
    public FeedAdapter4(Context context, ArrayList<TitledBitmap> items, int animationType, String folderPath) {
        this.context = context;
        this.items = items;
        this.animationType = animationType;
        this.folderPath = folderPath;
        this.adStep = 0;
        imageStorage = new FavoritesStore(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // Compared with equals, so only exact strings match. Example: "1" gives typeAd (1) and "2"
        // gives typeSpace (2), while "5", "" or " 1" all fall through to typeProgress (3).
        return
                items.get(position).getSwState().equals("0") ? typeImage :
                        items.get(position).getSwState().equals("1") ? typeAd :
                                        items.get(position).getSwState().equals("2") ? typeSpace : typeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Each view type inflates its own layout; the else branch also takes any unknown type,
        // matching the fallback to typeProgress in getItemViewType.
        if(viewType == typeImage){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_myimages_feed, parent, false);
            vh = new ImageViewHolder(v);
        }else if(viewType == typeAd){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            vh = new FeedAdapter4.AdViewHolder(v);
        }else if(viewType == typeSpace){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            vh = new FeedAdapter4.SpaceViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageMain, imageBack, shareButton, deleteButton;
        private ImageViewHolder(View view) {
            super(view);
            imageMain = (ImageView)view.findViewById(R.id.imageMain);
            imageBack = (ImageView)view.findViewById(R.id.imageback);
            shareButton = (ImageView)view.findViewById(R.id.button_share);
            deleteButton = (ImageView)view.findViewById(R.id.button_delete);
        }
    }

    /**
     * Holds the views of all four ad providers in one layout; onBindViewHolder hides them all
     * first and then shows only the one whose ad loads.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        // AdMob
        public AdRequest adRequest = new AdRequest.Builder().build();
        /**
         * The adRequest above is built once per holder and reused for every banner load; this
         * builder is replaced on each bind at steps 0 and 1.
         */
        public AdLoader.Builder adLoaderBuilder;
        public AdView adView;
        FrameLayout adPlaceholder;
        // Appnext Ad
        public NativeAd appnextAd;
        public ArrayList<View> clickableViews;
        public com.appnext.nativeads.MediaView appnextMedia;
        public NativeAdView appnextAdView;
        public ImageView appnextIcon;
        public TextView appnextTitle, ratingView, descriptionView;
        public Button installButton;
        public RelativeLayout appnextContainer;
        // Belbelix Ad
        public com.belbelix.sdk.banner.listeners.BannerAdCallback belbelixCallback;
        /**
         * Every method of this initial instance returns false or null or does nothing. The field
         * is reassigned from BannerAdPool.load when a Belbelix load runs, and
         * setAutoRefreshEnabled(false) is then called on the returned banner.
         */
        public com.belbelix.sdk.banner.BannerAd belbelixAd = new com.belbelix.sdk.banner.BannerAd() {
            @Override
            public boolean isAutoRefreshEnabled() {
                return false;
            }

            @Override
            public void setAutoRefreshEnabled(boolean b) {

            }

            @Override
            public com.belbelix.sdk.banner.listeners.BannerAdCallback getCallback() {
                return null;
            }

            @Override
            public void setCallback(com.belbelix.sdk.banner.listeners.BannerAdCallback bannerAdCallback) {

            }

            @Override
            public android.view.ViewGroup getContainerView() {
                return null;
            }

            @Override
            public com.belbelix.sdk.mediation.BannerSize getBannerSize() {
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
            public android.content.Context getContext() {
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
        public FrameLayout belbelixContainer;

        public AdViewHolder(View v) {
            super(v);
            // AdMob
            adPlaceholder = (FrameLayout)v.findViewById(R.id.fl_adplaceholder);
            adView = (AdView) v.findViewById(R.id.adView);
            // Belbelix Ad
            belbelixContainer = (FrameLayout)v.findViewById(R.id.adViewBelbelixFeed);
            // Appnext Ad
            appnextAdView = (NativeAdView) v.findViewById(R.id.na_view);
            appnextIcon = (ImageView) v.findViewById(R.id.na_icon);
            appnextTitle = (TextView) v.findViewById(R.id.na_title);
            appnextMedia = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
            installButton = (Button)v.findViewById(R.id.install);
            ratingView = v.findViewById(R.id.rating);
            descriptionView = v.findViewById(R.id.description);
            // These two views, the install button and the Appnext media view, are the ones
            // onAdLoaded registers with Appnext as click targets.
            clickableViews = new ArrayList<>();
            clickableViews.add(installButton);
            clickableViews.add(appnextMedia);
            appnextContainer = (RelativeLayout)v.findViewById(R.id.appnextconternative);
        }
    }

    private class SpaceViewHolder extends RecyclerView.ViewHolder {
        private SpaceViewHolder(View view) {
            super(view);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressViewHolder(View v) { super(v); }
    }

    /**
     * Image rows get new listeners on each bind, and these capture the item and the bind-time
     * position. Ad rows start with every provider container hidden and then begin one load chain,
     * chosen by adStep.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ImageViewHolder) {
                final TitledBitmap item = items.get(position);
                ((ImageViewHolder)holder).imageMain.setImageBitmap(item.getBitmap());

                ((ImageViewHolder)holder).imageMain.setOnClickListener(new View.OnClickListener() {
                    // The two branches store the title the same way and send TIPO normal; they
                    // differ only in the target activity. The launch goes through
                    // MainActivity.launchAfterAd rather than startActivity, so the cast requires
                    // context to be a MainActivity.
                    public void onClick(View v) {
                        if(folderPath.equals("/Pictures/Quotes_Created")) {
                            imageStorage.clearTable("var_image_saved");
                            imageStorage.saveValue(item.getTitle(), "var_image_saved");
                            Intent myIntent = new Intent(context, PreviewQuotesGalleryActivity.class);
                            myIntent.putExtra("TIPO", "normal");
                            ((MainActivity)context).launchAfterAd(myIntent);
                        }else{
                            imageStorage.clearTable("var_image_saved");
                            imageStorage.saveValue(item.getTitle(), "var_image_saved");
                            Intent myIntent = new Intent(context, PreviewMemesGalleryActivity.class);
                            myIntent.putExtra("TIPO", "normal");
                            ((MainActivity)context).launchAfterAd(myIntent);
                        }
                    }
                });

                ((ImageViewHolder)holder).shareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Logs event 4 first. Unlike the image click, the share path starts the
                        // preview activity directly, with TIPO set to share.
                        new EventLogger(context).logEvent(4);
                        if(folderPath.equals("/Pictures/Quotes_Created")) {
                            imageStorage.clearTable("var_image_saved");
                            imageStorage.saveValue(item.getTitle(), "var_image_saved");
                            Intent myIntent = new Intent(context, PreviewQuotesGalleryActivity.class);
                            myIntent.putExtra("TIPO", "share");
                            context.startActivity(myIntent);
                        }else {
                            imageStorage.clearTable("var_image_saved");
                            imageStorage.saveValue(item.getTitle(), "var_image_saved");
                            Intent myIntent = new Intent(context, PreviewMemesGalleryActivity.class);
                            myIntent.putExtra("TIPO", "share");
                            context.startActivity(myIntent);
                        }
                    }
                });

                ((ImageViewHolder)holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Passes the position captured at this bind. notifyDataSetChanged after a
                        // delete rebinds every row, so later clicks see the updated positions.
                        showDeleteDialog(position, item.getTitle());
                    }
                });

            } else if (holder instanceof FeedAdapter4.AdViewHolder) {
                ((AdViewHolder)holder).adPlaceholder.setVisibility(View.GONE);
                ((AdViewHolder)holder).adView.setVisibility(View.GONE);
                ((AdViewHolder)holder).belbelixContainer.setVisibility(View.GONE);
                ((AdViewHolder)holder).appnextContainer.setVisibility(View.GONE);
                // shownStep keeps this bind's step because the switch below advances adStep before
                // the Appnext and Belbelix loads at the end are chosen. Example: adStep 3 on entry
                // becomes 4, while shownStep stays 3 and triggers the Appnext load.
                final int shownStep = adStep;
                switch (adStep){
                    // Step 0 requests a native app install ad from the admob_native_feed unit.
                    // When it loads, it is inflated from ad_app_install with the context's
                    // Activity inflater, filled by populateAppInstallAd and swapped into
                    // adPlaceholder as its only child.
                    case 0:
                        adStep = 1;
                        // Show Admob App Install Ad
                        ((AdViewHolder)holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                    @Override
                                    public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                                        NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context)
                                                .getLayoutInflater()
                                                .inflate(R.layout.ad_app_install, null);
                                        populateAppInstallAd(unifiedNativeAd, adView);
                                        ((AdViewHolder)holder).adPlaceholder.removeAllViews();
                                        ((AdViewHolder)holder).adPlaceholder.addView(adView);
                                        ((AdViewHolder)holder).adPlaceholder.setVisibility(View.VISIBLE);
                                    }
                                });
                        // Video creatives start muted; these options go onto the builder before
                        // the failure listener is added and the loader is built.
                        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                        ((AdViewHolder)holder).adLoaderBuilder.withNativeAdOptions(adOptions);
                        // If the native ad fails, its placeholder stays hidden and the banner
                        // AdView is loaded instead, which passes control to the banner listener
                        // set after the switch.
                        AdLoader adLoader = ((AdViewHolder)holder).adLoaderBuilder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                ((AdViewHolder)holder).adPlaceholder.setVisibility(View.GONE);
                                ((AdViewHolder)holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                            }
                        }).build();
                        adLoader.loadAd(new AdRequest.Builder().build());
                        break;
                    // Step 1 follows the same flow as step 0 but for content ads, which are
                    // inflated from ad_content and filled by populateContentAd, with the same
                    // banner fallback.
                    case 1:
                        adStep = 2;
                        // Show Admob Content Ad
                        ((AdViewHolder)holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                    @Override
                                    public void onContentAdLoaded(NativeContentAd unifiedNativeAd) {
                                        NativeContentAdView adView = (NativeContentAdView) ((Activity) context)
                                                .getLayoutInflater()
                                                .inflate(R.layout.ad_content, null);
                                        populateContentAd(unifiedNativeAd, adView);
                                        ((AdViewHolder)holder).adPlaceholder.removeAllViews();
                                        ((AdViewHolder)holder).adPlaceholder.addView(adView);
                                        ((AdViewHolder)holder).adPlaceholder.setVisibility(View.VISIBLE);
                                    }
                                });
                        VideoOptions videoOptions2 = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptions2 = new NativeAdOptions.Builder().setVideoOptions(videoOptions2).build();
                        ((AdViewHolder)holder).adLoaderBuilder.withNativeAdOptions(adOptions2);
                        AdLoader adLoader2 = ((AdViewHolder)holder).adLoaderBuilder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                ((AdViewHolder)holder).adPlaceholder.setVisibility(View.GONE);
                                ((AdViewHolder)holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                            }
                        }).build();
                        adLoader2.loadAd(new AdRequest.Builder().build());
                        break;
                    // Step 2 loads the banner at once; whether it is shown, and its fallback, are
                    // handled by the listener attached after the switch.
                    case 2:
                        adStep = 3;
                        // Show Admob Banner Ad
                        ((AdViewHolder)holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                        break;
                    // Steps 3 and 4 only advance the counter here; their loads run at the end of
                    // this method, once the Appnext listener and the Belbelix callback exist.
                    case 3:
                        adStep = 4;
                        // Show Appnext Ad (loaded below, once its listener is set)
                        break;
                    case 4:
                        adStep = 0;
                        // Show Belbelix Banner Ad (loaded below, once its callback is set)
                        break;
                }
                // Admob Banner Ad Listener
                ((AdViewHolder)holder).adView.setAdListener(new AdListener() {
                    // Shows the banner when it loads. On failure it hides the banner and requests
                    // a static-only Appnext ad through the NativeAd created later in this same
                    // bind, without touching crossFallbackDone.
                    @Override
                    public void onAdLoaded() {
                        ((AdViewHolder)holder).adView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAdFailedToLoad(int error) {
                        ((AdViewHolder)holder).adView.setVisibility(View.GONE);
                        ((AdViewHolder)holder).appnextAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).setVideoLength(NativeAdRequest.VideoLength.SHORT).setVideoQuality(NativeAdRequest.VideoQuality.LOW));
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
                //Belbelix Banner Ad Callback
                com.belbelix.sdk.Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));
                // Test mode comes from the testing_on_off string through Boolean.parseBoolean, so
                // any text other than true (ignoring case) turns it off. The one-element array
                // lets both anonymous listeners below share and change one flag for this bind.
                final boolean[] crossFallbackDone = {false};
                ((AdViewHolder)holder).belbelixCallback = new com.belbelix.sdk.banner.listeners.BannerAdCallback() {
                    @Override
                    public void onAdLoaded(com.belbelix.sdk.banner.BannerAd ad) {
                        ((AdViewHolder)holder).belbelixContainer.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAdFailed(com.belbelix.sdk.banner.BannerAd ad, com.belbelix.sdk.mediation.ResponseStatus responseStatus) {
                        ((AdViewHolder)holder).belbelixContainer.setVisibility(View.GONE);
                        // The flag allows only one cross-load between Belbelix and Appnext per
                        // bind. Trace at step 4: Belbelix fails, the flag is set and Appnext
                        // loads; if Appnext then errors, the flag stops a second Belbelix load.
                        if (crossFallbackDone[0]) return;
                        crossFallbackDone[0] = true;
                        ((AdViewHolder)holder).appnextAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).setVideoLength(NativeAdRequest.VideoLength.SHORT).setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                    }
                    @Override
                    public void onAdOpened(com.belbelix.sdk.banner.BannerAd ad) {
                    }
                    @Override
                    public void onAdClicked(com.belbelix.sdk.banner.BannerAd ad) {
                    }
                    @Override
                    public void onAdClosed(com.belbelix.sdk.banner.BannerAd ad) {
                    }
                };

                // Appnext Ad Listener
                ((AdViewHolder)holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
                ((AdViewHolder)holder).appnextAd.setPrivacyPolicyColor(0);
                ((AdViewHolder)holder).appnextAd.setAdListener(new NativeAdListener() {
                    // Fills the icon, title, media, rating and description from the loaded ad. It
                    // then registers the clickable views and the NativeAdView, and only after that
                    // makes the container visible.
                    @Override
                    public void onAdLoaded(NativeAd ad) {
                        super.onAdLoaded(ad);
                        ad.downloadAndDisplayImage(((AdViewHolder)holder).appnextIcon, ad.getIconURL());
                        ((AdViewHolder)holder).appnextTitle.setText(ad.getAdTitle());
                        ad.setMediaView(((AdViewHolder)holder).appnextMedia);
                        ((AdViewHolder)holder).ratingView.setText(ad.getStoreRating());
                        ((AdViewHolder)holder).descriptionView.setText(ad.getAdDescription());
                        ad.registerClickableViews(((AdViewHolder)holder).clickableViews);
                        ad.setNativeAdView(((AdViewHolder)holder).appnextAdView);
                        ((AdViewHolder)holder).appnextContainer.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAdClicked(NativeAd ad) {
                        super.onAdClicked(ad);
                    }
                    @Override
                    public void onError(NativeAd ad, AppnextError error) {
                        super.onError(ad, error);
                        ((AdViewHolder)holder).appnextContainer.setVisibility(View.GONE);
                        // On error it hides the Appnext container and, unless a cross-load already
                        // ran in this bind, loads a 300x250 Belbelix banner into belbelixContainer
                        // with auto refresh turned off.
                        if (crossFallbackDone[0]) return;
                        crossFallbackDone[0] = true;
                        ((AdViewHolder)holder).belbelixAd = com.belbelix.sdk.banner.BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder)holder).belbelixContainer, com.belbelix.sdk.mediation.BannerSize.BANNER_SIZE_300x250, ((AdViewHolder)holder).belbelixCallback);
                        ((AdViewHolder)holder).belbelixAd.setAutoRefreshEnabled(false);
                    }
                    @Override
                    public void adImpression(NativeAd ad) {
                        super.adImpression(ad);
                    }
                });
                // Uses shownStep, because adStep already holds the next step. Step 3 starts
                // Appnext with static-only creatives, and step 4 loads the Belbelix banner with
                // the callback set just above.
                if (shownStep == 3) {
                    ((AdViewHolder)holder).appnextAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY).setVideoLength(NativeAdRequest.VideoLength.SHORT).setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                } else if (shownStep == 4) {
                    ((AdViewHolder)holder).belbelixAd = com.belbelix.sdk.banner.BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdViewHolder)holder).belbelixContainer, com.belbelix.sdk.mediation.BannerSize.BANNER_SIZE_300x250, ((AdViewHolder)holder).belbelixCallback);
                    ((AdViewHolder)holder).belbelixAd.setAutoRefreshEnabled(false);
                }
            }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids equal positions, so an item's id shifts when an earlier item is removed.
     */
    @Override
    public long getItemId(int position){
        return position;
    }

    /**
     * True only for the index one past the last item, which getItemCount never includes as a row.
     * Example: with 10 items, only position 10 is the footer.
     */
    public boolean isFooterPosition(int position){
        return position == items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any scroll-state change clears animateEnabled, and nothing in this adapter sets it back
        // to true.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void showDeleteDialog(final int position, final String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getText(R.string.create_images_confirm_delete));
        alertDialog.setMessage(context.getResources().getText(R.string.create_images_sure_delete) + " " + title + "?");
        alertDialog.setPositiveButton(context.getResources().getText(R.string.create_images_button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // folderPath begins with a slash, so the joined string has a doubled separator,
                // which java.io.File collapses. Example: title a.png with the default folder gives
                // the external storage root followed by /Pictures/Quotes_Created/a.png.
                File file = new File (Environment.getExternalStorageDirectory() + File.separator + folderPath + File.separator + title);
                file.delete();
                Toast.makeText(context, context.getResources().getText(R.string.create_images_deleted), Toast.LENGTH_SHORT).show();
                // The toast and the removal happen whatever delete() returns. notifyDataSetChanged
                // rebinds all rows, which also advances adStep for each ad row rebound and can
                // change their ad source.
                items.remove(position);
                notifyDataSetChanged();
            }
        });
        alertDialog.setNegativeButton(context.getResources().getText(R.string.create_images_button_not), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Each asset view is registered with the NativeAppInstallAdView before its text or image
        // is set, and setNativeAd comes last, tying the registered views to this ad.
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
        // With video content, the MediaView shows it and the image view is hidden. Otherwise the
        // first entry from getImages fills the image view and the MediaView is hidden.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // A missing price or store is set INVISIBLE rather than GONE, so the layout keeps their
        // space.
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
        // The image is set only when at least one image came back; with none, the image view keeps
        // what the layout gave it.
        if (images.size() > 0) {((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());}
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A missing logo is made INVISIBLE, keeping its space in the layout; otherwise the logo
        // drawable is set and the view is made visible.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view is registered and filled, as in
        // populateAppInstallAd.
        adView.setNativeAd(nativeContentAd);
    }
}
