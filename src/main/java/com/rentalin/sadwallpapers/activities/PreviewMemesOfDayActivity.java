package com.rentalin.sadwallpapers.activities;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.util.ApiConfig;

// the meme of the day, in the app's language: picked, shown and saved, set, shared or edited as its quote sibling does
public class PreviewMemesOfDayActivity extends PreviewQuotesOfDayActivity {

    @Override
    protected String getDayUrl(String language) {
        // language must not be null. Any code other than en or es falls back to the PT URL, and
        // every branch appends the app id.
        if (language.equals("en")) {
            return ApiConfig.MEMES_CATEGORY_URL_EN + getString(R.string.app_id);
        } else if (language.equals("es")) {
            return ApiConfig.MEMES_CATEGORY_URL_ES + getString(R.string.app_id);
        } else {
            return ApiConfig.MEMES_CATEGORY_URL_PT + getString(R.string.app_id);
        }
    }
}
