/*
 * Binds a mixed list of category rows, ad rows, spacer rows and a loading row into a RecyclerView,
 * picking each row's kind from its CategoryItem type string. Category rows show a title chosen by
 * the stored language, a view count, an image and a per-category icon. A click on a category row
 * either opens the share dialog or stores the item and asks MainActivity to start the matching
 * category activity. Ad rows rotate through ad networks using the adapter-wide adState counter,
 * and a failed load falls back to another network. Rows animate once as they first appear, and
 * paging code adds and removes the loading row through addProgressItem and removeProgressItems.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; they correspond to the item type strings "0",
     * "1", "2", and any other value maps to the loading row.
     */
    private final int TYPE_ITEM = 0,
            TYPE_AD = 1,
            TYPE_SPACE = 2,
            TYPE_PROGRESS = 3;
    /**
     * Passed unchanged to AnimationHelper.animate for every row, so its meaning is defined there.
     */
    private int animationType = 0;
    private Context context;
    private List<CategoryItem> items;
    /**
     * Rotation counter shared by all ad rows of this adapter, not stored per holder. Each ad bind
     * reads it and advances it, so the ad network a row gets depends on how many ad binds came
     * before it, including re-binds of recycled rows.
     */
    private int adState = 0;
    /**
     * The language default is replaced in the constructor by the stored preference. categoryType
     * selects the title handling, the row icon and the activity a click opens.
     */
    private String language = "en", categoryType = "Quotes";
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Stays true until the first scroll state change, and after that never goes back to true for
     * this adapter.
     */
    private boolean animateFirstOnly = true;
    /**
     * Supplies the language preference and the share-dialog counter, and holds the clicked item
     * for the next screen.
     */
    FavoritesStore preferenceHelper;

    /**
     * The list is stored by reference, so addProgressItem and removeProgressItems change the
     * caller's list. The language is read only once here, so a later change in preferences does
     * not reach this adapter instance.
     */
    public ItemsAdapter(Context context, ArrayList<CategoryItem> items,int animationType,String categoryType) {
        this.context = context;
        this.items = items;
        this.animationType = animationType;
        this.adState = 0;
        this.categoryType = categoryType;
        preferenceHelper=new FavoritesStore(context);
        language =preferenceHelper.getPreference("1","preferences").getValue();
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the type string of the item at this position: "0" gives TYPE_ITEM, "1" gives
        // TYPE_AD, "2" gives TYPE_SPACE, and anything else gives TYPE_PROGRESS. For example, the
        // items created by addProgressItem carry "3" and end up as progress rows.
        return  items.get(position).getType().equals("0")?TYPE_ITEM : (items.get(position).getType().equals("1"))?TYPE_AD : (items.get(position).getType().equals("2"))? TYPE_SPACE : TYPE_PROGRESS;
    }


    /**
     * Each view type gets its own layout and holder class, and onBindViewHolder later tells them
     * apart with instanceof.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_categories_rowshort, parent, false);
            vh = new ItemViewHolder(v);
        } else if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_list_ads, parent, false);
            vh = new AdViewHolder(v);
        }else if (viewType == TYPE_SPACE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            vh = new SpaceViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // temItem starts as the stored item itself. Only the Wallpapers and Gifs categories
            // replace it with a copy that carries the localized name.
            CategoryItem categoryItem= items.get(position);
            CategoryItem temItem= categoryItem;
            // The index picked depends only on the language: "es" takes part 0, "en" takes part 1,
            // and any other language takes part 2. For example, a name "A@B@C" with language "en"
            // shows "B".
            if(categoryType.equals("Wallpapers") || categoryType.equals("Gifs")) {
                // The title holds one translation per language, separated by '@'
                String[] separated = items.get(position).getName().split("@");

                if(language.equals("es"))
                {
                    // A new CategoryItem is built instead of changing the name on the stored one,
                    // so the list entry keeps every translation for later binds.
                    temItem=new CategoryItem(categoryItem.getId(),separated[0],categoryItem.getDescription(),categoryItem.getImageUrl(),categoryItem.getViewCount(),
                            categoryItem.getType(),categoryItem.getExtra());
                }else
                {
                    if(language.equals("en" ))
                    {
                        temItem=new CategoryItem(categoryItem.getId(),separated[1],categoryItem.getDescription(),categoryItem.getImageUrl(),categoryItem.getViewCount(),
                                categoryItem.getType(),categoryItem.getExtra());
                    }
                    else {
                        temItem=new CategoryItem(categoryItem.getId(),separated[2],categoryItem.getDescription(),categoryItem.getImageUrl(),categoryItem.getViewCount(),
                                categoryItem.getType(),categoryItem.getExtra());
                    }
                }
            }

            ((ItemViewHolder) holder).title.setText(temItem.getName());
            ((ItemViewHolder) holder).viewCount.setText(temItem.getViewCount());

            // Quotes, Wallpapers and Gifs each get their own icon, and any other category type
            // falls through to the meme icon.
            if(categoryType.equals("Quotes"))
                ((ItemViewHolder) holder).categoryIcon.setImageResource(R.drawable.ic_floatcard_quote);
            else if(categoryType.equals("Wallpapers"))
                ((ItemViewHolder) holder).categoryIcon.setImageResource(R.drawable.ic_floatcard_wall);
            else if(categoryType.equals("Gifs"))
                ((ItemViewHolder) holder).categoryIcon.setImageResource(R.drawable.ic_floatcard_gif);
            else
                ((ItemViewHolder) holder).categoryIcon.setImageResource(R.drawable.ic_floatcard_meme);

            // Spaces are percent-encoded before the URL reaches Glide. For example, "a b.jpg"
            // becomes "a%20b.jpg".
            String imagePath = temItem.getImageUrl().replace(" ", "%20");
            // thumbnail(0.01f) asks Glide to show a copy at 1% of the full size while the full
            // image loads.
            Glide.with(context).load(imagePath).thumbnail(0.01f).into(((ItemViewHolder) holder).image);

            // The listener captures the localized copy, so the item stored for the next screen
            // carries the translated name rather than the '@'-joined one.
            CategoryItem clickedItem=temItem;
            ((ItemViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check runs on every click and also advances the stored counter, so even
                    // clicks that open an activity count toward the next share dialog.
                    if(checkShareDialogCounter())
                    {
                        new ShareDialog(context);

                    }else {
                        // The table is cleared before the add, so it holds exactly the one item
                        // that was clicked last.
                        preferenceHelper.clearTable("var_cat");
                        preferenceHelper.addItem(clickedItem,"var_cat");
                        if(categoryType.equals("Quotes"))
                        {
                            // The context is cast to MainActivity here, so this adapter has to be
                            // created with a MainActivity for clicks to work. The intent goes
                            // through launchAfterAd instead of being started directly.
                            Intent intent = new Intent(context, ItemCategoryQuotesActivity.class);
                            ((MainActivity)context).launchAfterAd(intent);
                        }else if(categoryType.equals("Wallpapers"))
                        {
                            Intent intent = new Intent(context, ItemCategoryWallpapersActivity.class);
                            ((MainActivity)context).launchAfterAd(intent);
                        }else if(categoryType.equals("Gifs"))
                        {
                            Intent intent = new Intent(context, ItemCategoryGifsActivity.class);
                            ((MainActivity)context).launchAfterAd(intent);
                        }else
                        {
                            Intent intent = new Intent(context, ItemCategoryMemesActivity.class);
                            ((MainActivity)context).launchAfterAd(intent);
                        }


                    }
                }
            });
        }else if (holder instanceof AdViewHolder) {

            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((AdViewHolder) holder).adView.setVisibility(View.GONE);
            ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);



            // Each ad row moves on to the next ad network in the rotation
            switch (adState) {
                // Rotation example for five ad binds in a row, starting from 0: AdMob app-install
                // native, then AdMob content native, then the AdMob banner, then Appnext, then
                // Belbelix. After the fifth bind the counter is back at 0 and the cycle repeats.
                case 0:
                    adState = 1;
                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(
                            context, context.getString(R.string.admob_native_list))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    // The view is inflated with a null parent because it is placed
                                    // into adPlaceholder right after, replacing whatever a
                                    // previous bind of this recycled row left there.
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity)context)
                                            .getLayoutInflater()
                                            .inflate(R.layout.ad_app_install, null);
                                    populateAppInstallAdView(ad, adView);
                                    ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder) holder).adPlaceholder.addView(adView);
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    // The same muted-video option is used for both native ad kinds in the
                    // rotation.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptions);

                    // If the native load fails, the placeholder is hidden and the row falls back
                    // to the banner AdView. That AdView's own failure listener, set further down,
                    // then moves on to Appnext.
                    AdLoader adLoader = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);

                        }
                    }).build();
                    // Each bind sends a fresh request, so a recycled ad row loads a new ad every
                    // time it is bound.
                    adLoader.loadAd(new AdRequest.Builder().build());

                    break;
                // Same flow as case 0, but it requests a content-style native ad and fills it with
                // populateContentAdView.
                case 1:
                    adState = 2;

                    ((AdViewHolder) holder).adLoaderBuilder = new AdLoader.Builder(
                            context, context.getString(R.string.admob_native_list))
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    NativeContentAdView adView = (NativeContentAdView)((Activity) context)
                                            .getLayoutInflater()
                                            .inflate(R.layout.ad_content, null);
                                    populateContentAdView(ad, adView);
                                    ((AdViewHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdViewHolder) holder).adPlaceholder.addView(adView);
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });

                    videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    ((AdViewHolder) holder).adLoaderBuilder.withNativeAdOptions(adOptions);

                    adLoader = ((AdViewHolder) holder).adLoaderBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((AdViewHolder) holder).adPlaceholder.setVisibility(View.GONE);
                            ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);

                        }
                    }).build();
                    adLoader.loadAd(new AdRequest.Builder().build());


                    break;
                // The banner is loaded directly. Its visibility is handled by the listener set
                // right after the switch statement.
                case 2:
                    adState = 3;
                    ((AdViewHolder) holder).adView.loadAd(((AdViewHolder) holder).adRequest);
                    break;
                // Only the counter moves here. The check after the switch sees 4 and loads Appnext
                // once the NativeAd and its listener exist.
                case 3:
                    adState = 4;
                    // Loaded below, once the Appnext ad has been created
                    break;

                // Only the counter moves here, back to 0. The check after the switch sees 0 and
                // loads the Belbelix banner once bannerCallback is set.
                case 4:
                    adState = 0;
                    // Loaded below, once the banner callback has been set
                    break;
            }

            ((AdViewHolder) holder).adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }

                // The holder's appnextAd field is read when the failure arrives, so the call uses
                // the NativeAd created later in this same bind. This is why the fallback chain
                // still works even though this listener is set up first.
                @Override
                public void onAdFailedToLoad(int code) {
                    ((AdViewHolder) holder).adView.setVisibility(View.GONE);
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest().
                            setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));

                }

                @Override
                public void onAdLoaded() {
                    ((AdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                }
            });

            //-----------------------------------Belbelix
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));

            // A one-element array lets the anonymous callbacks share a flag they can change. It is
            // created fresh on each bind, and it lets Appnext and Belbelix hand off to each other
            // only once, so two failures in a row cannot bounce back and forth.
            final boolean[] crossFallbackDone = {false};
            ((AdViewHolder) holder).bannerCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                    ((AdViewHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    // When the flag is already set, Appnext has already handed off to this banner,
                    // so the row simply stays empty.
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest().
                            setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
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

            //-----------------------------------------Appnext

            ((AdViewHolder) holder).appnextAd = new NativeAd(context, context.getString(R.string.appnext_native_list_id));
            ((AdViewHolder) holder).appnextAd.setPrivacyPolicyColor(0);
            ((AdViewHolder) holder).appnextAd.setAdListener(new NativeAdListener()
                                              {
                                                  // Fills the Appnext views inside this row from the
                                                  // loaded ad, and shows the container only after
                                                  // every field is set.
                                                  @Override
                                                  public void onAdLoaded(NativeAd nativeAd) {
                                                      super.onAdLoaded(nativeAd);
                                                      // The Appnext SDK downloads the icon and sets it
                                                      // into the view itself, so Glide is not used for it.
                                                      nativeAd.downloadAndDisplayImage(((AdViewHolder) holder).iconView,
                                                              nativeAd.getIconURL());
                                                      ((AdViewHolder) holder).titleView.setText(nativeAd.getAdTitle());
                                                      nativeAd.setMediaView(((AdViewHolder) holder).mediaView);
                                                      ((AdViewHolder) holder).ratingView.setText
                                                              (nativeAd.getStoreRating());
                                                      ((AdViewHolder) holder).descriptionView.setText
                                                              (nativeAd.getAdDescription());
                                                      // Only the install button and the media view,
                                                      // collected in the holder constructor, are
                                                      // registered as ad click targets.
                                                      nativeAd.registerClickableViews(
                                                              ((AdViewHolder) holder).clickableViews);
                                                      nativeAd.setNativeAdView(
                                                              ((AdViewHolder) holder).nativeAdView);
                                                      ((AdViewHolder) holder).appnextContainer.setVisibility(View.VISIBLE);
                                                  }

                                                  @Override
                                                  public void onAdClicked(NativeAd nativeAd) {
                                                      super.onAdClicked(nativeAd);
                                                  }

                                                  @Override
                                                  public void onError(NativeAd nativeAd, AppnextError appnextError) {
                                                      super.onError(nativeAd, appnextError);
                                                      ((AdViewHolder) holder).appnextContainer.setVisibility(View.GONE);
                                                      // When the Belbelix banner has already failed and
                                                      // handed off to Appnext, this error ends the chain
                                                      // without any further load.
                                                      if (crossFallbackDone[0]) return;
                                                      crossFallbackDone[0] = true;
                                                      ((AdViewHolder) holder).bannerAd = BannerAdPool.load((Activity) context,
                                                              context.getString(R.string.belbelix_native_list_id),
                                                              ((AdViewHolder) holder).belbelixContainer,
                                                              BannerSize.BANNER_SIZE_300x250,
                                                              ((AdViewHolder) holder).bannerCallback
                                                      );

                                                      ((AdViewHolder) holder).bannerAd.setAutoRefreshEnabled(false);

                                                  }

                                                  @Override
                                                  public void adImpression(NativeAd nativeAd) {
                                                      super.adImpression(nativeAd);
                                                  }
                                              }
            );

            // After the switch, a value of 4 means case 3 just ran, and a value of 0 means case 4
            // just ran. The values 1, 2 and 3 belong to the AdMob branches, which have already
            // started their own loads.
            if (adState == 4) {
                ((AdViewHolder) holder).appnextAd.loadAd(new NativeAdRequest().
                        setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (adState == 0) {
                ((AdViewHolder) holder).bannerAd = BannerAdPool.load((Activity) context,
                        context.getString(R.string.belbelix_native_list_id),
                        ((AdViewHolder) holder).belbelixContainer,
                        BannerSize.BANNER_SIZE_300x250,
                        ((AdViewHolder) holder).bannerCallback
                );

                ((AdViewHolder) holder).bannerAd.setAutoRefreshEnabled(false);
            }

        }

        // This runs for every holder type, including ad, spacer and progress rows, so they share
        // the same first-appearance animation.
        runItemAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever rows are inserted or
        // removed before it.
        return position;
    }

    /**
     * Caches the views of a category row, so binding does not have to look them up again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView viewCount;
        private LinearLayout parentLayout;
        private ImageView categoryIcon;

        private ItemViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageMain);
            title = v.findViewById(R.id.title);
            viewCount = v.findViewById(R.id.viewCount);
            parentLayout = v.findViewById(R.id.lyt_parent);
            categoryIcon=v.findViewById(R.id.imaview);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressViewHolder(View v) {
            super(v);
        }
    }
    private class SpaceViewHolder extends RecyclerView.ViewHolder {
        private SpaceViewHolder(View v) {
            super(v);
        }
    }
    /**
     * Holds the views for all four ad networks in one row layout. Binding hides every container
     * first and then shows only the one whose ad loads.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        public AdView  adView;
        public FrameLayout belbelixContainer;
        /**
         * Built once per holder and reused each time this row's banner loads.
         */
        public AdRequest adRequest = new AdRequest.Builder().build();
        public BannerAdCallback bannerCallback;
        /**
         * An inert starting value whose methods do nothing or return null/false. It is replaced by
         * the result of BannerAdPool.load whenever the Belbelix branch or fallback runs.
         */
        public BannerAd bannerAd =new BannerAd() {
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
            public String getAdUnitId() {
                return null;
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void reloadAd() {

            }

            @Override
            public boolean isAutoRefreshEnabled() {
                return false;
            }

            @Override
            public void setAutoRefreshEnabled(boolean b) {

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
            public ViewGroup getContainerView() {
                return null;
            }

            @Override
            public BannerSize getBannerSize() {
                return null;
            }
        };
        FrameLayout adPlaceholder;
        public AdLoader.Builder adLoaderBuilder;


        //-------------Appnext

        public NativeAdView nativeAdView;
        public ImageView iconView;
        public TextView titleView;
        public com.appnext.nativeads.MediaView mediaView;
        public Button installButton;
        public TextView ratingView;
        public TextView   descriptionView;
        /**
         * Filled once in the constructor and handed to Appnext on every load, so it has to list
         * views that exist in this row layout.
         */
        public ArrayList<View>  clickableViews;
        public NativeAd appnextAd;
        public RelativeLayout appnextContainer;
        public AdViewHolder(View v) {
            super(v);
            adPlaceholder = v.findViewById(R.id.fl_adplaceholder);
            adView=v.findViewById(R.id.adView);
            belbelixContainer = v.findViewById(R.id.adViewBelbelixFeed);


            //-------------Appnext
            nativeAdView=v.findViewById(R.id.na_view);
            iconView=v.findViewById(R.id.na_icon);
            titleView=v.findViewById(R.id.na_title);
            mediaView=v.findViewById(R.id.na_media);
            installButton=v.findViewById(R.id.install);
            ratingView=v.findViewById(R.id.rating);
            descriptionView=v.findViewById(R.id.description);

            // The list is built once here, so repeated binds register the same view objects with
            // each new NativeAd.
            clickableViews=new ArrayList<View>();
            clickableViews.add(installButton);
            clickableViews.add(mediaView);
            appnextContainer = v.findViewById(R.id.appnextconternative);

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any change in scroll state turns off position-based animation for the rest of this
        // adapter's life.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateFirstOnly = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns true only when position equals items.size(), which is one past the last valid index.
     * For example, with 10 items, position 10 returns true and position 9 returns false.
     */
    public boolean isLastPosition(int position)
    {
        if(position==items.size())
        {
            return true;
        }
        return false;
    }

    /**
     * Removes entries whose type is "3", which are the ones addProgressItem appends, and notifies
     * the RecyclerView of each removed index.
     */
    public void removeProgressItems() {
        for(int i=0;i<getItemCount();i++)
        {
            if(items.get(i).getType().equals("3"))
            {
                items.remove(i);
                notifyItemRemoved(i);
            }

        }

    }

    /**
     * Does nothing on an empty list. Otherwise it appends a type "3" item with every other field
     * null and notifies its index. For example, with 10 items the new row goes in at index 10.
     */
    public void addProgressItem() {
        if(getItemCount()!=0)
        {
            items.add(new CategoryItem(null,null,null,null,null,"3",null));
            notifyItemInserted(getItemCount()-1);
        }
    }

    /**
     * A row animates only when its position is beyond every position animated so far. Scrolling
     * back to earlier rows does not animate them again. Until a scroll happens the position itself
     * is passed to AnimationHelper, and after that -1 is passed.
     */
    private void runItemAnimation(View itemView, int position) {
        if (position > lastAnimatedPosition) {
            AnimationHelper.animate(itemView, animateFirstOnly?position:-1, animationType);
            lastAnimatedPosition = position;
        }
    }

    //----------------------AdmobNativeAds
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {

        // The video controller decides whether the ad's media goes into the MediaView or into the
        // plain image view.
        VideoController mediaContent = nativeAppInstallAd.getVideoController();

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

        // Only one of the two media views stays visible. The other is set to GONE so it takes no
        // space.
        if (mediaContent.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();

            // With no video, the first image is shown, so this path expects the ad to carry at
            // least one image.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }


        // A missing price or store is set to INVISIBLE rather than GONE, so the layout keeps its
        // space and the row height stays the same.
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


        // The ad is attached last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAppInstallAd);


    }

    /**
     * Same flow as populateAppInstallAdView for content ads, but the image and logo views are
     * registered without a video branch.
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

        // When the ad has no images, the image view keeps whatever it already showed, since
        // nothing here clears it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }


        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo hides the view but keeps its space. A present logo is set and shown.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(nativeContentAd);

    }

    // Counts item clicks; every 20th click shows the share dialog instead and resets the counter
    public Boolean checkShareDialogCounter() {
        Boolean show=false;
        // The stored counter is read as text, so a value that is not a number makes parseInt throw
        // a NumberFormatException.
        int value = Integer.parseInt(preferenceHelper.getPreference("1","preferences").getDialogShare());
        // Worked count: starting from 0, clicks 1 through 20 raise the stored value to 20 and
        // return false. Click 21 reads 20, resets it to 0 and returns true, so the dialog appears
        // on every 21st click.
        if(value==20)
        {
            preferenceHelper.setValue("1","preferences","dialogshare","0");
            show = true;
        }else {
            int i=value;
            i++;
            preferenceHelper.setValue("1","preferences","dialogshare", Integer.toString(i));
        }
        return show;
    }

}
