/*
 * Feeds a RecyclerView with a mixed list of category cards, ad rows, spacer rows and loading rows,
 * choosing each row's kind from its CategoryItem type string. Category cards show a title in the
 * stored language, a view count and an icon for the content type. A tap either opens the matching
 * category activity through MainActivity.launchAfterAd or, on every 21st tap, a share dialog; the
 * tapped item is handed over through the FavoritesStore table "var_cat". Ad rows follow a
 * five-step cycle kept in the adapter, each step starting a different ad request, and some
 * failures fall back to another ad source. The caller's list is changed in place by addLoadingItem
 * and removeLoadingItems, which also notify the view.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.rentalin.sadwallpapers.activities.ItemCategoryMemesActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryQuotesActivity;
import com.rentalin.sadwallpapers.activities.ItemCategoryWallpapersActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.dialogs.ShareDialog;
import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.util.AnimationHelper;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps adapter-wide mutable state (the ad cycle step, the highest animated position and the
 * animation flag) that changes as rows are bound. What a row shows can therefore depend on the
 * order in which RecyclerView binds rows, not only on the row's position.
 */
public class MixedContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int viewTypeCategory = 0;
    private final int viewTypeAds = 1;
    private final int viewTypeSpace = 2;
    private final int viewTypeProgress = 3;
    /**
     * The list object passed to the constructor is stored itself, not copied, so the adapter's
     * adds and removes change the caller's list.
     */
    private List<CategoryItem> items;
    /**
     * Passed unchanged to AnimationHelper.animate for every animated row.
     */
    private int animationType = 0;
    /**
     * Takes the values 0 to 4 and moves one step each time an ad row is bound, wrapping from 4
     * back to 0.
     */
    private int adCycleStep = 0;
    private Context context;
    /**
     * Chooses the title parsing, the card icon and the activity opened on tap; any value other
     * than "Quotes", "Wallpapers" or "Gifs" is treated as memes.
     */
    private String contentType = "Quotes";
    /**
     * Compared with "es" and "en" to pick the part of an '@'-separated name; any other value picks
     * the third part.
     */
    private String language = "en";
    /**
     * Highest position animated so far; it starts at -1 so that position 0 is animated on its
     * first bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Starts true and is set to false by the scroll listener added in onAttachedToRecyclerView;
     * nothing in this class sets it back to true.
     */
    private boolean animateEnabled = true;
    FavoritesStore prefs;

    public MixedContentAdapter(Context context, ArrayList<CategoryItem> items, int animationType, String contentType) {
        this.context = context;
        this.items = items;
        this.animationType = animationType;
        this.contentType = contentType;
        prefs = new FavoritesStore(context);
        // The language is read only once, here, so a later change to the stored preference does
        // not affect rows this adapter binds.
        language = prefs.getPreference("1", "preferences").getValue();
        // The ad cycle starts at step 0, so the first ad row bound requests an app-install native
        // ad.
        adCycleStep = 0;
    }

    @Override
    public int getItemViewType(int position) {
        CategoryItem item = items.get(position);
        // Type "0" gives a category card, "1" an ad row and "2" a spacer; any other string,
        // including the "3" used by addLoadingItem, gives a progress row.
        return item.getType().equals("0") ? viewTypeCategory : item.getType().equals("1") ? viewTypeAds : item.getType().equals("2")
                ? viewTypeSpace : viewTypeProgress;
    }

    /**
     * Inflates one layout per row kind; the holder type created here is what onBindViewHolder
     * checks with instanceof to decide how to bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeCategory) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.items_categories_rowbig, parent, false);

            return new CategoryViewHolder(itemView);
        } else if (viewType == viewTypeAds) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.items_images_list_ads, parent, false);
            return new AdViewHolder(itemView);
        } else if (viewType == viewTypeSpace) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_space_recycle, parent, false);
            return new SpaceViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_progress, parent, false);
            return new ProgressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CategoryViewHolder) {

            final CategoryItem clickItem;
            // For wallpapers and gifs a new CategoryItem is built with only the name replaced by
            // the translated part, so the item kept in the list still holds the full '@'-separated
            // name.
            CategoryItem rawItem = items.get(position);

            // wallpaper and gif names hold one translation per language, separated by '@'
            if (contentType.equals("Wallpapers") || contentType.equals("Gifs"))
                {
                // Example: the name "a@b@c" shows "a" for "es", "b" for "en" and "c" for any other
                // language. Such names need at least three parts, or indexing the split array
                // throws ArrayIndexOutOfBoundsException.
                String n = items.get(position).getName();
                String[] separated = n.split("@");
                if (language.equals("es"))
                    clickItem = new CategoryItem(rawItem.getId(), separated[0],  rawItem.getImageUrl(), rawItem.getDescription(), rawItem.getViewCount(), rawItem.getType(), rawItem.getExtra());
                else if (language.equals("en"))
                    clickItem = new CategoryItem(rawItem.getId(), separated[1],  rawItem.getImageUrl(), rawItem.getDescription(), rawItem.getViewCount(), rawItem.getType(), rawItem.getExtra());
                else
                    clickItem = new CategoryItem(rawItem.getId(), separated[2],  rawItem.getImageUrl(), rawItem.getDescription(), rawItem.getViewCount(), rawItem.getType(), rawItem.getExtra());
            }
            else
                clickItem = items.get(position);

            ((CategoryViewHolder) holder).titleView.setText(clickItem.getName());
            ((CategoryViewHolder) holder).viewCountView.setText(clickItem.getViewCount());
            // The same drawable goes on the floating button and the overlay image, chosen by
            // contentType with memes as the default.
            if (contentType.equals("Quotes")) {
                ((CategoryViewHolder) holder).fabButton.setImageResource(R.drawable.ic_floatcard_quote);
                ((CategoryViewHolder) holder).overlayImage.setImageResource(R.drawable.ic_floatcard_quote);
            } else if (contentType.equals("Wallpapers")){
                ((CategoryViewHolder) holder).fabButton.setImageResource(R.drawable.ic_floatcard_wall);
                ((CategoryViewHolder) holder).overlayImage.setImageResource(R.drawable.ic_floatcard_wall);
            } else if (contentType.equals("Gifs")){
                ((CategoryViewHolder) holder).fabButton.setImageResource(R.drawable.ic_floatcard_gif);
                ((CategoryViewHolder) holder).overlayImage.setImageResource(R.drawable.ic_floatcard_gif);
            } else {
                ((CategoryViewHolder) holder).fabButton.setImageResource(R.drawable.ic_floatcard_meme);
                ((CategoryViewHolder) holder).overlayImage.setImageResource(R.drawable.ic_floatcard_meme);
            }
            // Spaces in the image URL are encoded as %20 before loading, and thumbnail(0.01f)
            // first shows the image at 1% of its size while the full one loads.
            Glide
                    .with(context)
                    .load(clickItem.getImageUrl().replace(" ", "%20"))
                    .thumbnail(0.01f)
                    .into(((CategoryViewHolder) holder).mainImage);


            ((CategoryViewHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                // clickItem is captured when the row is bound, so a tap hands over the item as it
                // was at bind time, with its name already translated.
                @Override
                public void onClick(View v) {
                    // Each tap advances the share counter, including the tap that shows the
                    // dialog, and that tap opens no activity.
                    if (shouldShowShareDialog()) {
                        new ShareDialog(context);
                    } else {
                        Intent intent;
                        // The table is cleared before the tapped item is added, so the previously
                        // tapped category does not stay next to the new one. The Intent itself
                        // carries no extras, so the item travels only through the store.
                        prefs.clearTable("var_cat");
                        prefs.addItem(clickItem, "var_cat");
                        if (contentType.equals("Quotes")) {
                            intent = new Intent(context, ItemCategoryQuotesActivity.class);
                            ((MainActivity) context).launchAfterAd(intent);
                        } else if (contentType.equals("Wallpapers")){
                            intent = new Intent(context, ItemCategoryWallpapersActivity.class);
                            ((MainActivity) context).launchAfterAd(intent);
                        } else if (contentType.equals("Gifs")) {
                            intent = new Intent(context, ItemCategoryGifsActivity.class);
                            ((MainActivity) context).launchAfterAd(intent);
                        } else {
                            intent = new Intent(context, ItemCategoryMemesActivity.class);
                            ((MainActivity) context).launchAfterAd(intent);
                        }
                    }
                }
            });

            ((CategoryViewHolder) holder).fabButton.setOnClickListener(new View.OnClickListener() {
                // The floating button repeats the card's tap behaviour and shares the same share
                // counter, so taps on either count toward the dialog.
                @Override
                public void onClick(View v) {
                    if (shouldShowShareDialog()) {
                        new ShareDialog(context);
                    } else {
                        Intent intent;
                        prefs.clearTable("var_cat");
                        prefs.addItem(clickItem, "var_cat");
                        if (contentType.equals("Quotes")) {
                            intent = new Intent(context, ItemCategoryQuotesActivity.class);
                            ((MainActivity) context).launchAfterAd(intent);
                        } else if (contentType.equals("Wallpapers")){
                            intent = new Intent(context, ItemCategoryWallpapersActivity.class);
                            ((MainActivity) context).launchAfterAd(intent);
                        } else if (contentType.equals("Gifs")) {
                            intent = new Intent(context, ItemCategoryGifsActivity.class);
                            ((MainActivity) context).launchAfterAd(intent);
                        } else {
                            intent = new Intent(context, ItemCategoryMemesActivity.class);
                            ((MainActivity) context).launchAfterAd(intent);
                        }
                    }
                }
            });
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).admobContainer.setVisibility(View.GONE);
            ((AdViewHolder) holder).adView.setVisibility(View.GONE);
            ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
            // each ad row takes the next ad network in turn
            final int shownStep = adCycleStep;
            // All four ad containers are hidden above because holders are reused and may still
            // show an ad from an earlier bind; each container becomes visible again only when its
            // network reports a loaded ad. shownStep keeps the step this row uses, because the
            // switch advances adCycleStep for the next ad row. For example, five ad rows bound in
            // turn get steps 0, 1, 2, 3 and 4, and a sixth row gets step 0 again.
            switch (adCycleStep) {
                // Step 0 requests a Google native app-install ad; if that request fails, the
                // banner AdView is loaded instead.
                case 0:
                    adCycleStep = 1;
                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_list))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    // The ad view is inflated without a parent and added only
                                    // after populateInstallAdView has filled it; removeAllViews
                                    // first drops any ad view left from an earlier bind of this
                                    // holder.
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater()
                                            .inflate(R.layout.ad_app_install, null);
                                    populateInstallAdView(ad, adView);
                                    ((AdViewHolder) holder).admobContainer.removeAllViews();
                                    ((AdViewHolder) holder).admobContainer.addView(adView);
                                    ((AdViewHolder) holder).admobContainer.setVisibility(View.VISIBLE);
                                }
                            });
                    // Video assets in the native ad start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptions);
                    AdLoader adLoader = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder) holder).admobContainer.setVisibility(View.GONE);
                            ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                        }
                    }).build();
                    // A new AdRequest is built for this native load; the banner fallback reuses
                    // the holder's own adRequest instead.
                    adLoader.loadAd(new AdRequest.Builder().build());
                    break;
                // Step 1 is the same as step 0 but requests a native content ad and fills it with
                // populateContentAdView, with the same fallback to the banner on failure.
                case 1:
                    adCycleStep = 2;
                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(context, context.getString(R.string.admob_native_list))
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    NativeContentAdView adView = (NativeContentAdView) ((Activity) context).getLayoutInflater()
                                            .inflate(R.layout.ad_content, null);
                                    populateContentAdView(ad, adView);
                                    ((AdViewHolder) holder).admobContainer.removeAllViews();
                                    ((AdViewHolder) holder).admobContainer.addView(adView);
                                    ((AdViewHolder) holder).admobContainer.setVisibility(View.VISIBLE);
                                }
                            });
                    videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptions);
                    adLoader = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder) holder).admobContainer.setVisibility(View.GONE);
                            ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                        }
                    }).build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                    break;
                // Step 2 loads the banner AdView directly, with no native ad request first.
                case 2:
                    adCycleStep = 3;
                    ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                    break;
                // Steps 3 and 4 load nothing here; their requests start at the end of this branch,
                // once the Appnext ad object and the Belbelix callback they need have been built.
                case 3:
                    adCycleStep = 4;
                    break;
                case 4:
                    // Step 4 wraps the cycle back to 0.
                    adCycleStep = 0;
                    break;
            }
            ((AdViewHolder) holder).adFallbackDone = false;

            ((AdViewHolder) holder).adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                }

                // A failed banner hides the AdView and requests an Appnext ad. This path neither
                // checks nor sets adFallbackDone, so if that Appnext ad then fails, it can still
                // try Belbelix once.
                @Override
                public void onAdFailedToLoad(int error) {
                    ((AdViewHolder) holder).adView.setVisibility(View.GONE);
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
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

                // The banner becomes visible only after it loads, because it was hidden at the
                // start of binding.
                @Override
                public void onAdLoaded() {
                    ((AdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                }
            });

            // Boolean.parseBoolean returns true only for the text "true", ignoring case, so any
            // other resource value turns test mode off.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));

            ((AdViewHolder) holder).belbelixCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    if (((AdViewHolder) holder).adFallbackDone) return;
                    ((AdViewHolder) holder).adFallbackDone = true;
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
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

            ((AdViewHolder) holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_list_id));
            ((AdViewHolder) holder).appnextAd.setPrivacyPolicyColor(0);
            ((AdViewHolder) holder).appnextAd.setAdListener(new NativeAdListener() {
                // Fills the Appnext views from the loaded ad and makes its container visible only
                // after every field is set.
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    super.onAdLoaded(nativeAd);
                    nativeAd.downloadAndDisplayImage(((AdViewHolder) holder).appnextIcon, nativeAd.getIconURL());
                    ((AdViewHolder) holder).appnextTitle.setText(nativeAd.getAdTitle());
                    nativeAd.setMediaView(((AdViewHolder) holder).appnextMediaView);
                    ((AdViewHolder) holder).appnextRating.setText(nativeAd.getStoreRating());
                    ((AdViewHolder) holder).appnextDescription.setText(nativeAd.getAdDescription());
                    // Only the install button and the media view are registered as clickable, so
                    // taps on the title, icon or description do not go to the ad.
                    nativeAd.registerClickableViews(((AdViewHolder) holder).clickableViews);
                    nativeAd.setNativeAdView(((AdViewHolder) holder).appnextNativeAdView);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    super.onAdClicked(nativeAd);
                }

                @Override
                public void onError(NativeAd nativeAd, AppnextError error) {
                    // Hides the Appnext container, then, if no cross-fallback has happened yet in
                    // this bind, loads a Belbelix 300x250 banner from the pool into its container
                    // with auto-refresh turned off.
                    super.onError(nativeAd, error);
                    ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
                    if (((AdViewHolder) holder).adFallbackDone) return;
                    ((AdViewHolder) holder).adFallbackDone = true;
                    ((AdViewHolder) holder).belbelixBanner = BannerAdPool.load((Activity) context,
                            context.getString(R.string.belbelix_native_list_id),
                            ((AdViewHolder) holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).belbelixCallback);
                    ((AdViewHolder) holder).belbelixBanner.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd nativeAd) {
                    super.adImpression(nativeAd);
                }
            });
            // These loads come after the Appnext ad object is recreated and the Belbelix callback
            // is assigned above; started earlier, they would use the object and callback from the
            // holder's previous bind.
            if (shownStep == 3) {
                ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (shownStep == 4) {
                ((AdViewHolder) holder).belbelixBanner = BannerAdPool.load((Activity) context,
                        context.getString(R.string.belbelix_native_list_id),
                        ((AdViewHolder) holder).belbelixContainer, BannerSize.BANNER_SIZE_300x250, ((AdViewHolder) holder).belbelixCallback);
                ((AdViewHolder) holder).belbelixBanner.setAutoRefreshEnabled(false);
            }
        }
        // Runs for every row kind, so spacer, progress and ad rows also count toward
        // lastAnimatedPosition.
        animateItem(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // Counts every row, including ad, spacer and progress rows, not only categories.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted or removed before
        // a row.
        return position;
    }

    public boolean isLastPosition(int position) {
        // Returns true only when position equals the list size, which is one past the last index
        // of a bound row.
        return position == items.size();
    }

    /**
     * Removes rows whose type is "3", the loading rows added by addLoadingItem, notifying the view
     * of each removal at its index.
     */
    public void removeLoadingItems() {
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i).getType().equals("3")) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * A loading row is appended only when the list already has rows, so an empty list never shows
     * a lone progress row.
     */
    public void addLoadingItem() {
        if (getItemCount() != 0) {
            items.add(new CategoryItem(null, null, null, null, null, "3", null));
            // The index notified is the new last one: after appending to a list of 10,
            // getItemCount() is 11 and index 10 is reported.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The first scroll state change turns animation positions off for the rest of this
        // adapter's life.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void animateItem(View view, int position) {
        // Only positions beyond the highest one animated so far are animated, so scrolling back up
        // or rebinding a row does not replay its animation. For example, after positions 0 to 5
        // have been bound, a rebind of position 3 is skipped while position 6 is animated.
        if (position > lastAnimatedPosition) {
            // Once scrolling has started, -1 is passed in place of the real position.
            AnimationHelper.animate(view, animateEnabled ? position : -1, animationType);
            lastAnimatedPosition = position;
        }
    }

    // counts taps in the preferences and returns true when the counter reaches 20, resetting it
    public Boolean shouldShowShareDialog() {
        // The stored dialogshare value must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        int currentCount = Integer.parseInt(prefs.getPreference("1", "preferences").getDialogShare());
        Boolean isTime = false;
        // Starting from 0, calls 1 to 20 store 1 to 20 and return false, and call 21 reads 20,
        // stores 0 and returns true, so the dialog shows on every 21st tap.
        if (currentCount == 20){
            prefs.setValue("1", "preferences", "dialogshare", "0");
            isTime = true;
        } else {
            currentCount = currentCount + 1;
            prefs.setValue("1", "preferences", "dialogshare", Integer.toString(currentCount));
        }
        return isTime;
    }

    /**
     * Registers each asset view with the NativeAppInstallAdView, fills it from the ad, and only
     * then calls setNativeAd, so that the ad is attached after all its asset views are set.
     */
    private void populateInstallAdView(NativeAppInstallAd nativeAppInstallAd,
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

        // When the ad has video, the MediaView plays it and the static image is hidden; otherwise
        // the MediaView is hidden and the first image is shown.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            // This branch reads images.get(0), so it expects an ad without video to carry at least
            // one image.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // INVISIBLE rather than GONE keeps the price and store slots in the layout even when the
        // ad gives no value for them.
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
     * Works like populateInstallAdView for content ads, registering headline, image, body,
     * call-to-action, logo and advertiser views before filling them and attaching the ad.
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

        // The image view keeps whatever drawable it already had when the ad carries no images.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo hides its view but keeps its space in the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Holds the views and ad objects of one ad row; onBindViewHolder rebuilds the Google loader
     * builder, the Appnext ad and the Belbelix callback on each bind, so nothing from an earlier
     * bind is reused for a new request.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        public AdLoader.Builder adLoaderBuilder;
        public AdView adView;
        public BannerAdCallback belbelixCallback;
        /**
         * Reset to false on every bind; set to true on the first Belbelix or Appnext failure that
         * falls back to the other.
         */
        public boolean adFallbackDone;
        /**
         * Created during binding; the banner failure listener and the Belbelix failure callback
         * both use it, so it must exist before either can fire.
         */
        public NativeAd appnextAd;
        public NativeAdView appnextNativeAdView;
        public ImageView appnextIcon;
        public TextView appnextTitle;
        public com.appnext.nativeads.MediaView appnextMediaView;
        public Button appnextInstallButton;
        public TextView appnextRating;
        public TextView appnextDescription;
        /**
         * Filled once in the constructor with the install button and the media view, the only
         * views registered as clickable for the Appnext ad.
         */
        public ArrayList<View> clickableViews;
        public RelativeLayout appnextContainer;
        /**
         * Built once per holder and reused for every banner load of this row.
         */
        public AdRequest adRequest = new AdRequest.Builder().build();
        FrameLayout admobContainer;
        public FrameLayout belbelixContainer;
        // no-op placeholder until a banner is loaded from the pool
        public BannerAd belbelixBanner = new BannerAd() {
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
            public BannerAdCallback getCallback() {
                return null;
            }

            @Override
            public void setCallback(BannerAdCallback bannerAdCallback) {

            }

            @Override
            public boolean isAutoRefreshEnabled() {
                return false;
            }

            @Override
            public void setAutoRefreshEnabled(boolean b) {

            }

            @Override
            public void reloadAd() {

            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public ViewGroup getContainerView() {
                return null;
            }

            @Override
            public BannerSize getBannerSize() {
                return null;
            }
        };

        /**
         * Looks up every ad view once per holder; binding then only toggles visibility and fills
         * content.
         */
        public AdViewHolder(View v) {
            super(v);
            admobContainer = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
            adView = (AdView) v.findViewById(R.id.adView);
            belbelixContainer = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);
            appnextNativeAdView = (NativeAdView) v.findViewById(R.id.na_view);
            appnextIcon = (ImageView) v.findViewById(R.id.na_icon);
            appnextTitle = (TextView) v.findViewById(R.id.na_title);
            appnextMediaView = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
            appnextInstallButton = (Button) v.findViewById(R.id.install);
            appnextRating = (TextView) v.findViewById(R.id.rating);
            appnextDescription = (TextView) v.findViewById(R.id.description);
            clickableViews = new ArrayList<>();
            clickableViews.add(appnextInstallButton);
            clickableViews.add(appnextMediaView);
            appnextContainer = (RelativeLayout) v.findViewById(R.id.appnextconternative);
        }
    }

    /**
     * Caches the views of a category card; onBindViewHolder sets their text, images and click
     * listeners on every bind.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, viewCountView;
        private ImageView mainImage, overlayImage;
        private CardView cardView;
        private FloatingActionButton fabButton;

        private CategoryViewHolder(final View view) {
            super(view);
            mainImage = (ImageView) view.findViewById(R.id.imageMain);
            titleView = (TextView) view.findViewById(R.id.title);
            viewCountView = (TextView) view.findViewById(R.id.viewCount);
            cardView = (CardView) view.findViewById(R.id.card);
            fabButton = (FloatingActionButton) view.findViewById(R.id.fab);
            overlayImage = (ImageView) view.findViewById(R.id.imaview);
        }
    }

    /**
     * Holder for loading rows; binding gives it only the shared item animation.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        private ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holder for spacer rows; it shows only its inflated layout and, like the others, gets the
     * item animation.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder {

        private SpaceViewHolder(View v) {

            super(v);
        }
    }
}
