/*
 * Displays the entries FavoritesStore holds under a section title in one full-width column, with
 * an ad placeholder after every twelve real entries, bound through WallpaperFeedAdapter. The
 * MainActivity stored in onAttach has to exist before onCreateView, since initViews reads the
 * toolbar and video-ad flag from it. initViews fetches the list for the "tb" argument, builds the
 * interleaved display list, and calls showImages to attach the adapter and its load-more listener.
 * A floating card offers the activity's video ad and hides after use until onResume sees a loaded
 * video.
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
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;

public class ImageListPlainFragment extends Fragment {
    private View rootView;
    /**
     * Section title from the arguments, used as the getList key.
     */
    private String tag;
    private TextView emptyText;
    private CardView floatCard;
    private LinearLayout progressLayout;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private int adInterval;
    private ArrayList<ImageEntry> items;
    /**
     * Display list for the adapter: real entries plus inserted placeholders.
     */
    private ArrayList<ImageEntry> displayItems;
    FavoritesStore loader;
    /**
     * Populated in onAttach; initViews, the click handler and onResume read it.
     */
    public MainActivity activity;
    private GridLayoutManager layoutManager;
    private com.rentalin.sadwallpapers.adapters.WallpaperFeedAdapter adapter;
    private ProgressBar bottomProgress;
    public ImageListPlainFragment() {
    }

    /**
     * Storing the title in arguments keeps it across fragment recreation.
     */
    public static ImageListPlainFragment newInstance(String sectionTitle)
    {
        Bundle args = new Bundle();
        args.putString("tb", sectionTitle);
        ImageListPlainFragment fragment = new ImageListPlainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle arguments)
    {
        // Absent arguments leave tag null, and getList receives that null.
        if (arguments != null)
            tag = arguments.getString("tb");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);

        initViews();
        return rootView;
    }

    private void initViews() {
        floatCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        // The toolbar is in the activity's view hierarchy, not in this fragment's layout.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        // A single span puts each entry on its own row, so no span lookup is registered.
        layoutManager = new GridLayoutManager(activity, 1);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);
        // Has to run before getList uses tag.
        readArguments(getArguments());
        setToolbarScrolling(true);
        loader = new FavoritesStore(activity);
        // Twelve real entries between placeholders; also handed to the adapter.
        adInterval = 12;
        items = new ArrayList<>();
        displayItems = new ArrayList<>();

        ViewTreeObserver vto = floatCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // API levels below 16 lack removeOnGlobalLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    floatCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Runs once after the first layout pass. Radius equals half the height, e.g. 44px
                // gives 22, so the ends are semicircles.
                floatCard.setRadius(floatCard.getMeasuredHeight() / 2);
            }
        });

        floatCard.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Ignored until the activity has a video loaded.
                if(activity.videoLoaded) {
                    activity.showVideoAd();
                    floatCard.setVisibility(View.INVISIBLE);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        items.addAll(loader.getList(tag));
        // An empty result shows the empty-state text and never builds the adapter.
        if(items.size() == 0){
            ViewUtils.hideView(progressLayout);
            emptyText.setVisibility(View.VISIBLE);
            ViewUtils.showView(emptyText);
        }
        else{
            // Insert an ad placeholder entry after every adInterval items
            int cantads = items.size() / adInterval;
            // cantu tracks output slots and canti the next real entry.
            int cantu = 0, canti = 0;
            // With 30 entries, cantads is 2 and the loop runs 32 times. Slots 13 and 26 become
            // placeholders and 30 entries are copied. With 11 entries no placeholder is added.
            for(int i = 0; i < items.size() + cantads; i++){
                cantu++;
                if(cantu % (adInterval + 1) == 0) displayItems.add(new ImageEntry(null,null,null,null,null,null,"1"));
                else{
                    displayItems.add(items.get(canti));
                    canti++;
                }
            }
            Activity activity = getActivity();
            // Only binds while attached; the local activity shadows the field.
            if (isAdded() && activity != null) showImages();
        }
    }

    /**
     * Swaps progress for the list, then wires the layout manager and load-more listener into
     * WallpaperFeedAdapter before setAdapter.
     */
    public void showImages(){
        ViewUtils.hideView(progressLayout);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new com.rentalin.sadwallpapers.adapters.WallpaperFeedAdapter(activity, displayItems, 2, bottomProgress, adInterval);
        adapter.setLayoutManager(layoutManager);
        adapter.setupLoadMoreListener(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void setToolbarScrolling(Boolean scrollable){
        if(scrollable) {
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // Needs an AppBarLayout parent for the cast. The toolbar then scrolls off and comes
            // back on any upward scroll.
            param.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.setLayoutParams(param);
        }else {
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            param.setScrollFlags(0);
            toolbar.setLayoutParams(param);
        }
    }

    @Override
    public void onResume() {
        // Shows the card again once a video is loaded, undoing the hide from a click.
        if(activity.videoLoaded) floatCard.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        Activity activity = null;
        // Only an Activity is kept, and a non-MainActivity fails the cast.
        if (c instanceof Activity){
            activity = (Activity) c;
            this.activity = (MainActivity) activity;
        }
    }
}
