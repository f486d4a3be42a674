/*
 * Shows one category of memes as a swipeable full-screen pager in which every eleventh page is an
 * advertisement. On creation the fragment reads the category id from its arguments, picks a
 * language-specific endpoint and cache keys from a stored preference, then either downloads the
 * list with LoadMemesTask or reads the rows cached in FavoritesStore, while LoadStateStore records
 * whether the category was loaded. populatePager inserts ad markers into pageItems, which
 * MemesPagerAdapter renders: content pages get favorite, save, share and preview actions, and ad
 * pages rotate through several ad sources with fallbacks between them. The fields activity, items,
 * pageItems and adRotation are shared by the fragment, its adapter and the task, so onAttach has
 * to run before onCreateView.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.LoadStateStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses deprecation warnings, which cover calls such as Resources.getDrawable(int) and
 * getColor(int) used below.
 */
@SuppressWarnings("deprecation")
public class MemesPagerFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the category id and readArguments reads it back.
     */
    private static final String KEY_FILE_ID = "idcat";
    /**
     * One store for the language preference, the cached category rows, the fav_memes table and the
     * var_image hand-off table; created in initViews.
     */
    FavoritesStore dbHelper;
    private ViewPager viewPager;
    private View rootView;
    private LinearLayout progressLayout, headerLayout;
    private Button pageButton;
    private ProgressBar progressBar;
    private TextView emptyText;
    private Toolbar toolbar;
    /**
     * These starting values are the English set; initViews overwrites all three from the stored
     * language before any load runs.
     */
    private String catId, language = "en", itemCacheKey = "itemcat_memes_en", apiUrl = ApiConfig.MEMES_CATEGORY_URL_EN,
            categoryCacheKey = "cat_memes_en";
    /**
     * pageSize is the number of content pages between two ad pages; lastIndex is the index of the
     * final page in pageItems; adRotation picks the ad source for the next ad page built;
     * loadedFromCache is 1 when items came from the local store and 0 after a download.
     */
    private int pageSize, lastIndex, adRotation = 0, loadedFromCache = 0;
    /**
     * items holds only content entries; pageItems is items with ad markers inserted, and it is the
     * list the adapter, the page counter and the favorite actions index into.
     */
    private ArrayList<ImageEntry> items, pageItems;
    private LayoutInflater layoutInflater;
    /**
     * Host set in onAttach; initViews, the adapter and showToast read it, so it has to be non-null
     * before onCreateView runs.
     */
    public Activity activity;

    /**
     * Factory that puts the category id into the arguments Bundle, which the framework keeps when
     * it recreates the fragment through its no-argument constructor.
     */
    public static MemesPagerFragment newInstance(String idcat) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILE_ID, idcat);
        MemesPagerFragment fragment = new MemesPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Records per cache key and category id whether the list was loaded; state 0 makes loadItems
     * try the network first.
     */
    LoadStateStore pageTracker;

    /**
     * Leaves catId unchanged when the fragment has no arguments.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            catId = bundle.getString(KEY_FILE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_images_child_pager, container, false);
        // Kept so MemesPagerAdapter can inflate every page with the same inflater.
        layoutInflater = inflater;
        initViews();
        return rootView;
    }

    private void initViews() {
        // The toolbar lives in the host activity layout rather than in rootView, which is why
        // activity must already be attached here.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        pageButton = (Button) rootView.findViewById(R.id.textPage);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        // Clears the scroll flags so the toolbar stays fixed while the pager is shown.
        setToolbarScrollable(false);
        readArguments(getArguments());

        dbHelper = new FavoritesStore(activity);
        pageTracker = new LoadStateStore(activity);
        // Row 1 of the preferences table holds the language code; it selects the endpoint and both
        // cache keys used by every later read, write and state check.
        language = dbHelper.getPreference("1", "preferences").getValue();
        if (language.equals("en")) {
            itemCacheKey = "itemcat_memes_en";
            apiUrl = ApiConfig.MEMES_CATEGORY_URL_EN;
            categoryCacheKey = "cat_memes_en";
        } else if (language.equals("es")) {
            itemCacheKey = "itemcat_memes";
            apiUrl = ApiConfig.MEMES_CATEGORY_URL_ES;
            categoryCacheKey = "cat_memes";
        } else {
            itemCacheKey = "itemcat_memes_pt";
            apiUrl = ApiConfig.MEMES_CATEGORY_URL_PT;
            categoryCacheKey = "cat_memes_pt36";
        }

        pageButton.setClickable(false);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPagePicker();
            }
        });
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPagePicker();
            }
        });
        // The progress layout stays visible until populatePager or one of the empty-state branches
        // hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // Ten content pages between ads; see populatePager for how the markers are placed.
        pageSize = 10;
        adRotation = 0;
        loadedFromCache = 0;
        // New lists each time the view is created, so a recreated view starts empty before
        // loadItems fills it.
        items = new ArrayList<>();
        pageItems = new ArrayList<>();
        headerLayout.setVisibility(View.VISIBLE);
        pageButton.setClickable(false);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPagePicker();
            }
        });
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPagePicker();
            }
        });
        // Runs last because its branches touch emptyText, progressLayout and the cache keys chosen
        // above.
        loadItems();
    }

    /**
     * Chooses between a download and the local cache. With state 0 it downloads when online and
     * otherwise falls back to cached rows; with any other state it shows cached rows and downloads
     * only when the cache is empty and a connection exists. In both branches an empty cache while
     * offline shows first_load_internet and resets the state to not loaded, so the next visit
     * tries the network first.
     */
    public void loadItems() {
        if (pageTracker.getState(categoryCacheKey, catId) == 0) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // The request URL is apiUrl with catId appended directly; the task fills items and
                // calls populatePager on the UI thread.
                new MemesPagerFragment.LoadMemesTask().execute(apiUrl + catId);
            } else {
                items.addAll(dbHelper.getItemsByCategory(catId, itemCacheKey));
                if (items.size() == 0) {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    pageTracker.markNotLoaded(categoryCacheKey, catId);
                } else {
                    // Marks the list as cached so populatePager shuffles it when a connection is
                    // available.
                    loadedFromCache = 1;
                    populatePager();
                }
            }
        } else {
            // Rows are read by category id under the language-specific key, so each language keeps
            // its own cache.
            items.addAll(dbHelper.getItemsByCategory(catId, itemCacheKey));
            if (items.size() == 0) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    new MemesPagerFragment.LoadMemesTask().execute(apiUrl + catId);
                } else {
                    emptyText.setText(getResources().getString(R.string.first_load_internet));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                    pageTracker.markNotLoaded(categoryCacheKey, catId);
                }
            } else {
                loadedFromCache = 1;
                populatePager();
                // Confirms the loaded state after cached rows are shown.
                pageTracker.markLoaded(categoryCacheKey, catId);
            }
        }
    }

    /**
     * Builds pageItems from items and wires the pager. Example with 25 items and pageSize 10:
     * cantads is 2, the loop runs 27 times, cantu reaches 11 and 22 at indexes 10 and 21, which
     * become markers, and pages 0 to 9, 11 to 20 and 22 to 26 hold the 25 items. With exactly 20
     * items the second marker lands on index 21, the last page; with fewer than 10 items no marker
     * is added.
     */
    public void populatePager() {
        // Shuffles only a cached list and only when online; a fresh download keeps the order the
        // server sent.
        if (loadedFromCache == 1 && NetworkUtils.isNetworkAvailable(activity)) {
            Collections.shuffle(items);
        }
        // An ad placeholder (type "1") is inserted after every pageSize items
        int cantads = (items.size() / pageSize);
        // cantu counts pages built so far and canti is the next unused index into items; canti
        // cannot pass items.size() because exactly cantads iterations take the marker branch.
        int cantu = 0, canti = 0;
        for (int i = 0; i < items.size() + cantads; i++) {
            cantu++;
            if (cantu % (pageSize + 1) == 0) {
                pageItems.add(new ImageEntry(null, null, null, null, null, null, "1"));
            } else {
                pageItems.add(items.get(canti));
                canti++;
            }
        }
        // lastIndex plus one is the page total shown as "1 of N" and used as the progress maximum.
        lastIndex = pageItems.size() - 1;
        pageButton.setClickable(true);
        pageButton.setText(1 + " " + getResources().getString(R.string.of) + " " + Integer.toString(lastIndex + 1));
        progressBar.setMax(lastIndex + 1);
        progressBar.setProgress(1);

        ViewUtils.hideView(progressLayout);
        // Keeps four pages on each side alive, so instantiateItem runs ahead of the visible page
        // and ad requests start before the user reaches them.
        viewPager.setOffscreenPageLimit(4);

        MemesPagerAdapter adapter = new MemesPagerAdapter();
        viewPager.setAdapter(adapter);
        // Gap between neighbouring pages while swiping, taken from the viewpager_margin dimension.
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i1) {
            }

            // Shows the 1-based page in the counter and progress bar and logs event 1 for each
            // page change.
            @Override
            public void onPageSelected(int i) {
                int currentPage = viewPager.getCurrentItem();
                pageButton.setText(Integer.toString(currentPage + 1) + " " + getResources().getString(R.string.of) + " " + Integer.toString(lastIndex + 1));
                progressBar.setProgress(currentPage + 1);
                EventLogger eventLogger = new EventLogger(getContext());
                eventLogger.logEvent(1);
            }


        });
    }

    /**
     * Looks the page's id up in fav_memes and shows the filled icon when a row exists. pos has to
     * be a content page, because ad markers are built with a null id.
     */
    public void updateFavIcon(int pos, ImageView imageView) {
        ArrayList<ImageEntry> pojolist = dbHelper.findById(pageItems.get(pos).getId(), "fav_memes");
        if (pojolist.size() == 0) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_off));
        } else {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_on));
        }
    }

    /**
     * Deletes the row by id from fav_memes and confirms with a toast; the click handler swaps the
     * icon itself.
     */
    public void removeFavorite(int position) {
        dbHelper.deleteById(pageItems.get(position).getId(), "fav_memes");
        showToast(getContext().getResources().getString(R.string.removed_fav));
    }

    /**
     * Logs event 2, then stores the whole entry in fav_memes and confirms with a toast.
     */
    public void addFavorite(final int position) {
        EventLogger eventLogger = new EventLogger(getContext());
        eventLogger.logEvent(2);

        dbHelper.addItem(pageItems.get(position), "fav_memes");
        showToast(getContext().getResources().getString(R.string.added_fav));
    }

    /**
     * Shows a dialog whose seek bar spans page indexes 0 to lastIndex with a 1-based label; OK
     * moves the pager to the chosen index and close only dismisses. Example: with 27 pages the bar
     * runs 0 to 26 and progress 26 reads 27.
     */
    private void showPagePicker() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_position);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Integer[] arraya = new Integer[pageItems.size()];
        for (int i = 0; i < arraya.length; i++) {
            arraya[i] = i + 1;
        }
        final TextView text_page = (TextView) dialog.findViewById(R.id.text_num_page);
        final AppCompatSeekBar seekbar_accent_light = (AppCompatSeekBar) dialog.findViewById(R.id.seekbar_page);
        final AppCompatButton bt_ok = (AppCompatButton) dialog.findViewById(R.id.bt_ok);
        final ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
        // Tints the seek bar track with the accent color.
        seekbar_accent_light.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        // The maximum is lastIndex rather than the page count because progress is used directly as
        // a pager index.
        seekbar_accent_light.setMax(lastIndex);
        seekbar_accent_light.setProgress(viewPager.getCurrentItem());
        text_page.setText(Integer.toString(viewPager.getCurrentItem() + 1));
        // One-element array so the anonymous listener can write the choice; it starts at the
        // current page, so pressing OK without moving the bar keeps the position.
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
            public void onClick(View v) {
                dialog.dismiss();
                // setCurrentItem fires onPageSelected when the index changes, which refreshes the
                // counter and progress bar.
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
        // The WRAP_CONTENT size is applied after show(), once the dialog window exists in its
        // shown state.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * true lets the toolbar scroll away and return on any reverse scroll; false clears all scroll
     * flags so it stays fixed.
     */
    private void setToolbarScrollable(Boolean state) {
        if (state) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.setLayoutParams(params);
        } else {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * Renders pageItems: content entries become image pages and markers become ad pages. Each
     * page's root view is also its key object, which is why isViewFromObject compares the two and
     * destroyItem removes that same view.
     */
    private class MemesPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        MemesPagerAdapter() {
            inflater = layoutInflater;
        }

        @Override
        public int getCount() {
            // One page per pageItems entry, markers included.
            return pageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v;
            // Downloaded entries carry state 0; the markers from populatePager carry 1 and take
            // the ad branch.
            if ("0".equals(pageItems.get(position).getSwState())) {
                v = inflater.inflate(R.layout.items_images_pager, container, false);
                assert v != null;
                final ImageView imageView = (ImageView) v.findViewById(R.id.image);
                final ImageView imageViewBack = (ImageView) v.findViewById(R.id.imageback);
                final ImageView buttonfav = (ImageView) v.findViewById(R.id.button_fav);
                final ImageView buttonsave = (ImageView) v.findViewById(R.id.button_save);
                final ImageView buttonshare = (ImageView) v.findViewById(R.id.button_share);

                // Sets the starting icon from the database, since the page may show an entry
                // favorited earlier.
                updateFavIcon(position, buttonfav);

                // Re-reads fav_memes on each click so the toggle follows the table as it is at
                // that moment. Example: with no row the entry is added and the icon turns on; with
                // a row of the same id it is removed and the icon turns off.
                buttonfav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String image_id = pageItems.get(position).getId();
                        ArrayList<ImageEntry> pojolist = dbHelper.findById(image_id, "fav_memes");
                        if (pojolist.size() == 0) {
                            addFavorite(position);
                            buttonfav.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_on));
                        } else if (pojolist.get(0).getId().equals(image_id)) {
                            removeFavorite(position);
                            buttonfav.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_action_fav_off));
                        }
                    }
                });

                // Hands the entry over by clearing var_image and writing this single row, then
                // opens PreviewMemesActivity with TIPO normal. MainActivity starts it via
                // launchAfterAd; any other host is cast to ItemCategoryMemesActivity, so the
                // fragment works only inside those two activities.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbHelper.clearTable("var_image");
                        dbHelper.addItem(pageItems.get(position), "var_image");
                        Intent i = new Intent(activity, PreviewMemesActivity.class);
                        i.putExtra("TIPO", "normal");
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).launchAfterAd(i);
                        } else {
                            ((ItemCategoryMemesActivity) activity).launchWithAd(i);
                        }
                    }
                });
                // Same hand-off with TIPO save, after logging event 4.
                buttonsave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventLogger eventLogger = new EventLogger(getContext());
                        eventLogger.logEvent(4);
                        dbHelper.clearTable("var_image");
                        dbHelper.addItem(pageItems.get(position), "var_image");
                        Intent i = new Intent(activity, PreviewMemesActivity.class);
                        i.putExtra("TIPO", "save");
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).launchAfterAd(i);
                        } else {
                            ((ItemCategoryMemesActivity) activity).launchWithAd(i);
                        }
                    }
                });
                // Same hand-off with TIPO share; it logs the same event 4 as the save button.
                buttonshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventLogger eventLogger = new EventLogger(getContext());
                        eventLogger.logEvent(4);
                        dbHelper.clearTable("var_image");
                        dbHelper.addItem(pageItems.get(position), "var_image");
                        Intent i = new Intent(activity, PreviewMemesActivity.class);
                        i.putExtra("TIPO", "share");
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).launchAfterAd(i);
                        } else {
                            ((ItemCategoryMemesActivity) activity).launchWithAd(i);
                        }
                    }
                });
                TextView texttotalviews = (TextView) v.findViewById(R.id.textView_totviews);
                // The view count is shown as received in total_views, as text.
                texttotalviews.setText(pageItems.get(position).getViews());
                // Blurred copy of the image as the page background
                Glide.with(activity).load(pageItems.get(position).getImageThumb().replace(" ", "%20"))
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2)))
                        .thumbnail(0.01f).into(imageViewBack);
                // Spaces in the URL are encoded as %20; the 1 percent thumbnail appears first
                // while the full image loads.
                Glide.with(activity).load(pageItems.get(position).getImage().replace(" ", "%20"))
                        .thumbnail(0.01f).into(imageView);
                // Index 0 matches the ad branch; the adapter finds pages by object, not by child
                // order.
                container.addView(v, 0);
            } else {
                // The ad layout holds one container per source: the native frame, the AdView
                // banner, the pooled banner frame and the NativeAdView block.
                v = inflater.inflate(R.layout.items_images_pager_ads, container, false);
                assert v != null;
                // One request reused by every mAdView.loadAd on this page.
                final AdRequest adRequest = new AdRequest.Builder().build();
                // Array so the callbacks can replace the banner; its first element returns null or
                // false from each method and is overwritten whenever BannerAdPool.load runs for
                // this page.
                final BannerAd[] bannerAdGlispa = {new BannerAd() {
                    @NonNull
                    @Override
                    public String getAdUnitId() {
                        return null;
                    }

                    @Nullable
                    @Override
                    public Context getContext() {
                        return null;
                    }

                    @Override
                    public void setCallback(BannerAdCallback bannerAdCallback) {

                    }

                    @Nullable
                    @Override
                    public ViewGroup getContainerView() {
                        return null;
                    }

                    @Nullable
                    @Override
                    public BannerAdCallback getCallback() {
                        return null;
                    }

                    @Override
                    public boolean isAutoRefreshEnabled() {
                        return false;
                    }

                    @Override
                    public void setAutoRefreshEnabled(boolean b) {

                    }

                    @Nullable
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
                    public void reloadAd() {

                    }

                    @Override
                    public boolean isReady() {
                        return false;
                    }
                }};
                // Created for every ad page, whether or not it is loaded, so each fallback path
                // below can call loadAd on it.
                final NativeAd nativeAd = new NativeAd(getContext(), getString(R.string.appnext_native_pager_id));
                nativeAd.setPrivacyPolicyColor(Color.TRANSPARENT);
                final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
                final AdView mAdView = (AdView) v.findViewById(R.id.adView);
                final FrameLayout adviewGlispa = (FrameLayout) v.findViewById(R.id.adViewBelbelixFeed);
                final NativeAdView nativeAdView = (NativeAdView) v.findViewById(R.id.na_view);
                final ImageView imageView = (ImageView) v.findViewById(R.id.na_icon);
                final TextView textView = (TextView) v.findViewById(R.id.na_title);
                final com.appnext.nativeads.MediaView mediaView = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
                final Button button = (Button) v.findViewById(R.id.install);
                final TextView rating = (TextView) v.findViewById(R.id.rating);
                final TextView description = (TextView) v.findViewById(R.id.description);
                // The install button and the media view are the views registered as clickable for
                // the NativeAd.
                final ArrayList<View> viewArrayList = new ArrayList<>();
                viewArrayList.add(button);
                viewArrayList.add(mediaView);
                final RelativeLayout conterappnextn = (RelativeLayout) v.findViewById(R.id.appnextconternative);
                // Shared by the banner failure handler and the NativeAd error handler; whichever
                // runs first sets it, so these two sources hand over to each other at most once
                // per page and cannot loop.
                final boolean[] crossFallbackDone = {false};
                // parseBoolean gives true only for the text "true" in any letter case, so any
                // other resource value turns test mode off.
                Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));
                final BannerAdCallback bannerAdListenerAvo = new BannerAdCallback() {
                    @Override
                    public void onAdLoaded(@NonNull BannerAd ad) {
                        adviewGlispa.setVisibility(View.VISIBLE);
                    }

                    // Hides the banner and, if no cross fallback has run yet, requests a static
                    // NativeAd instead.
                    @Override
                    public void onAdFailed(@NonNull BannerAd AD, @NonNull ResponseStatus responseStatus) {
                        adviewGlispa.setVisibility(View.GONE);
                        if (crossFallbackDone[0]) return;
                        crossFallbackDone[0] = true;
                        // Static creatives and static caching only; the video length and quality
                        // settings ask for short, low-quality video.
                        NativeAdRequest.CachingPolicy cachingStrategy = NativeAdRequest.CachingPolicy.STATIC_ONLY;
                        NativeAdRequest.CreativeType creativeType = NativeAdRequest.CreativeType.STATIC_ONLY;
                        NativeAdRequest.VideoLength videoLength = NativeAdRequest.VideoLength.SHORT;
                        NativeAdRequest.VideoQuality videoQuality = NativeAdRequest.VideoQuality.LOW;
                        NativeAdRequest request = new NativeAdRequest()
                                .setCachingPolicy(cachingStrategy)
                                .setCreativeType(creativeType)
                                .setVideoLength(videoLength)
                                .setVideoQuality(videoQuality);

                        nativeAd.loadAd(request);

                    }

                    @Override
                    public void onAdOpened(@NonNull BannerAd ad) {

                    }

                    @Override
                    public void onAdClicked(@NonNull BannerAd ad) {

                    }

                    @Override
                    public void onAdClosed(@NonNull BannerAd ad) {

                    }
                };

                // Starts with every container gone so only a source that actually loads becomes
                // visible.
                frameLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                adviewGlispa.setVisibility(View.GONE);
                conterappnextn.setVisibility(View.GONE);
                // Each ad page tries the next ad network in turn
                switch (adRotation) {
                    // Example of the cycle: the first ad page built uses case 0, the next ones
                    // cases 1, 2, 3 and 4, and the sixth is back at case 0. The order follows
                    // instantiateItem calls, which with an offscreen limit of 4 can run ahead of
                    // the visible page.
                    case 0:
                        adRotation = 1;
                        // Native install ad from AdLoader; on load it inflates ad_app_install,
                        // binds it and replaces whatever the frame holds.
                        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.admob_native_pager))
                                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                    @Override
                                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                        bindAppInstallAd(ad, adView);
                                        frameLayout.removeAllViews();
                                        frameLayout.addView(adView);
                                        frameLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                        // Video in the native ad starts muted.
                        VideoOptions videoOptionsa = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();
                        NativeAdOptions adOptionsa = new NativeAdOptions.Builder().setVideoOptions(videoOptionsa).build();
                        builder.withNativeAdOptions(adOptionsa);
                        AdLoader adLoadera = builder.withAdListener(new AdListener() {
                            // On failure the frame is hidden and the same page falls back to the
                            // AdView banner.
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                frameLayout.setVisibility(View.GONE);
                                mAdView.loadAd(adRequest);
                            }
                        }).build();
                        adLoadera.loadAd(new AdRequest.Builder().build());
                        break;
                    case 1:
                        adRotation = 2;

                        // Same path as case 0 for content ads, inflated from ad_content and filled
                        // by bindContentAd.
                        AdLoader.Builder builderb = new AdLoader.Builder(getContext(), getString(R.string.admob_native_pager))
                                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                    @Override
                                    public void onContentAdLoaded(NativeContentAd ad) {
                                        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                                .inflate(R.layout.ad_content, null);
                                        bindContentAd(ad, adView);
                                        frameLayout.removeAllViews();
                                        frameLayout.addView(adView);
                                        frameLayout.setVisibility(View.VISIBLE);
                                    }
                                });

                        VideoOptions videoOptionsb = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();
                        NativeAdOptions adOptionsb = new NativeAdOptions.Builder().setVideoOptions(videoOptionsb).build();

                        builderb.withNativeAdOptions(adOptionsb);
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
                        // Case 2 goes straight to the AdView banner; the listener set below shows
                        // it or moves on to the NativeAd.
                        adRotation = 3;
                        mAdView.loadAd(adRequest);

                        break;
                    case 3:
                        // Case 3 asks the NativeAd for a static creative directly.
                        adRotation = 4;
                        NativeAdRequest.CachingPolicy cachingStrategy = NativeAdRequest.CachingPolicy.STATIC_ONLY;
                        NativeAdRequest.CreativeType creativeType = NativeAdRequest.CreativeType.STATIC_ONLY;
                        NativeAdRequest.VideoLength videoLength = NativeAdRequest.VideoLength.SHORT;
                        NativeAdRequest.VideoQuality videoQuality = NativeAdRequest.VideoQuality.LOW;
                        NativeAdRequest request = new NativeAdRequest()
                                .setCachingPolicy(cachingStrategy)
                                .setCreativeType(creativeType)
                                .setVideoLength(videoLength)
                                .setVideoQuality(videoQuality);
                        nativeAd.loadAd(request);
                        break;
                    case 4:
                        // Case 4 loads a 300x250 pooled banner into its frame and turns auto
                        // refresh off, so one ad stays on the page.
                        adRotation = 0;
                        bannerAdGlispa[0] = BannerAdPool.load(activity, getString(R.string.belbelix_native_pager_id), adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                        bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        break;
                }

                // Shows the banner on load; on failure hides it and asks the NativeAd for a static
                // creative. This is the next step after a failure in cases 0, 1 or 2.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        mAdView.setVisibility(View.GONE);
                        NativeAdRequest.CachingPolicy cachingStrategy = NativeAdRequest.CachingPolicy.STATIC_ONLY;
                        NativeAdRequest.CreativeType creativeType = NativeAdRequest.CreativeType.STATIC_ONLY;
                        NativeAdRequest.VideoLength videoLength = NativeAdRequest.VideoLength.SHORT;
                        NativeAdRequest.VideoQuality videoQuality = NativeAdRequest.VideoQuality.LOW;
                        NativeAdRequest request = new NativeAdRequest()
                                .setCachingPolicy(cachingStrategy)
                                .setCreativeType(creativeType)
                                .setVideoLength(videoLength)
                                .setVideoQuality(videoQuality);

                        nativeAd.loadAd(request);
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

                // Fills icon, title, media, rating and description from the loaded ad, registers
                // the clickable views and the ad view, then shows the block.
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(final NativeAd nativeAd) {
                        super.onAdLoaded(nativeAd);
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
                        Activity activity = getActivity();
                        if(!crossFallbackDone[0] && isAdded() && activity != null){
                            crossFallbackDone[0] = true;
                            bannerAdGlispa[0] = BannerAdPool.load(activity, getString(R.string.belbelix_native_pager_id), adviewGlispa, BannerSize.BANNER_SIZE_300x250, bannerAdListenerAvo);
                            bannerAdGlispa[0].setAutoRefreshEnabled(false);
                        }


                    }

                    @Override
                    public void adImpression(NativeAd nativeAd) {
                        super.adImpression(nativeAd);
                    }
                });
                // Added at index 0 like content pages.
                container.addView(v, 0);

            }
            // The returned view is also the key object that isViewFromObject and destroyItem
            // receive.
            return v;
        }
    }

    /**
     * Registers each asset view with the NativeAppInstallAdView, fills them from the ad, then
     * calls setNativeAd last so every registered view is in place when the ad is attached.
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
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Both views exist in the layout; exactly one is shown, depending on whether the ad has
        // video.
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Video ads use the media view, others show the first image
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            // Shows the first entry of the ad's image list.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // A missing price or store hides its view with INVISIBLE, which keeps its layout space so
        // the others do not shift.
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
     * Same pattern for content ads: registers the asset views, fills the text, sets the first
     * image only when the list is non-empty, hides the logo when there is none, and attaches the
     * ad last.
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

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Downloads the category JSON off the main thread and, back on it, caches and shows the
     * result. loadItems starts it with apiUrl plus catId as its only parameter.
     */
    private class LoadMemesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown only when nothing is on screen yet.
            if (items.size() == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setAlpha(1.0f);
            }
        }

        @Override
        protected String doInBackground(String[] params) {
            // Runs on a background thread; a null or empty body is handled in parseResult.
            return fetchJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so parseResult may touch views.
            parseResult(result);
        }

        protected String fetchJson(String... params) {
            return NetworkUtils.getJsonFromUrl(params[0]);

        }

        /**
         * Does nothing once the fragment is detached, since its views and resources are no longer
         * usable. A null or empty body shows no_data_found. Otherwise the cached rows for this
         * category and language are replaced, each JSON entry is stored and appended to items with
         * state 0, and the category is marked loaded.
         */
        private void parseResult(String result) {
            super.onPostExecute(result);
            Activity activity = getActivity();
            if(isAdded() && activity != null){
                if ((result != null) && (result.length() != 0)) {
                    try {
                        JSONObject response = new JSONObject(result);
                        JSONArray jsonArray = response.getJSONArray("HD_WALLPAPER");
                        // The delete runs only after HD_WALLPAPER was found, so a body without
                        // that array leaves the old cache intact.
                        dbHelper.deleteCategoryItems(itemCacheKey, catId);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);
                            String id = objJson.getString("id");
                            String cid = objJson.getString("cid");
                            String img = objJson.getString("wallpaper_image");
                            String img_thumb = objJson.getString("wallpaper_image_thumb");
                            String cat_name = objJson.getString("category_name");
                            String views = objJson.getString("total_views");
                            ImageEntry objItem = new ImageEntry(id, cid, img, img_thumb, cat_name, views, "0");
                            dbHelper.addItem(objItem, itemCacheKey);
                            items.add(objItem);
                        }
                        // Reached only when every entry parsed.
                        pageTracker.markLoaded(categoryCacheKey, catId);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // A fresh download is shown in server order, because populatePager shuffles
                    // only when this flag is 1.
                    loadedFromCache = 0;
                    populatePager();
                } else {
                    emptyText.setText(getResources().getString(R.string.no_data_found));
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                }
            }

        }
    }

    /**
     * Long toast shown through the host activity.
     */
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the host before onCreateView runs; a context that is not an Activity leaves activity
     * unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
