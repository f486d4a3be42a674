/*
 * Shows wallpapers through one of three fragments built from the app_id string and placed in
 * frame_layout_fg: CategoryImagesFragment for pager (the default), CategoryWallpapersFragment2 for
 * feed and CategoryWallpapersFragment for grid. The options menu's layout item opens a dialog that
 * swaps the layout only when the choice differs from currentTab. Its refresh item always rebuilds
 * the fragment that currentTab names. fragmentManager is this fragment's own getFragmentManager()
 * rather than a child manager, so the swapped fragments live in the same manager as this one.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.MenuTinter;

/**
 * Fragment that act as parent for displaying the wallpapers.
 */

public class WallpapersFragment extends Fragment {

    /**
     * Root view
     **/
    private View rootView;

    // "fggrid" - Grid layout fragment
    // "fgfeed" - Feed layout fragment
    // "fgpager" - Full screen pager layout fragment
    private String currentTab = "fgpager";

    // Fragment manager is used to swap fragments inside the frame layout using transitions
    FragmentManager fragmentManager;

    /**
     * Created from getContext() in initFragment, so it is null until the view is first created.
     */
    FavoritesStore preferences;

    /**
     * Create a new instance of this class
     *
     * @return A new fragment instance
     */
    public static WallpapersFragment createInstance() {
        WallpapersFragment fragment = new WallpapersFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Get rootView for this fragment
        rootView = inflater.inflate(R.layout.fragment_sub, container, false);

        // Each view creation calls initFragment, which resets to the pager and replaces whatever
        // was in frame_layout_fg.
        initFragment();
        return rootView;
    }

    /**
     * Call only while attached: getContext(), getFragmentManager() and getString() all depend on a
     * host.
     */
    private void initFragment() {
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);

        preferences = new FavoritesStore(getContext());

        // Get fragment manager so that we add the pager fragment
        fragmentManager = getFragmentManager();

        // By default we create the pager fragment layout
        currentTab = "fgpager";

        // Create the pager layout
        CategoryImagesFragment f1 = CategoryImagesFragment.newInstance(getString(R.string.app_id));
        // Because fragmentManager is the manager holding this fragment, the pager is added beside
        // it, not as its child, and stays under the "fgpager" tag until replaced.
        showFragment(f1, "fgpager", fragmentManager);

    }

    /**
     * Replaces the content of frame_layout_fg with an open transition and no back stack entry;
     * commit() only schedules the change.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.frame_layout_fg, fragment, tag);//The fragment container
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds a fresh title-less dialog on each call, sized to its content, whose buttons pick the
     * layout.
     */
    private void showLayoutDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_layout);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);
        // Copies the window attributes so only width and height change, then applies them after
        // show() below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        LinearLayout bt_pager = (LinearLayout) dialog.findViewById(R.id.bt_layout_pager);
        LinearLayout bt_feed = (LinearLayout) dialog.findViewById(R.id.bt_layout_feed);
        LinearLayout bt_grid = (LinearLayout) dialog.findViewById(R.id.bt_layout_grid);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        bt_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Choosing the layout already shown only closes the dialog: with currentTab
                // "fgpager", tapping pager creates nothing, and refresh is the way to rebuild it.
                if (!currentTab.equals("fgpager")) {
                    currentTab = "fgpager";
                    CategoryImagesFragment f1 = CategoryImagesFragment.newInstance(getString(R.string.app_id));
                    showFragment(f1, "fgpager", fragmentManager);
                }
            }
        });

        bt_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Same guard for feed: a new CategoryWallpapersFragment2 is made only when
                // switching from grid or pager.
                if (!currentTab.equals("fgfeed")) {
                    currentTab = "fgfeed";
                    CategoryWallpapersFragment2 f1 = CategoryWallpapersFragment2.newInstance(getString(R.string.app_id));
                    showFragment(f1, "fgfeed", fragmentManager);
                }
            }
        });

        bt_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Same guard for grid, so a CategoryWallpapersFragment already shown keeps its
                // state.
                if (!currentTab.equals("fggrid")) {
                    currentTab = "fggrid";
                    CategoryWallpapersFragment f1 = CategoryWallpapersFragment.newInstance(getString(R.string.app_id));
                    showFragment(f1, "fggrid", fragmentManager);
                }
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only dismisses; currentTab and the shown fragment are left as they were.
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_frag_image, menu);
        // Tints the items just inflated with the grey_60 colour.
        MenuTinter.tint(menu, getResources().getColor(R.color.grey_60));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.action_refresh:
                // Refresh skips the guard used by the dialog: with currentTab "fggrid", a new
                // CategoryWallpapersFragment replaces the current one even though the layout is
                // unchanged.
                if (currentTab.equals("fggrid")) {
                    // Show a Grid layout
                    CategoryWallpapersFragment f1 = CategoryWallpapersFragment.newInstance(getString(R.string.app_id));
                    showFragment(f1, "fggrid", fragmentManager);
                } else if (currentTab.equals("fgfeed")) {
                    // Show a feed layout
                    CategoryWallpapersFragment2 f1 = CategoryWallpapersFragment2.newInstance(getString(R.string.app_id));
                    showFragment(f1, "fgfeed", fragmentManager);
                } else {
                    // Show a pager layout
                    CategoryImagesFragment f1 = CategoryImagesFragment.newInstance(getString(R.string.app_id));
                    // Any value other than "fggrid" or "fgfeed", including the initial "fgpager",
                    // lands here.
                    showFragment(f1, "fgpager", fragmentManager);
                }
                break;
            case R.id.action_layout:
                showLayoutDialog();
                break;
            default:
                // Items other than refresh and layout go to the superclass; handled ones return
                // true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
