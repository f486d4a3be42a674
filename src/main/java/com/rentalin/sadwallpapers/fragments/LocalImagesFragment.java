package com.rentalin.sadwallpapers.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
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
import com.rentalin.sadwallpapers.adapters.FeedAdapter4;
import com.rentalin.sadwallpapers.models.TitledBitmap;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import static com.rentalin.sadwallpapers.util.ViewUtils.hideView;
import static com.rentalin.sadwallpapers.util.ViewUtils.showView;

/**
 * Shows the PNG files of a folder on external storage in a single-column list, with an ad
 * placeholder after every 12 images. The host must be MainActivity.
 */
public class LocalImagesFragment extends Fragment {

    private FeedAdapter4 localImageAdapter;
    FavoritesStore itemDatabase;
    private LinearLayout loadingLayout;
    private ArrayList<TitledBitmap> imageItems;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private String folderName;
    private TextView emptyText;
    private CardView floatingCard;
    private Boolean loaded;
    private Toolbar toolbar;
    private int adInterval;
    public MainActivity mainActivity;
    private View rootView;

    public static LocalImagesFragment newInstance(String folder) {
        Bundle args = new Bundle();
        args.putString("folder", folder);
        LocalImagesFragment f = new LocalImagesFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Without arguments folderName stays null.
     */
    private void readArguments(Bundle dataBundle) {
        if (dataBundle != null){
            folderName = dataBundle.getString("folder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_images_child, container, false);
        initViews();
        return rootView;
    }

    private void initViews()
    {
        floatingCard = (CardView) rootView.findViewById(R.id.containerfloatcard);
        // mainActivity is set in onAttach, which runs before onCreateView.
        toolbar = (Toolbar) mainActivity.findViewById(R.id.toolbar);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.lyt_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        emptyText = (TextView) rootView.findViewById(R.id.txt_sin_elementos);
        gridLayoutManager = new GridLayoutManager(mainActivity,1);
        loaded = true;
        readArguments(getArguments());
        setToolbarScrollFlags(true);

        itemDatabase = new FavoritesStore(mainActivity);

        adInterval = 12;

        // With one span this lookup always returns 1. It runs only after showImages has assigned
        // localImageAdapter.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                return  localImageAdapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        imageItems = new ArrayList<>();

        ViewTreeObserver vto = floatingCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    floatingCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    floatingCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                floatingCard.setRadius((floatingCard.getMeasuredHeight() / 2));
            }
        });

        floatingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mainActivity.videoLoaded){
                    mainActivity.showVideoAd();
                    floatingCard.setVisibility(View.INVISIBLE);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        (new LoadImagesTask()).execute();
    }

    /**
     * Runs on the worker thread. Takes every name ending in ".png" (case-sensitive) in listFiles
     * order and ignores other files.
     */
    private ArrayList<TitledBitmap> loadLocalImages()
    {
        ArrayList<TitledBitmap> imageItems = new ArrayList<>();
        ArrayList<TitledBitmap> imageItemsothers = new ArrayList<>();
        // folderName is appended directly to the storage path, so it needs a leading separator.
        File file = new File(Environment.getExternalStorageDirectory() + folderName + File.separator);
        File[] list = file.listFiles();
        // A missing or unreadable folder yields no images and therefore the empty text.
        if (list == null) {
            list = new File[0];
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Each row is the screen's width (span count 1)
        int targetWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int count = 0;

        for (File f : list)
        {
            String name = f.getName();
            File file2 = new File(Environment.getExternalStorageDirectory() + folderName + File.separator + name);
            if (name.endsWith(".png"))
            {
                count++;

                Bitmap bitmap = null;
                // The options object is shared across files, so inJustDecodeBounds is set again
                // for each one. This pass reads only outWidth, which the sample size needs.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file2.getPath(), options);
                options.inSampleSize = PngGridFragment.sampleSizeFor(options.outWidth, targetWidth);
                options.inJustDecodeBounds = false;
                try {
                    FileInputStream in = new FileInputStream(file2);
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A file that fails to open or decode still gets an entry, with a null bitmap.
                imageItems.add(new TitledBitmap(bitmap, name,"0"));
            }
        }

        // every (adInterval + 1)-th slot holds an ad placeholder
        int cantads = imageItems.size()/adInterval;
        int cantu = 0;
        int canti = 0;

        // With 25 images, cantads is 2, giving 27 slots with placeholders at slots 13 and 26. When
        // the count is an exact multiple of 12, the list ends on a placeholder.
        for (int i = 0; i < imageItems.size()+cantads; i++) {

            cantu++;
            if (cantu % (adInterval+1) == 0) {
                imageItemsothers.add(new TitledBitmap(null, null,"1"));
            } else {
                imageItemsothers.add(imageItems.get(canti));
                canti++;
            }
        }

        return imageItemsothers;
    }

    /**
     * imageItems here is the list with placeholders, as replaced by the background task.
     */
    public void showImages()
    {
        hideView(loadingLayout);
        recyclerView.setVisibility(View.VISIBLE);
        localImageAdapter = new FeedAdapter4(mainActivity, imageItems,2,folderName);
        recyclerView.setAdapter(localImageAdapter);
    }

    private void setToolbarScrollFlags(Boolean state) {
        if (state) {
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
            // scroll | enterAlways
            param.setScrollFlags(5);
            toolbar.setLayoutParams(param);
        } else {
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
            param.setScrollFlags(0);
            toolbar.setLayoutParams(param);
        }
    }

    @Override
    public void onResume() {

        // Brings back the card that onClick hid, once MainActivity has a video ready again.
        if(mainActivity.videoLoaded) {
            floatingCard.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any Activity is cast to MainActivity, so another host throws ClassCastException.
        if (context instanceof Activity){
            this.mainActivity =(MainActivity) context;
        }

    }

    private class LoadImagesTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        protected Void loadImageFiles(Void... params)
        {
            // Assigned on the worker thread and read in onPostExecute on the main thread.
            imageItems = loadLocalImages();

            return null;
        }

        @Override
        protected Void doInBackground(Void[] voids) {
            return loadImageFiles(voids);
        }

        protected void onImagesLoaded(Void aVoid)
        {
            Activity activity = getActivity();
            if (isAdded() && activity != null)
            {
                // An empty folder shows emptyText with the text it has in the layout.
                if (imageItems.size() == 0)
                {
                    hideView(loadingLayout);
                    emptyText.setVisibility(View.VISIBLE);
                    showView(emptyText);
                }
                else
                {
                    showImages();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onImagesLoaded(aVoid);
        }
    }
}
