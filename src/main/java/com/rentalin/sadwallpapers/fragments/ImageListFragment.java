/*
 * Lists one group of saved images, chosen by the "tb" argument, in a one-column RecyclerView.
 * initViews, called from onCreateView, looks up the views, reads the argument and loads the group
 * through FavoritesStore. It then either shows an empty message or inserts a placeholder entry
 * after every pageSize real items and hands the merged list to FeedAdapter2 in showList. A
 * floating card, rounded into a pill after layout, calls activity.showVideoAd() and hides itself
 * when activity.videoLoaded is set, and it reappears on resume while that flag holds.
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
import com.rentalin.sadwallpapers.adapters.FeedAdapter2;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;

public class ImageListFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so initViews can use it for the toolbar
     * lookup, the layout manager and the store.
     */
    public MainActivity activity;
    FavoritesStore loader;
    private View rootView;
    private CardView floatCard;
    private ProgressBar bottomProgress;
    private TextView emptyText;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private FeedAdapter2 adapter;
    private ArrayList<ImageEntry> items;
    private Toolbar toolbar;
    private int pageSize;
    private ArrayList<ImageEntry> entries;
    private String tag;
    private LinearLayout progressContainer;

    /**
     * The tag travels in the arguments Bundle so it comes back when the system recreates the
     * fragment.
     */
    public static ImageListFragment newInstance(String tb) {

        Bundle args = new Bundle();
        args.putString("tb", tb);
        ImageListFragment fragment = new ImageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves tag unchanged when no arguments were set, so in that case it stays null.
     */
    private void readTag(Bundle bundle) {
        if (bundle != null) {
            tag = bundle.getString("tb");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {

        floatCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        // The toolbar belongs to the host activity's layout, not to this fragment's view.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);

        layoutManager = new GridLayoutManager(activity, 1);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.pBarbottom);

        readTag(getArguments());

        setToolbarScrolling(true);

        loader = new FavoritesStore(activity);

        pageSize = 12;
        items = new ArrayList<>();
        entries = new ArrayList<>();

        final ViewTreeObserver vto = floatCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Only needed once: round the card after its first layout
                if (Build.VERSION.SDK_INT < 16) {
                    floatCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Half the measured height gives fully round ends; this is integer division, so a
                // card 101 pixels high gets radius 50.
                floatCard.setRadius(floatCard.getMeasuredHeight() / 2);
            }
        });
        floatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.videoLoaded) {
                    activity.showVideoAd();
                    floatCard.setVisibility(View.INVISIBLE);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        // getList returns the entries directly, so loading happens during this call.
        items.addAll(loader.getList(tag));

        if (items.size() == 0) {
            ViewUtils.hideView(progressContainer);
            emptyText.setVisibility(View.VISIBLE);
            ViewUtils.showView(emptyText);
        } else {

            // One placeholder for each full page of items: with pageSize 12, 25 items give 2, and
            // the loop runs 27 times.
            int cantads = (items.size() / pageSize);
            int cantu = 0;
            int canti = 0;

            for (int i = 0; i < (items.size() + cantads); i++) {

                cantu++;
                // Every 13th slot (cantu 13, 26, ...) gets a placeholder and every other slot
                // takes the next real item; for 25 items this gives items 0–11, placeholder, items
                // 12–23, placeholder, item 24. When the count is an exact multiple of 12, the list
                // ends with a placeholder.
                if (cantu % (pageSize + 1) == 0) {
                    entries.add(new ImageEntry(null, null, null, null, null, null, "1"));
                } else {
                    entries.add(items.get(canti));
                    canti++;
                }
            }
            // This local shadows the activity field; the list is shown only while the fragment is
            // still attached.
            Activity activity = getActivity();
            if (isAdded() && activity != null) {
                showList();
            }
        }
    }

    /**
     * Swaps the progress view for the list and builds a new FeedAdapter2 over the merged entries
     * on every call, wiring it to the layout manager and attaching its load-more listener before
     * setting it on the RecyclerView.
     */
    public void showList() {
        ViewUtils.hideView(progressContainer);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new FeedAdapter2(activity, entries, 2, bottomProgress, pageSize);
        adapter.setLayoutManager(layoutManager);
        adapter.attachLoadMoreListener(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void setToolbarScrolling(Boolean state) {
        if (state) {
            /*
            Enable scrolling and collasping
             */
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.setLayoutParams(params);
        } else {
            /*
            Disable scrolling and collasping (it stays at the top)
             */
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        // Brings the floating card back if a video is available again after a click hid it.
        if (activity.videoLoaded) {
            floatCard.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host activity to be a MainActivity.
        if (context instanceof Activity) {
            this.activity = (MainActivity) context;
        }
    }

}
