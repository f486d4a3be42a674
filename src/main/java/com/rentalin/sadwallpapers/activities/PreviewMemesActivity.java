package com.rentalin.sadwallpapers.activities;

// a meme of a list or of the favourites: shown, saved, set, shared, edited and favourited as its quote sibling does
public class PreviewMemesActivity extends PreviewQuotesActivity {

    /**
     * Meme favourites are read from and written to their own table, apart from quote favourites.
     */
    @Override
    protected String getFavoritesTable() {
        return "fav_memes";
    }

    // no view count is kept for memes
    @Override
    protected void fetchQuoteAndCount() {
    }
}
