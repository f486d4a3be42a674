/*
 * Loads the PNG files of one external-storage folder, downscaled to about half the screen width,
 * and shows them in a two-column grid. A full-width placeholder entry follows each run of 16
 * images, and a floating card plays the host activity's video ad. onAttach stores the
 * MainActivity, and initViews, called from onCreateView, wires the views and starts LoadTask.
 * LoadTask fills imageItems off the main thread via buildImageItems, which picks a sample size per
 * file with sampleSizeFor. It then shows the empty text or passes the list and the folder to a new
 * adapter.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.MainActivity;
import com.rentalin.sadwallpapers.adapters.ImageFeedAdapter3;
import com.rentalin.sadwallpapers.models.TitledBitmap;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.GridSpacingDecoration;
import com.rentalin.sadwallpapers.util.MenuTinter;
import com.rentalin.sadwallpapers.util.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PngGridFragment extends Fragment {

    /**
     * Filled in onAttach; initViews, the click listener and onResume use it without a null check,
     * so attachment to a MainActivity must come first.
     */
    public MainActivity activity;
    private String folder;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LinearLayout progressLayout;
    private TextView emptyText;
    private ImageFeedAdapter3 adapter;
    /**
     * Replaced wholesale by LoadTask's background step; the main thread reads it in onPostExecute,
     * after that step ends.
     */
    private ArrayList<TitledBitmap> imageItems;
    private View rootView;
    private Toolbar toolbar;

    private CardView floatCard;

    FavoritesStore helper;
    /**
     * Images per placeholder, read by buildImageItems as a divisor.
     */
    private int adEvery;

    public static PngGridFragment newInstance(String folder) {
        Bundle bundle = new Bundle();
        bundle.putString("folder", folder);

        PngGridFragment fragment = new PngGridFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readFolderArg(Bundle args) {
        if (args != null) {
            folder = args.getString("folder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        floatCard = (CardView) rootView.findViewById(R.id.containerfloatcard);

        // The toolbar is in the activity's layout, so rootView cannot find it.
        toolbar = (Toolbar)activity.findViewById(R.id.toolbar);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        layoutManager = new GridLayoutManager(activity, 2);

        readFolderArg(getArguments());
        setToolbarScrolling(true);

        helper = new FavoritesStore(activity);

        adEvery = 16;

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 spans both columns; every other entry takes one of the two.
                return (adapter.getItemViewType(position) == 1 ? 2 : 1);
            }
        });

        imageItems = new ArrayList<>();

        ViewTreeObserver vto2 = floatCard.getViewTreeObserver();
        // A one-shot listener, removed on its first call, because the card's height exists only
        // after layout.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    floatCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Half the measured height rounds the ends fully: 48 px tall gives a radius of 24.
                floatCard.setRadius(floatCard.getMeasuredHeight()/2);
            }
        });

        floatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the activity has a loaded video; the card then hides until
                // onResume sees another one.
                if (activity.videoLoaded){
                    activity.showVideoAd();
                    floatCard.setVisibility(View.INVISIBLE);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.GONE);
        // Spacing for 2 columns, 8 dp converted to pixels for this screen.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, MenuTinter.dpToPx(getContext(), 8), true));
        progressLayout.setVisibility(View.VISIBLE);

        new LoadTask().execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            imageItems = buildImageItems();
            return null;
        }

        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected void showResult(Void result) {
            Activity activity = getActivity();
            // Views are touched only if the fragment is still attached when loading ends.
            if (isAdded() && activity != null) {
                if (imageItems.size() == 0) {
                    ViewUtils.hideView(progressLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    ViewUtils.showView(emptyText);
                } else {
                    showImages();
                }
            }
        }
    }

    private ArrayList<TitledBitmap> buildImageItems() {
        ArrayList<TitledBitmap> imageItems = new ArrayList<>();
        ArrayList<TitledBitmap> imageItemsothers = new ArrayList<>();

        // No separator is added between the storage path and folder, so folder must begin with
        // one, e.g. "/Pics".
        File directory = new File(Environment.getExternalStorageDirectory() + folder + File.separator);

        // A null result, when the directory is missing or unreadable, leaves the list empty.
        File[] files = directory.listFiles();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Each grid cell is half the screen width (span count 2)
        int targetWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;

        int count = 0;
        if (files != null) {
            for (File obj : files) {
                String file_name = obj.getName();
                File imgFile = new File(Environment.getExternalStorageDirectory() + folder + File.separator + file_name);

                // Case-sensitive, so "x.PNG" is skipped.
                if (file_name.endsWith(".png")) {

                    count++;

                    Bitmap bitmap = null;

                    // The first pass only fills outWidth and outHeight without allocating pixels,
                    // so the sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgFile.getPath(), options);
                    options.inSampleSize = sampleSizeFor(options.outWidth, targetWidth);
                    // Must be reset, or the decode below would again return only bounds; options
                    // is shared across files, so inSampleSize is recomputed for each one.
                    options.inJustDecodeBounds = false;

                    // An open or close failure is logged; the entry is still added with a null
                    // bitmap if nothing was decoded.
                    try {
                        FileInputStream in = new FileInputStream(imgFile);
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    imageItems.add(new TitledBitmap(bitmap, file_name,"0"));

                }
            }
        }


        // One placeholder per full run of 16 images. With 40 images cantads is 2, the loop runs 42
        // times, cantu hits 17 and 34 for the placeholders, and all 40 images are placed.
        int cantads = imageItems.size() / adEvery;

        int cantu = 0;
        int canti = 0;
        // Every (adEvery + 1)th entry is an ad placeholder
        for (int i = 0; i < (imageItems.size()+cantads); i ++) {
            cantu++;


            // Exactly 16 images end with a placeholder; 15 images get none.
            if (cantu % (adEvery+1) == 0) {
                imageItemsothers.add(new TitledBitmap(null, null,"1"));
            } else {
                imageItemsothers.add(imageItems.get(canti));
                canti ++;
            }
        }

        return imageItemsothers;

    }

    /**
     * Returns the largest power of two that keeps the decoded width at or above reqWidth. For
     * width 2160 and reqWidth 540 it doubles to 2 (1080 ≥ 540), then to 4 (540 ≥ 540), and stops
     * because 270 < 540, so it returns 4.
     */
    static int sampleSizeFor(int width, int reqWidth) {
        int sample = 1;
        // A non-positive reqWidth, or any width below twice reqWidth, returns 1 and leaves the
        // image at full size.
        while (reqWidth > 0 && width / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        return sample;
    }

    public void showImages() {
        ViewUtils.hideView(progressLayout);
        recyclerView.setVisibility(View.VISIBLE);
        // The folder is passed along with the list; this is also where adapter is first assigned.
        adapter = new ImageFeedAdapter3(activity, imageItems, 2,this.folder);
        recyclerView.setAdapter(adapter);
    }

    private void setToolbarScrolling(Boolean scrolling) {
        // True lets the toolbar scroll away and return on any upward scroll; false clears the
        // flags and pins it.
        if (scrolling) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.setLayoutParams(params);
        } else {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {


        if (activity.videoLoaded){
            floatCard.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Check that the context is an activity and cast it as such
        if (context instanceof Activity) {
            activity = (MainActivity)context;
        }
    }



}
