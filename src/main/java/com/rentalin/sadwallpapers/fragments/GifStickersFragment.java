/*
 * Shows a shuffled, single-column list of sticker drawables with a 0 entry placed after every 14
 * stickers. A round floating card slides away while the list scrolls down, and tapping it opens
 * ItemCategoryGifsActivity. onAttach stores the host StickersActivity in activity. onCreateView
 * relies on it through setupViews to find the host toolbar and build the list, and showList then
 * hands the list to FeedAdapter6. Before launching, a tap on the card resets the favorites store's
 * var_cat table to one fixed category. floatHidden is the state shared between the scroll listener
 * and animateFloatCard.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.ItemCategoryGifsActivity;
import com.rentalin.sadwallpapers.activities.StickersActivity;
import com.rentalin.sadwallpapers.adapters.FeedAdapter6;
import com.rentalin.sadwallpapers.models.CategoryItem;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;

public class GifStickersFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach, which runs before onCreateView, so setupViews can use it right away.
     */
    public StickersActivity activity;
    private GridLayoutManager layoutManager;
    private LinearLayout progressLayout;
    private CardView floatCard;
    private TextView emptyText;
    private Toolbar toolbar;
    /**
     * Drawable resource ids in display order; a 0 marks a slot that holds no sticker.
     */
    private ArrayList<Integer> items;
    private FeedAdapter6 adapter;
    /**
     * Number of stickers between 0 entries; buildStickerList divides by it, so it has to be set
     * before that call.
     */
    private int adInterval;
    /**
     * True while the card is slid out; animateFloatCard compares against it to skip requests that
     * would change nothing.
     */
    boolean floatHidden = false;
    FavoritesStore tracker;

    public static GifStickersFragment newInstance() {
        return new GifStickersFragment();
    }

    public GifStickersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_images_child_stickers, container, false);
        setupViews();

        return rootView;
    }

    private void setupViews() {

        // The toolbar lives in the host activity's layout, not in this fragment's view, so it is
        // looked up on the activity.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        floatCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        layoutManager = new GridLayoutManager(activity, 1);
        // Clears the toolbar's scroll flags so it stays pinned while this list scrolls.
        updateToolbarScroll(false);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup is called while items are laid out, and showList sets this adapter
                // field just before attaching it. With a span count of 1, both branches give a
                // full row.
                if (adapter.isLoadingPosition(position)) {
                    return layoutManager.getSpanCount(); // span the full row
                } else {
                    return 1;
                }
            }
        });

        items = new ArrayList<>();
        // Set here, before buildStickerList near the end of this method reads it.
        adInterval = 14;

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Kept hidden so only the progress layout shows until showList makes the list visible.
        recyclerView.setVisibility(View.GONE);

        tracker = new FavoritesStore(activity);

        final CategoryItem category = new CategoryItem("23", getString(R.string.tab_name_gifstickers), null,
                null, null, null, null);

        floatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Emptying var_cat first means the table holds only what the next addItem writes
                // when the activity starts.
                tracker.clearTable("var_cat");
                tracker.addItem(category, "var_cat");

                Intent intslider = new Intent(activity, ItemCategoryGifsActivity.class);
                startActivity(intslider);
            }
        });


        ViewTreeObserver vto = floatCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener is removed on its first call so the radius is set once; API levels
                // below 16 only offer the older removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT < 16) {
                    floatCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Measured height is only known after a layout pass, which is why this waits for
                // one. Half the height rounds the short sides fully: a height of 121 px gives
                // radius 60 through integer division.
                int diameter = floatCard.getMeasuredHeight();
                floatCard.setRadius(diameter / 2);

            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Positive dy means the user is scrolling further down the list, so the card
                // slides away; negative dy brings it back, and a dy of 0 does nothing.
                if (dy > 0) {

                    animateFloatCard(true);

                } else if (dy < 0) {

                    animateFloatCard(false);
                }

            }
        });


        progressLayout.setVisibility(View.VISIBLE);
        items = buildStickerList();
        Activity hostActivity = getActivity();
        // Views are only touched while the fragment is still attached to a host activity.
        if (isAdded() && hostActivity != null) {
            if (items.size() == 0) {
                ViewUtils.hideView(progressLayout);
                emptyText.setVisibility(View.VISIBLE);
                ViewUtils.showView(emptyText);
            } else {
                showList();
            }

        }

    }


    /**
     * Returns the ids of drawables sticker_1 to sticker_631, shuffled, with a 0 after every
     * adInterval of them. cantu counts output slots, and every (adInterval+1)-th slot gets 0,
     * while canti walks the shuffled stickers. With 631 stickers and adInterval 14, cantads is 45
     * and the loop fills 676 slots. Slots 15, 30 … 675 get 0, and the other 631 take each sticker
     * once.
     */
    private ArrayList<Integer> buildStickerList(){

        ArrayList<Integer> imageItems = new ArrayList<>();
        ArrayList<Integer> imageItemsothers = new ArrayList<>();

        for(int i =0; i<631;i=i+1) {
            // getIdentifier resolves the name to a drawable id at run time, so the drawables must
            // be named sticker_1 upward.
            imageItems.add(activity.getResources().getIdentifier("sticker_"+ Integer.toString(i+1), "drawable", activity.getPackageName()));
        }

        // Shuffling before the 0 entries go in keeps those entries at fixed positions while the
        // sticker order changes on each build.
        Collections.shuffle(imageItems);

        // a 0 entry is inserted after every adInterval stickers
        int cantads = imageItems.size() / adInterval;
        int cantu = 0;
        int canti =0;
        // The bound is stickers plus cantads. The multiples of adInterval+1 up to that bound
        // always number exactly cantads, so canti ends equal to imageItems.size().
        for(int i=0; i < imageItems.size()+cantads;i++){

            cantu++;
            if(cantu % (adInterval +1) == 0){
                imageItemsothers.add(0);
            }else{
                imageItemsothers.add(imageItems.get(canti));
                canti++;
            }
        }


        return imageItemsothers;

    }

    public void showList() {

        ViewUtils.hideView(progressLayout);
        recyclerView.setVisibility(View.VISIBLE);

        // The adapter exists only from here on, and the span lookup above reads it.
        adapter = new FeedAdapter6(activity, items, 2);
        recyclerView.setAdapter(adapter);

    }


    /**
     * true lets the toolbar scroll off with the content and return as soon as the list scrolls
     * back; false pins it. The cast needs the toolbar's parent to be an AppBarLayout.
     */
    private void updateToolbarScroll(Boolean icScrolling){

        if(icScrolling){
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)  toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.setLayoutParams(params);
        } else{
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)  toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }

    }


    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            // Any Activity host is cast to StickersActivity, so the host must be of that type.
            activity = (StickersActivity) context;
        }

    }

    // Slides the floating card out of view or back in
    private void animateFloatCard(boolean hide) {

        // Leaves early when the card is already in the requested state, so a stream of scroll
        // events in one direction does not restart the animation.
        if ((floatHidden && hide) || (!floatHidden && !hide))
            return;
        floatHidden = hide;
        // Hiding moves the card down by twice its height, so 120 px becomes a 240 px offset;
        // showing returns it to 0. Both directions use the same 100 ms delay and 300 ms duration.
        int moveY = hide ? (2 * floatCard.getHeight()) : 0;
        floatCard.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();
    }
}
