package com.rentalin.sadwallpapers.activities;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.util.ApiConfig;

// the wallpaper of the day: picked, shown and saved, set, shared or edited as its quote sibling does
public class PreviewWallOfDayActivity extends PreviewQuotesOfDayActivity {

    @Override
    protected String getDayUrl(String language) {
        // The language is ignored: every locale gets the same wallpaper URL, ending in the app id.
        return ApiConfig.CATEGORY_WALLPAPERS_URL + getString(R.string.app_id);
    }
}
