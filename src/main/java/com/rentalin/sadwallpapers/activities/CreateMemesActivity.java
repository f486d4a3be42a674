package com.rentalin.sadwallpapers.activities;

/* The quote editor, reading and writing the memes folders */
public class CreateMemesActivity extends CreateQuotesActivity {

    public CreateMemesActivity() {
        // Set in the constructor, before onCreate reads kind. The editor therefore uses the
        // Memes_Saved and Memes_Created folders.
        kind = "Memes";
    }
}
