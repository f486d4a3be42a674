/*
 * Exercises My gallery from end to end under Robolectric with native graphics. The quote, meme and
 * gif editors each make and save one file, and the main screen's gallery then lists these files in
 * three tabs. Tests select a tab by paging its ViewPager and poll the main looper until the tab's
 * background read shows a list, pager or empty text. They tap rows to build the preview started by
 * the resulting intent, then drive that preview to share, set as or open an editor, checking each
 * intent against the saved file. Write permission is granted before every test.
 */
package com.rentalin.sadwallpapers.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.fragments.GalleryTabsFragment;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmaps and canvas drawing real, which render(), the pixel checks and the
 * size comparison with the saved files depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyGalleryTest {
    // the tabs of My gallery, in their order
    private static final int QUOTES = 0, GIFS = 1, MEMES = 2;

    /**
     * Set by createInTheEditors; a test that does not call it leaves them null.
     */
    private File quote, meme, gif;

    @Before
    public void grantStorage() {
        // Runs before each test so the editors can save to external storage; one test takes the
        // permission away partway through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void eachTabListsWhatItsEditorMadeInTheLayoutPicked() throws Exception {
        createInTheEditors();
        MainActivity main = openMyGallery();

        assertEquals(quote.getName(), shownFile(list(main, QUOTES)));
        assertEquals(gif.getName(), shownFile(list(main, GIFS)));
        assertEquals(meme.getName(), shownFile(list(main, MEMES)));

        pickLayout(main, QUOTES, R.id.bt_layout_feed);
        assertEquals(quote.getName(), shownFile(list(main, QUOTES)));
        pickLayout(main, QUOTES, R.id.bt_layout_pager);
        // A pager holding the single file shows its counter as "1 of 1".
        assertEquals("1 of 1", pageCounter(main, QUOTES));
        pickLayout(main, GIFS, R.id.bt_layout_feed);
        assertEquals(gif.getName(), shownFile(list(main, GIFS)));
        pickLayout(main, GIFS, R.id.bt_layout_pager);
        assertEquals("1 of 1", pageCounter(main, GIFS));
    }

    @Test
    public void aTapOpensThePreviewOfItsKindOnThatFile() throws Exception {
        createInTheEditors();
        MainActivity main = openMyGallery();

        PreviewQuotesGalleryActivity quotePreview = tap(main, QUOTES, R.id.imageMain, PreviewQuotesGalleryActivity.class, "normal");
        // The tap stores the file's name under key "1" of var_image_saved, which the preview
        // reads.
        assertEquals(quote.getName(), new FavoritesStore(main).getString("1", "var_image_saved"));
        // The preview's bitmap must have the same width and height as the file on disk.
        assertSameSize(quote, ((ImageView) quotePreview.findViewById(R.id.image)).getDrawable());

        PreviewMemesGalleryActivity memePreview = tap(main, MEMES, R.id.imageMain, PreviewMemesGalleryActivity.class, "normal");
        assertEquals(meme.getName(), new FavoritesStore(main).getString("1", "var_image_saved"));
        assertSameSize(meme, ((ImageView) memePreview.findViewById(R.id.image)).getDrawable());

        final PreviewGifsGalleryActivity gifPreview = tap(main, GIFS, R.id.imageMain, PreviewGifsGalleryActivity.class, "normal");
        assertEquals(gif.getName(), new FavoritesStore(main).getString("1", "var_image_saved"));
        // The gif's drawable may only appear after the preview has loaded it, so it is awaited
        // rather than read at once.
        assertNotNull(await(() -> ((ImageView) gifPreview.findViewById(R.id.image)).getDrawable()));
    }

    @Test
    public void thePreviewsShareSetAsAndEditTheFile() throws Exception {
        createInTheEditors();
        MainActivity main = openMyGallery();

        PreviewQuotesGalleryActivity quotePreview = tap(main, QUOTES, R.id.imageMain, PreviewQuotesGalleryActivity.class, "normal");
        assertSharedFile(quote, quotePreview, R.id.btn_share_others);
        assertSetAsFile(quote, quotePreview);
        // The quote editor opened with galleryquote must show the saved quote, which is recognised
        // by its white letters.
        assertWhiteLetters(edit(quotePreview, R.id.quote, CreateQuotesActivity.class, "galleryquote"));

        PreviewMemesGalleryActivity memePreview = tap(main, MEMES, R.id.imageMain, PreviewMemesGalleryActivity.class, "normal");
        assertSharedFile(meme, memePreview, R.id.btn_share_others);
        assertSetAsFile(meme, memePreview);
        CreateMemesActivity memeEditor = edit(memePreview, R.id.meme, CreateMemesActivity.class, "gallerymeme");
        Bitmap shown = render(memeEditor.findViewById(R.id.drawing_view));
        // The pixel at the centre, with alpha masked off, must be the same 0xFF0000 that was
        // passed to CreateEditorsTest.offer when the meme was made.
        assertEquals(0xFF0000, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xFFFFFF);

        PreviewGifsGalleryActivity gifPreview = tap(main, GIFS, R.id.imageMain, PreviewGifsGalleryActivity.class, "normal");
        assertSharedFile(gif, gifPreview, R.id.btn_share_others);

        // a row's own share button opens the preview, which shares at once
        PreviewMemesGalleryActivity sharing = tap(main, MEMES, R.id.button_share, PreviewMemesGalleryActivity.class, "share");
        assertEquals("file://" + meme.getAbsolutePath(), sharedStream(shadowOf(sharing).getNextStartedActivity()));
        PreviewGifsGalleryActivity gifSharing = tap(main, GIFS, R.id.button_share, PreviewGifsGalleryActivity.class, "share");
        assertEquals("file://" + gif.getAbsolutePath(), sharedStream(shadowOf(gifSharing).getNextStartedActivity()));
    }

    @Test
    public void anEmptyFolderShowsItsTabsEmptyText() throws Exception {
        MainActivity main = openMyGallery();
        for (int tab : new int[]{QUOTES, GIFS, MEMES}) {
            final View empty = tabView(main, tab).findViewById(R.id.txt_sin_elementos);
            // Each tab reads its folder in the background, so its empty text is awaited rather
            // than checked at once.
            assertNotNull(await(() -> empty.getVisibility() == View.VISIBLE ? empty : null));
        }
    }

    @Test
    public void sharingNeedsANetworkThenStorageAccess() throws Exception {
        createInTheEditors();
        MainActivity main = openMyGallery();
        PreviewQuotesGalleryActivity preview = tap(main, QUOTES, R.id.imageMain, PreviewQuotesGalleryActivity.class, "normal");

        ConnectivityManager connectivity = (ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, share shows the connection toast and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        preview.findViewById(R.id.btn_share_others).performClick();
        assertEquals(preview.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Network is back but write access is denied, so share must ask for the permission instead
        // of sharing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview.findViewById(R.id.btn_share_others).performClick();
        // the system's permission question, and no share
        assertEquals(121, shadowOf(preview).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(preview).getNextStartedActivity().getAction());
        // Nothing follows the permission request, so no share intent was started.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    /* A quote, a meme and a gif, made and saved in the app's editors */
    private void createInTheEditors() throws Exception {
        CreateQuotesActivity quoteEditor = Robolectric.buildActivity(CreateQuotesActivity.class).setup().get();
        View canvas = quoteEditor.findViewById(R.id.drawing_view);
        // A down and up at (20, 150) on the canvas, which is expected to open the text input
        // dialog.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 150, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 150, 0));
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Stay strong");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        quoteEditor.findViewById(R.id.btn_save).performClick();
        // Saving writes the quote into Pictures/Quotes_Created, where created() expects exactly
        // one file.
        quote = created("Quotes_Created");

        CreateMemesActivity memeEditor = Robolectric.buildActivity(CreateMemesActivity.class,
                new Intent().putExtra("TIPO", "gallery")).setup().get();
        // The meme editor opened with TIPO gallery starts a picker for a result; the answer
        // carries the Uri of a prepared red image.
        Intent picker = shadowOf(memeEditor).getNextStartedActivityForResult().intent;
        shadowOf(memeEditor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(CreateEditorsTest.offer(memeEditor, 1, 0xFF0000)));
        memeEditor.findViewById(R.id.btn_save).performClick();
        meme = created("Memes_Created");

        CreateGifActivity gifEditor = Robolectric.buildActivity(CreateGifActivity.class).setup().get();
        gifEditor.findViewById(R.id.btn_add).performClick();
        picker = shadowOf(gifEditor).getNextStartedActivityForResult().intent;
        // Two frames go back in one ClipData, as a multi-select picker returns them.
        ClipData frames = ClipData.newRawUri("frames", CreateEditorsTest.offer(gifEditor, 2, 0x00FF00));
        frames.addItem(new ClipData.Item(CreateEditorsTest.offer(gifEditor, 3, 0x0000FF)));
        Intent answer = new Intent();
        answer.setClipData(frames);
        shadowOf(gifEditor).receiveResult(picker, Activity.RESULT_OK, answer);
        // Makes AsyncTask work run inline on the calling thread, so the gif is fully written by
        // the time the click returns, and the idle then delivers what it posted to the main
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        gifEditor.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The loop below drains the started-activity queue, so later tests read only intents
        // started after setup.
        gif = created("Gifs_Created");
        // the pickers the editors opened are done with
        while (shadowOf(gifEditor).getNextStartedActivity() != null) {
        }
    }

    private static File created(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder).listFiles();
        // Exactly one file per folder: the editors ran once, on a fresh storage folder.
        assertEquals(1, files.length);
        return files[0];
    }

    private static MainActivity openMyGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof GalleryTabsFragment);
        return main;
    }

    /* Lets the tabs read their folders in the background and show what they found */
    private static <T> T await(Callable<T> shown) throws Exception {
        // Up to 100 polls with 50 ms sleeps, about five seconds, returning the first non-null
        // value the callable gives.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = shown.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was shown");
    }

    /* Selects the tab, as the user does, and gives its page */
    private static View tabView(MainActivity main, int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment gallery = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        for (Fragment page : gallery.getChildFragmentManager().getFragments()) {
            // The pager marks only its current page as menu-visible, which singles out the
            // selected tab among the child fragments.
            if (page.isMenuVisible()) {
                return page.getView();
            }
        }
        throw new AssertionError("no tab is shown");
    }

    private static RecyclerView list(MainActivity main, int tab) throws Exception {
        final View page = tabView(main, tab);
        return await(() -> {
            RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView_fav);
            // Waits for a list that is visible and already has at least one laid-out row, so the
            // callers' getChildAt(0) is safe to use.
            return list != null && list.getVisibility() == View.VISIBLE && list.getChildCount() > 0 ? list : null;
        });
    }

    /* The name of the one file a list shows, through the preview a tap on it stores the name for */
    private static String shownFile(RecyclerView list) {
        // Each tab holds one file, so a count other than one fails here before the tap.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.imageMain).performClick();
        return new FavoritesStore(list.getContext()).getString("1", "var_image_saved");
    }

    private static void pickLayout(MainActivity main, int tab, int layout) {
        // Selecting the tab first makes the layout menu item act on that tab.
        tabView(main, tab);
        shadowOf(main).clickMenuItem(R.id.action_layout);
        ShadowDialog.getLatestDialog().findViewById(layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pageCounter(MainActivity main, int tab) throws Exception {
        final View page = tabView(main, tab);
        return await(() -> {
            ViewPager pager = (ViewPager) page.findViewById(R.id.view_pager);
            // The pager's counter is the text of the textPage button, read only once the pager has
            // an adapter.
            return pager != null && pager.getAdapter() != null
                    ? ((Button) page.findViewById(R.id.textPage)).getText().toString() : null;
        });
    }

    /* Taps a button of the tab's first row and opens the screen that it starts */
    private static <T extends Activity> T tap(MainActivity main, int tab, int button, Class<T> preview, String tipo) throws Exception {
        list(main, tab).getChildAt(0).findViewById(button).performClick();
        // The tap's intent is checked for the expected preview class and TIPO, then used to build
        // that preview, so it sees the same extras.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(preview.getName(), opened.getComponent().getClassName());
        assertEquals(tipo, opened.getStringExtra("TIPO"));
        return Robolectric.buildActivity(preview, opened).setup().get();
    }

    private static void assertSameSize(File file, Object drawable) throws Exception {
        // ImageIO decodes the saved file on the JVM side, independently of the app's own decoding.
        BufferedImage saved = ImageIO.read(file);
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(saved.getWidth(), shown.getWidth());
        assertEquals(saved.getHeight(), shown.getHeight());
    }

    private static String sharedStream(Intent chooser) {
        // The previews start a chooser that wraps the SEND intent in EXTRA_INTENT; the stream Uri
        // is read from the inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    private static void assertSharedFile(File file, Activity preview, int button) {
        preview.findViewById(button).performClick();
        assertEquals("file://" + file.getAbsolutePath(), sharedStream(shadowOf(preview).getNextStartedActivity()));
    }

    private static void assertSetAsFile(File file, Activity preview) {
        preview.findViewById(R.id.btn_set).performClick();
        // Set as also goes through a chooser; the wrapped ATTACH_DATA intent must carry the file's
        // Uri as its data.
        Intent setAs = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(file), setAs.getData());
    }

    /* Presses edit, picks the editor in the dialog and opens it as started */
    private static <T extends Activity> T edit(Activity preview, int editor, Class<T> kind, String tipo) {
        // Edit opens a dialog listing the editors; clicking the chosen one must start that editor
        // with the given TIPO.
        preview.findViewById(R.id.btn_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(editor).performClick();
        Intent opened = shadowOf(preview).getNextStartedActivity();
        assertEquals(kind.getName(), opened.getComponent().getClassName());
        assertEquals(tipo, opened.getStringExtra("TIPO"));
        return Robolectric.buildActivity(kind, opened).setup().get();
    }

    private static Bitmap render(View view) {
        // The bitmap takes the view's laid-out size, and draw() paints what the view would show on
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /* The quote's white letters, which a new editor's plain background doesn't have */
    private static void assertWhiteLetters(Activity editor) {
        Bitmap shown = render(editor.findViewById(R.id.drawing_view));
        boolean white = false;
        // Scans every pixel for pure white with alpha ignored; finding just one is enough.
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                white |= (shown.getPixel(x, y) & 0xFFFFFF) == 0xFFFFFF;
            }
        }
        assertTrue(white);
    }
}
