/*
 * Runs an eight-page tutorial. A pager builds one TutorialFragment for each position, and a Next
 * button steps through the pages; on the last page it opens MainActivity and closes the tutorial.
 */
package com.rentalin.sadwallpapers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.fragments.TutorialFragment;

public class TutorialActivity extends AppCompatActivity {
    /**
     * The adapter's getCount and the Next button's last-page test both read this page count.
     */
    private static final int PAGES = 8;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when its manager holds no fragment for
                // that position yet, so each page index normally builds once.
                return new TutorialFragment(position);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });

        Button next = (Button) findViewById(R.id.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages run from 0 to 7. On page 6 a tap moves to page 7; on page 7 (PAGES - 1) it
                // launches MainActivity instead.
                if (viewPager.getCurrentItem() < PAGES - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    startActivity(new Intent(TutorialActivity.this, MainActivity.class));
                    // finish() removes the tutorial, so pressing back in MainActivity does not
                    // return here.
                    finish();
                }
            }
        });
    }
}
