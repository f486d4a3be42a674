package com.rentalin.sadwallpapers.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.a.j;
import android.support.v4.a.o;
import android.support.v4.a.s;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentalin.sadwallpapers.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryTabsFragment extends j {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabsPagerAdapter pagerAdapter;
    private View rootView;

    public static GalleryTabsFragment newInstance() {
        GalleryTabsFragment f = new GalleryTabsFragment();
        return f;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_mygallery, container, false);
        setupTabs();
        return rootView;
    }

    @Override
    public void w() {
        super.w();
    }

    private void setupTabs()
    {

        Toolbar toolbar=(Toolbar)l().findViewById(R.id.toolbar);
        AppBarLayout.a_2 params = (AppBarLayout.a_2) toolbar.getLayoutParams();
        // scroll | enterAlways
        params.a(5);
        toolbar.setLayoutParams(params);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabsgall);
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);

        tabLayout.a(0).c(R.drawable.ic_tab_quote);
        tabLayout.a(1).c(R.drawable.ic_tab_gif);
        tabLayout.a(2).c(R.drawable.ic_tab_meme);

        tabLayout.a(0).b().setColorFilter(m().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        tabLayout.a(1).b().setColorFilter(m().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
        tabLayout.a(2).b().setColorFilter(m().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);

        tabLayout.a(new TabLayout.b_2()
        {
            @Override
            public void a(TabLayout.e tab)
            {
                tab.b().setColorFilter(m().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void b(TabLayout.e tab)
            {
                tab.b().setColorFilter(m().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void c(TabLayout.e tab)
            {

            }
        });
    }

    private void setupViewPager(ViewPager viewPager)
    {
        pagerAdapter = new TabsPagerAdapter(o());
        pagerAdapter.addFragment(QuotesFragment.createInstance(), a(R.string.tab_name_quotes));
        pagerAdapter.addFragment(GifsFragment.createInstance(), a(R.string.tab_name_gif));
        pagerAdapter.addFragment(MemesFragment.createInstance(), a(R.string.tab_name_meme));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
    }

    private class TabsPagerAdapter extends s
    {
        private final List<j> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(o manager)
        {
            super(manager);
        }

        @Override
        public j a(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int s_()
        {
            return fragments.size();
        }

        public void addFragment(j fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        // tabs show icons only
        @Override
        public CharSequence c(int position)
        {
            return null;
        }
    }
}
