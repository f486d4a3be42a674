/*
 * Shows the GIF files of one external-storage folder as swipeable pages, with an ad page inserted
 * after every tenth image. initViews, run from onCreateView, reads the folder argument and starts
 * LoadImagesTask, which decodes each .gif off the UI thread and builds the interleaved list that
 * replaces imageItems. showPages then wires the ViewPager, the "page of total" button and a
 * progress bar to that list. ImagePagerAdapter inflates an image page or an ad page per entry; ad
 * pages take their first ad network from the rotating adState field and fall back to other
 * networks on failure. mainActivity must be set by onAttach before the view is created, because
 * initViews reads the toolbar and builds FavoritesStore from it.
 */
package com.rentalin.sadwallpapers.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.rentalin.sadwallpapers.activities.PreviewGifsGalleryActivity;
import com.rentalin.sadwallpapers.models.TitledBitmap;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no saved state across recreation: every onCreateView reloads the folder from disk and
 * restarts the ad rotation.
 */
public class ImagesPagerFragment extends Fragment {
    /**
     * Captured in onCreateView and copied by ImagePagerAdapter's constructor, so the adapter can
     * only be built after the view exists, as showPages does.
     */
    private LayoutInflater layoutInflater;
    /**
     * Built in initViews; image and share taps write the tapped file name into its
     * "var_image_saved" table before opening the preview.
     */
    FavoritesStore analytics;
    public MainActivity mainActivity;

    private Toolbar toolbar;
    /**
     * Starts as an empty list and is then replaced by the interleaved list from loadImageItems, so
     * the adapter, page counter and dialog all count ad slots as pages.
     */
    private ArrayList<TitledBitmap> imageItems;
    private View rootView;
    private LinearLayout progressLayout;
    private LinearLayout headerLayout;
    private Button pageButton;
    private TextView emptyText;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    /**
     * Index of the last page (list size minus one), not the page count; every display adds one
     * back.
     */
    private int pageCount;
    /**
     * Appended directly to the external storage root, with no separator inserted in between.
     */
    private String folder;
    /**
     * Chooses which ad network the next created ad page tries first; moves 0, 1, 2, 3, 4 and back
     * to 0, one step per ad page instantiated.
     */
    private int adState = 0;
    /**
     * Number of images between ad slots; set in initViews before loading starts.
     */
    private int adsInterval;

    /**
     * Stores the folder under the "folder" key, which loadFolder reads back when the view is
     * created.
     */
    public static ImagesPagerFragment newInstance(String foldermy) {
        Bundle args = new Bundle();
        args.putString("folder", foldermy);
        ImagesPagerFragment fragment = new ImagesPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    private void loadFolder(Bundle arguments) {
        if (arguments != null) {
            this.folder = arguments.getString("folder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_images_child_pager, container, false);

        layoutInflater = inflater;
        initViews();
        return rootView;
    }

    private void initViews() {
        // The toolbar belongs to the activity layout, not rootView, so it is looked up through
        // mainActivity set in onAttach.
        toolbar = mainActivity.findViewById(R.id.toolbar);
        progressLayout = rootView.findViewById(R.id.lyt_progress);
        emptyText = rootView.findViewById(R.id.txt_sin_elementos);
        headerLayout = rootView.findViewById(R.id.header);
        viewPager = rootView.findViewById(R.id.view_pager);
        pageButton = rootView.findViewById(R.id.textPage);
        progressBar = rootView.findViewById(R.id.progress);

        loadFolder(getArguments());
        // Passing false clears the toolbar's scroll flags, so the toolbar stays fixed while pages
        // are swiped.
        setToolbarCollapsed(false);

        analytics = new FavoritesStore(this.mainActivity);

        // Has to be set before LoadImagesTask runs, because loadImageItems divides by it and uses
        // it as the slot modulus.
        adsInterval = 10;
        // Resetting here makes each newly created view start its ad rotation at the app-install
        // native ad.
        adState = 0;

        // Stays unclickable until showPages enables it once a non-empty list has loaded.
        pageButton.setClickable(false);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });

        // The progress bar opens the same jump-to-page dialog as the page button.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageDialog();
            }
        });

        imageItems = new ArrayList<>();

        // The loading layout stays visible until showResult hides it, in both the empty and the
        // non-empty case.
        progressLayout.setVisibility(View.VISIBLE);
        new LoadImagesTask().execute();

    }

    /**
     * Loads and decodes in doInBackground, then switches the view to either the empty message or
     * the pager on the UI thread.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread and assigns the field directly; the UI thread reads the new
            // list in onPostExecute, after this returns.
            imageItems = loadImageItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        protected void showResult(Void aVoid) {
            Activity activity = getActivity();
            // The fragment may have been detached while decoding ran; then no view or resource is
            // touched.
            if (!(isAdded() && activity != null)) {
                return;
            }

            // Zero here means the folder held no .gif files, which also means no ad slots were
            // added.
            if (imageItems.size() == 0) {
                ViewUtils.hideView(progressLayout);
                emptyText.setVisibility(View.VISIBLE);
                ViewUtils.showView(emptyText);
            } else {
                showPages();
            }
        }
    }

    /**
     * Decodes every .gif in the folder into a TitledBitmap tagged "0", then copies them into a
     * second list with an ad placeholder tagged "1" after each run of adsInterval images, and
     * returns that second list.
     */
    private ArrayList<TitledBitmap> loadImageItems() {
        ArrayList<TitledBitmap> imageItems = new ArrayList<>();
        ArrayList<TitledBitmap> imageItemsothers = new ArrayList<>();
        // Plain string concatenation adds no separator between the storage root and folder, so
        // folder has to start with one.
        File directory = new File(Environment.getExternalStorageDirectory() + folder + File.separator);
        // listFiles returns null when the path is not a readable directory; the null check below
        // turns that into an empty result. Its order is not guaranteed, so page order follows
        // whatever the file system returns.
        File[] files = directory.listFiles();
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // ARGB_8888 uses four bytes per pixel, and every decoded bitmap stays in the list for as
        // long as the fragment holds it.
        o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int counter = 0;
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                File fileFullPath = new File(Environment.getExternalStorageDirectory() + folder + File.separator + fileName);
                // endsWith is case-sensitive, so names ending in ".GIF" are not picked up.
                if (fileName.endsWith(".gif")) {
                    counter++;
                    Bitmap bmp = null;
                    try {
                        FileInputStream in = new FileInputStream(fileFullPath);
                        // BitmapFactory yields a still image here; undecodable data gives null,
                        // and an IOException also leaves bmp null, yet the item is still added
                        // below with a null bitmap.
                        bmp = BitmapFactory.decodeStream(in, null, o2);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // "0" marks an image entry; instantiateItem treats every other tag as an ad
                    // slot.
                    imageItems.add(new TitledBitmap(bmp, fileName, "0"));
                }
            }
        }

        // Insert an ad placeholder (type "1") after every adsInterval images.
        int canti = 0;
        // Worked example with 25 images: cantads is 25 / 10 = 2, the loop runs 27 times, and slots
        // 11 and 22 become ads, giving 10 images, ad, 10 images, ad, 5 images. With exactly 10
        // images the list ends in an ad; with 9 or fewer no ad is added.
        int cantu = 0;
        int cantads = imageItems.size() / adsInterval;
        for (int index = 0; index < imageItems.size() + cantads; index++) {
            cantu++;
            // cantu counts slots from 1, so every (adsInterval + 1)th slot is an ad slot.
            if (cantu % (adsInterval + 1) == 0) {
                imageItemsothers.add(new TitledBitmap(null, null, "1"));
            } else {
                // canti stays in range because the loop length is exactly the image count plus the
                // number of ad slots.
                imageItemsothers.add(imageItems.get(canti));
                canti++;
            }
        }

        return imageItemsothers;
    }

    @SuppressLint("SetTextI18n")
    public void showPages() {

        // Counts ad slots too, so 25 images produce pageCount 26 and the text "1 of 27".
        pageCount = (imageItems.size() - 1);
        pageButton.setClickable(true);
        pageButton.setText("1 " + getResources().getString(R.string.of) + " "
                + Integer.toString(pageCount + 1));

        // The bar is 1-based, running from 1 to the page total, while ViewPager indices are
        // 0-based.
        progressBar.setMax(pageCount + 1);
        progressBar.setProgress(1);

        ViewUtils.hideView(progressLayout);

        // Keeps up to four pages on each side alive; pages further away are destroyed and rebuilt
        // when revisited, and every rebuilt ad page requests a fresh ad and advances adState.
        viewPager.setOffscreenPageLimit(4);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        // The listener only updates the counter, the progress bar and the event log; page content
        // comes from the adapter.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // getCurrentItem already holds the newly selected index here, the same value as
                // arg0.
                int currentPage = viewPager.getCurrentItem();
                pageButton.setText(Integer.toString(currentPage + 1)
                        + " " + getResources().getString(R.string.of) + " "
                        + Integer.toString(pageCount + 1));

                progressBar.setProgress(currentPage + 1);

                // Logs once for each page selection, including those caused by the jump-to-page
                // dialog.
                new EventLogger(getContext()).logEvent(1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Builds a seek-bar dialog whose positions map one-to-one to pager indices, and moves the
     * pager only when OK is pressed; closing or cancelling leaves the page unchanged.
     */
    private void showPageDialog() {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_position);
        dialog.setCancelable(true);

        // The width and height forced to wrap content are applied to the window only at the end,
        // after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final Integer[] arraya = new Integer[imageItems.size()];
        for (int i = 0; i < arraya.length; i++) {
            arraya[i] = i + 1;
        }

        final TextView text_page = dialog.findViewById(R.id.text_num_page);
        final AppCompatSeekBar seekbar_accent_light = dialog.findViewById(R.id.seekbar_page);
        AppCompatButton bt_ok = dialog.findViewById(R.id.bt_ok);
        ImageButton bt_close = dialog.findViewById(R.id.bt_close);

        seekbar_accent_light.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        // Max is pageCount, so seek positions 0..pageCount are exactly the pager indices; the
        // label adds one for display.
        seekbar_accent_light.setMax(pageCount);
        seekbar_accent_light.setProgress(viewPager.getCurrentItem());
        text_page.setText(Integer.toString(viewPager.getCurrentItem() + 1));

        // One-element array so the anonymous listeners can change a value held by this method; it
        // starts at the current page so OK without moving the bar stays on the same page.
        final int[] pick_page = {viewPager.getCurrentItem()};

        seekbar_accent_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress_light = 0;

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The listener is attached after the initial setProgress, so it fires only for later
            // changes.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress_light = progress;
                text_page.setText(Integer.toString(progress_light + 1));
                pick_page[0] = progress_light;
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Dismissed first, then the pager moves; a changed page fires onPageSelected,
                // which updates the counter and progress bar.
                viewPager.setCurrentItem(pick_page[0]);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * A value of 0 clears every scroll flag; the collapsed branch sets the flags named in its
     * comment.
     */
    private void setToolbarCollapsed(Boolean collapsed) {

        if (collapsed) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // scroll | enterAlways
            params.setScrollFlags(5);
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
        // Only an Activity context is cast, and the cast assumes the host is MainActivity.
        if (context instanceof Activity) {
            this.mainActivity = (MainActivity) context;
        }
    }

    //Funcion para AppInstaListener
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Binds each asset view of the app-install layout to the ad, fills in text and images,
        // chooses between video and still image, and calls setNativeAd last, once every asset is
        // in place.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Registering each asset view with adView is what lets the ads library treat those views
        // as parts of the ad.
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

        // Use the media view for video ads, otherwise show the first image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // Without video this takes the first image, so it relies on the ad carrying at least
            // one.
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // INVISIBLE rather than GONE keeps the slot's space, so the layout does not shift when
        // price or store is missing.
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

    //Funcion para ContentAdListener
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        // Same binding pattern for content ads; unlike the app-install path, the image is only set
        // when the ad has one, and a missing logo hides its view.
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

        // The image view keeps its layout drawable when the ad has no images.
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

        // Called after all assets are filled, matching the order used for app-install ads.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Builds pages straight from imageItems; image pages show a decoded GIF with preview and share
     * actions, and ad pages run a fallback chain across several ad networks.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public ImagePagerAdapter() {
            // Reads the fragment's inflater once; it is set in onCreateView, before showPages
            // creates this adapter.
            inflater = layoutInflater;
        }

        public int getCount() {
            // Includes ad slots, so it matches the page total shown on the page button.
            return imageItems.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so the key and the view are
            // the same object.
            return view.equals(object);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout;
            // Entries tagged "0" by loadImageItems get the image layout; every other entry gets
            // the ad layout.
            if (imageItems.get(position).getSwState() == "0") {
                imageLayout = inflater.inflate(R.layout.items_myimages_pager, container, false);
                assert imageLayout != null;
                final ImageView imageView = imageLayout.findViewById(R.id.image);
                ImageView view = imageLayout.findViewById(R.id.imageback);
                final ImageView bt_share = imageLayout.findViewById(R.id.button_share);
                ImageView imagif = imageLayout.findViewById(R.id.ima_gif);

                // The GIF badge is shown on every image page, since only .gif files are loaded.
                imagif.setVisibility(View.VISIBLE);

                imageView.setImageBitmap(imageItems.get(position).getBitmap());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The table is cleared first and then the tapped file name is saved, in
                        // that order, before the preview opens.
                        analytics.clearTable("var_image_saved");
                        analytics.saveValue(imageItems.get(position).getTitle(), "var_image_saved");

                        // "normal" opens the preview through launchAfterAd on MainActivity, while
                        // the share button below passes "share" and starts the activity directly.
                        Intent i = new Intent(mainActivity, PreviewGifsGalleryActivity.class);
                        i.putExtra("TIPO", "normal");

                        ((MainActivity) ImagesPagerFragment.this.getContext()).launchAfterAd(i);
                    }
                });

                bt_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share taps are logged with their own event code before the same
                        // store-and-open steps.
                        new EventLogger(ImagesPagerFragment.this.getContext()).logEvent(4);
                        analytics.clearTable("var_image_saved");
                        analytics.saveValue(imageItems.get(position).getTitle(), "var_image_saved");

                        Intent i = new Intent(mainActivity, PreviewGifsGalleryActivity.class);
                        i.putExtra("TIPO", "share");

                        ImagesPagerFragment.this.startActivity(i);
                    }
                });

                // Index 0 puts the page first among the container's children; the pager positions
                // pages by their index, not by child order.
                container.addView(imageLayout, 0);
            } else {
                // Ad page: all four ad containers start hidden and each is shown only when its own
                // network loads; adRequest is built once and shared by every mAdView load below.
                imageLayout = inflater.inflate(R.layout.items_images_pager_ads, container, false);
                assert imageLayout != null;
                //Ads
                AdRequest adRequest = new AdRequest.Builder().build();

                // Inert BannerAd so the array slot is never null before a real banner is loaded;
                // the array lets the callbacks below replace it.
                final BannerAd[] bannerAdGlispa = {new BannerAd() {
                    @Override
                    public String getAdUnitId() {
                        return null;
                    }

                    @Override
                    public BannerSize getBannerSize() {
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
                    public void setCallback(BannerAdCallback callback) {

                    }

                    @Override
                    public ViewGroup getContainerView() {
                        return null;
                    }

                    @Override
                    public void reloadAd() {

                    }

                    @Override
                    public boolean isAutoRefreshEnabled() {
                        return false;
                    }

                    @Override
                    public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {

                    }

                    @Override
                    public void onActivityPaused() {

                    }

                    @Override
                    public void onActivityResumed() {

                    }

                    @Override
                    public void onActivityDestroyed() {

                    }

                    @Override
                    public boolean isReady() {
                        return false;
                    }
                }};

                // One Appnext native ad per ad page, used as the primary network in state 3 and as
                // the fallback after AdMob banner or Belbelix failures.
                final NativeAd nativeAd = new NativeAd(ImagesPagerFragment.this.getContext(),
                        ImagesPagerFragment.this.getString(R.string.appnext_native_pager_id));
                nativeAd.setPrivacyPolicyColor(0);

                final FrameLayout frameLayout = imageLayout.findViewById(R.id.fl_adplaceholder);
                final AdView mAdView = imageLayout.findViewById(R.id.adView);
                final FrameLayout adviewGlispa = imageLayout.findViewById(R.id.adViewBelbelixFeed);

                //Appnext xml
                final NativeAdView nativeAdView = imageLayout.findViewById(R.id.na_view);
                final ImageView imageView = imageLayout.findViewById(R.id.na_icon);
                final TextView textView = imageLayout.findViewById(R.id.na_title);
                final com.appnext.nativeads.MediaView mediaView = imageLayout.findViewById(R.id.na_media);
                final Button button = imageLayout.findViewById(R.id.install);
                final TextView rating = imageLayout.findViewById(R.id.rating);
                final TextView description = imageLayout.findViewById(R.id.description);
                final ArrayList<View> viewArrayList = new ArrayList<>();
                // Ensures a page requests a Belbelix banner at most once; without it, a Belbelix
                // failure would load Appnext, whose error would request Belbelix again, and so on.
                final boolean[] bannerRequested = {false};

                // Only the install button and the media view are registered as clickable parts of
                // the Appnext ad.
                viewArrayList.add(button);
                viewArrayList.add(mediaView);

                final RelativeLayout conterappnextn = imageLayout.findViewById(R.id.appnextconternative);

                // parseBoolean gives true only for the text "true" in any case; any other resource
                // value turns test mode off.
                Belbelix.setTestMode(Boolean.parseBoolean(ImagesPagerFragment.this.getString(R.string.testing_on_off)));

                BannerAdCallback bannerAdListenerAvo = new BannerAdCallback() {
                    @Override
                    public void onAdLoaded(BannerAd bannerAd) {
                        adviewGlispa.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAdFailed(BannerAd bannerAd, ResponseStatus responseStatus) {
                        // A Belbelix failure falls back to Appnext; since bannerRequested is
                        // already true by then, an Appnext error after that stops the chain.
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
                    public void onAdOpened(BannerAd bannerAd) {

                    }

                    @Override
                    public void onAdClicked(BannerAd bannerAd) {

                    }

                    @Override
                    public void onAdClosed(BannerAd bannerAd) {

                    }


                };

                frameLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                adviewGlispa.setVisibility(View.GONE);
                conterappnextn.setVisibility(View.GONE);

                // Example: the first ad page created tries AdMob app-install, the second AdMob
                // content, the third the AdMob banner, the fourth Appnext, the fifth Belbelix, and
                // the sixth starts over. The order follows page creation, which the offscreen
                // limit can run ahead of what the user sees.
                switch (adState) {
                    case 0:
                        adState = 1;

                        AdLoader.Builder builder = new AdLoader.Builder(
                                ImagesPagerFragment.this.getContext(), ImagesPagerFragment.this.getString(R.string.admob_native_pager));

                        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                NativeAppInstallAdView adView = (NativeAppInstallAdView) ImagesPagerFragment.this.getLayoutInflater()
                                        .inflate(R.layout.ad_app_install, null);
                                populateAppInstallAd(ad, adView);
                                // Clearing first keeps a repeated load callback from stacking a
                                // second ad view in the placeholder.
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                                frameLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        // Video creatives start muted.
                        VideoOptions videoOptionsa = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptionsa = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptionsa).build();

                        builder.withNativeAdOptions(adOptionsa);

                        // A failed native load hides the placeholder and falls back to the AdMob
                        // banner, whose listener set below leads on to Appnext.
                        AdLoader adLoadera = builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);
                            }
                        }).build();

                        adLoadera.loadAd(new AdRequest.Builder().build());
                        break;
                    case 1:
                        adState = 2;

                        AdLoader.Builder builderb = new AdLoader.Builder(
                                ImagesPagerFragment.this.getContext(), ImagesPagerFragment.this.getString(R.string.admob_native_pager));

                        builderb.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(NativeContentAd ad) {
                                NativeContentAdView adView = (NativeContentAdView) ImagesPagerFragment.this.getLayoutInflater()
                                        .inflate(R.layout.ad_content, null);
                                populateContentAd(ad, adView);
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                                frameLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        VideoOptions videoOptionsb = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptionsb = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptionsb).build();

                        builderb.withNativeAdOptions(adOptionsb);

                        // Same fallback as state 0: a failed content ad goes to the AdMob banner.
                        AdLoader adLoaderb = builderb.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);

                            }
                        }).build();

                        adLoaderb.loadAd(new AdRequest.Builder().build());
                        break;
                    case 2:
                        adState = 3;
                        // Starts directly at the AdMob banner, so the chain here is banner, then
                        // Appnext, then Belbelix.
                        mAdView.loadAd(adRequest);
                        break;
                    case 3:
                        adState = 4;
                        // Starts directly at Appnext; its onError is then the only path to
                        // Belbelix.
                        nativeAd.loadAd(
                                new NativeAdRequest()
                                        .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                        .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                        .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                        .setVideoQuality(NativeAdRequest.VideoQuality.LOW)
                        );
                        break;
                    case 4:
                        adState = 0;
                        // Set before loading, so the Appnext fallback after a Belbelix failure
                        // cannot request Belbelix again.
                        bannerRequested[0] = true;

                        bannerAdGlispa[0] = BannerAdPool.load(mainActivity,
                                ImagesPagerFragment.this.getString(R.string.belbelix_native_pager_id), adviewGlispa,
                                BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                        // Auto refresh is turned off, so each ad page shows the single banner
                        // loaded for it.
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        break;
                }

                // Shared by every path that loads mAdView: success shows the banner, and failure
                // hides it and moves on to Appnext.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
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
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                });

                // Success fills the Appnext views and shows their container; an error hides it
                // and, once per page, moves on to a Belbelix banner.
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd) {
                        super.onAdLoaded(nativeAd);
                        nativeAd.downloadAndDisplayImage(imageView, nativeAd.getIconURL());
                        textView.setText(nativeAd.getAdTitle());
                        nativeAd.setMediaView(mediaView);
                        rating.setText(nativeAd.getStoreRating());
                        description.setText(nativeAd.getAdDescription());
                        // Registers the two views added to viewArrayList as the clickable area of
                        // the ad.
                        nativeAd.registerClickableViews(viewArrayList);
                        nativeAd.setNativeAdView(nativeAdView);
                        conterappnextn.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAdClicked(com.appnext.nativeads.NativeAd nativeAd) {
                        super.onAdClicked(nativeAd);
                    }

                    @Override
                    public void onError(com.appnext.nativeads.NativeAd ad, AppnextError appnextError) {
                        super.onError(ad, appnextError);
                        conterappnextn.setVisibility(View.GONE);
                        Activity activity = ImagesPagerFragment.this.getActivity();
                        // Stops when Belbelix was already requested for this page, or when the
                        // fragment is no longer attached and there is no activity to load into.
                        if (bannerRequested[0] || !(ImagesPagerFragment.this.isAdded() && activity != null)) {
                            return;
                        }

                        bannerRequested[0] = true;
                        // Uses the activity fetched just above instead of mainActivity, so the
                        // load only runs while the fragment is attached.
                        bannerAdGlispa[0] = BannerAdPool.load(activity,
                                ImagesPagerFragment.this.getString(R.string.belbelix_native_pager_id), adviewGlispa,
                                BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);
                    }

                    @Override
                    public void adImpression(com.appnext.nativeads.NativeAd nativeAd) {
                        super.adImpression(nativeAd);
                    }
                });

                container.addView(imageLayout, 0);
            }
            // The returned view is the key that isViewFromObject compares and destroyItem removes.
            return imageLayout;
        }

        /**
         * Pages outside the offscreen limit are removed here and rebuilt by instantiateItem when
         * the user returns to them.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
