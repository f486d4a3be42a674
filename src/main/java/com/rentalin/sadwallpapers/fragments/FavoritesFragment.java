package com.rentalin.sadwallpapers.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentalin.sadwallpapers.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FavoritesPagerAdapter pagerAdapter;
    private View rootView;

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        setupTabs();
        return rootView;
    }


    @Override
    public void w() {
        super.w();

    }

    private void setupTabs() {

        Toolbar toolbar = (Toolbar) l().findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.setLayoutParams(params);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabsfav);

        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);

        viewPager.setOffscreenPageLimit(3);

        tabLayout.a(0).c(R.drawable.ic_tab_wall);
        tabLayout.a(1).c(R.drawable.ic_tab_quote);
        tabLayout.a(2).c(R.drawable.ic_tab_gif);
        tabLayout.a(3).c(R.drawable.ic_tab_meme);

        tabLayout.a(0).b().setColorFilter(m().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        tabLayout.a(1).b().setColorFilter(m().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
        tabLayout.a(2).b().setColorFilter(m().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
        tabLayout.a(3).b().setColorFilter(m().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);

        tabLayout.a(new TabLayout.b_2() {
            @Override
            public void c(TabLayout.Tab tab) {
            }

            @Override
            public void a(TabLayout.Tab tab) {
                tab.b().setColorFilter(m().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void b(TabLayout.Tab tab) {
                tab.b().setColorFilter(m().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new FavoritesPagerAdapter(o());
        pagerAdapter.addFragment(FavWallpapersFragment.newInstance(), a(R.string.tab_name_wallpaper));
        pagerAdapter.addFragment(FavQuotesFragment.newInstance(), a(R.string.tab_name_quotes));
        pagerAdapter.addFragment(FavoritesGifFragment.newInstance(), a(R.string.tab_name_gif));
        pagerAdapter.addFragment(FavoritesMemeFragment.newInstance(), a(R.string.tab_name_meme));
        viewPager.setAdapter(pagerAdapter);
    }

    private class FavoritesPagerAdapter extends android.support.v4.a.s {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FavoritesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment a(int position) {
            return fragments.get(position);
        }

        @Override
        public int s_() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence c(int position) {
            return null;
        }
    }

}
