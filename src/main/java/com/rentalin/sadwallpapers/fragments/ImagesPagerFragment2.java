/*
 * Shows one saved favorites list as a swipeable pager, with an ad page inserted after every ten
 * entries. The list key comes from the fragment arguments and is read from FavoritesStore, which
 * is also used to toggle favorites and to hand an entry to a preview screen. The host must be
 * attached before the view is created, because the toolbar and the store both need the
 * MainActivity reference. initViews builds the mixed page list first, and only then does
 * setupPager wire the header, the progress bar and the adapter. Each ad page tries several ad
 * networks in rotation, falling back from one to the next when a load fails.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.activities.PreviewGifsActivity;
import com.rentalin.sadwallpapers.activities.PreviewMemesActivity;
import com.rentalin.sadwallpapers.activities.PreviewQuotesActivity;
import com.rentalin.sadwallpapers.activities.PreviewWallpapersActivity;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Lifecycle order matters: onAttach stores hostActivity, then onCreateView calls initViews, which
 * reads that reference and the arguments bundle.
 */
public class ImagesPagerFragment2 extends Fragment {

    /**
     * Favorites table key taken from the "tb" argument; it selects which stored list is shown and
     * which preview activity opens.
     */
    private String listType;
    FavoritesStore favoritesStore;
    ImagePagerAdapter pagerAdapter;
    /**
     * Entries exactly as read from the store, without ad pages.
     */
    private ArrayList<ImageEntry> sourceItems;
    /**
     * Pager contents: the entries of sourceItems in order, with an ad entry after every adInterval
     * of them, so its indexes are pager positions rather than store positions.
     */
    private ArrayList<ImageEntry> pageItems;
    private TextView emptyText;
    private Button pageButton;
    private Toolbar toolbar;
    private LinearLayout progressLayout;
    private LinearLayout headerLayout;
    /**
     * Index of the last pager page, ad pages included; the header shows lastIndex+1 as the total.
     */
    private int lastIndex;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * Set in onAttach and used for views, resources, Glide and launching previews, so most methods
     * here must run while attached.
     */
    public MainActivity hostActivity;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    /**
     * Shared by every ad page this adapter creates. Each ad page reads it and moves it on, cycling
     * 0→1→2→3→4→0, so which network a page uses depends on the order the pager instantiates ad
     * pages, not on its position.
     */
    private int adRotation = 0;
    /**
     * Number of real entries between two ad pages; set to 10 in initViews before the page list is
     * built.
     */
    private int adInterval;

    /**
     * Stores the list key under "tb" so it survives fragment re-creation and is read back by
     * restoreArguments.
     */
    public static ImagesPagerFragment2 newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("tb", type);
        ImagesPagerFragment2 fragment = new ImagesPagerFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null bundle leaves listType null, and the store is then queried with a null key.
     */
    private void restoreArguments(Bundle args) {
        if (args != null) {
            listType = args.getString("tb");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because the adapter, created later in setupPager, inflates its
        // pages with it.
        rootView = inflater.inflate(R.layout.fragment_images_child_pager, container, false);
        this.inflater = inflater;
        initViews();
        return rootView;
    }

    /**
     * Runs on every onCreateView, so all lists are rebuilt from the store each time the view is
     * recreated.
     */
    private void initViews() {
        // The toolbar belongs to the host activity's layout, not to this fragment's view, so
        // hostActivity must already be set.
        toolbar = (Toolbar) hostActivity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        pageButton = (Button) rootView.findViewById(R.id.textPage);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // Must run before getList below, which needs listType.
        restoreArguments(getArguments());
        // Passing false clears the toolbar scroll flags, so the toolbar stays fixed while this
        // pager is shown.
        setToolbarScrollFlags(false);
        favoritesStore = new FavoritesStore(hostActivity);
        /* Initially, page button is not clickable */
        pageButton.setClickable(false);
        /* If the button is clicked, allow the user to choose another page */
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageSelector();
            }
        });
        // The progress bar acts as a second tap target for the same page picker.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageSelector();
            }
        });
        progressLayout.setVisibility(View.VISIBLE);
        // Reset here so every rebuild of the page list starts the network rotation at its first
        // case.
        adInterval = 10;
        adRotation = 0;
        sourceItems = new ArrayList<>();
        pageItems = new ArrayList<>();
        // The store result is copied into a new list, so later edits to the store do not change
        // the pages already built.
        sourceItems.addAll(favoritesStore.getList(listType));

        // With no entries setupPager is never called, so pagerAdapter stays null and the page
        // button stays unclickable.
        if(sourceItems.size() == 0){
            ViewUtils.hideView(progressLayout);
            emptyText.setVisibility(View.VISIBLE);
            ViewUtils.showView(emptyText);
        }else {
            // One ad placeholder after every adInterval items
            int cantads = sourceItems.size() / adInterval;
            // cantu counts pager slots from 1; canti is the next index to take from sourceItems.
            int cantu = 0;
            int canti = 0;
            // Example with 25 entries: cantads = 25/10 = 2, so 27 slots are filled; slots 11 and
            // 22 become ads and the other 25 slots take entries 0 to 24 in order. With 20 entries
            // the last slot, 22, is an ad.
            for(int i = 0; i < sourceItems.size() + cantads; i++){
                cantu++;
                // A slot is an ad when its 1-based count is a multiple of adInterval+1, which is
                // 11 here.
                if (cantu % (adInterval+1) == 0){
                    // The ad entry has only a sw state of "1"; instantiateItem renders any entry
                    // whose sw state is not "0" with the ad layout.
                    pageItems.add(new ImageEntry(null,null, null,
                            null, null, null, "1"));
                }else{
                    pageItems.add(sourceItems.get(canti));
                    canti++;
                }
            }

            Activity activity = getActivity();
            // Skips pager setup when the fragment has already left its activity, since setupPager
            // reads resources through it.
            if (isAdded() && activity != null) setupPager();
        }
    }

    /*
     * Sets up the page indicator and the ViewPager with its adapter.
     */
    public void setupPager(){
        /* Show the page button and initialize its value */
        pageButton.setClickable(true);
        // Ad pages count toward the total, e.g. 25 entries give 27 pages and lastIndex 26.
        lastIndex = pageItems.size()-1;  // Number of pages - 1
        // Header text is "1 of N" using the localized "of" string; onPageSelected keeps it current
        // afterwards.
        pageButton.setText("1 " + getResources().getString(R.string.of) + " " + Integer.toString(lastIndex+1));
        // The progress bar runs from 1 to the page count, so its fill shows the position in the
        // list.
        progressBar.setMax(lastIndex+1);
        progressBar.setProgress(1);
        ViewUtils.hideView(progressLayout);
        /* Set up the ViewPager with the sections adapter. */
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Set margin between current page and the ones nearby
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));

        /* When a page is selected the page indicator in the header must be updated */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrollStateChanged(int state) { }
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item rather than the callback's position, then shows
                // it 1-based against the same total.
                int currentItem = viewPager.getCurrentItem();
                pageButton.setText(Integer.toString(currentItem+1) + " " + getResources().getString(R.string.of) + " " + Integer.toString(lastIndex+1));
                progressBar.setProgress(currentItem+1);
                // Logs event 1 on every page change.
                new EventLogger(getContext()).logEvent(1);
            }
        });
    }

    /*
     * Updates the favorite icon depending on whether the item at the given position
     * is already a favorite or not.
     */
    public void updateFavoriteIcon(int pos,ImageView imageView) {
        // Looks up the entry by id in the same list table; any match means it is a favorite. On an
        // ad page the id comes from an entry built with nulls.
        ArrayList<ImageEntry>  pojolist = favoritesStore.findById(pageItems.get(pos).getId(), listType);
        if (pojolist.size() == 0) { // Item is not a favorite
            imageView.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else { // Item is in the favorites list
            imageView.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    /*
        * Removes an entry from the favorites list that the user have marked.
        * */
    public void removeFavorite(int position) {
        // Deletes by id from the current list table, but pageItems is not changed, so the page
        // stays visible until the view is rebuilt.
        favoritesStore.deleteById(pageItems.get(position).getId(), listType);
        showToast(getContext().getResources().getString(R.string.removed_fav));
    };

    public void addFavorite( int position) {
        new EventLogger(getContext()).logEvent(2);
        // Writes the whole entry back under the current list key; addFavorite logs event 2 first.
        favoritesStore.addItem(pageItems.get(position), listType);
        showToast(getContext().getResources().getString(R.string.added_fav));
    };

    /*
     * Shows a simple dialog that allows the user to choose the page that will be shown in the
     * image pager. Moves the pager to the chosen page if OK is clicked.
     */
    private void showPageSelector(){

        // The dialog is built fresh on each tap, so its seek bar always starts at the pager's
        // current page.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Use a layout where the user only has to choose a new page and click OK.
        dialog.setContentView(R.layout.dialog_custom_position);
        dialog.setCancelable(true);

        // Size the dialog to wrap its content
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes so only the size changes; they are applied after
        // show below.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final Integer pages[] = new Integer[pageItems.size()];
        for(int i = 0; i < pages.length; i++){
            pages[i] = i+1;
        }

        final TextView text_page = (TextView) dialog.findViewById(R.id.text_num_page);
        final AppCompatSeekBar seekbar_accent_light = (AppCompatSeekBar) dialog.findViewById(R.id.seekbar_page);
        final AppCompatButton bt_ok = (AppCompatButton) dialog.findViewById(R.id.bt_ok);
        final ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        // Set color
        seekbar_accent_light.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        // Set up maximum value of the seekbar and initialize value
        seekbar_accent_light.setMax(lastIndex);
        seekbar_accent_light.setProgress(viewPager.getCurrentItem());
        text_page.setText(Integer.toString(viewPager.getCurrentItem()+1));

        // A one-cell array lets the listener below change the picked page; if the bar is never
        // moved, OK keeps the current page.
        final int[] pick_page = {viewPager.getCurrentItem()};

        seekbar_accent_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_page.setText(Integer.toString(progress+1));
                pick_page[0] = progress;
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Jumps straight to the chosen index; the pager's page change listener then
                // updates the header and progress bar.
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
        // The WRAP_CONTENT size is applied after show so it replaces the sizing the window gets
        // when shown.
        dialog.getWindow().setAttributes(lp);
    }

    /* Change Toolbar scroll flags */
    private void setToolbarScrollFlags(Boolean state){
        if (state) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // 5 is SCROLL (1) plus ENTER_ALWAYS (4): the toolbar scrolls off and returns on any
            // upward scroll.
            params.setScrollFlags(5); // scroll | enterAlways
            toolbar.setLayoutParams(params);
        } else {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // No flags, so the toolbar does not scroll with the content.
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    public void showToast(String msg) {
        // Uses the host activity as context, so it only works while the fragment is attached.
        Toast.makeText(hostActivity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; the cast throws a ClassCastException for any other
        // activity.
        if (context instanceof Activity) hostActivity = (MainActivity) context;
    }

    /* Pager adapter showing the favorite images and, at regular intervals, native ads */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;
        /**
         * Takes the inflater saved in onCreateView, so the adapter must be created after that
         * call.
         */
        public ImagePagerAdapter() { layoutInflater = inflater; }

        @Override
        public int getCount() { return pageItems.size(); }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain equality check
            // matches view and key.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position){
            View v;
            // Only entries with sw state "0" get the image layout; every other value falls to the
            // ad layout in the else branch.
            if ("0".equals(pageItems.get(position).getSwState())){
                v = layoutInflater.inflate(R.layout.items_images_pager, container, false);
                assert v != null;
                final ImageView imageView = (ImageView) v.findViewById(R.id.image);
                final ImageView imageViewBack = (ImageView) v.findViewById(R.id.imageback);
                final ImageView buttonfav = (ImageView) v.findViewById(R.id.button_fav);
                final ImageView buttonsave = (ImageView) v.findViewById(R.id.button_save);
                final ImageView buttonshare = (ImageView) v.findViewById(R.id.button_share);
                ImageView imagif = (ImageView) v.findViewById(R.id.ima_gif);
                // Sets the heart icon from the store's current state each time the page is built,
                // not from a cached flag.
                updateFavoriteIcon(position,buttonfav);
                buttonfav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String image_id = pageItems.get(position).getId();
                        // Checks the store again at click time, so a change made on another page
                        // or screen is respected.
                        ArrayList<ImageEntry> pojolist = favoritesStore.findById(image_id,listType);
                        if (pojolist.size() == 0){
                            addFavorite(position);
                            buttonfav.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.button_action_fav_on));
                        } else if (pojolist.get(0).getId().equals(image_id)){
                            removeFavorite(position);
                            buttonfav.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.button_action_fav_off));
                        }
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intentt;
                        // The preview screens get the chosen entry through the "var_image" table,
                        // cleared first so it holds only this one entry.
                        favoritesStore.clearTable("var_image");
                        favoritesStore.addItem(pageItems.get(position),"var_image");
                        // The target screen follows listType; any key other than the three named
                        // ones, "fav_gifs" included, opens the GIF preview.
                        if ("fav_quotes".equals(listType)){
                            intentt = new Intent(hostActivity, PreviewQuotesActivity.class);
                        }else if("fav_wallpapers".equals(listType)){
                            intentt = new Intent(hostActivity, PreviewWallpapersActivity.class);
                        }else if ("fav_memes".equals(listType)){
                            intentt = new Intent(hostActivity, PreviewMemesActivity.class);
                        }else{
                            intentt = new Intent(hostActivity, PreviewGifsActivity.class);
                        }
                        // The intent is handed to the host's launchAfterAd rather than started
                        // here.
                        hostActivity.launchAfterAd(intentt);
                    }
                });
                buttonsave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Save and share both log event 4, the same code used for each.
                        new EventLogger(ImagesPagerFragment2.this.getContext()).logEvent(4);
                        Intent intentt;
                        favoritesStore.clearTable("var_image");
                        favoritesStore.addItem(pageItems.get(position),"var_image");
                        if ("fav_quotes".equals(listType)){
                            intentt = new Intent(hostActivity, PreviewQuotesActivity.class);
                            // The "TIPO" extra tells the preview screen to run its save action;
                            // share uses the same key with "share".
                            intentt.putExtra("TIPO", "save");
                        }else if("fav_wallpapers".equals(listType)){
                            intentt = new Intent(hostActivity, PreviewWallpapersActivity.class);
                            intentt.putExtra("TIPO", "save");
                        }else if ("fav_memes".equals(listType)){
                            intentt = new Intent(hostActivity, PreviewMemesActivity.class);
                            intentt.putExtra("TIPO", "save");
                        }else{
                            intentt = new Intent(hostActivity, PreviewGifsActivity.class);
                            intentt.putExtra("TIPO", "save");
                        }
                        hostActivity.launchAfterAd(intentt);
                    }
                });
                buttonshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new EventLogger(ImagesPagerFragment2.this.getContext()).logEvent(4);
                        Intent intentt;
                        favoritesStore.clearTable("var_image");
                        favoritesStore.addItem(pageItems.get(position),"var_image");
                        if ("fav_quotes".equals(listType)){
                            intentt = new Intent(hostActivity, PreviewQuotesActivity.class);
                            intentt.putExtra("TIPO", "share");
                        }else if("fav_wallpapers".equals(listType)){
                            intentt = new Intent(hostActivity, PreviewWallpapersActivity.class);
                            intentt.putExtra("TIPO", "share");
                        }else if ("fav_memes".equals(listType)){
                            intentt = new Intent(hostActivity, PreviewMemesActivity.class);
                            intentt.putExtra("TIPO", "share");
                        }else{
                            intentt = new Intent(hostActivity, PreviewGifsActivity.class);
                            intentt.putExtra("TIPO", "share");
                        }
                        hostActivity.launchAfterAd(intentt);
                    }
                });
                TextView texttotalviews = (TextView) v.findViewById(R.id.textView_totviews);
                // Shows the entry's views count text as stored, with no formatting.
                texttotalviews.setText(pageItems.get(position).getViews());

                // The background is the thumbnail blurred at radius 25. Spaces in the URL become
                // %20, and thumbnail(0.01f) first shows a 1% size version while the full image
                // loads.
                Glide.with(hostActivity)
                        .load(pageItems.get(position).getImageThumb().replace(" ", "%20"))
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(25)))
                        .thumbnail(0.01f)
                        .into(imageViewBack);

                // GIF lists load the thumbnail URL into the main image and show the GIF marker;
                // other lists load the full image URL.
                if ("fav_gifs".equals(listType)){
                    Glide.with(hostActivity)
                            .load(pageItems.get(position).getImageThumb().replace(" ", "%20"))
                            .thumbnail(0.01f)
                            .into(imageView);
                    imagif.setVisibility(View.VISIBLE);
                }else {
                    Glide.with(hostActivity)
                            .load(pageItems.get(position).getImage().replace(" ", "%20"))
                            .thumbnail(0.01f)
                            .into(imageView);}
                // Adds the page at index 0 of the container; the pager orders pages by position,
                // not by child index.
                container.addView(v, 0);
            }else{
                // Ad page: every ad slot in this layout starts hidden and is shown only by the
                // network that loads.
                v = layoutInflater.inflate(R.layout.items_images_pager_ads, container, false); assert v != null;
                final AdRequest adRequest = new AdRequest.Builder().build();
                // Set once a banner load is started for this page, so the Appnext error path
                // cannot start a second one.
                final boolean[] bannerRequested = {false};
                // Every method of this anonymous object does nothing or returns null or false; the
                // cell is replaced by the result of BannerAdPool.load in case 4 or in the Appnext
                // error path.
                final BannerAd[] bannerAdGlispa = {new BannerAd() {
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
                }};
                // One Appnext ad object per ad page; several paths below call loadAd on it when
                // another network fails.
                final NativeAd nativeAd = new NativeAd(ImagesPagerFragment2.this.getContext(),(ImagesPagerFragment2.this.getString(R.string.appnext_native_pager_id)));
                nativeAd.setPrivacyPolicyColor(Color.TRANSPARENT);
                final FrameLayout frameLayout =
                        (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
                AdView mAdView = (AdView) v.findViewById(R.id.adView);
                FrameLayout adviewGlispa = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);
                NativeAdView nativeAdView = (NativeAdView) v.findViewById(R.id.na_view);
                ImageView imageView = (ImageView) v.findViewById(R.id.na_icon);
                TextView textView = (TextView) v.findViewById(R.id.na_title);
                com.appnext.nativeads.MediaView mediaView = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
                Button button = (Button) v.findViewById(R.id.install);
                TextView rating = (TextView) v.findViewById(R.id.rating);
                TextView description = (TextView) v.findViewById(R.id.description);
                // Only the install button and the media view are registered as clickable for the
                // Appnext ad.
                final ArrayList<View> viewArrayList = new ArrayList<>();
                viewArrayList.add(button);
                viewArrayList.add(mediaView);
                final RelativeLayout conterappnextn = (RelativeLayout) v.findViewById(R.id.appnextconternative);
                // Boolean.parseBoolean yields true only for the text "true" in any case, so any
                // other resource value turns test mode off.
                Belbelix.setTestMode(Boolean.parseBoolean(ImagesPagerFragment2.this.getString(R.string.testing_on_off)));
                // Banner callback: a loaded banner shows its container, and a failed one hides it
                // and falls back to an Appnext load.
                final BannerAdCallback bannerAdListenerAvo = new BannerAdCallback() {
                    @Override
                    public void onAdLoaded(BannerAd ad) {
                        adviewGlispa.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(BannerAd AD, ResponseStatus responseStatus) {
                        // The fallback can end only once: if Appnext then errors, bannerRequested
                        // is already true and no new banner is requested.
                        adviewGlispa.setVisibility(View.GONE);
                        nativeAd.loadAd(new NativeAdRequest()
                                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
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

                // All four ad containers are hidden before loading, so only the network that
                // succeeds becomes visible.
                frameLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                adviewGlispa.setVisibility(View.GONE);
                conterappnextn.setVisibility(View.GONE);
                // Each ad page uses the next network in the rotation
                switch (adRotation) {
                    case 0:
                        adRotation = 1;
                        AdLoader.Builder builder = new AdLoader.Builder(ImagesPagerFragment2.this.getContext(), ImagesPagerFragment2.this.getString(R.string.admob_native_pager))
                                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                    @Override
                                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                        // The ad view is inflated with no parent, then bound and
                                        // placed as the only child of the frame.
                                        NativeAppInstallAdView adView = (NativeAppInstallAdView) ImagesPagerFragment2.this.getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                        bindAppInstallAd(ad, adView);
                                        frameLayout.removeAllViews();
                                        frameLayout.addView(adView);
                                        frameLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                        VideoOptions videoOptionsa = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptionsa = new NativeAdOptions.Builder().setVideoOptions(videoOptionsa).build();
                        builder.withNativeAdOptions(adOptionsa);
                        // On failure the native slot is hidden and the same page falls back to the
                        // AdMob banner.
                        AdLoader adLoadera = builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);
                        }}).build();
                        adLoadera.loadAd(new AdRequest.Builder().build());
                        break;
                    case 1:
                        adRotation = 2;
                        AdLoader.Builder builderb = new AdLoader.Builder(ImagesPagerFragment2.this.getContext(),ImagesPagerFragment2.this.getString(R.string.admob_native_pager))
                                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                    @Override
                                    public void onContentAdLoaded(NativeContentAd ad) {
                                        NativeContentAdView adView = (NativeContentAdView) ImagesPagerFragment2.this.getLayoutInflater().inflate(R.layout.ad_content, null);
                                        bindContentAd(ad, adView);
                                        frameLayout.removeAllViews();
                                        frameLayout.addView(adView);
                                        frameLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                        VideoOptions videoOptionsb = new VideoOptions.Builder().setStartMuted(true).build();
                        NativeAdOptions adOptionsb = new NativeAdOptions.Builder().setVideoOptions(videoOptionsb).build();
                        builderb.withNativeAdOptions(adOptionsb);
                        AdLoader adLoaderb = builderb.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);
                        }}).build();
                        adLoaderb.loadAd(new AdRequest.Builder().build());
                        break;
                    case 2:
                        adRotation = 3;
                        // Its result is handled by the listener attached to mAdView after this
                        // switch, which falls back to Appnext on failure.
                        mAdView.loadAd(adRequest);
                        break;
                    case 3:
                        adRotation = 4;
                        // The request uses the static-only caching policy and creative type, with
                        // short video length and low video quality.
                        nativeAd.loadAd(new NativeAdRequest()
                                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                                .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
                        break;
                    case 4:
                        adRotation = 0;
                        // Marking the request first stops the Appnext error path from requesting a
                        // second banner for this page.
                        bannerRequested[0] = true;
                        // Loads a 300x250 banner into its own frame with the shared callback; auto
                        // refresh is turned off right after.
                        bannerAdGlispa[0] = BannerAdPool.load(hostActivity, ImagesPagerFragment2.this.getString(R.string.belbelix_native_pager_id),
                                adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        break;
                }
                // Covers the direct banner load of case 2 and the fallbacks from cases 0 and 1:
                // success shows the banner, and failure hides it and tries Appnext.
                mAdView.setAdListener(new AdListener() {
                    @Override public void onAdClosed() { }
                    @Override public void onAdFailedToLoad(int i) {mAdView.setVisibility(View.GONE); nativeAd.loadAd(new NativeAdRequest()
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                            .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.LOW));}
                    @Override public void onAdLeftApplication() { }
                    @Override public void onAdOpened() { }
                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);

                    }
                });
                // The listener parameter shadows the outer nativeAd; both refer to the ad being
                // reported.
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd) {
                        super.onAdLoaded(nativeAd);
                        // Fills the icon, title, media, rating and description, registers the
                        // click views and the ad view, then shows the Appnext container.
                        nativeAd.downloadAndDisplayImage(imageView, nativeAd.getIconURL());
                        textView.setText(nativeAd.getAdTitle());
                        nativeAd.setMediaView(mediaView);
                        rating.setText(nativeAd.getStoreRating());
                        description.setText(nativeAd.getAdDescription());
                        nativeAd.registerClickableViews(viewArrayList);
                        nativeAd.setNativeAdView(nativeAdView);
                        conterappnextn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(NativeAd nativeAd) {
                        super.onAdClicked(nativeAd);
                    }

                    @Override
                    public void onError(NativeAd nativeAd, AppnextError appnextError) {
                        super.onError(nativeAd, appnextError);
                        conterappnextn.setVisibility(View.GONE);
                        Activity activity = ImagesPagerFragment2.this.getActivity();
                        // Falls back to a banner only while the fragment is attached and no banner
                        // has been requested yet for this page; case 3 reaches here and case 4
                        // does not.
                        if (ImagesPagerFragment2.this.isAdded() && activity != null && !bannerRequested[0]) {
                            bannerRequested[0] = true;
                            bannerAdGlispa[0] = BannerAdPool.load(activity, ImagesPagerFragment2.this.getString(R.string.belbelix_native_pager_id),
                                    adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                            bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        }
                    }

                    @Override
                    public void adImpression(NativeAd nativeAd) {
                        super.adImpression(nativeAd);
                    }
                });
                container.addView(v, 0);
            }

            // Returns the page view itself, which isViewFromObject then matches.
            return v;
        }

        /**
         * Removes the view that instantiateItem returned; ad objects created for that page are not
         * released here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            ((ViewPager)container).removeView((View) object);
        }
    }

    /**
     * Binds a loaded AdMob app install ad to its inflated layout; the asset views must be
     * registered before their text is set.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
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
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Show the media view for video ads, otherwise the first image.
        if (vc.hasVideoContent()) {
            // For video ads the media view is registered and the static image is hidden.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            // Without video content the first image is used; images.get(0) needs the list to have
            // at least one entry.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // INVISIBLE rather than GONE keeps the layout space for a missing price or store.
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

        // Registering the ad last hands the filled view to the SDK for clicks and impressions.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with the assets of a loaded content ad.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        // Binds a loaded AdMob content ad the same way: register the asset views, then fill them,
        // then register the ad.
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
        // Unlike the app install path, this one checks for an empty image list and leaves the
        // image view as it is when there is none.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A missing logo leaves its space blank rather than collapsing the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Registered last, after all assets are in place.
        adView.setNativeAd(nativeContentAd);
    }
}
