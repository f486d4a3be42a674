/*
 * Robolectric tests of the three editors, each started as the user would, through its fragment's
 * start button. The quote editor takes a tap and typed text, the meme editor a picked picture, and
 * the GIF editor three picked frames reordered by dragging. Pictures are handed over as
 * single-colour PNGs registered with the shadow content resolver. Each test then reads the one
 * file the save wrote under Pictures with ImageIO and checks colours: white anywhere for the
 * quote, the picked colour at the centre, and the frame order for the GIF. Native graphics mode
 * makes drawing produce real pixels to check.
 */
package com.rentalin.sadwallpapers.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.fragments.CreateGifFragment;
import com.rentalin.sadwallpapers.fragments.CreateMemeFragment;
import com.rentalin.sadwallpapers.fragments.CreateQuotesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateEditorsTest {

    @Before
    public void grantStorage() {
        // Granted before each test, as every test reads the editor's result back from external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void typedQuoteIsSavedAsPngInQuotesCreated() throws Exception {
        Intent intent = startedFrom(CreateQuotesFragment.newInstance(), 0);
        CreateQuotesActivity editor = Robolectric.buildActivity(CreateQuotesActivity.class, intent).setup().get();

        View canvas = editor.findViewById(R.id.drawing_view);
        // A down and an up 10 ms later at (20, 150) inside the drawing view make a tap; the dialog
        // read next is the one it opened.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 150, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 150, 0));
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Stay strong");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        editor.findViewById(R.id.btn_save).performClick();

        File[] saved = created("Quotes_Created");
        // Exactly one file, so a file left in the folder from before would also fail this.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        // the quote's white letters on the dark first background
        BufferedImage png = ImageIO.read(saved[0]);
        boolean white = false;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                // The mask drops alpha, so a pixel counts as white at any opacity; |= keeps true
                // once one is found.
                white |= (png.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF;
            }
        }
        assertTrue(white);
    }

    @Test
    public void memeOfPickedPictureIsSavedInMemesCreated() throws Exception {
        Intent intent = startedFrom(CreateMemeFragment.newInstance(), R.id.gallery);
        // The dialog's gallery button marks the intent with TIPO gallery.
        assertEquals("gallery", intent.getStringExtra("TIPO"));
        CreateMemesActivity editor = Robolectric.buildActivity(CreateMemesActivity.class, intent).setup().get();

        // The editor asks for a picture as soon as it is created; that request is answered below.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Uri id 1 serves a 40x30 all-red PNG.
        Uri picked = offer(editor, 1, 0xFF0000);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        editor.findViewById(R.id.btn_save).performClick();

        File[] saved = created("Memes_Created");
        assertEquals(1, saved.length);
        BufferedImage png = ImageIO.read(saved[0]);
        // The centre of the saved meme must be the picked red, alpha masked off.
        assertEquals(0xFF0000, png.getRGB(png.getWidth() / 2, png.getHeight() / 2) & 0xFFFFFF);
    }

    @Test
    public void framesAreSavedAsGifInTheOrderDraggedTo() throws Exception {
        Intent intent = startedFrom(CreateGifFragment.newInstance(), 0);
        CreateGifActivity editor = Robolectric.buildActivity(CreateGifActivity.class, intent).setup().get();

        editor.findViewById(R.id.btn_add).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // newRawUri holds the first item and two more are added: red, green and blue as ids 1 to
        // 3, in the order the picker returns them.
        ClipData frames = ClipData.newRawUri("frames", offer(editor, 1, 0xFF0000));
        frames.addItem(new ClipData.Item(offer(editor, 2, 0x00FF00)));
        frames.addItem(new ClipData.Item(offer(editor, 3, 0x0000FF)));
        Intent answer = new Intent();
        answer.setClipData(frames);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, answer);
        // A second of looper time lets the frames load and the list lay out its rows before the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // drag the first frame by its handle below the second
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.frames_list);
        View row = list.getLayoutManager().findViewByPosition(0);
        View drag = row.findViewById(R.id.dragg);
        // The handle's centre in list coordinates is the row's offset plus the handle's offset in
        // its parent; e.g. a row at left 0 and a handle at left 300, 48 wide, give x 324; the sum
        // holds only when the row is the handle's parent.
        float x = row.getLeft() + drag.getLeft() + drag.getWidth() / 2f;
        float y = row.getTop() + drag.getTop() + drag.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 6; step++) {
            // Six moves, each a quarter row further down, reach 1.5 rows below the start, past the
            // second row's middle, so the helper swaps the two rows.
            list.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 4f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y + 1.5f * row.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // AsyncTasks now run inline on the calling thread, so the GIF is written by the time the
        // idle below returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = created("Gifs_Created");
        assertEquals(1, saved.length);
        ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
        gif.setInput(ImageIO.createImageInputStream(saved[0]));
        // getNumImages(true) reads through the file to count frames; three means none was lost or
        // repeated.
        assertEquals(3, gif.getNumImages(true));
        // Green first: the red frame now sits second, blue stays last.
        int[] expected = {0x00FF00, 0xFF0000, 0x0000FF};
        for (int i = 0; i < 3; i++) {
            BufferedImage frame = gif.read(i);
            assertEquals(expected[i], frame.getRGB(frame.getWidth() / 2, frame.getHeight() / 2) & 0xFFFFFF);
        }
    }

    /* Hosts the fragment, presses its start button (and the dialog's button, if any), returns the started intent */
    private Intent startedFrom(Fragment fragment, int dialogButton) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment and creates its view at once, so getView is not null on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.btn_start).performClick();
        // 0 means the start button opens no dialog.
        if (dialogButton != 0) {
            ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
        }
        // Fragment starts go through the host activity, so the host's shadow records the intent.
        return shadowOf(host).getNextStartedActivity();
    }

    /* A picture of one colour, as the gallery hands it over */
    static Uri offer(Activity activity, int id, int rgb) throws Exception {
        // TYPE_INT_RGB has no alpha, so the PNG is opaque.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        // Each id gives a distinct uri, so several pictures can be offered at once.
        Uri uri = Uri.parse("content://media/external/images/media/" + id);
        // The supplier makes a new stream from the same bytes on each call, so the uri can be
        // opened more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    private File[] created(String folder) {
        // listFiles is null when the folder was never made, which ends the caller with a
        // NullPointerException on length.
        return new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder).listFiles();
    }
}
