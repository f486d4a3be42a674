/*
 * Robolectric tests for the wallpaper, gif, quote and meme preview screens, run against a content
 * server started once for the class. Each test opens a preview as a list row does: the item goes
 * into the var_image table, the action into the TIPO extra, and storage permission is granted or
 * denied first. The test then clicks buttons or menu items and polls the main looper until the
 * screen's downloads finish. Finally it checks view counts on the server and in the store, saved
 * files under Pictures, started intents, dialogs and the favourite heart.
 */
package com.rentalin.sadwallpapers.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import contentserver.ContentServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps and canvases hold real pixels, which the PNG size and pixel
 * comparisons rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static FavoritesStore store() {
        return new FavoritesStore(RuntimeEnvironment.getApplication());
    }

    // the first item of a list on the content server, as the list screens read it
    private static ImageEntry item(String listUrl) throws Exception {
        // Takes element 0 of the list and builds an ImageEntry from the same fields, in the same
        // order, as the list screens do.
        JSONObject o = new JSONObject(NetworkUtils.getJsonFromUrl(listUrl)).getJSONArray("HD_WALLPAPER").getJSONObject(0);
        return new ImageEntry(o.getString("id"), o.getString("cid"), o.getString("wallpaper_image"),
                o.getString("wallpaper_image_thumb"), o.getString("category_name"), o.getString("total_views"), "0");
    }

    // opens a preview as a list row does: the chosen item in var_image, the action in TIPO
    private static <T extends Activity> T open(Class<T> screen, ImageEntry entry, String tipo, boolean storage) {
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Clearing first leaves exactly one row, so the screen cannot pick up an entry left by an
        // earlier open.
        store().clearTable("var_image");
        store().addItem(entry, "var_image");
        // The intent carries only TIPO; the item itself reaches the screen through var_image.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TIPO", tipo);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // lets the screen's downloads run and hand their answers to the main thread
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Fails the test after 200 tries at 50 ms (about 10 seconds) instead of waiting forever.
        // Each pass idles the main looper so posted results are applied.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent started(Activity screen) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent, since getNextStartedActivity removes
        // it from the queue on the first read that returns it.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private static File[] saved(String folder, String prefix) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder)
                .listFiles((dir, name) -> name.startsWith(prefix));
        // listFiles returns null when the folder does not exist yet. An empty array lets callers
        // test length 0 and 1 alike.
        return files == null ? new File[0] : files;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream. Only the n bytes filled each time are copied, so
            // the last partial buffer adds no stale bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // the drawable the menu's heart shows
    private static int heart(Activity screen) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so it can be
        // compared with the R.drawable ids.
        return shadowOf(toolbar.getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId();
    }

    @Test
    public void viewsOfAWallpaperAndAGifAreCountedOnTheServerAndInTheStore() throws Exception {
        ImageEntry wallpaper = item(ApiConfig.CATEGORY_WALLPAPERS_URL + "2");
        // The entry is put in its category table beforehand so the screen has a stored row whose
        // view count it can update.
        store().addItem(wallpaper, "itemcat_wallpapers");
        // Views are kept as strings, so the expected value is parsed, incremented and turned back,
        // e.g. "7" becomes "8".
        String counted = String.valueOf(Integer.parseInt(wallpaper.getViews()) + 1);

        PreviewWallpapersActivity screen = open(PreviewWallpapersActivity.class, wallpaper, "normal", true);
        // Waits on the screen's own entry, then checks that the server and the stored row show the
        // same single increment.
        until(() -> counted.equals(screen.wallpaper.getViews()));
        assertEquals(counted, item(ApiConfig.CATEGORY_WALLPAPERS_URL + "2").getViews());
        assertEquals(counted, store().findById(wallpaper.getId(), "itemcat_wallpapers").get(0).getViews());

        ImageEntry gif = item(ApiConfig.CATEGORY_GIFS_URL + "23");
        store().addItem(gif, "itemcat_gifs");
        String gifCounted = String.valueOf(Integer.parseInt(gif.getViews()) + 1);

        PreviewGifsActivity gifScreen = open(PreviewGifsActivity.class, gif, "normal", true);
        until(() -> gifCounted.equals(gifScreen.currentGif.getViews()));
        assertEquals(gifCounted, item(ApiConfig.CATEGORY_GIFS_URL + "23").getViews());
        assertEquals(gifCounted, store().findById(gif.getId(), "itemcat_gifs").get(0).getViews());
    }

    @Test
    public void quoteViewGoesToTheListOfTheAppLanguage() throws Exception {
        // Each row gives the language, the list URL and the store table the screen is expected to
        // update for that language.
        for (String[] language : new String[][]{{"es", ApiConfig.QUOTES_URL_ES + "33", "itemcat_quotes"},
                {"pt", ApiConfig.QUOTES_URL_PT + "35", "itemcat_quotes_pt"}}) {
            store().setValue("1", "preferences", "language", language[0]);
            ImageEntry quote = item(language[1]);
            store().addItem(quote, language[2]);

            PreviewQuotesActivity screen = open(PreviewQuotesActivity.class, quote, "normal", true);
            // Waits for any change to the count and only then requires it to be exactly one more
            // on the server and in the language's table.
            until(() -> !quote.getViews().equals(screen.quote.getViews()));

            String counted = String.valueOf(Integer.parseInt(quote.getViews()) + 1);
            assertEquals(counted, item(language[1]).getViews());
            assertEquals(counted, store().findById(quote.getId(), language[2]).get(0).getViews());
        }
    }

    @Test
    public void savedWallpaperIsAPngInWallpapersSavedAndTheScannerIsTold() throws Exception {
        ImageEntry wallpaper = item(ApiConfig.CATEGORY_WALLPAPERS_URL + "1");
        PreviewWallpapersActivity screen = open(PreviewWallpapersActivity.class, wallpaper, "normal", true);

        screen.findViewById(R.id.btn_save).performClick();
        // Waits until exactly one file with the prefix exists in the folder.
        until(() -> saved("Wallpapers_Saved", "LumodevWallpaper-").length == 1);

        File png = saved("Wallpapers_Saved", "LumodevWallpaper-")[0];
        assertTrue(png.getName().matches("LumodevWallpaper-\\d+\\.png"));
        // ImageIO decodes the file, proving it is a readable PNG and not just named .png.
        BufferedImage picture = ImageIO.read(png);
        assertEquals(180, picture.getWidth());
        assertEquals(320, picture.getHeight());
        // The shadow records each path handed to the media scanner, so the saved file must appear
        // there.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getPath()));
    }

    @Test
    public void savedGifIsTheServersBytesInGifsSaved() throws Exception {
        ImageEntry gif = item(ApiConfig.CATEGORY_GIFS_URL + "21");
        PreviewGifsActivity screen = open(PreviewGifsActivity.class, gif, "normal", true);

        screen.findViewById(R.id.btn_save).performClick();
        until(() -> saved("Gifs_Saved", "SadGif-").length == 1);

        File file = saved("Gifs_Saved", "SadGif-")[0];
        assertTrue(file.getName().matches("SadGif-\\d+\\.gif"));
        // A fresh download of the same URL must match byte for byte, so the gif is stored as
        // received and not re-encoded.
        assertArrayEquals(download(gif.getImage()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void saveOnOpenSavesTheQuoteWithoutATap() throws Exception {
        ImageEntry quote = item(ApiConfig.QUOTES_URL_EN + "32");
        // TIPO "save" makes the screen save on its own once it has loaded, so the activity is not
        // kept and nothing is clicked.
        open(PreviewQuotesActivity.class, quote, "save", true);

        until(() -> saved("Quotes_Saved", "VeloraQuote-").length == 1);
        assertNotNull(ImageIO.read(saved("Quotes_Saved", "VeloraQuote-")[0]));
    }

    @Test
    public void withoutStorageTheSaveShowsTheSettingsDialog() throws Exception {
        ImageEntry gif = item(ApiConfig.CATEGORY_GIFS_URL + "22");
        // Storage is denied here, so opening with "save" makes the screen ask for the permission
        // instead of writing.
        PreviewGifsActivity screen = open(PreviewGifsActivity.class, gif, "save", false);

        // the app asks; the user refuses for good
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // The permission result is delivered by hand, with the same request code and permissions,
        // as a refusal.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's des2 text is the string chosen for a refusal.
        assertEquals(screen.getString(R.string.dialog_per_sub_4), ((TextView) dialog.findViewById(R.id.des2)).getText().toString());
        dialog.findViewById(R.id.bt_conti).performClick();
        // The continue button starts the app's system settings page for a result.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // After the refusal no gif file was written.
        assertEquals(0, saved("Gifs_Saved", "SadGif-").length);
    }

    @Test
    public void setAsHandsTheSavedWallpaperToTheAttachDataChooser() throws Exception {
        ImageEntry wallpaper = item(ApiConfig.CATEGORY_WALLPAPERS_URL + "3");
        PreviewWallpapersActivity screen = open(PreviewWallpapersActivity.class, wallpaper, "normal", true);

        screen.findViewById(R.id.btn_set).performClick();
        // Set-as goes through a chooser, which wraps the real intent in EXTRA_INTENT.
        Intent chooser = started(screen);

        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.ATTACH_DATA", setAs.getAction());
        assertEquals("image/*", setAs.getType());
        File file = new File(setAs.getData().getPath());
        // The picture is written under a fixed name in Wallpapers_Saved rather than the
        // timestamped name the save button uses.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Wallpapers_Saved/LD.png"), file);
        assertNotNull(ImageIO.read(file));
    }

    @Test
    public void shareSendsTheMemeFileWithTheMadeWithTextToTheInstalledApp() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering a package under that name lets the screen find the target app installed, and
        // the send intent is aimed at it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ImageEntry meme = item(ApiConfig.MEMES_CATEGORY_URL_EN + "41");
        PreviewMemesActivity screen = open(PreviewMemesActivity.class, meme, "normal", true);

        screen.findViewById(R.id.btn_share_what).performClick();
        Intent send = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(ImageIO.read(new File(stream.getPath())));
        // Only the text's fixed prefix is checked; the app id that follows it is not.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Made with #http://play.google.com/store/apps/details?id="));
    }

    @Test
    public void editAsQuoteOpensTheQuoteEditorOnTheWallpaper() throws Exception {
        ImageEntry wallpaper = item(ApiConfig.CATEGORY_WALLPAPERS_URL + "1");
        PreviewWallpapersActivity screen = open(PreviewWallpapersActivity.class, wallpaper, "normal", true);

        screen.findViewById(R.id.btn_edit).performClick();
        // The edit button opens a dialog, and its quote option starts the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.quote).performClick();
        Intent edit = started(screen);
        assertEquals(CreateQuotesActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("TIPO"));

        // the editor paints the downloaded picture over its whole canvas
        CreateQuotesActivity editor = Robolectric.buildActivity(CreateQuotesActivity.class, edit).setup().get();
        View canvas = editor.findViewById(R.id.drawing_view);
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        File ie = new File(Environment.getExternalStorageDirectory(), "Pictures/Quotes_Saved/ie.png");
        // Decoding the saved copy through the editor's own decodeScaled gives the same scaling, so
        // the width and the corner pixel can be compared with what the view drew.
        Bitmap picture = CreateQuotesActivity.decodeScaled(editor, Uri.fromFile(ie), 4096);
        assertEquals(180, picture.getWidth());
        assertEquals(picture.getPixel(0, 0), shown.getPixel(0, 0));
    }

    @Test
    public void heartAddsTheMemeToItsFavouritesAndTakesItOut() throws Exception {
        ImageEntry meme = item(ApiConfig.MEMES_CATEGORY_URL_ES + "43");
        PreviewMemesActivity screen = open(PreviewMemesActivity.class, meme, "normal", true);
        assertEquals(R.drawable.button_fav_menu_off, heart(screen));

        shadowOf(screen).clickMenuItem(R.id.action_favorite);
        // The first tap adds one row to fav_memes and switches the heart icon on. The second tap
        // removes the row and switches it off.
        assertEquals(1, store().findById(meme.getId(), "fav_memes").size());
        assertEquals(R.drawable.button_fav_menu_on, heart(screen));

        shadowOf(screen).clickMenuItem(R.id.action_favorite);
        assertTrue(store().findById(meme.getId(), "fav_memes").isEmpty());
        assertEquals(R.drawable.button_fav_menu_off, heart(screen));
        // memes keep no view count
        assertEquals(meme.getViews(), item(ApiConfig.MEMES_CATEGORY_URL_ES + "43").getViews());
    }

    @Test
    public void previewsOpenedWithNothingStoredShowNoPictureInsteadOfCrashing() {
        // With var_image empty each screen has no item to load, yet it must still build and reach
        // a shown window.
        store().clearTable("var_image");
        for (Class<? extends Activity> screen : Arrays.asList(PreviewWallpapersActivity.class, PreviewQuotesActivity.class, PreviewGifsActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TIPO", "normal");
            // isShown on the decor view is true only if setup finished and attached the window
            // without throwing.
            assertTrue(Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView().isShown());
        }
    }
}
