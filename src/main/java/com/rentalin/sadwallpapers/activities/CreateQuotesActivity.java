/*
 * Edits a picture by adding texts, stickers and brush strokes, and saves the result as a PNG. The
 * picture comes from a built-in background, a saved file, the gallery or the camera, depending on
 * the TIPO extra. It always passes through setPicture, which makes a mutable copy and a Canvas on
 * it. Stickers and brush stamps are drawn straight into that copy, while TextDrawingView draws the
 * texts over it. The kind field, set by a subclass constructor before onCreate runs, picks the
 * folders read and written.
 */
package com.rentalin.sadwallpapers.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.TextDrawingView;
import com.rentalin.sadwallpapers.adapters.BrushAdapter;
import com.rentalin.sadwallpapers.adapters.StickerAdapter;
import com.rentalin.sadwallpapers.adapters.ThumbnailAdapter;
import com.rentalin.sadwallpapers.dialogs.MediaScanner;
import com.rentalin.sadwallpapers.drawing.Brush;
import com.rentalin.sadwallpapers.drawing.TouchResampler;
import com.rentalin.sadwallpapers.listeners.OnEntryClickListener;
import com.rentalin.sadwallpapers.listeners.OnItemClickListener;
import com.rentalin.sadwallpapers.models.DrawableItem;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class CreateQuotesActivity extends AppCompatActivity {

    /**
     * Codes for the gallery pick, the camera capture and the storage permission request.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_STORAGE = 3;

    /**
     * Side in pixels of pictures made from drawables; pictures loaded from files are limited to
     * twice this, 1440, on their longer side.
     */
    private static final int PICTURE_SIZE = 720;

    /* "Quotes" or "Memes": the folders under Pictures the editor reads and writes */
    protected String kind = "Quotes";

    private TextDrawingView drawingView;
    private RecyclerView toolsList;

    /* The picture under the texts; stickers and brush strokes are drawn into it */
    private Bitmap picture;
    /**
     * Always created together with picture in setPicture, so drawing through it changes the bitmap
     * the view shows.
     */
    private Canvas pictureCanvas;

    /**
     * A 48×48 rendering of the current brush drawable, scaled up or down for each stamp.
     */
    private Bitmap brushBitmap;
    /**
     * True only after the brush button; the text and move buttons clear it, and the stickers and
     * backgrounds buttons leave it as it is.
     */
    private boolean brushMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_image);

        drawingView = (TextDrawingView) findViewById(R.id.drawing_view);
        drawingView.setColorChooserActivity(this);
        toolsList = (RecyclerView) findViewById(R.id.tools_list);
        toolsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        final ArrayList<DrawableItem> backgrounds = new ArrayList<DrawableItem>(Arrays.asList(
                new DrawableItem(R.drawable.create_bg_1), new DrawableItem(R.drawable.create_bg_2),
                new DrawableItem(R.drawable.create_bg_3), new DrawableItem(R.drawable.create_bg_4)));
        final ThumbnailAdapter backgroundAdapter = new ThumbnailAdapter(this, backgrounds);
        backgroundAdapter.setClickListener(new OnEntryClickListener() {
            @Override
            public void onClick(View view, DrawableItem entry, int pos) {
                // Replaces the picture, dropping any stickers and strokes drawn into the old one.
                setPicture(drawableBitmap(entry.getDrawableId(), PICTURE_SIZE, PICTURE_SIZE));
            }
        });

        final BrushAdapter brushAdapter = new BrushAdapter(this, Arrays.asList(new Brush(R.drawable.create_brush_1),
                new Brush(R.drawable.create_brush_2), new Brush(R.drawable.create_brush_3)));
        brushAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, Brush brush, int position) {
                selectBrush(brush);
            }
        });
        // Selects the first brush up front so brushBitmap is set before any stroke.
        selectBrush(brushAdapter.brushes.get(0));

        final StickerAdapter stickerAdapter = new StickerAdapter(this, new ArrayList<DrawableItem>(Arrays.asList(
                new DrawableItem(R.drawable.create_sticker_1), new DrawableItem(R.drawable.create_sticker_2),
                new DrawableItem(R.drawable.create_sticker_3))));
        stickerAdapter.setOnItemClickListener(new OnEntryClickListener() {
            @Override
            public void onClick(View view, DrawableItem entry, int pos) {
                // a sticker goes to the middle of the picture
                int size = picture.getWidth() / 3;
                // For a 720×720 picture, size is 240 and the sticker is drawn at (240, 240),
                // covering the central third.
                pictureCanvas.drawBitmap(drawableBitmap(entry.getDrawableId(), size, size),
                        (picture.getWidth() - size) / 2, (picture.getHeight() - size) / 2, null);
                // The picture bitmap changed in place, so the view must redraw.
                drawingView.invalidate();
            }
        });

        findViewById(R.id.btn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brushMode = false;
                drawingView.setMoveTextMode(false);
            }
        });
        findViewById(R.id.btn_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brushMode = false;
                drawingView.setMoveTextMode(true);
            }
        });
        findViewById(R.id.btn_brush).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brushMode = true;
                toolsList.setAdapter(brushAdapter);
            }
        });
        findViewById(R.id.btn_stickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolsList.setAdapter(stickerAdapter);
            }
        });
        findViewById(R.id.btn_backgrounds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolsList.setAdapter(backgroundAdapter);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // One resampler for the activity's lifetime, keeping the last stamped point between
        // events.
        final BrushResampler resampler = new BrushResampler();
        drawingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // in brush mode the finger paints; otherwise TextDrawingView places and moves texts
                if (!brushMode) {
                    return false;
                }
                resampler.handleEvent(event);
                return true;
            }
        });

        // a plain background until the chosen picture is there
        setPicture(drawableBitmap(backgrounds.get(0).getDrawableId(), PICTURE_SIZE, PICTURE_SIZE));
        // The background thumbnails are the first tools shown.
        toolsList.setAdapter(backgroundAdapter);

        // TIPO selects the source of the starting picture; a missing or unknown value keeps the
        // default background.
        String tipo = getIntent().getStringExtra("TIPO");
        String pictures = Environment.getExternalStorageDirectory() + "/Pictures/";
        if ("edit".equals(tipo)) {
            // The "edit" value reopens ie.png from Pictures/<kind>_Saved, decoded to at most 1440
            // on its longer side.
            setPicture(decodeScaled(this, Uri.fromFile(new File(pictures + kind + "_Saved/ie.png")), PICTURE_SIZE * 2));
        } else if ("galleryquote".equals(tipo) || "gallerymeme".equals(tipo)) {
            // Here the folder follows TIPO, not kind, and the file name is the value
            // FavoritesStore returns.
            String folder = "galleryquote".equals(tipo) ? "Quotes_Created/" : "Memes_Created/";
            String name = new FavoritesStore(this).getString("1", "var_image_saved");
            setPicture(decodeScaled(this, Uri.fromFile(new File(pictures + folder + name)), PICTURE_SIZE * 2));
        } else if ("gallery".equals(tipo)) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // The picked image arrives later in onActivityResult; until then the default
            // background shows.
            startActivityForResult(pick, REQUEST_GALLERY);
        } else if ("camera".equals(tipo)) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the photo to cameraFile(), so the result is read back from that
            // file.
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
            startActivityForResult(capture, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the current picture as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            setPicture(decodeScaled(this, data.getData(), PICTURE_SIZE * 2));
        } else if (requestCode == REQUEST_CAMERA) {
            // The returned data is not used here, because the photo was written to the file passed
            // as EXTRA_OUTPUT.
            setPicture(decodeScaled(this, Uri.fromFile(cameraFile()), PICTURE_SIZE * 2));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();
        }
    }

    private File cameraFile() {
        // Same path for every capture, so each photo replaces the previous one in the app's own
        // external pictures folder.
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
    }

    private void setPicture(Bitmap bitmap) {
        // Null means decoding failed, and the previous picture and its edits stay.
        if (bitmap == null) {
            Toast.makeText(this, R.string.create_no_picture, Toast.LENGTH_SHORT).show();
            return;
        }
        // A Canvas needs a mutable bitmap and decoded bitmaps may be immutable, so a mutable
        // ARGB_8888 copy is made, which also keeps drawing off the source bitmap.
        picture = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        pictureCanvas = new Canvas(picture);
        drawingView.setImage(picture);
        drawingView.invalidate();
    }

    private void selectBrush(Brush brush) {
        brushBitmap = drawableBitmap(brush.drawableId, 48, 48);
    }

    private Bitmap drawableBitmap(int drawableId, int width, int height) {
        // The drawable is stretched over the whole bitmap, so it takes the requested size whatever
        // its own proportions.
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /* Writes what the editor shows (picture and texts) as a PNG into Pictures/<kind>_Created */
    private void save() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        // Captures the view at its current size, so the PNG has the view's dimensions rather than
        // the picture's; a 1080×1080 view gives a 1080×1080 file even from a 720×720 background.
        Bitmap composed = Bitmap.createBitmap(drawingView.getWidth(), drawingView.getHeight(), Bitmap.Config.ARGB_8888);
        drawingView.draw(new Canvas(composed));

        File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + kind + "_Created/");
        dir.mkdirs();
        // The millisecond timestamp keeps file names distinct between saves.
        File file = new File(dir, kind + "-" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the value 100 only fills the required quality argument.
            composed.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Only a fully written file is passed to MediaScanner; on an IOException nothing is
            // scanned and a failure toast is shown.
            new MediaScanner(this, file.getPath());
            Toast.makeText(this, R.string.create_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.create_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /* Decodes a picture, halving it until its longer side is at most maxSide; null if it can't be read */
    static Bitmap decodeScaled(Context context, Uri uri, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubling keeps inSampleSize a power of two. For 3000×2000 with maxSide 1440: 3000 >
            // 1440 gives 2, 1500 > 1440 gives 4, and 750 stops the loop, yielding about 750×500.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            // A missing file or unreadable URI ends here as null, which setPicture reports with a
            // toast.
            return null;
        }
    }

    /* Paints the chosen brush along the finger's path, into the picture */
    private class BrushResampler extends TouchResampler {

        /**
         * The last stamped point in view coordinates, where the next filled gap starts.
         */
        private float lastX;
        private float lastY;

        @Override
        protected void addPoint(float x, float y) {
            // A sample point gets a single stamp; the view is redrawn in addPrediction and flush,
            // not here.
            stamp(x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        protected void addPrediction(float x, float y, float t) {
            // stamps a few pixels apart fill the gap since the last sample
            int steps = Math.max(1, (int) (Math.hypot(x - lastX, y - lastY) / 4));
            for (int i = 1; i <= steps; i++) {
                stamp(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
            }
            lastX = x;
            lastY = y;
            drawingView.invalidate();
        }

        @Override
        protected void flush() {
            drawingView.invalidate();
        }

        private void stamp(float x, float y) {
            // the view shows the picture stretched over its whole area
            float px = x * picture.getWidth() / drawingView.getWidth();
            float py = y * picture.getHeight() / drawingView.getHeight();
            // The stamp size follows the picture width: 720 gives half = 12, a 24-pixel square.
            float half = picture.getWidth() / 60f;
            // The null source rectangle draws the whole brush bitmap into that square.
            pictureCanvas.drawBitmap(brushBitmap, null, new RectF(px - half, py - half, px + half, py + half), null);
        }
    }
}
