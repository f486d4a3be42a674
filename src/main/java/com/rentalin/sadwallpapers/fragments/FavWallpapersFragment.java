/*
 * Shows the favourites stored in the fav_wallpapers table through one child fragment at a time
 * inside frame_layout_fg, and lets the options menu switch or reload that child. setupFragment
 * runs on every view creation and always starts in the grid. The layout dialog's buttons and the
 * refresh item each build a fresh child and pass it to switchFragment, which replaces whatever
 * child is there. currentMode is the only state they share: the dialog writes it, and refresh
 * reads it to rebuild the same layout.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.util.MenuTinter;

/**
 * The favourite wallpapers tab of FavoritesFragment, in FavoritesGifFragment's form: the rows of fav_wallpapers in a grid, a feed
 * or a pager, as the layout dialog picks.
 */
public class FavWallpapersFragment extends Fragment {

    private View rootView;
    /**
     * Set in setupFragment to the child manager, and used by the dialog handlers and refresh, so
     * those only work after onCreateView has run.
     */
    FragmentManager fragmentManager;
    /**
     * Holds the tag of the child now shown, "fggrid", "fgfeed" or "fgpager"; the same string is
     * used as the transaction tag.
     */
    private String currentMode = "fggrid";


    public static FavWallpapersFragment newInstance() {
        FavWallpapersFragment fragment = new FavWallpapersFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_sub, container, false);
        setupFragment();
        return rootView;
    }

    private void setupFragment() {
        // Without this call the framework does not invoke onCreateOptionsMenu or
        // onOptionsItemSelected here, so the layout and refresh items would not appear.
        setHasOptionsMenu(true);
        // The child manager keeps the inner list inside this fragment's own view, under
        // frame_layout_fg of fragment_sub.
        fragmentManager = getChildFragmentManager();
        ImageListFragment3 gridFragment;
        // Reset to grid because a newly created view always shows the grid, whatever layout was
        // picked before.
        currentMode = "fggrid";
        gridFragment = ImageListFragment3.newInstance("fav_wallpapers");
        switchFragment(gridFragment, "fggrid",fragmentManager);
    }

    /**
     * replace removes any child already in frame_layout_fg, so at most one layout is live; commit
     * only schedules the change, so the new child appears on a later frame rather than on return.
     */
    public void switchFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.replace(R.id.frame_layout_fg, fragment, tag).commit();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private void showLayoutDialog(){
        // A new dialog is built on each tap of the layout item, and each button dismisses it
        // before doing anything else.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_layout);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        // Standard Dialog size (wrap content)
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the window's other settings, so only width and
        // height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LinearLayout bt_pager = (LinearLayout) dialog.findViewById(R.id.bt_layout_pager);
        LinearLayout bt_feed = (LinearLayout) dialog.findViewById(R.id.bt_layout_feed);
        LinearLayout bt_grid = (LinearLayout) dialog.findViewById(R.id.bt_layout_grid);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        // Each choice records its mode before switching, so a later refresh rebuilds that same
        // layout.
        bt_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                currentMode = "fgpager";
                ImagesPagerFragment2 imagesPagerFragment;
                imagesPagerFragment = ImagesPagerFragment2.newInstance("fav_wallpapers");
                switchFragment(imagesPagerFragment, "fgpager",fragmentManager);
            }
        });
        bt_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                currentMode = "fgfeed";
                ImageListPlainFragment imagesFragment;
                imagesFragment = ImageListPlainFragment.newInstance("fav_wallpapers");
                switchFragment(imagesFragment, "fgfeed",fragmentManager);
            }
        });
        bt_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ImageListFragment3 gridFragment;
                currentMode = "fggrid";
                gridFragment = ImageListFragment3.newInstance("fav_wallpapers");
                switchFragment(gridFragment, "fggrid",fragmentManager);
            }
        });
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Setting the params after show() gives the shown window its wrap-content width and
        // height.
        dialog.getWindow().setAttributes(lp);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_frag_image, menu);
        // The icon colour is read from resources and handed to MenuTinter together with the
        // freshly inflated menu.
        int iconColor = getResources().getColor(R.color.grey_60);
        MenuTinter.tint(menu, iconColor);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        // Returning true marks the item as consumed; any other id goes to the superclass, which
        // leaves it to other fragments or the activity.
        switch (item.getItemId()) {
            case R.id.action_layout:
                showLayoutDialog();
                handled = true;
                break;
            case R.id.action_refresh:
                // Refresh replaces the child with a new instance of the current layout; any mode
                // that is neither grid nor feed falls through to the pager.
                if(currentMode.equals("fggrid")){
                    ImageListFragment3 gridFragment;
                    gridFragment = ImageListFragment3.newInstance("fav_wallpapers");
                    switchFragment(gridFragment, "fggrid",fragmentManager);
                }else if (currentMode.equals("fgfeed")){
                    ImageListPlainFragment imagesFragment;
                    imagesFragment = ImageListPlainFragment.newInstance("fav_wallpapers");
                    switchFragment(imagesFragment, "fgfeed",fragmentManager);
                }else {
                    ImagesPagerFragment2 imagesPagerFragment;
                    imagesPagerFragment = ImagesPagerFragment2.newInstance("fav_wallpapers");
                    switchFragment(imagesPagerFragment, "fgpager",fragmentManager);
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
