/*
 * Picks which category list to show for its tab and places it as the only child in
 * frame_layout_fg. newInstance stores the label in the arguments. onCreateView then inflates
 * fragment_sub and runs setupFragment, which reads that label and the stored language and chooses
 * a table name and server URL for CategoryChildFragment.
 */
package com.rentalin.sadwallpapers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.FavoritesStore;

/**
 * One tab of the categories: shows the category list of its label ("Wallpapers", "Quotes", "Gifs" or "Memes"),
 * quotes and memes in the app's language. es reads the unsuffixed tables, en and pt the _en and _pt ones.
 */
public class SubFragment extends Fragment {

    private View rootView;
    FragmentManager fragmentManager;
    private String label;

    /**
     * The label travels in the arguments Bundle, so it is still there when the system recreates
     * the fragment.
     */
    public static SubFragment newInstance(String label) {
        SubFragment fragment = new SubFragment();
        Bundle args = new Bundle();
        args.putString("label", label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub, container, false);
        setupFragment();
        return rootView;
    }

    private void setupFragment() {
        fragmentManager = getChildFragmentManager();
        // getArguments() is null when the fragment was built without newInstance, so this line
        // needs that factory.
        label = getArguments().getString("label");
        // Reads the language column of preferences row "1"; until one is stored it holds "0",
        // which takes the English branches below.
        String language = new FavoritesStore(getContext()).getPreference("1", "preferences").getValue();
        String tb;
        String url;
        if (label.equals("Wallpapers")) {
            tb = "cat_wallpapers";
            url = ApiConfig.WALLPAPER_CATEGORY_LIST_URL;
        } else if (label.equals("Gifs")) {
            tb = "cat_gifs";
            url = ApiConfig.GIF_CATEGORY_LIST_URL;
        } else if (label.equals("Quotes")) {
            // Example: label "Quotes" with language "pt" picks cat_quotes_pt and
            // QUOTE_CATEGORY_LIST_URL_PT; any value other than "es" or "pt" picks the _en pair.
            if (language.equals("es")) {
                tb = "cat_quotes";
                url = ApiConfig.QUOTE_CATEGORY_LIST_URL_ES;
            } else if (language.equals("pt")) {
                tb = "cat_quotes_pt";
                url = ApiConfig.QUOTE_CATEGORY_LIST_URL_PT;
            } else {
                tb = "cat_quotes_en";
                url = ApiConfig.QUOTE_CATEGORY_LIST_URL_EN;
            }
        } else {
            // Every label other than Wallpapers, Gifs and Quotes reaches this branch and is served
            // as memes, with the language choosing the table the same way as for quotes.
            if (language.equals("es")) {
                tb = "cat_memes";
                url = ApiConfig.MEME_CATEGORY_LIST_URL_ES;
            } else if (language.equals("pt")) {
                tb = "cat_memes_pt";
                url = ApiConfig.MEME_CATEGORY_LIST_URL_PT;
            } else {
                tb = "cat_memes_en";
                url = ApiConfig.MEME_CATEGORY_LIST_URL_EN;
            }
        }
        // The label also serves as the transaction tag of the child.
        switchFragment(CategoryChildFragment.newInstance(tb, url), label, fragmentManager);
    }

    public void switchFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.replace(R.id.frame_layout_fg, fragment, tag).commit();
    }
}
