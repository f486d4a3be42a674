/*
 * Hosts four category tabs (wallpapers, quotes, gifs and memes) as pages of a ViewPager with an
 * icon TabLayout. onCreateView inflates the layout and calls setupTabs. setupTabs sets the scroll
 * flags on the activity's toolbar, links the tabs to the pager, fills the pager through
 * setupViewPager, and then gives each tab its icon and tint. A nested pager adapter keeps the page
 * fragments and their titles in two parallel lists filled in tab order. The selected tab's icon is
 * tinted in the accent colour and the others grey, and a selection listener keeps them in step.
 */
package com.rentalin.sadwallpapers.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentalin.sadwallpapers.R;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment {

    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private View rootView;

    /**
     * Takes no arguments; the fragment builds its pages itself when its view is created.
     */
    public static CategoriesFragment newInstance() {
        CategoriesFragment fragment = new CategoriesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        setupTabs();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupTabs() {
        // The toolbar belongs to the host activity, not to this layout, so this needs the fragment
        // attached and a toolbar whose layout params are AppBarLayout.LayoutParams for the cast to
        // succeed.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(5);
        toolbar.setLayoutParams(params);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabscat);
        tabLayout.setupWithViewPager(viewPager);

        // The pager gets its adapter here, after the tabs were linked, and the tab lookups below
        // depend on the four pages added in setupViewPager.
        setupViewPager(viewPager);

        // Indices 0 to 3 follow the addFragment order in setupViewPager, so reordering the pages
        // there means reordering the icons here.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_wall);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_quote);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_gif);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_tab_meme);

        // Tab 0 starts in the accent colour because the pager opens on its first page; after that
        // the selection listener takes over.
        tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);

        // selected tab icon takes the accent colour, the others grey
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(getResources().getColor(R.color.colorAccent),
                        PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(SubFragment.newInstance("Wallpapers"), getString(R.string.tab_name_wallpaper));
        pagerAdapter.addFragment(SubFragment.newInstance("Quotes"), getString(R.string.tab_name_quotes));
        pagerAdapter.addFragment(SubFragment.newInstance("Gifs"), getString(R.string.tab_name_gif));
        pagerAdapter.addFragment(SubFragment.newInstance("Memes"), getString(R.string.tab_name_meme));
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all four pages alive (the current one plus three others), so
        // switching tabs does not recreate a page.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Fragments and titles are parallel lists: index i of each belongs to the same page, and
     * addFragment keeps them aligned by adding to both together.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public CategoryPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
