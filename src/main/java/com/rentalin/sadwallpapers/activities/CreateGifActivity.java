/*
 * Builds an animated GIF from pictures the user picks. Each picked image is copied into the app
 * cache, and its path is appended to a list that a drag-to-reorder RecyclerView shows. Saving
 * checks for frames and storage permission, then hands a copy of the list to a background task.
 * That task decodes, resizes and encodes the frames in list order and writes the GIF to external
 * storage. The permission callback calls save again once access is granted.
 */
package com.rentalin.sadwallpapers.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Toast;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.adapters.DragImageAdapter;
import com.rentalin.sadwallpapers.dialogs.MediaScanner;
import com.rentalin.sadwallpapers.util.ItemTouchCallbacks;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CreateGifActivity extends AppCompatActivity {

    /**
     * Code 1 marks the image picker result and code 2 the storage permission request; they only
     * need to differ within this activity.
     */
    private static final int REQUEST_FRAMES = 1;
    private static final int REQUEST_STORAGE = 2;

    /**
     * Longest side, in pixels, allowed for GIF frames; it is also the limit passed to
     * decodeScaled.
     */
    private static final int GIF_MAX_SIDE = 480;
    /**
     * Each frame stays on screen for half a second.
     */
    private static final int FRAME_DELAY_MS = 500;

    /* The frames' files, in the order shown */
    private ArrayList<String> frames = new ArrayList<String>();
    private DragImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gif);

        RecyclerView framesList = (RecyclerView) findViewById(R.id.frames_list);
        framesList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this same list object, so frames added later appear once
        // notifyDataSetChanged runs.
        adapter = new DragImageAdapter(this, frames);
        framesList.setAdapter(adapter);

        final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallbacks(adapter));
        touchHelper.attachToRecyclerView(framesList);
        // The adapter reports when a drag should begin and the helper attached to the list
        // performs it, with ItemTouchCallbacks deciding what the move does.
        adapter.setDragStartListener(new DragImageAdapter.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                touchHelper.startDrag(viewHolder);
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // Lets the picker return several images at once; they arrive as ClipData in
                // onActivityResult.
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(pick, REQUEST_FRAMES);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FRAMES || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Multi-select results come as ClipData and a single pick may come only through getData,
        // so the clip is checked first and getData second.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                addFrame(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            addFrame(data.getData());
        }
        // The list is refreshed once, after all picked frames are added.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the save the user asked for now that write access is granted; a denial leaves it
        // undone.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();
        }
    }

    /* Keeps a copy of the picked picture in the cache, as the list shows files */
    private void addFrame(Uri uri) {
        try {
            // createTempFile makes a unique name on each call, so picking the same image twice
            // gives two independent frames.
            File file = File.createTempFile("frame", ".img", getCacheDir());
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // The path is added only after the whole copy succeeded; on an IOException nothing is
            // added and a toast is shown.
            frames.add(file.getPath());
        } catch (IOException e) {
            Toast.makeText(this, R.string.create_no_picture, Toast.LENGTH_SHORT).show();
        }
    }

    private void save() {
        if (frames.isEmpty()) {
            Toast.makeText(this, R.string.create_gif_no_frames, Toast.LENGTH_SHORT).show();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        // The task works on a snapshot, so frames added or moved while it runs do not change the
        // GIF being written.
        new SaveGifTask(new ArrayList<String>(frames)).execute();
    }

    /* Writes the frames, in order, as an animated GIF into Pictures/Gifs_Created */
    private class SaveGifTask extends AsyncTask<Void, Void, File> {

        private final ArrayList<String> paths;
        private ProgressDialog progress;

        SaveGifTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog shown on the UI thread before doInBackground starts;
            // onPostExecute dismisses it in both outcomes.
            progress = ProgressDialog.show(CreateGifActivity.this, null, getString(R.string.create_gif_saving), true);
        }

        @Override
        protected File doInBackground(Void... params) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures/Gifs_Created/");
            dir.mkdirs();
            // The millisecond timestamp in the name keeps successive saves from overwriting each
            // other.
            File file = new File(dir, "Gif-" + System.currentTimeMillis() + ".gif");
            try {
                // every frame takes the size of the first one
                Bitmap first = CreateQuotesActivity.decodeScaled(CreateGifActivity.this, Uri.fromFile(new File(paths.get(0))), GIF_MAX_SIDE);
                // Without a decodable first frame there is no size to use, so the task fails
                // before the output file is opened.
                if (first == null) {
                    return null;
                }
                // For example, a 1000×600 first picture is sampled by 4 to about 250×150, so scale
                // is min(1, 480/250) = 1 and the GIF is 250×150. The min with 1 means small frames
                // are never enlarged, and Math.max(1, …) keeps each side at least one pixel.
                float scale = Math.min(1f, (float) GIF_MAX_SIDE / Math.max(first.getWidth(), first.getHeight()));
                int width = Math.max(1, Math.round(first.getWidth() * scale));
                int height = Math.max(1, Math.round(first.getHeight() * scale));

                OutputStream out = new FileOutputStream(file);
                GifEncoder encoder = new GifEncoder(out, width, height, 0);
                ImageOptions options = new ImageOptions().setDelay(FRAME_DELAY_MS, TimeUnit.MILLISECONDS);
                // One pixel buffer is reused for every frame, since all frames share the same
                // width and height.
                int[] pixels = new int[width * height];
                for (String path : paths) {
                    Bitmap frame = CreateQuotesActivity.decodeScaled(CreateGifActivity.this, Uri.fromFile(new File(path)), GIF_MAX_SIDE);
                    if (frame == null) {
                        // Unreadable frames are skipped, so the GIF can hold fewer frames than the
                        // list.
                        continue;
                    }
                    // Each frame is stretched to the first frame's width and height whatever its
                    // own proportions, and getPixels with stride width fills the buffer row by
                    // row.
                    Bitmap.createScaledBitmap(frame, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
                    encoder.addImage(pixels, width, options);
                }
                // finishEncoding completes the GIF data, and the stream is closed only after it.
                encoder.finishEncoding();
                out.close();
                return file;
            } catch (IOException e) {
                // A partly written GIF is removed so the folder does not keep a broken file.
                file.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            progress.dismiss();
            if (file == null) {
                Toast.makeText(CreateGifActivity.this, R.string.create_save_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // The new file's path goes to MediaScanner before success is reported.
            new MediaScanner(CreateGifActivity.this, file.getPath());
            Toast.makeText(CreateGifActivity.this, R.string.create_saved, Toast.LENGTH_SHORT).show();
        }
    }
}
