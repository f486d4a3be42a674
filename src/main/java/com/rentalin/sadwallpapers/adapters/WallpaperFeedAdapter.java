/*
 * Feeds a RecyclerView grid with wallpaper entries, ad slots, spacer rows and progress rows,
 * paging entries in from a full source list as the user scrolls. The constructor copies the first
 * page of the source list into items. The scroll listener from setupLoadMoreListener calls
 * loadMore, which after a delay appends the next slice and notifies the inserted range, with
 * isLoading blocking repeated triggers. Each row's view type comes from the entry's state string,
 * and binding an image row wires preview, save, share and favorite actions through FavoritesStore
 * and the hosting activity. Binding an ad row picks one of five ad setups from a rotation counter
 * shared by all ad rows, and chains fallbacks between ad sources when one fails.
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.ItemCategoryWallpapersActivity;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewWallpapersActivity;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.AnimationHelper;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Adaptador para el list_wallpapers de imagenes
 */
public class WallpaperFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and mapped to holders in onCreateViewHolder:
     * state "0" gives TYPE_IMAGE, "1" gives TYPE_AD, "2" gives TYPE_SPACE and any other value
     * gives TYPE_PROGRESS.
     */
    private final int TYPE_IMAGE = 0;
    private final int TYPE_AD = 1;
    private final int TYPE_SPACE = 2;
    private final int TYPE_PROGRESS = 3;
    private Context context;

    /**
     * Passed unchanged to AnimationHelper.animate for every item animation.
     */
    private int animationType = 0;

    //Lista de elementos originales
    private List<ImageEntry> sourceItems;

    //Lista de elementos cargados
    private List<ImageEntry> items = new ArrayList<>();

    /**
     * Next ad setup to use. It cycles 0 to 4 across all ad rows in bind order rather than per
     * position; see the switch in onBindViewHolder.
     */
    private int adRotation = 0;

    //Cantidad de elementos a mostrar
    private int pageSize = 10;
    /**
     * Holds both the favorites table and the single-entry table that is filled just before the
     * preview screen opens.
     */
    private FavoritesStore favoriteStore;

    //Booleano para saber si se encuentra en un proceso de carga
    private boolean isLoading = false;

    /**
     * Must be set before the first scroll event reaches the listener from setupLoadMoreListener,
     * which reads it without a null check and would throw otherwise.
     */
    private GridLayoutManager layoutManager;

    /**
     * How many rows from the end the first visible row may be before another page is requested.
     */
    private int visibleThreshold = 1;
    /**
     * Scratch values refreshed on every scroll callback; they carry nothing between calls.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Highest position animated so far. It starts below 0 so that position 0 animates on its first
     * bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * True until the first scroll state change; after that, animateItem passes -1 instead of the
     * position.
     */
    private boolean animateEnabled = true;

    /**
     * Shown while loadMore waits and hidden when the page is appended; supplied by the caller and
     * never null-checked.
     */
    ProgressBar loadMoreProgress;


    /**
     * Takes the whole entry list and a page size, and loads only the first page into items;
     * loadMore appends the rest. For 25 entries with pageSize 10, items starts with entries 0 to
     * 9; for 4 entries it starts with all 4.
     */
    public WallpaperFeedAdapter(final Context context, ArrayList<ImageEntry> items,
                                int animationType, ProgressBar progressBarMore, int pageSize) {
        this.context = context;
        // The source list is kept by reference, not copied. items always stays a prefix of it, so
        // a position indexes the same entry in both lists, which onBindViewHolder and
        // getItemViewType rely on.
        this.sourceItems = items;
        this.animationType = animationType;
        this.loadMoreProgress = progressBarMore;
        this.pageSize = pageSize;

        this.favoriteStore = new FavoritesStore(this.context);

        this.adRotation = 0;

        // Cargando los elementos de pageSize
        if (items.size() >= this.pageSize) {
            // Copies min(size, pageSize) entries; an empty source list leaves items empty.
            for (int i = 0; i < this.pageSize; i++) {
                this.items.add(items.get(i));
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i));
            }
        }

    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Adds a scroll listener that requests the next page when the user nears the end of the loaded
     * rows. Only one page is requested at a time, because isLoading is set as soon as loadMore is
     * called and is cleared only by loadMore's delayed task.
     */
    public void setupLoadMoreListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // getChildCount counts attached child views, which can include rows that are only
                // partly on screen.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Triggers once the rows not on screen fit within the first visible position plus
                // the threshold. Example: with 10 loaded, 6 on screen and first visible 3, the
                // test is 10 - 6 = 4 against 3 + 1 = 4, so the next page is requested.
                if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    loadMore();
                    // Set after loadMore returns. The append runs 2500 ms later, so this flag is
                    // in place well before the delayed task can clear it.
                    isLoading = true;
                }
            }
        });
    }

    // Funcion que ejecuta el OnLoadMore
    public void loadMore() {
        // Shows the progress bar, then after 2500 ms hides it and appends up to pageSize more
        // entries from the source list to the end of items.
        Log.d("MainActivity_", "onLoadMore");
        showProgress(true);

        // A Handler built with no arguments uses the calling thread's Looper. The scroll callback
        // runs on the UI thread, so the delayed task also runs there and may touch views and
        // notify the adapter.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(false);

                //Cargar la siguiente pagina
                int start = getItemCount();
                // The next page starts right after the last loaded entry, because items is a
                // prefix of sourceItems.
                int end = start + pageSize;
                // A full page fits, so it is appended and isLoading is cleared, letting scrolling
                // request more. Example with 25 entries and pageSize 10: the first load has start
                // 10 and end 20, appends entries 10 to 19 and clears the flag.
                if (end <= sourceItems.size()) {
                    for (int i = start; i < end; i++) {
                        //Agregue siguiente elemento de paginado
                        items.add(sourceItems.get(i));
                    }
                    setLoading(false);
                } else {
                    //Agregue el resto de elementos menor a pageSize
                    for (int i = start; i < sourceItems.size(); i++) {
                        //Agregue siguiente elemento de paginado
                        items.add(sourceItems.get(i));
                    }
                    // Fewer than pageSize entries remain, so the tail is appended and isLoading
                    // stays true, which stops all further scroll-triggered loads. Continuing the
                    // example, start 20 and end 30 append entries 20 to 24; with exactly 20
                    // entries nothing is appended and the flag still stays true.
                    setLoading(true);
                }
                // Notifies only the appended range; when nothing was appended, the count is zero.
                notifyItemRangeInserted(start, getItemCount() - start);

            }
        }, 2500);

    }

    /**
     * Lets callers re-enable or block scroll-triggered loading; true blocks it.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Showing is posted to the thread's message queue, so it happens after the current callback
     * returns, while hiding takes effect at once. loadMore's delayed hide is queued 2500 ms later,
     * so it runs after the posted show.
     */
    public void showProgress(boolean show) {
        if (show) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loadMoreProgress.setVisibility(View.VISIBLE);
                }
            });
        } else {
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the state from sourceItems; because items is a prefix of it, positions below
        // getItemCount point at the same entry. State strings are compared exactly, so any value
        // other than "0", "1" or "2", including a padded one, yields a progress row.
        return sourceItems.get(position).getSwState().equals("0") ? TYPE_IMAGE : (sourceItems.get(position).getSwState().equals("1") ? TYPE_AD : (sourceItems.get(position).getSwState().equals("2") ? TYPE_SPACE : TYPE_PROGRESS));
    }

    // Funcion que crea el ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

       // Inflates a separate layout for each view type; any type other than image, ad or space
       // gets the progress layout.
       RecyclerView.ViewHolder vh;
        if (viewType == TYPE_IMAGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed, parent, false);
            vh = new ImageHolder(v);
        } else if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_images_feed_ads, parent, false);
            vh = new AdHolder(v);
        } else if (viewType == TYPE_SPACE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space_recycle, parent, false);
            vh = new SpaceHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressHolder(v);
        }
        return vh;
    }


    /**
     * Image rows get their favorite icon, their images and four click handlers. Ad rows get one ad
     * setup chosen by the shared rotation, plus a chain of fallbacks. Every bound row then goes
     * through animateItem.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageHolder) {

            //Mantenga el ícono de favoritos actualizado correctamente
            updateFavIcon(position, ((ImageHolder) holder).favButton);

            // Captured as final, so the click handlers below act on the entry bound now. When the
            // holder is rebound, new handlers replace these.
            final ImageEntry entry = sourceItems.get(position);
            ((ImageHolder) holder).viewsText.setText(entry.getViews());
            // Spaces are percent-encoded so the string forms a usable URL. thumbnail(0.01f) first
            // shows the same image at 1% of its size while the full image loads.
            Glide.with(context).load(entry.getImage().replace(" ", "%20")).thumbnail(0.01f).into(((ImageHolder) holder).imageMain);
            // The background loads the thumbnail URL blurred with radius 15 and sampling 2, behind
            // the sharp main image.
            Glide.with(context).load(entry.getImageThumb().replace(" ", "%20")).thumbnail(0.01f).apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2))).into(((ImageHolder) holder).imageBack);

            ((ImageHolder) holder).imageMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guardar la imagen seleccionada
                    favoriteStore.clearTable("var_image");
                    // var_image is cleared first, so it holds only the tapped entry when the
                    // preview activity starts.
                    favoriteStore.addItem(entry, "var_image");

                    // Inicio de vista previa
                    Intent i = new Intent(context, PreviewWallpapersActivity.class);
                    // The TIPO extra tells the preview which action was chosen: "normal" here, and
                    // "save" and "share" in the handlers below.
                    i.putExtra("TIPO", "normal");
                    // The context must be MainActivity or ItemCategoryWallpapersActivity; any
                    // other context fails the cast in the else branch. Each activity starts the
                    // intent through its own ad-gated method.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).launchAfterAd(i);
                    } else {
                        ((ItemCategoryWallpapersActivity) context).launchWithAd(i);
                    }
                }
            });

            ((ImageHolder) holder).saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Save and share log the same event code before storing the entry and opening
                    // the preview.
                    new EventLogger(context).logEvent(Integer.valueOf(4));
                    // Guardar la imagen seleccionada
                    favoriteStore.clearTable("var_image");
                    favoriteStore.addItem(entry, "var_image");
                    // Inicio de vista previa
                    Intent i = new Intent(context, PreviewWallpapersActivity.class);
                    i.putExtra("TIPO", "save");
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).launchAfterAd(i);
                    } else {
                        ((ItemCategoryWallpapersActivity) context).launchWithAd(i);
                    }
                }
            });

            ((ImageHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new EventLogger(context).logEvent(Integer.valueOf(4));

                    // Guardar la imagen seleccionada
                    favoriteStore.clearTable("var_image");
                    favoriteStore.addItem(entry, "var_image");

                    // Inicio de vista previa
                    Intent i = new Intent(context, PreviewWallpapersActivity.class);
                    i.putExtra("TIPO", "share");
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).launchAfterAd(i);
                    } else {
                        ((ItemCategoryWallpapersActivity) context).launchWithAd(i);
                    }
                }
            });

            ((ImageHolder) holder).favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the current store state on each tap rather than trusting the icon,
                    // so the toggle follows what fav_wallpapers holds.
                    String image_id = sourceItems.get(position).getId();

                    ArrayList<ImageEntry> pojolist = favoriteStore.findById(image_id, "fav_wallpapers");
                    // No stored match means the entry is not a favorite yet, so it is stored and
                    // the icon is switched on.
                    if (pojolist.size() == 0) {
                        addFavorite(position);
                        ((ImageHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
                    } else if (pojolist.get(0).getId().equals(image_id)) {
                        // Removal happens only when the first match's id equals the tapped id. If
                        // findById returns an entry with another id, neither branch runs and the
                        // icon is left as it is.
                        removeFavorite(position);
                        ((ImageHolder) holder).favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
                    }
                }
            });
        } else if (holder instanceof AdHolder) {

            ((AdHolder) holder).adContainer.setVisibility(View.GONE);
            ((AdHolder) holder).adView.setVisibility(View.GONE);
            ((AdHolder) holder).bannerContainer.setVisibility(View.GONE);
            ((AdHolder) holder).appnextContainer.setVisibility(View.GONE);




            // All four ad containers were hidden just above because a recycled holder may still
            // show the previous ad; each loader reveals only its own container on success.
            // shownStep keeps the rotation value for this row, because the switch advances
            // adRotation before the checks further down read it.
            final int shownStep = adRotation;
            // Rotation across ad rows in bind order: step 0 loads an app-install native ad, 1 a
            // content native ad, 2 the AdView banner, 3 the Appnext native ad and 4 the pooled
            // 300x250 banner, and then it wraps. Example: the first five ad rows bound get steps 0
            // to 4, and the sixth gets step 0 again. Scrolling back rebinds rows and keeps
            // advancing the counter, so a given position can show a different source each time.
            switch (adRotation) {
                case 0:
                    // The rotation advances before the load, so a failed request does not repeat
                    // the same step on the next ad row.
                    adRotation = 1;

                    // Admob



                    ((AdHolder) holder).adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forAppInstallAd(new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd appInstallAd) {
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context)
                                            .getLayoutInflater()
                                            .inflate(R.layout.ad_app_install, null);
                                    bindAppInstallAd(appInstallAd, adView);
                                    ((AdHolder) holder).adContainer.removeAllViews();
                                    ((AdHolder) holder).adContainer.addView(adView);
                                    ((AdHolder) holder).adContainer.setVisibility(View.VISIBLE);
                                }
                            });

                    // Video creatives in the native ad start muted.
                    com.google.android.gms.ads.VideoOptions videoOptionsa = new com.google.android.gms.ads.VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    com.google.android.gms.ads.formats.NativeAdOptions adOptionsa = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                            .setVideoOptions(videoOptionsa)
                            .build();

                    ((AdHolder) holder).adLoader.withNativeAdOptions(adOptionsa);

                    // If the native request fails, its container is hidden and the row falls back
                    // to the AdView banner. The banner's own failure listener is set after this
                    // switch.
                    com.google.android.gms.ads.AdLoader adLoadera = ((AdHolder) holder).adLoader.withAdListener(
                            new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    ((AdHolder) holder).adContainer.setVisibility(View.GONE);
                                    ((AdHolder) holder).adView.loadAd(((AdHolder) holder).adRequest);
                                }
                            })
                            .build();
                    // Each bind issues a fresh request, so rebinding a row loads a new ad.
                    adLoadera.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                    break;
                case 1:
                    // Works like step 0 but requests a content ad, which is bound through
                    // bindContentAd.
                    adRotation = 2;
                    // Admob

                    ((AdHolder) holder).adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, context.getString(R.string.admob_native_feed))
                            .forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd contentAd) {
                                    NativeContentAdView adView = (NativeContentAdView) ((Activity) context)
                                            .getLayoutInflater()
                                            .inflate(R.layout.ad_content, null);
                                    bindContentAd(contentAd, adView);
                                    ((AdHolder) holder).adContainer.removeAllViews();
                                    ((AdHolder) holder).adContainer.addView(adView);
                                    ((AdHolder) holder).adContainer.setVisibility(View.VISIBLE);
                                }
                            });

                    com.google.android.gms.ads.VideoOptions videoOptionsb = new com.google.android.gms.ads.VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    com.google.android.gms.ads.formats.NativeAdOptions adOptionsb = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                            .setVideoOptions(videoOptionsb)
                            .build();

                    ((AdHolder) holder).adLoader.withNativeAdOptions(adOptionsb);

                    com.google.android.gms.ads.AdLoader adLoaderb = ((AdHolder) holder).adLoader.withAdListener(
                            new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    ((AdHolder) holder).adContainer.setVisibility(View.GONE);
                                    ((AdHolder) holder).adView.loadAd(((AdHolder) holder).adRequest);
                                }
                            })
                            .build();
                    adLoaderb.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

                    break;
                case 2:
                    // Loads the AdView banner directly with the holder's request; the listener set
                    // below handles success and failure.
                    adRotation = 3;
                    ((AdHolder) holder).adView.loadAd(((AdHolder) holder).adRequest);
                    break;
                case 3:
                    // Step 3 issues no request here; the Appnext native ad is loaded further down,
                    // after its listener is installed, by checking shownStep.
                    adRotation = 4;
                    break;
                case 4:
                    // Wraps the rotation. Step 4's banner is loaded further down, after the banner
                    // callback and the native-ad listener exist.
                    adRotation = 0;
                    // Belbelix
                    break;

            }

            ((AdHolder) holder).adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                }

                // An AdView failure falls back to the Appnext native ad. The listener reads the
                // holder's nativeAd field when it runs, not at bind time.
                @Override
                public void onAdFailedToLoad(int error) {
                    ((AdHolder) holder).adView.setVisibility(View.GONE);
                    ((AdHolder) holder).nativeAd.loadAd(
                            new NativeAdRequest()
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

                // The banner is shown only once a load succeeds.
                @Override
                public void onAdLoaded() {
                    ((AdHolder) holder).adView.setVisibility(View.VISIBLE);
                }
            });

            // Test mode comes from a string resource parsed as a boolean; any text other than
            // "true", ignoring case, turns it off.
            Belbelix.setTestMode(Boolean.parseBoolean(context.getString(R.string.testing_on_off)));

            // A one-element array lets both anonymous listeners share and change the flag. It
            // limits the Appnext and pooled-banner sources to a single hand-off between them per
            // bind: whichever fails first starts the other, and a second failure ends the chain
            // instead of looping.
            final boolean[] crossFallbackDone = {false};
            ((AdHolder) holder).adCallback = new BannerAdCallback() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    ((AdHolder) holder).bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(BannerAd ad, ResponseStatus status) {
                    ((AdHolder) holder).bannerContainer.setVisibility(View.GONE);
                    // Skips the fallback if the Appnext error handler already started this banner,
                    // or if this banner already started the Appnext ad.
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdHolder) holder).nativeAd.loadAd(
                            new NativeAdRequest()
                                    .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                    .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                    .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                    .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                }

                @Override
                public void onAdClicked(BannerAd ad) {

                }

                @Override
                public void onAdOpened(BannerAd ad) {

                }

                @Override
                public void onAdClosed(BannerAd ad) {

                }
            };

            ((AdHolder) holder).nativeAd = new NativeAd(context, context.getString(R.string.appnext_native_feed_id));
            ((AdHolder) holder).nativeAd.setPrivacyPolicyColor(0);

            ((AdHolder) holder).nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    super.onAdLoaded(nativeAd);

                    // Fills the Appnext layout from the loaded ad (icon, title, media, rating and
                    // description) before revealing its container.
                    nativeAd.downloadAndDisplayImage(((AdHolder) holder).iconView, nativeAd.getIconURL());
                    ((AdHolder) holder).titleView.setText(nativeAd.getAdTitle());
                    nativeAd.setMediaView(((AdHolder) holder).mediaView);
                    ((AdHolder) holder).ratingView.setText(nativeAd.getStoreRating());
                    ((AdHolder) holder).descriptionView.setText(nativeAd.getAdDescription());
                    // Only the views in clickableViews, which are the install button and the media
                    // view, are registered for clicks.
                    nativeAd.registerClickableViews(((AdHolder) holder).clickableViews);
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
                    // An Appnext failure hides its container and, at most once per bind, falls
                    // back to the pooled 300x250 banner with auto-refresh turned off.
                    if (crossFallbackDone[0]) return;
                    crossFallbackDone[0] = true;
                    ((AdHolder) holder).bannerAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdHolder) holder).bannerContainer, BannerSize.BANNER_SIZE_300x250, ((AdHolder) holder).adCallback);
                    ((AdHolder) holder).bannerAd.setAutoRefreshEnabled(false);
                }

                @Override
                public void adImpression(NativeAd nativeAd) {
                    super.adImpression(nativeAd);
                }
            });
            // Steps 3 and 4 start their loads only here, after the banner callback and the Appnext
            // listener exist, so the fallbacks above are in place when results arrive. Steps 0 to
            // 2 reach these two sources only through failure fallbacks.
            if (shownStep == 3) {
                ((AdHolder) holder).nativeAd.loadAd(
                        new NativeAdRequest()
                                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
            } else if (shownStep == 4) {
                ((AdHolder) holder).bannerAd = BannerAdPool.load((Activity) context, context.getString(R.string.belbelix_native_feed_id), ((AdHolder) holder).bannerContainer, BannerSize.BANNER_SIZE_300x250, ((AdHolder) holder).adCallback);
                ((AdHolder) holder).bannerAd.setAutoRefreshEnabled(false);
            }
        }
        // Runs for every view type, including space and progress rows.
        animateItem(holder.itemView, position);
    }

    // Funcion que retorna la cantidad de elementos cargados
    @Override
    public int getItemCount() {
        // Counts only loaded entries, not the full source list, so the grid grows one page at a
        // time.
        return items.size();
    }

    /**
     * Uses the position as the id, so it identifies a slot rather than an entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views of one wallpaper row, looked up once for each inflated layout.
     */
    private class ImageHolder extends RecyclerView.ViewHolder {

        private ImageView imageMain;
        private ImageView imageBack;
        private TextView viewsText;
        private ImageView favButton;
        private ImageView saveButton;
        private ImageView shareButton;

        private ImageHolder(View view) {
            super(view);
            imageMain = (ImageView) view.findViewById(R.id.imageMain);
            imageBack = (ImageView) view.findViewById(R.id.imageback);
            viewsText = (TextView) view.findViewById(R.id.textView_totviews);
            favButton = (ImageView) view.findViewById(R.id.button_fav);
            saveButton = (ImageView) view.findViewById(R.id.button_save);
            shareButton = (ImageView) view.findViewById(R.id.button_share);
        }
    }

    /**
     * Holds every view an ad row can use, with one container per ad source, plus the loader
     * objects that are replaced on each bind.
     */
    private class AdHolder extends RecyclerView.ViewHolder {

        FrameLayout adContainer;
        public AdView adView;
        public com.google.android.gms.ads.AdLoader.Builder adLoader;
        /**
         * Reused for every AdView banner load from this holder, including fallback loads.
         */
        public com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        public FrameLayout bannerContainer;
        /**
         * A placeholder implementation whose methods do nothing and return false or null. It is
         * replaced whenever BannerAdPool.load runs for this row.
         */
        public BannerAd bannerAd = new BannerAd() {
            @Override
            public boolean isAutoRefreshEnabled() {
                return false;
            }

            @Override
            public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {

            }

            @Override
            public BannerAdCallback getCallback() {
                return null;
            }

            @Override
            public void setCallback(BannerAdCallback callback) {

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
        /**
         * Built in onBindViewHolder and passed to BannerAdPool.load for both the direct step-4
         * load and the Appnext fallback.
         */
        public BannerAdCallback adCallback;
        public NativeAdView nativeAdView;
        public ImageView iconView;
        public TextView titleView;
        public com.appnext.nativeads.MediaView mediaView;
        public NativeAd nativeAd;
        public Button installButton;
        public TextView ratingView;
        public TextView descriptionView;
        /**
         * Filled in the constructor with the install button and the media view, and registered
         * with the Appnext ad once it loads.
         */
        public ArrayList<View> clickableViews;
        public RelativeLayout appnextContainer;

        /**
         * Looks up each ad view once; the install button and media view are added to
         * clickableViews here.
         */
        public AdHolder(View v) {
            super(v);
            adContainer = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
            adView = (AdView) v.findViewById(R.id.adView);
            bannerContainer = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);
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
     * Row with no bound data, used for any state other than "0", "1" and "2"; its layout is
     * item_progress.
     */
    private class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressHolder(View v) {
            super(v);
        }
    }

    /**
     * Empty spacer row for state "2", bound with no data.
     */
    private class SpaceHolder extends RecyclerView.ViewHolder {
        private SpaceHolder(View v) {
            super(v);
        }
    }

    /**
     * The listener turns animateEnabled off on the first scroll state change and never turns it
     * back on. As a result, only rows bound before the user first scrolls have their position
     * passed to the animation.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Al cambiar el estado del scroll, animateEnabled pasa a false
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
     * Each position is animated at most once, the first time it is bound beyond every earlier
     * position; scrolling back and rebinding lower positions does nothing. Example: binding 0, 1,
     * 2 and then 1 again animates only the first three binds.
     */
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            // Before any scroll the position is passed along; after that, -1 is passed in its
            // place.
            AnimationHelper.animate(view, (animateEnabled ? position : -1), animationType);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Sets the favorite icon from the store: on when fav_wallpapers has an entry with this id, off
     * when it has none. Reads from items, which matches sourceItems at the same position.
     */
    public void updateFavIcon(int pos, ImageView fav_button_n) {
        ArrayList<ImageEntry> pojolist = favoriteStore.findById(items.get(pos).getId(), "fav_wallpapers");
        if (pojolist.size() == 0) {
            fav_button_n.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            fav_button_n.setImageDrawable(context.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    /**
     * Deletes the entry by its id and confirms with a short toast; the caller updates the icon.
     */
    public void removeFavorite(int position) {
        favoriteStore.deleteById(items.get(position).getId(), "fav_wallpapers");
        Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs event code 2, stores the entry in fav_wallpapers and confirms with a toast; the caller
     * updates the icon.
     */
    public void addFavorite(final int position) {
        new EventLogger(context).logEvent(Integer.valueOf(2));

        //Agregar imagen a favoritos
        favoriteStore.addItem(items.get(position), "fav_wallpapers");

        Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
    }


    /**
     * Registers each asset view with the app-install ad view before filling it, then attaches the
     * ad last with setNativeAd, after every asset view is in place.
     */
    private void bindAppInstallAd(com.google.android.gms.ads.formats.NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        com.google.android.gms.ads.VideoController vc = nativeAppInstallAd.getVideoController();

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

        // Video ads use the media view and hide the still image. Other ads show the first image
        // and hide the media view, so the image branch expects at least one image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // Hide the price if ad doesn't include it
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the price slot's space in the layout; the store
            // view below is handled the same way.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        // Hide the store if ad doesn't include it.
        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }
        // Assign native ad to adView
        adView.setNativeAd(nativeAppInstallAd);
    }


    /**
     * Registers the content ad's asset views and fills in the headline, body, call to action and
     * advertiser. It then sets the first image if there is one and the logo if present, and
     * attaches the ad.
     */
    private void bindContentAd(
            com.google.android.gms.ads.formats.NativeContentAd contentAd,
            NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        //Agregue los textos al ContentAdView
        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();

        // An empty image list leaves the image view as it was inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Logo
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = contentAd.getLogo();
        // A missing logo hides the logo view but keeps its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Attached last, after all asset views are registered and filled.
        adView.setNativeAd(contentAd);
    }


}
