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
import com.rentalin.sadwallpapers.util.MenuTinter;

/**
 * Fragment that act as parent for displaying the memes stored in /Pictures/Memes_Created.
 */

public class MemesFragment extends Fragment {

    /** Root view **/
    private View rootView;

    // "fggrid" - Grid layout fragment
    // "fgfeed" - Feed layout fragment
    // "fgpager" - Full screen pager layout fragment
    private String currentTab = "fggrid";

    // Fragment manager is used to swap fragments inside the frame layout using transitions
    FragmentManager fragmentManager;

    /**
     * Create a new instance of this class
     * @return A new fragment instance
     */
    public static MemesFragment createInstance(){
        // No arguments are set. The folder /Pictures/Memes_Created is fixed inside this class.
        MemesFragment fragment = new MemesFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Get rootView for this fragment
        rootView = inflater.inflate(R.layout.fragment_sub, container, false);

        // Called on each view creation, so currentTab is reset to fggrid and the grid is shown
        // again. The layout chosen in the dialog is lost when the view is recreated.
        initFragment();
        return rootView;
    }

    private void initFragment(){

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);

        // Get fragment manager so that we add the layout fragment
        fragmentManager = getChildFragmentManager();

        // By default we create the grid fragment layout
        currentTab = "fggrid";

        // Create the grid layout
        PngGridFragment f1 = PngGridFragment.newInstance("/Pictures/Memes_Created");
        showFragment(f1, "fggrid", fragmentManager);
    }

    /**
     * The new fragment replaces any fragment in frame_layout_fg. The transaction is not added to
     * the back stack. The commit is asynchronous and throws if it runs after the host saved its
     * state.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager manager){
        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.frame_layout_fg, fragment, tag);//The fragment container
        ft.commit();
    }

    @Override
    public void onResume (){
        super.onResume();
    }


    private void showLayoutDialog(){
        final Dialog dialog = new Dialog(getContext());
        // Must be requested before setContentView, or the request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_layout);
        // Changed on the window before copyFrom, so lp keeps this animation when it is set again
        // below.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);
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
                // The chosen layout is always rebuilt, even if it is the one already shown.
                dialog.dismiss();
                currentTab = "fgpager";
                ImagePagerFragment f1 = ImagePagerFragment.newInstance("/Pictures/Memes_Created");
                showFragment(f1, "fgpager", fragmentManager);
            }
        });

        bt_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                currentTab = "fgfeed";
                LocalImagesFragment f1 = LocalImagesFragment.newInstance("/Pictures/Memes_Created");
                showFragment(f1, "fgfeed", fragmentManager);
            }
        });

        bt_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                currentTab = "fggrid";
                PngGridFragment f1 = PngGridFragment.newInstance("/Pictures/Memes_Created");
                showFragment(f1, "fggrid", fragmentManager);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The size change is set after show() so it applies to the displayed window.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }


    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_frag_image, menu);
        // Must follow inflate, since only items already in the menu get the grey_60 tint.
        MenuTinter.tint(menu, getResources().getColor(R.color.grey_60));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){

            case R.id.action_refresh:
                // Refresh rebuilds whichever layout currentTab names. Any value other than fggrid
                // or fgfeed shows the pager.
                if (currentTab.equals("fggrid")){
                    // Show the grid layout
                    PngGridFragment f1 = PngGridFragment.newInstance("/Pictures/Memes_Created");
                    showFragment(f1, "fggrid", fragmentManager);
                } else if (currentTab.equals("fgfeed")){
                    // Show the feed layout
                    LocalImagesFragment f1 = LocalImagesFragment.newInstance("/Pictures/Memes_Created");
                    showFragment(f1, "fgfeed", fragmentManager);
                } else{
                    // Show the pager layout
                    ImagePagerFragment f1 = ImagePagerFragment.newInstance("/Pictures/Memes_Created");
                    showFragment(f1, "fgpager", fragmentManager);
                }
                break;
            case R.id.action_layout:
                showLayoutDialog();
                break;
            default:
                // Unhandled items are passed to the superclass. Handled ones return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
