/*
 * Turns a list of TitledBitmap rows into a RecyclerView feed, choosing one of four row layouts
 * from each item's swState string: saved images, ad slots, spacers and a trailing progress row.
 * Image rows write the tapped title into FavoritesStore under "var_image_saved" before opening
 * PreviewGifsGalleryActivity, and their delete button removes the file from external storage after
 * a confirm dialog. Ad rows take turns among five ad loaders through the adapter-wide adStage
 * counter, and on failure hand off from one ad view to another, with crossFallbackDone limiting
 * the NativeAd and BannerAdPool handoff to a single hop. The context must be a MainActivity,
 * because click handlers and ad inflation cast it to MainActivity or Activity.
 */
package com.rentalin.sadwallpapers.adapters;

import android.annotation.SuppressLint;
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
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.BannerAdPool;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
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
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewGifsGalleryActivity;
import com.rentalin.sadwallpapers.models.TitledBitmap;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses the generic RecyclerView.ViewHolder so that one adapter can return four holder classes;
 * onBindViewHolder picks the binding code with instanceof checks.
 */
public class FeedAdapter5 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * The caller's list reference is kept, not copied, so removing a row in the delete dialog also
     * changes the caller's list.
     */
    private List<TitledBitmap> items;
    private Context context;
    /**
     * Used only to pass the selected title to the preview screen, never to mark favorites in this
     * adapter.
     */
    private FavoritesStore tracker;


    private int animationType = 0;
    /**
     * Shared by every ad row of this adapter rather than tied to a position: each AdHolder bind
     * reads it and advances it 0→1→2→3→4→0. The first ad row bound gets stage 0, the sixth wraps
     * back to stage 0, and a row scrolled off and back gets whichever stage is current.
     */
    private int adStage = 0;
    private int lastAnimatedPosition=-1;
    /**
     * Starts true and is switched off by the scroll listener in onAttachedToRecyclerView; no shown
     * code sets it back to true.
     */
    private boolean animationEnabled = true;
    /**
     * The four view types come from swState strings "0", "1", "2" and anything else, in that
     * order.
     */
    private final int TYPE_IMAGE = 0;
    private final int TYPE_AD = 1;
    private final int TYPE_SPACE = 2;
    private final int TYPE_PROGRESS = 3;



    public FeedAdapter5(Context context, ArrayList<TitledBitmap> items, int animationType) {
        this.context = context;
        this.items = items;
        this.animationType = animationType;
        adStage = 0;
        tracker = new FavoritesStore(this.context);


    }



    @Override
    public int getItemViewType(int position) {
       // Checks swState against "0" (image), "1" (ad) and "2" (space), and any other value gives
       // the progress row. equals is called on the value, so getSwState() must not return null.
       return items.get(position).getSwState().equals("0") ? TYPE_IMAGE : items.get(position).getSwState().equals("1") ? TYPE_AD :items.get(position).getSwState().equals("2") ? TYPE_SPACE : TYPE_PROGRESS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout into its own holder class, and any type that is
        // not image, ad or space falls through to the progress layout.
        if (viewType == TYPE_IMAGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_myimages_feed, parent, false);
            return new ImageHolder(v);
        } else if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            return new AdHolder(v);
        } else if (viewType == TYPE_SPACE){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            return new SpaceHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new ProgressHolder(v);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
       // Only image and ad rows need binding; SpaceHolder and ProgressHolder rows are left as
       // inflated.
       if (holder instanceof ImageHolder) {

            // Captured as final so the click listeners below act on the item bound at this time,
            // not on whatever the holder shows after being recycled.
            final TitledBitmap p = items.get(position);
            ((ImageHolder) holder).gifImage.setVisibility(View.VISIBLE);
            ((ImageHolder) holder).mainImage.setImageBitmap(p.getBitmap());
            ((ImageHolder) holder).mainImage.setOnClickListener(new View.OnClickListener() {
                // The cast to MainActivity means this tap throws ClassCastException if the adapter
                // was built with any other Context.
                @Override
                public void onClick(View view) {
                    // No title goes into the intent; it is stored in FavoritesStore under
                    // "var_image_saved" after that table is cleared.
                    tracker.clearTable("var_image_saved");
                    tracker.saveValue(p.getTitle(), "var_image_saved");
                    Intent intent = new Intent(context, PreviewGifsGalleryActivity.class);
                    // The "TIPO" extra tells the preview screen which entry point was used:
                    // "normal" here, "share" from the share button.
                    intent.putExtra("TIPO","normal");
                    ((MainActivity)context).launchAfterAd(intent);
                }
            });


           ((ImageHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // Logs event code 4 and then does the same handoff as a main-image tap.
                   final EventLogger bus = new EventLogger(context);
                   bus.logEvent(4);

                   tracker.clearTable("var_image_saved");
                   tracker.saveValue(p.getTitle(), "var_image_saved");
                   Intent intent = new Intent(context, PreviewGifsGalleryActivity.class);
                   intent.putExtra("TIPO","share");
                  // Unlike the main-image tap, this starts the activity directly instead of going
                  // through MainActivity.launchAfterAd.
                  context.startActivity(intent);


               }
           });
           ((ImageHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Passes the position and title captured at bind time; the dialog uses the
                   // position to remove the row and the title to build the file path.
                   showDeleteDialog(position, p.getTitle());
               }
           });

        } else if (holder instanceof AdHolder) {

            ((AdHolder) holder).adPlaceholder.setVisibility(View.GONE);
            ((AdHolder) holder).adView.setVisibility(View.GONE);
            ((AdHolder) holder).belbelixContainer.setVisibility(View.GONE);
            ((AdHolder) holder).appnextContainer.setVisibility(View.GONE);
            ((AdHolder) holder).crossFallbackDone = false;

            ((AdHolder) holder).adView.setAdListener(new AdListener() {
                // All containers were hidden and crossFallbackDone was cleared above because
                // holders are recycled. Each network's listener shows only its own container once
                // it loads, so whatever an earlier bind showed does not remain visible.
                @Override
                public void onAdLeftApplication() { }

                // When the AdView banner fails, it is hidden and a static-only NativeAd request
                // follows. This path neither reads nor sets crossFallbackDone, so a later NativeAd
                // error can still go on to BannerAdPool. The holder field is read when the
                // callback runs, so it uses the NativeAd created further down in this same bind.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    ((AdHolder) holder).adView.setVisibility(View.GONE);
                    ((AdHolder) holder).appnextAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdOpened() { }

                @Override
                public void onAdLoaded() {
                    ((AdHolder) holder).adView.setVisibility(View.VISIBLE);
                }
            });
            // Boolean.parseBoolean returns true only for the text "true" in any case, so any other
            // resource value turns test mode off.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));


            ((AdHolder) holder).bannerCallback = new BannerAdCallback() {
                // Kept in the holder so that stage 4 and the NativeAd error fallback register the
                // same callback with BannerAdPool.
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    ((AdHolder) holder).belbelixContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                    ((AdHolder) holder).belbelixContainer.setVisibility(View.GONE);
                    // The first failure in the NativeAd and BannerAdPool pair sets the flag and
                    // tries the other network, and a second failure stops here. Example: at stage
                    // 4 the banner fails, the flag becomes true and a NativeAd loads. If that
                    // NativeAd then errors, its handler sees the flag and returns, so the two
                    // never keep triggering each other.
                    if (((AdHolder) holder).crossFallbackDone) return;
                    ((AdHolder) holder).crossFallbackDone = true;
                    ((AdHolder) holder).appnextAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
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

            ((AdHolder) holder).appnextAd = new NativeAd(context,  context.getString(R.string.appnext_native_feed_id));
            ((AdHolder) holder).appnextAd.setPrivacyPolicyColor(0);
            ((AdHolder) holder).appnextAd.setAdListener(new NativeAdListener(){
                // A new NativeAd is made on every bind; its listener fills the holder's views and
                // shows appnextContainer only after a successful load.
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    super.onAdLoaded(nativeAd);
                    // The NativeAd downloads the icon from its own URL straight into iconView; no
                    // other image loader is involved.
                    nativeAd.downloadAndDisplayImage(((AdHolder) holder).iconView, nativeAd.getIconURL());
                    ((AdHolder) holder).titleView.setText(nativeAd.getAdTitle());
                    nativeAd.setMediaView(((AdHolder) holder).mediaView);
                    ((AdHolder) holder).ratingView.setText(nativeAd.getStoreRating());
                    ((AdHolder) holder).descriptionView.setText(nativeAd.getAdDescription());
                    // Only the install button and the media view, collected in the AdHolder
                    // constructor, are registered as click targets.
                    nativeAd.registerClickableViews(((AdHolder) holder).clickableViews);
                    // The native ad view is attached after every field is filled, and the
                    // container is made visible last.
                    nativeAd.setNativeAdView(((AdHolder) holder).nativeAdView);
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
                    // This is the mirror of the banner guard: a NativeAd error switches to a
                    // 300x250 BannerAdPool banner only if neither network has fallen back yet in
                    // this bind.
                    if (((AdHolder) holder).crossFallbackDone) return;
                    ((AdHolder) holder).crossFallbackDone = true;

                    ((AdHolder) holder).belbelixBanner = BannerAdPool.load((Activity) context,
                            context.getString(R.string.belbelix_native_feed_id),
                            ((AdHolder) holder).belbelixContainer,
                            BannerSize.BANNER_SIZE_300x250,
                            ((AdHolder) holder).bannerCallback);

                    ((AdHolder) holder).belbelixBanner.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd nativeAd) {
                    super.adImpression(nativeAd);
                }
            });

            // Each ad row cycles to the next network in turn
            switch (adStage) {
                // Stage 0 requests an app-install native ad. If it fails, the row falls back to
                // the AdView banner, then to NativeAd, then once to BannerAdPool, and a failure of
                // that banner ends the chain because crossFallbackDone is already true.
                case 0:
                    // The stage is advanced before the request goes out, so the next ad row moves
                    // on whether or not this load succeeds.
                    adStage = 1;
                    ((AdHolder) holder).adLoader = new AdLoader
                            .Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    @SuppressLint("InflateParams")
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater()
                                            .inflate(R.layout.ad_app_install, null);
                                    // removeAllViews is needed because a recycled placeholder can
                                    // still hold the ad view from an earlier bind.
                                    populateAppInstallAd(ad, adView);
                                    ((AdHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdHolder) holder).adPlaceholder.addView(adView);
                                    ((AdHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    // Video ads in this row start muted.
                    VideoOptions appInstallVideoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions appInstallAdOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(appInstallVideoOptions)
                            .build();
                    ((AdHolder) holder).adLoader.withNativeAdOptions(appInstallAdOptions);
                    ((AdHolder) holder).adLoader
                            .withAdListener(new AdListener() {
                                // On failure the placeholder is hidden and the holder's prebuilt
                                // AdRequest is loaded into the AdView banner, whose own listener
                                // then continues the fallback chain.
                                @Override
                                public void onAdFailedToLoad(int errorCode) {

                                    ((AdHolder) holder).adPlaceholder.setVisibility(View.GONE);
                                    ((AdHolder) holder).adView.loadAd(((AdHolder) holder).adRequest);
                                }
                            })
                            .build().loadAd(new AdRequest.Builder().build());
                    break;

                // Stage 1 is the same as stage 0, but it requests a content ad and inflates the
                // content layout; its failure path also falls to the AdView banner.
                case 1:
                    adStage = 2;
                    ((AdHolder) holder).adLoader = new AdLoader
                            .Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    @SuppressLint("InflateParams")
                                    NativeContentAdView adView = (NativeContentAdView)((Activity) context).getLayoutInflater()
                                            .inflate(R.layout.ad_content, null);
                                    populateContentAd(ad, adView);
                                    ((AdHolder) holder).adPlaceholder.removeAllViews();
                                    ((AdHolder) holder).adPlaceholder.addView(adView);
                                    ((AdHolder) holder).adPlaceholder.setVisibility(View.VISIBLE);
                                }
                            });
                    VideoOptions contentVideoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions contentAdOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(contentVideoOptions)
                            .build();
                    ((AdHolder) holder).adLoader.withNativeAdOptions(contentAdOptions);
                    ((AdHolder) holder).adLoader
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {

                                    ((AdHolder) holder).adPlaceholder.setVisibility(View.GONE);
                                    ((AdHolder) holder).adView.loadAd(((AdHolder) holder).adRequest);
                                }
                            })
                            .build().loadAd(new AdRequest.Builder().build());
                    break;

                // Stage 2 loads the AdView banner directly; if it fails, its listener falls back
                // to NativeAd.
                case 2:
                    adStage = 3;
                    ((AdHolder) holder).adView.loadAd(((AdHolder) holder).adRequest);
                    break;

                // Stage 3 starts with NativeAd; an error there can fall back once to BannerAdPool.
                case 3:
                    adStage = 4;
                    ((AdHolder) holder).appnextAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                    break;

                // Stage 4 starts with BannerAdPool and sets the counter back to 0, so the sixth ad
                // row bound begins the cycle again.
                case 4:
                    adStage = 0;
                    ((AdHolder) holder).belbelixBanner = BannerAdPool.load((Activity) this.context,
                            context.getString(R.string.belbelix_native_feed_id),
                            ((AdHolder) holder).belbelixContainer,
                            BannerSize.BANNER_SIZE_300x250,
                            ((AdHolder) holder).bannerCallback);

                    ((AdHolder) holder).belbelixBanner.setAutoRefreshEnabled(false);
                    break;
            }


        }

    }


    /**
     * The count includes ad, space and progress rows, because they are entries in the same list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift after a row is removed.
        return i;
    }



    public boolean isLastPosition(int position) {
        // Valid positions run from 0 to size-1, so this is true only one step past the last row:
        // with 10 items, only for position 10.
        return position == items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any change of scroll state, including the start of a drag, turns animationEnabled off
        // for as long as this adapter lives.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animationEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Holds the image row's views; gifImage is set visible on every bind.
     */
    private class ImageHolder extends RecyclerView.ViewHolder{
        private ImageView mainImage;
        private ImageView backImage;
        private ImageView shareButton;
        private ImageView deleteButton;
        private ImageView gifImage;


        private ImageHolder(View view) {
            super(view);
            mainImage = view.findViewById(R.id.imageMain);
            backImage = view.findViewById(R.id.imageback);
            shareButton = view.findViewById(R.id.button_share);
            deleteButton = view.findViewById(R.id.button_delete);
            gifImage = view.findViewById(R.id.ima_gif);

        }


    }


    /**
     * The message is built as the "sure delete" text, a space, the title and a question mark.
     */
    public void showDeleteDialog (final int position, final String tittle) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getText(R.string.create_images_confirm_delete));

        alertDialog.setMessage(context.getResources().getText(R.string.create_images_sure_delete) + " " + tittle + "?");

        alertDialog.setPositiveButton(context.getResources().getText(R.string.create_images_button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {


                // The literal already begins with "/", so the path gets a doubled separator: with
                // storage root R and title a.gif it becomes R//Pictures/Gifs_Created/a.gif.
                // java.io.File collapses the repeated slash.
                File file = new File(Environment.getExternalStorageDirectory()
                        + java.io.File.separator + "/Pictures/Gifs_Created" + java.io.File.separator + tittle);
                // The result of delete is not checked; the toast and the row removal follow either
                // way.
                file.delete();

                Toast.makeText(context, context.getResources().getText(R.string.create_images_deleted), Toast.LENGTH_SHORT).show();

                // The row is removed from the shared list and the whole list is refreshed. That
                // rebinds every visible ad row, which starts new ad requests and moves adStage
                // forward once for each one.
                items.remove(position);
                notifyDataSetChanged();

            }
        });

        alertDialog.setNegativeButton(context.getResources().getText(R.string.create_images_button_not), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog and leaves both the file and the list unchanged.
                dialog.cancel();
            }
        });
        alertDialog.show();


    }


    /**
     * Has no views to bind; the spacer layout is shown as inflated.
     */
    private class SpaceHolder extends RecyclerView.ViewHolder {
        private SpaceHolder(View view) {
            super(view);

        }
    }

    /**
     * Has no views to bind; the progress layout is shown as inflated.
     */
    private class ProgressHolder extends RecyclerView.ViewHolder{
        private ProgressHolder(View v) {
            super(v);
        }
    }

    /**
     * One layout holds the views for every ad source; bind hides them all and each loader's
     * callback shows only the container it filled.
     */
    private class AdHolder extends RecyclerView.ViewHolder{

        /**
         * Stores the builder; onBindViewHolder calls build() and loadAd on it in the same step.
         */
        public AdLoader.Builder adLoader;
        /**
         * Built once per holder and reused for every AdView banner load on this holder.
         */
        public AdRequest adRequest;
        // Placeholder banner until a real one is loaded from the pool
        public BannerAd belbelixBanner = new BannerAd() {
            @Override
            public boolean isAutoRefreshEnabled() {
                return false;
            }

            @Override
            public void setAutoRefreshEnabled(boolean enabled) {}

            @Override
            public BannerAdCallback getCallback() {
                return null;
            }

            @Override
            public void setCallback(BannerAdCallback bannerAdCallback) {}

            @Override
            public ViewGroup getContainerView() {
                return null;
            }

            @Override
            public BannerSize getBannerSize() {
                return null;
            }

            @Override
            public void onActivityDestroyed() {}

            @Override
            public void onActivityPaused() {}

            @Override
            public void onActivityResumed() {}

            @Override
            public String getAdUnitId() {
                return null;
            }

            @Override
            public Context getContext() {
                return null;
            }

            @Override
            public void reloadAd() {}

            @Override
            public boolean isReady() {
                return false;
            }
        };
        /**
         * Set on every bind, before any load can report failure, and passed to each
         * BannerAdPool.load call.
         */
        public BannerAdCallback bannerCallback;
        public NativeAd appnextAd;
        /**
         * Starts false and is cleared again on every bind; once set, it blocks any further
         * NativeAd and BannerAdPool handoff in that bind.
         */
        public boolean crossFallbackDone;

        /**
         * Finds every ad view once; the AdRequest and the clickable-view list are also built here
         * rather than on each bind.
         */
        public AdHolder(View v) {
            super(v);
            adPlaceholder = v.findViewById(R.id.fl_adplaceholder);
            adRequest = new AdRequest.Builder().build();
            adView = v.findViewById(R.id.adView);

            belbelixContainer = v.findViewById(R.id.adViewBelbelixFeed);

            nativeAdView = v.findViewById(R.id.na_view);
            iconView = v.findViewById(R.id.na_icon);
            this.titleView = v.findViewById(R.id.na_title);
            mediaView = v.findViewById(R.id.na_media);
            installButton = v.findViewById(R.id.install);
            ratingView = v.findViewById(R.id.rating);
            descriptionView = v.findViewById(R.id.description);
            // The NativeAd listener registers this list, so only the install button and the media
            // view respond to clicks.
            clickableViews = new ArrayList<>();
            clickableViews.add(installButton);
            clickableViews.add(mediaView);
            appnextContainer = v.findViewById(R.id.appnextconternative);

        }

        /**
         * Receives the inflated native ad layouts from stages 0 and 1; removeAllViews clears it
         * before each new ad is added.
         */
        FrameLayout adPlaceholder;
        public AdView adView;
        public FrameLayout belbelixContainer;
        public NativeAdView nativeAdView;
        public ImageView iconView;
        public TextView titleView;
        public com.appnext.nativeads.MediaView mediaView;
        public Button installButton;
        public TextView ratingView;
        public TextView descriptionView;
        public ArrayList<View> clickableViews;
        public RelativeLayout appnextContainer;

    }

    /**
     * Registers each asset view with the NativeAppInstallAdView, fills headline, body, call to
     * action and icon, then chooses video or image.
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
        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);
        // A video ad shows in the MediaView with the static image hidden. Otherwise the image view
        // is used and the first image is shown, which requires getImages() to hold at least one
        // entry.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // INVISIBLE rather than GONE keeps the price and store slots in the layout, so the row
        // does not reflow when the ad has no price or store.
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
        // setNativeAd comes last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Follows the same pattern for content ads, but only sets the image when the list is
     * non-empty, and hides the logo when the ad has none.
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
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // As in the app-install path, the ad is attached only after all asset views have been set.
        adView.setNativeAd(nativeContentAd);
    }





}
