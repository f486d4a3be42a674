/*
 * Shows the PNG images in one folder on external storage as a swipeable pager, with an ad page
 * after every tenth image. onAttach keeps the host MainActivity. onCreateView inflates the layout,
 * and initViews wires the page counter and starts LoadImagesTask, which decodes the files off the
 * main thread and then, on the UI thread, shows either the empty message or the pager. The adapter
 * builds two kinds of page. An image page stores its file name in FavoritesStore and opens a
 * preview activity when tapped. An ad page picks one of five ad sources through the shared adState
 * field and falls back to another source when a load fails.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.rentalin.sadwallpapers.activities.PreviewMemesGalleryActivity;
import com.rentalin.sadwallpapers.activities.PreviewQuotesGalleryActivity;
import com.rentalin.sadwallpapers.models.TitledBitmap;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends Fragment {

    /**
     * Path under the external storage root, joined to it with no separator in between, so it must
     * begin with one, e.g. /Pictures/Quotes_Created. The click handlers compare it to that exact
     * value to choose the quotes or the memes preview.
     */
    private String folder;

    /**
     * Pager contents with ad slots already inserted. LoadImagesTask replaces the whole list on a
     * background thread, and the adapter, the page dialog and the click handlers read it.
     */
    private ArrayList<TitledBitmap> items;
    private ViewPager viewPager;
    private Button pageButton;
    private ProgressBar progressBar;
    /**
     * Set in onAttach. initViews reads the toolbar from it, which works because onAttach always
     * runs before onCreateView.
     */
    public MainActivity activity;
    private Toolbar toolbar;
    /**
     * lastIndex is the last valid pager position. adInterval is the number of images between ad
     * slots. adState picks the ad source for the next ad page built and advances each time one is
     * built.
     */
    private int lastIndex, adInterval, adState = 0;

    private LinearLayout progressLayout, headerLayout;
    private TextView emptyText;
    FavoritesStore tracker;
    private LayoutInflater inflater;
    private View rootView;



    /**
     * Passes the folder through the argument bundle, so it is restored with the fragment and read
     * again in initViews.
     */
    public static ImagePagerFragment newInstance(String folder) {
        Bundle args = new Bundle();
        args.putString("folder", folder);
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * With null arguments, folder keeps its previous value.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            folder = args.getString("folder");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_images_child_pager, container, false);
        this.inflater = inflater;
        // Must run after rootView is set, because initViews looks up every child view in it.
        initViews();

        return rootView;
    }



    private void initViews() {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        pageButton = (Button) rootView.findViewById(R.id.textPage);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        // Must come before the load task starts, because loadImageItems builds its path from
        // folder.
        readArguments(getArguments());

        // Clears the toolbar's scroll flags, so the shared toolbar stays fixed while this pager is
        // shown.
        setToolbarCollapsed(false);


        tracker = new FavoritesStore(activity);
        // Must be set before LoadImagesTask runs, since loadImageItems divides the image count by
        // it.
        adInterval = 10;

        adState = 0;

        // Kept unclickable until setupPager has run, so the page dialog never opens over an empty
        // list.
        pageButton.setClickable(false);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });


        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });



        // The list starts empty so it is never null before the background load replaces it.
        items = new ArrayList<>();
        progressLayout.setVisibility(View.VISIBLE);

        // Start lengthy operation in a background thread
        new LoadImagesTask().execute();
    }


    /**
     * Decodes the images off the main thread, then updates the views on the UI thread.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            items = loadImageItems();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the fragment was detached while decoding, the result is dropped rather than
            // applied to views that are no longer shown.
            Activity activity = getActivity();
            // Verify if the task is still needed
            if (isAdded() && activity != null) {
                // A list with no images gets no ad slots either, so size zero means the folder
                // held no PNG files.
                if (ImagePagerFragment.this.items.size() == 0) {
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                } else {
                    setupPager();
                }
            }
        }
    }

    /**
     * Lists the folder, decodes every file whose name ends in lowercase .png, and then interleaves
     * ad slots. Items with state "0" are images and items with state "1" are ad placeholders with
     * no bitmap. If the folder is missing, listFiles returns null and the result is empty.
     */
    private ArrayList<TitledBitmap> loadImageItems() {
        ArrayList<TitledBitmap> imageItems = new ArrayList<>();
        ArrayList<TitledBitmap> imageItemsothers = new ArrayList<>();

        File fFolder = new File(Environment.getExternalStorageDirectory() + folder + File.separator);
        File mFiles[] = fFolder.listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int count = 0;

        if (mFiles != null) {
            for (File mFile : mFiles) {
                String name = mFile.getName();
                File infile = new File(Environment.getExternalStorageDirectory() + folder + File.separator + name);

                if (name.endsWith(".png")) {
                    count++;
                    Bitmap bitmap = null;
                    // A bounds-only decode reads the image size without allocating pixels. The
                    // sample size is then chosen from that size before the real decode.
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(infile.getAbsolutePath(), bounds);
                    options.inSampleSize = calculateSampleSize(bounds.outWidth, bounds.outHeight);
                    // If opening or reading the file fails, bitmap stays null, and the item is
                    // still added with a null bitmap.
                    try {
                        FileInputStream in = new FileInputStream(infile);
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    imageItems.add(new TitledBitmap(bitmap, name,"0"));
                }
            }
        }

        // Insert an ad placeholder after every adInterval images
        int cantads = imageItems.size()/adInterval;
        // cantu counts output slots and canti counts images consumed. Every (adInterval+1)th slot
        // gets an ad. With 25 images and interval 10 there are 2 ads and 27 slots, and the ads
        // fill positions 10 and 21. With 20 images the second ad is the last slot. With fewer than
        // 10 images there are no ads.
        int cantu = 0;
        int canti = 0;
        for(int i = 0; i < (imageItems.size()+cantads);i++){
            cantu++;

            if(cantu % (adInterval+1) == 0){
                imageItemsothers.add(new TitledBitmap(null, null,"1"));
            }else{
                imageItemsothers.add(imageItems.get(canti));
                canti++;
            }
        }

        return imageItemsothers;
    }

    /**
     * Returns the largest power of two that still keeps both decoded dimensions at least the
     * screen size. For a 4320x7680 image on a 1080x1920 screen, 2 gives 2160x3840 and 4 gives
     * 1080x1920, which still fits. At 8 the width 540 drops below the screen, so the result is 4.
     * Images smaller than the screen get 1.
     */
    private static int calculateSampleSize(int width, int height) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= metrics.widthPixels && height / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Runs only with a non-empty list, so lastIndex is at least 0 and the counter reads "1 of N",
     * where N counts ad pages too.
     */
    public void setupPager() {
        lastIndex = items.size() - 1;
        pageButton.setClickable(true);
        pageButton.setText("1 " + getResources().getString(R.string.of) + " " + Integer.toString(lastIndex + 1));
        progressBar.setMax(lastIndex + 1);
        progressBar.setProgress(1);

        ViewUtils.hideView(progressLayout);

        // Keeps up to four pages on each side alive, so nearby ad pages are built, and their ads
        // requested, before the user reaches them.
        viewPager.setOffscreenPageLimit(4);
        final ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                int currentItem = viewPager.getCurrentItem();
                pageButton.setText(Integer.toString(currentItem + 1) + " " + getResources().getString(R.string.of) + " " + Integer.toString(lastIndex + 1));
                progressBar.setProgress(currentItem + 1);

                // Logs event code 1 on every page change, including jumps made from the page
                // dialog.
                EventLogger mFBC= new EventLogger(getContext());
                mFBC.logEvent(1);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
        });
    }

    /**
     * Builds views straight from items and keeps no state of its own. Every ad page it builds
     * advances the fragment's adState.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater = ImagePagerFragment.this.inflater;

        public ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so the key and the
            // view are the same object.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View itemView = null;
            // State "0" marks an image; any other item is an ad placeholder from loadImageItems.
            if(items.get(position).getSwState() == "0") {

                itemView = inflater.inflate(R.layout.items_myimages_pager, container, false);
                assert itemView != null;

                ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                ImageView backImage = (ImageView) itemView.findViewById(R.id.imageback);
                ImageView bt_share = (ImageView) itemView.findViewById(R.id.button_share);
                imageView.setImageBitmap(items.get(position).getBitmap());

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap clears the stored "var_image_saved" value, saves this file's name
                        // in its place, and starts the matching preview with TIPO set to normal,
                        // going through MainActivity.launchAfterAd.
                        if (folder.equals("/Pictures/Quotes_Created")) {
                            tracker.clearTable("var_image_saved");
                            tracker.saveValue(items.get(position).getTitle(), "var_image_saved");
                            Intent intent=new Intent(activity, PreviewQuotesGalleryActivity.class);
                            intent.putExtra("TIPO", "normal");
                            ((MainActivity) getContext()).launchAfterAd(intent);

                        } else {
                            tracker.clearTable("var_image_saved");
                            tracker.saveValue(items.get(position).getTitle(), "var_image_saved");
                            Intent intent=new Intent(activity, PreviewMemesGalleryActivity.class);
                            intent.putExtra("TIPO", "normal");
                            ((MainActivity) getContext()).launchAfterAd(intent);
                        }
                    }
                });

                bt_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Share logs event code 4, stores the file name the same way as a tap, and
                        // then starts the preview directly with TIPO set to share, without
                        // launchAfterAd.
                        EventLogger mFBC= new EventLogger(getContext());
                        mFBC.logEvent(4);

                        if (folder.equals("/Pictures/Quotes_Created")) {
                            tracker.clearTable("var_image_saved");
                            tracker.saveValue(items.get(position).getTitle(), "var_image_saved");
                            Intent intent=new Intent(activity, PreviewQuotesGalleryActivity.class);
                            intent.putExtra("TIPO", "share");
                            ImagePagerFragment.this.startActivity(intent);

                        } else {
                            tracker.clearTable("var_image_saved");
                            tracker.saveValue(items.get(position).getTitle(), "var_image_saved");
                            Intent intent=new Intent(activity, PreviewMemesGalleryActivity.class);
                            intent.putExtra("TIPO", "share");
                            ImagePagerFragment.this.startActivity(intent);
                        }
                    }
                });

                container.addView(itemView, 0);

            }else{

                // Ad page: every placeholder starts hidden, and each one becomes visible only when
                // its own ad loads.
                itemView = inflater.inflate(R.layout.items_images_pager_ads, container, false);
                assert itemView != null;


                final AdRequest adRequest = new AdRequest.Builder().build();
                // A one-element array, so the anonymous listeners can assign the loaded banner
                // while the captured variable stays final.
                final BannerAd[] bannerAdGlispa={null};
                final NativeAd nativeAd = new NativeAd(getContext(), getString(R.string.appnext_native_pager_id));
                nativeAd.setPrivacyPolicyColor(0);

                final FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.fl_adplaceholder);
                final AdView mAdView = (AdView) itemView.findViewById(R.id.adView);
                final FrameLayout adviewGlispa = (FrameLayout) itemView.findViewById(R.id.adViewBelbelixFeed);
                NativeAdView nativeAdView = (NativeAdView) itemView.findViewById(R.id.na_view);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.na_icon);
                TextView textView = (TextView) itemView.findViewById(R.id.na_title);
                com.appnext.nativeads.MediaView mediaView = (com.appnext.nativeads.MediaView) itemView.findViewById(R.id.na_media);
                Button button = (Button) itemView.findViewById(R.id.install);
                TextView rating = (TextView) itemView.findViewById(R.id.rating);
                TextView description = (TextView) itemView.findViewById(R.id.description);
                // The install button and the media view are the views registered as clickable for
                // the NativeAd.
                ArrayList<View> viewArrayList = new ArrayList<>();
                viewArrayList.add(button);
                viewArrayList.add(mediaView);

                RelativeLayout conterappnextn = (RelativeLayout) itemView.findViewById(R.id.appnextconternative);


                // Test mode comes from a string resource parsed as a boolean; any text other than
                // "true" (case-insensitive) turns it off.
                Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
                BannerAdCallback bannerAdListenerAvo = new BannerAdCallback() {
                    @Override
                    public void onAdLoaded(BannerAd ad) {
                        adviewGlispa.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(BannerAd ad, ResponseStatus responseStatus) {

                        // When the BannerAdPool banner fails, the page falls back to the NativeAd.
                        adviewGlispa.setVisibility(View.GONE);

                        nativeAd.loadAd(
                                new NativeAdRequest()
                                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW)
                        );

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

                frameLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                adviewGlispa.setVisibility(View.GONE);
                conterappnextn.setVisibility(View.GONE);

                // Rotate through the ad networks for each ad page
                switch (adState) {
                    // Each ad page built takes the next source in the cycle 0 to 4 and back to 0.
                    // The source depends on the order pages are built, not on their position, so
                    // rebuilding a page after it was destroyed gives it the next source.
                    case 0://native google app install
                        adState = 1;

                        // The app-install and content cases both use the same native unit id and
                        // differ only in the format they ask for.
                        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.admob_native_pager));

                            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                                    // The ad is placed in the fl_adplaceholder FrameLayout.
                                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                            .inflate(R.layout.ad_app_install, null);
                                    // This method sets the text, images and the native ad, etc into the ad
                                    // view.
                                    populateAppInstallAd(unifiedNativeAd, adView);
                                    // Clears any earlier ad view from the placeholder, so the
                                    // holder never shows two ads.
                                    frameLayout.removeAllViews();
                                    frameLayout.addView(adView);
                                    frameLayout.setVisibility(View.VISIBLE);
                                }
                            });


                        // Video ads in the native format start muted.
                        VideoOptions videoOptions = new VideoOptions.Builder()
                                .setStartMuted(true).build();

                        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                        builder.withNativeAdOptions(adOptions);

                        // If the native ad fails, the placeholder is hidden and the banner in
                        // mAdView is tried instead, which can in turn fall back to the NativeAd.
                        AdLoader adLoader = builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                // Fall back to the banner ad.
                                mAdView.loadAd(adRequest);
                            }
                        }).build();

                        adLoader.loadAd(new AdRequest.Builder().build());

                        break;
                    case 1://native google content
                        adState = 2;

                        AdLoader.Builder builder1 = new AdLoader.Builder(getContext(), getString(R.string.admob_native_pager));

                        builder1.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(NativeContentAd unifiedNativeAd) {
                                // The ad is placed in the fl_adplaceholder FrameLayout.
                                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                        .inflate(R.layout.ad_content, null);
                                // This method sets the text, images and the native ad, etc into the ad
                                // view.
                                populateContentAd(unifiedNativeAd, adView);
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                                frameLayout.setVisibility(View.VISIBLE);
                            }
                        });


                        VideoOptions videoOptions1 = new VideoOptions.Builder()
                                .setStartMuted(true).build();

                        NativeAdOptions adOptions1 = new NativeAdOptions.Builder().setVideoOptions(videoOptions1).build();
                        builder1.withNativeAdOptions(adOptions1);

                        AdLoader adLoader1 = builder1.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                // Fall back to the banner ad.
                                mAdView.loadAd(adRequest);
                            }
                        }).build();

                        adLoader1.loadAd(new AdRequest.Builder().build());

                        break;
                    case 2://admob banner
                        // Loads the banner directly. Its result is handled by the listener set on
                        // mAdView after this switch.
                        adState = 3;

                        mAdView.loadAd(adRequest);


                        break;
                    case 3://appnext
                        adState = 4;

                        nativeAd.loadAd(
                                new NativeAdRequest()
                                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW)
                        );


                        break;
                    case 4://glispa
                        // The last source resets adState so the cycle starts again from the
                        // app-install format.
                        adState = 0;
                        bannerAdGlispa[0] = BannerAdPool.load(activity, getString(R.string.belbelix_native_pager_id),
                                adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);

                        // Auto refresh is turned off, so this page's banner does not reload
                        // itself.
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);

                        break;
                }



                // Handles the banner whether it was loaded directly or as a fallback: it is shown
                // on success, and on failure it is hidden and the NativeAd is requested.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        mAdView.setVisibility(View.GONE);

                        nativeAd.loadAd(
                                new NativeAdRequest()
                                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW)
                        );

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);

                    }
                });




                // On success it fills the icon, title, media, rating and description and then
                // shows the container. On error it hides the container and tries a BannerAdPool
                // banner.
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(final NativeAd ad) {
                        super.onAdLoaded(ad);

                        ad.downloadAndDisplayImage(imageView, ad.getIconURL());
                        textView.setText(ad.getAdTitle());
                        ad.setMediaView(mediaView);
                        rating.setText(ad.getStoreRating());
                        description.setText(ad.getAdDescription());
                        ad.registerClickableViews(viewArrayList);

                        ad.setNativeAdView(nativeAdView);
                        conterappnextn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(NativeAd ad) {
                        super.onAdClicked(ad);
                    }

                    @Override
                    public void onError(NativeAd ad, AppnextError error) {
                        super.onError(ad, error);

                        conterappnextn.setVisibility(View.GONE);


                        Activity activity = getActivity();
                        // The null check stops a loop. If the banner was already loaded for this
                        // page, as in case 4, a banner failure leads to the NativeAd, and a
                        // NativeAd error then ends the chain. The attach check avoids using
                        // getString without a host.
                        if (bannerAdGlispa[0] == null && ImagePagerFragment.this.isAdded() && activity != null) {

                            bannerAdGlispa[0] = BannerAdPool.load(activity, getString(R.string.belbelix_native_pager_id),
                                    adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);

                            bannerAdGlispa[0].setAutoRefreshEnabled(false);

                        }
                    }

                    @Override
                    public void adImpression(NativeAd ad) {
                        super.adImpression(ad);
                    }
                });


                // Both page kinds are added at index 0 of the container and returned as their own
                // page key.
                container.addView(itemView, 0);

            }

            return itemView;
        }


        /**
         * Removes exactly the view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Opens a dialog with a seek bar over zero-based positions and a label showing them one-based.
     * The pager moves only when OK is pressed, and close or cancel leaves it where it was.
     */
    private void showPageDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_position);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Integer[] pages = new Integer[items.size()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = i + 1;
        }

        TextView text_page = (TextView) dialog.findViewById(R.id.text_num_page);
        final AppCompatSeekBar seekbar_accent_light = (AppCompatSeekBar) dialog.findViewById(R.id.seekbar_page);
        final AppCompatButton bt_ok = (AppCompatButton) dialog.findViewById(R.id.bt_ok);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        seekbar_accent_light.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        // Max is lastIndex, so the bar covers positions 0 to N-1; with 27 items it runs 0 to 26
        // and shows 1 to 27.
        seekbar_accent_light.setMax(lastIndex);
        seekbar_accent_light.setProgress(viewPager.getCurrentItem());
        text_page.setText(Integer.toString(viewPager.getCurrentItem() + 1));

        // A one-element array, so the seek-bar listener can update the picked position that the OK
        // handler later reads.
        final int[] pick_page = {viewPager.getCurrentItem()};
        seekbar_accent_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_page.setText(Integer.toString(progress + 1));
                pick_page[0] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                viewPager.setCurrentItem(pick_page[0]);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The width and height copied into lp are applied only after show, when the dialog window
        // has been set up.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }



    /**
     * True lets the toolbar scroll away and come back first on reverse scroll; false clears all
     * scroll flags so it stays pinned.
     */
    private void setToolbarCollapsed(Boolean state) {
        if (state) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            toolbar.setLayoutParams(params);
        } else {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any Activity host is cast to MainActivity, so hosting this fragment in another activity
        // throws here. Non-activity contexts leave activity null.
        if (context instanceof Activity) {//only keep the context when it is an activity
            activity = (MainActivity) context;

        }
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                      NativeAppInstallAdView adView) {
        // Binds every asset view to the ad view before setNativeAd is called at the end, so each
        // asset is tied to its view when the ad is registered.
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

        // Only one of the media view and the main image stays visible, depending on whether the ad
        // carries video.
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);
        // The VideoController tells whether the ad has a video asset.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();

            // Without video, the ad must supply at least one image, since the first one is read
            // unconditionally.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price or store uses INVISIBLE rather than GONE, so the layout keeps its space.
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

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeContentAdView adView) {
        // Same binding order as populateAppInstallAd: views are mapped first, then filled with the
        // asset data, then the ad is attached.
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

        // The images and the logo may be missing.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        // With no images the image view keeps whatever the layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo hides the logo view but keeps its space.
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
