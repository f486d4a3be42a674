/*
 * Shows the favourite entries stored under the key given as "tb" in a two-column grid, adding a
 * full-width ad placeholder after every 16 entries. onAttach keeps the host MainActivity.
 * onCreateView calls initViews, which reads the key, loads the list through FavoritesStore,
 * interleaves the placeholders into displayItems and binds WallpaperListAdapter. A floating card
 * triggers the host's video ad: a click hides it after showing the ad, and onResume makes it
 * visible again whenever the host reports videoLoaded.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.adapters.WallpaperListAdapter;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.GridSpacingDecoration;
import com.rentalin.sadwallpapers.util.MenuTinter;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;

public class ImageListFragment3 extends Fragment {

    private View rootView;
    private LinearLayout progressLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Toolbar toolbar;
    private ProgressBar bottomProgress;
    private TextView emptyText;
    /**
     * Key from the "tb" argument; null when the fragment has no arguments.
     */
    private String tag;
    /**
     * Real entries per page between placeholders, set to 16 in initViews and passed to the
     * adapter.
     */
    private int pageSize;
    /**
     * Host assigned in onAttach; initViews and onResume use it, which holds since attachment
     * precedes view creation.
     */
    public MainActivity activity;
    private CardView floatCard;


    private ArrayList<ImageEntry> items;
    /**
     * items plus the inserted ad placeholders; the adapter displays this list.
     */
    private ArrayList<ImageEntry> displayItems;
    private WallpaperListAdapter adapter;
    FavoritesStore imageRepository;

    /**
     * Puts the key into the fragment's arguments under "tb", the name readArguments reads back.
     */
    public static ImageListFragment3 newInstance(String data){
        Bundle args = new Bundle();
        args.putString("tb", data);

        ImageListFragment3 listFragment = new ImageListFragment3();
        listFragment.setArguments(args);
        return listFragment;
    }


    private void readArguments(Bundle args) {
        if(args != null){
            tag = args.getString("tb");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);

        initViews();

        return rootView;
    }

    private void initViews(){
        floatCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        // The toolbar is part of the activity's layout, so it is found through the host, not
        // rootView.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        layoutManager = new GridLayoutManager(activity, 2);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);
        readArguments(getArguments());
        applyToolbarScroll(true);
        imageRepository = new FavoritesStore(activity);
        pageSize = 16;
        // Depends on adapter, which is assigned in bindAdapter. Spans are requested while items
        // are laid out, after setAdapter has run. Entries of view type 1 fill both columns; all
        // others take one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Entries of view type 1 take the full row
                return adapter.getItemViewType(position) == 1 ? 2 : 1;
            }
        });


        this.items = new ArrayList<>();
        this.displayItems = new ArrayList<>();

        final ViewTreeObserver vto = floatCard.getViewTreeObserver();
        // Runs once on the card's first layout, removing itself, then sets the radius to half the
        // measured height. A 60 px card gets a radius of 30. The pre-16 branch uses the older
        // method name, since the newer one is not available there.
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < 16) {
                            floatCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            floatCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        floatCard.setRadius(floatCard.getMeasuredHeight() / 2);
                    }
                }
        );

        // Ignored until the host has a video loaded. Then it shows the ad and hides the card until
        // the next onResume.
        floatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity.videoLoaded){
                    activity.showVideoAd();
                    floatCard.setVisibility(View.INVISIBLE);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Hidden while the progress layout shows, and made visible only in bindAdapter, so an
        // empty list never shows it.
        recyclerView.setVisibility(View.GONE);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, MenuTinter.dpToPx(getContext(), 8), true));

        progressLayout.setVisibility(View.VISIBLE);
        items.addAll(imageRepository.getList(tag));

        // No favourites: the empty-state text replaces the progress, and the adapter is never
        // built.
        if(items.size()==0){
            ViewUtils.hideView(progressLayout);
            emptyText.setVisibility(View.VISIBLE);
            ViewUtils.showView(emptyText);
        }else {

            // cantads is the number of full 16-entry pages, and the loop makes
            // items.size()+cantads positions, with every 17th a placeholder. With 40 items,
            // cantads is 2 and there are 42 positions: placeholders at 17 and 34, and canti ends
            // at 40. At exactly 32 items, the last position, 34, is a placeholder.
            int cantads = items.size()/pageSize;
            int cantu = 0;
            int canti = 0;


            for (int i = 0; i<(items.size()+cantads); i++){
                cantu = cantu +1;
                if(cantu%(pageSize+1)==0){
                    displayItems.add(new ImageEntry(
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    "1" //Type Ads
                            )
                    );
                }else{
                    displayItems.add(items.get(canti));
                    canti = canti +1;
                }
            }


            // Shadows the activity field. The adapter is bound only while the fragment is added
            // and still has a host.
            Activity activity = getActivity();
            if(isAdded() && activity != null){
                bindAdapter();
            }

        }

    }

    /**
     * Hides the progress, shows the list and creates WallpaperListAdapter with displayItems, the
     * value 2, the bottom progress bar and pageSize. It passes the layout manager and the
     * RecyclerView to the adapter before installing it.
     */
    public void bindAdapter(){
        ViewUtils.hideView(this.progressLayout);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new WallpaperListAdapter(activity, displayItems, 2, bottomProgress, pageSize);
        adapter.setLayoutManager(layoutManager);
        adapter.attachScrollLoader(recyclerView);
        recyclerView.setAdapter(adapter);
    }


    /**
     * true makes the toolbar scroll away with the content and reappear on any upward scroll; false
     * clears the flags so it stays put. The toolbar must be inside an AppBarLayout for the cast to
     * succeed.
     */
    private void applyToolbarScroll(Boolean valor){
        if (valor){
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.setLayoutParams(params);
        }else {
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        // Shows the card again, after a click hid it, when the host still has a video loaded.
        if(activity.videoLoaded){
            floatCard.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attached activity is cast to MainActivity, so only that activity can host this
        // fragment.
        if(context instanceof Activity) {
            activity=(MainActivity) context;
        }
    }

}
