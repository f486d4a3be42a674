/*
 * Shows one randomly chosen picture from a per-language JSON list and lets the user save it, share
 * it, set it as wallpaper or edit it, while running a chain of banner, native and interstitial ads
 * around it. onCreate calls setupViews, which wires the ads and buttons and starts
 * WallpaperLoadTask; that task fills wallpapers and sets currentWallpaper, whose URL the online
 * actions download again through AsyncTask subclasses. When NetworkUtils reports no network, the
 * same actions capture the on-screen previewImage to a PNG instead. On API 23 and above each
 * action first passes a WRITE_EXTERNAL_STORAGE check whose request code leads
 * onRequestPermissionsResult back to it.
 */
package com.rentalin.sadwallpapers.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.appbrain.AppBrainBanner;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.BannerAdPool;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.dialogs.MediaScanner;
import com.rentalin.sadwallpapers.models.ImageEntry;
import com.rentalin.sadwallpapers.util.ApiConfig;
import com.rentalin.sadwallpapers.util.EventLogger;
import com.rentalin.sadwallpapers.util.FavoritesStore;
import com.rentalin.sadwallpapers.util.NetworkUtils;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad views are found in setupViews and then driven from onResume, onPause and onDestroy, so
 * those lifecycle methods expect setupViews to have looked them up first.
 */
public class PreviewQuotesOfDayActivity extends AppCompatActivity {

    /**
     * Holds the absolute path of the last timestamped save, or the sentinel "Error" when none is
     * pending; SaveQuoteTask sets it only after the PNG is written, and both timestamped save
     * paths reset it to "Error" once they have read it.
     */
    String lastSavedPath = "Error";

    /**
     * nativeAdContainer receives whichever native ad view setupViews inflates; glispaAdContainer
     * is the host view handed to BannerAdPool.load as the last banner in the fallback chain.
     */
    private FrameLayout nativeAdContainer;
    private FrameLayout glispaAdContainer;
    /**
     * Kept as a field so the loaded listener, the native options and the failure listener can be
     * chained onto it in setupViews before build() is called.
     */
    private AdLoader.Builder nativeAdLoader;

    /**
     * Every entry parsed from the JSON response; filled by WallpaperLoadTask and read only to pick
     * the random picture.
     */
    private ArrayList<ImageEntry> wallpapers;
    private ImageView previewImage;
    private FloatingActionButton saveFab;
    private FloatingActionButton shareFab;
    private FloatingActionButton setFab;
    private FloatingActionButton editFab;

    private AppCompatButton shareOthersButton;
    private ImageView shareFbButton;
    private ImageView shareInstButton;
    private ImageView shareWhatsButton;
    private ImageView shareGooButton;
    private ImageView shareTwButton;
    private ImageView shareMessButton;
    /**
     * Made visible by WallpaperLoadTask on every failed load; tapping it restarts the activity.
     */
    private AppCompatButton refreshButton;
    /**
     * Sheet holding the share controls; setupViews makes it INVISIBLE and WallpaperLoadTask shows
     * it only after a picture has been picked.
     */
    private LinearLayout bottomSheetView;
    /**
     * Expanded and collapsed by the share FAB, and collapsed by the other FABs and by a tap on the
     * picture.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    // 1-6 share straight to a target app, anything else opens the generic chooser
    private int shareTarget = 7;

    /**
     * Banners are tried in the order adMobBanner, amazonAdLayout, appnextBanner, then the pool
     * banner inside glispaAdContainer; adBackground stays visible behind them until that last one
     * fails.
     */
    private AdView adMobBanner;
    private AdLayout amazonAdLayout;
    private ImageView adBackground;
    /**
     * Loaded once in setupViews and shown by InterstitialAdListener as soon as it reports a load.
     */
    private InterstitialAd amazonInterstitial;
    /**
     * Only made visible here, 5000 ms after setupViews runs; nothing in this class loads or hides
     * it.
     */
    private AppBrainBanner appBrainBanner;

    /**
     * Callback handed to BannerAdPool.load; it shows glispaAdContainer on success and hides both
     * that container and adBackground on failure.
     */
    private BannerAdCallback belbelixCallback;
    /**
     * Every method of this anonymous BannerAd does nothing or returns false or null, so onResume,
     * onPause and onDestroy can call its lifecycle hooks before the appnext error handler assigns
     * a banner from BannerAdPool.load to this field.
     */
    private BannerAd belbelixBanner = new BannerAd() {
        @Override
        public boolean isAutoRefreshEnabled() {
            return false;
        }

        @Override
        public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {
        }

        @Override
        public BannerAdCallback getCallback() {
            return null;
        }

        @Override
        public void setCallback(BannerAdCallback bannerAdCallback) {
        }

        @Override
        public ViewGroup getContainerView() {
            return null;
        }

        @Override
        public BannerSize getBannerSize() {
            return null;
        }

        @Override
        public void onActivityDestroyed() {
        }

        @Override
        public void onActivityPaused() {
        }

        @Override
        public void onActivityResumed() {
        }

        @Override
        public String getAdUnitId() {
            return null;
        }

        @Override
        public Context getContext() {
            return null;
        }

        @Override
        public void reloadAd() {
        }

        @Override
        public boolean isReady() {
            return false;
        }
    };
    /**
     * Loaded only after amazonAdLayout fails; its own error starts the pool banner.
     */
    private BannerView appnextBanner;
    /**
     * Counts AdMob load attempts in the current round; onResume starts each round and a successful
     * load clears it. The limit is checked in onAdFailedToLoad inside setupViews.
     */
    private int adRetryCount = 0;

    /**
     * Online save path. It needs currentWallpaper, which exists only after WallpaperLoadTask has
     * picked a picture; without it a network-error toast is shown and nothing is downloaded.
     */
    private void startSaveQuoteTask() {
        if (currentWallpaper == null) {
            Toast.makeText(this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String imgToSave = currentWallpaper.getImage();
        // The URL goes in an explicit String[] so each task's doInBackground can cast its Object[]
        // parameter to String[]; a bare String argument would arrive wrapped in an Object[] and
        // the cast would throw ClassCastException.
        new SaveQuoteTask(this).execute(new String[]{imgToSave});
    }

    /**
     * Guarded like the save path because both dialog buttons call currentWallpaper.getImage().
     */
    private void showEditDialog() {
        if (currentWallpaper == null) {
            Toast.makeText(this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        showEditImageDialog();
    }

    /**
     * Online set-as-wallpaper path: SetWallpaperTask downloads the current picture and opens the
     * ATTACH_DATA chooser once the file is written.
     */
    private void startSetWallpaperTask() {
        if (currentWallpaper == null) {
            Toast.makeText(this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String imgToSet = currentWallpaper.getImage();
        new SetWallpaperTask(this).execute(new String[]{imgToSet});
    }

    /**
     * Each online share starter stores its target code before launching ShareImageTask, which
     * reads shareTarget only after the download finishes; this one stores 1, so shareSavedImage
     * sends to the package listed for code 1. Precondition: currentWallpaper is set, since
     * getImage() is called on it without a check.
     */
    private void startShareFacebookTask() {
        shareTarget = 1;
        String imgToSave = currentWallpaper.getImage();
        new ShareImageTask(this).execute(new String[]{imgToSave});
    }

    /**
     * Target code 2, same flow and same precondition as the other starters.
     */
    private void startShareInstagramTask() {
        shareTarget = 2;
        String imgToSave = currentWallpaper.getImage();
        new ShareImageTask(this).execute(new String[]{imgToSave});
    }

    /**
     * Target code 3.
     */
    private void startShareWhatsappTask() {
        shareTarget = 3;
        String imgToSave = currentWallpaper.getImage();
        new ShareImageTask(this).execute(new String[]{imgToSave});
    }

    /**
     * Target code 4.
     */
    private void startShareGooglePlusTask() {
        shareTarget = 4;
        String imgToSave = currentWallpaper.getImage();
        new ShareImageTask(this).execute(new String[]{imgToSave});
    }

    /**
     * Target code 5.
     */
    private void startShareTwitterTask() {
        shareTarget = 5;
        String imgToSave = currentWallpaper.getImage();
        new ShareImageTask(this).execute(new String[]{imgToSave});
    }

    /**
     * Target code 6.
     */
    private void startShareMessengerTask() {
        shareTarget = 6;
        String imgToSave = currentWallpaper.getImage();
        new ShareImageTask(this).execute(new String[]{imgToSave});
    }

    /**
     * Code 7 falls into the else branch of shareSavedImage and opens the generic chooser. Spaces
     * are encoded before URL parses the string, e.g. "a b.png" becomes "a%20b.png".
     */
    private void startShareOthersTask() {
        shareTarget = 7;
        String imgToSave = currentWallpaper.getImage();
        new ShareImageTask(this).execute(new String[]{imgToSave.replace(" ", "%20")});
    }




    /**
     * Offline counterpart of startSaveQuoteTask: writes what previewImage currently shows instead
     * of downloading.
     */
    private void saveImageToGallery() {
        saveQuoteImage();
    }

    /**
     * Offline edit: the dialog's buttons capture the on-screen picture rather than downloading it.
     */
    private void showEditDialogNoImage() {
        showEditImageDialogFallback();
    }

    /**
     * Offline set-as-wallpaper: captures previewImage to the fixed NW.png and opens the chooser in
     * the same call.
     */
    private void setAsWallpaperIntent() {
        saveAndSetAs();
    }

    /**
     * Offline shares store the same target codes as the online starters and call
     * saveAndShareImage, which branches on shareTarget straight after writing the capture on the
     * main thread, so the value cannot change in between.
     */
    private void shareFacebookDirect() {
        shareTarget = 1;
        saveAndShareImage();
    }

    private void shareInstagramDirect() {
        shareTarget = 2;
        saveAndShareImage();
    }

    private void shareWhatsappDirect() {
        shareTarget = 3;
        saveAndShareImage();
    }

    private void sharePlusDirect() {
        shareTarget = 4;
        saveAndShareImage();
    }

    private void shareTwitterDirect() {
        shareTarget = 5;
        saveAndShareImage();
    }

    private void shareMessengerDirect() {
        shareTarget = 6;
        saveAndShareImage();
    }

    /**
     * Code 7 reaches the generic chooser branch in saveAndShareImage.
     */
    private void shareOthersDirect() {
        shareTarget = 7;
        saveAndShareImage();
    }

    /**
     * Request codes let onRequestPermissionsResult tell which action asked for storage access;
     * every share, online or offline, uses PERMISSION_REQUEST_CODE_SHARE, so the handler cannot
     * tell the shares apart.
     */
    private static final int PERMISSION_REQUEST_CODE_SAVE = 120;
    private static final int PERMISSION_REQUEST_CODE_SHARE = 121;
    private static final int PERMISSION_REQUEST_CODE_EDIT = 122;
    private static final int PERMISSION_REQUEST_CODE_SET_WALLPAPER = 123;
    private static final int PERMISSION_REQUEST_CODE_SAVE_GALLERY = 124;
    private static final int PERMISSION_REQUEST_CODE_EDIT_FALLBACK = 126;
    private static final int PERMISSION_REQUEST_CODE_SET_AS = 127;

    /**
     * Three-way check repeated by every requestPermissionAndX method: with the grant held, the
     * action runs at once; after an earlier plain denial the custom rationale dialog appears;
     * otherwise the system prompt is shown and the action resumes in onRequestPermissionsResult
     * under this request code.
     */
    private void requestPermissionAndSave() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForSave();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SAVE);
            }
        } else {
            startSaveQuoteTask();
        }
    }

    /**
     * All share variants send PERMISSION_REQUEST_CODE_SHARE, and a grant under that code starts no
     * share; see its case in onRequestPermissionsResult.
     */
    private void requestPermissionAndShareFacebook() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            startShareFacebookTask();
        }
    }

    /**
     * Same check as the other share variants; with the grant already held it starts the online
     * share with code 2.
     */
    private void requestPermissionAndShareInstagram() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            startShareInstagramTask();
        }
    }

    /**
     * With the grant held, starts the online share with code 3.
     */
    private void requestPermissionAndShareWhatsapp() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            startShareWhatsappTask();
        }
    }

    /**
     * With the grant held, starts the online share with code 4.
     */
    private void requestPermissionAndShareGooglePlus() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            startShareGooglePlusTask();
        }
    }

    /**
     * With the grant held, starts the online share with code 5.
     */
    private void requestPermissionAndShareTwitter() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            startShareTwitterTask();
        }
    }

    /**
     * With the grant held, starts the online share with code 6.
     */
    private void requestPermissionAndShareMessenger() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            startShareMessengerTask();
        }
    }

    /**
     * With the grant held, starts the generic online share, code 7.
     */
    private void requestPermissionAndShareOthers() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            startShareOthersTask();
        }
    }

    /**
     * A grant through the prompt reopens the online edit dialog via PERMISSION_REQUEST_CODE_EDIT.
     */
    private void requestPermissionAndEdit() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForEdit();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_EDIT);
            }
        } else {
            showEditDialog();
        }
    }

    /**
     * A grant through the prompt resumes startSetWallpaperTask via
     * PERMISSION_REQUEST_CODE_SET_WALLPAPER.
     */
    private void requestPermissionAndSetWallpaper() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForSetWallpaper();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SET_WALLPAPER);
            }
        } else {
            startSetWallpaperTask();
        }
    }

    /**
     * Offline save; its own code 124 lets the result handler resume the capture instead of the
     * download.
     */
    private void requestPermissionAndSaveToGallery() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForGallery();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SAVE_GALLERY);
            }
        } else {
            saveImageToGallery();
        }
    }

    /**
     * Offline share variants reuse the share rationale dialog and request code, so a grant through
     * the prompt starts no share here either.
     */
    private void requestPermissionAndShareFacebookDirect() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            shareFacebookDirect();
        }
    }

    private void requestPermissionAndShareInstagramDirect() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            shareInstagramDirect();
        }
    }

    private void requestPermissionAndShareWhatsappDirect() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            shareWhatsappDirect();
        }
    }

    private void requestPermissionAndSharePlusDirect() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            sharePlusDirect();
        }
    }

    private void requestPermissionAndShareTwitterDirect() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            shareTwitterDirect();
        }
    }

    private void requestPermissionAndShareMessengerDirect() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            shareMessengerDirect();
        }
    }

    private void requestPermissionAndShareOthersDirect() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForShare();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
            }
        } else {
            shareOthersDirect();
        }
    }

    /**
     * Offline edit uses code 126, so a grant reopens the capture-based edit dialog.
     */
    private void requestPermissionAndShowEditFallback() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForEditFallback();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_EDIT_FALLBACK);
            }
        } else {
            showEditDialogNoImage();
        }
    }

    /**
     * Offline set-as uses code 127 and resumes setAsWallpaperIntent on a grant.
     */
    private void requestPermissionAndSetAs() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleForSetAs();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SET_AS);
            }
        } else {
            setAsWallpaperIntent();
        }
    }

    /**
     * Rationale dialog for the online save. Every rationale dialog inflates
     * dialog_permission_create and differs only in the request code its continue button sends,
     * which decides what runs after the system prompt.
     */
    private void showPermissionRationaleForSave() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        // Sets the enter and exit animation style on the dialog window's own attribute object.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Copies the current window attributes and overrides only width and height with
        // WRAP_CONTENT; the copy is applied after show() at the end.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView btnClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Continue asks again through the system prompt with the save code, then closes the
        // dialog; the outcome arrives in onRequestPermissionsResult.
        Button btn_conti = (Button) dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                ActivityCompat.requestPermissions(PreviewQuotesOfDayActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SAVE);
                dialog.dismiss();
            }
        });


        // Not now only closes the dialog; nothing runs until the user taps the action again.
        Button btn_nn = (Button) dialog.findViewById(R.id.bt_notnow);
        btn_nn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                dialog.dismiss();
            }
        });




        // Attributes are applied after show() so the wrap-content size is set on the window that
        // is being displayed.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Called from all fourteen share permission methods, online and offline; continue sends
     * PERMISSION_REQUEST_CODE_SHARE.
     */
    private void showPermissionRationaleForShare() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView btnClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_conti = (Button) dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                ActivityCompat.requestPermissions(PreviewQuotesOfDayActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SHARE);
                dialog.dismiss();
            }
        });


        Button btn_nn = (Button) dialog.findViewById(R.id.bt_notnow);
        btn_nn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                dialog.dismiss();
            }
        });




        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Continue sends PERMISSION_REQUEST_CODE_EDIT, which reopens the online edit dialog on a
     * grant.
     */
    private void showPermissionRationaleForEdit() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView btnClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_conti = (Button) dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                ActivityCompat.requestPermissions(PreviewQuotesOfDayActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_EDIT);
                dialog.dismiss();
            }
        });


        Button btn_nn = (Button) dialog.findViewById(R.id.bt_notnow);
        btn_nn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                dialog.dismiss();
            }
        });




        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Continue sends PERMISSION_REQUEST_CODE_SET_WALLPAPER, which resumes the download-based
     * set-as.
     */
    private void showPermissionRationaleForSetWallpaper() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView btnClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_conti = (Button) dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                ActivityCompat.requestPermissions(PreviewQuotesOfDayActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SET_WALLPAPER);
                dialog.dismiss();
            }
        });


        Button btn_nn = (Button) dialog.findViewById(R.id.bt_notnow);
        btn_nn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                dialog.dismiss();
            }
        });




        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Offline save rationale; continue sends PERMISSION_REQUEST_CODE_SAVE_GALLERY so the capture
     * resumes on a grant.
     */
    private void showPermissionRationaleForGallery() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView btnClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_conti = (Button) dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                ActivityCompat.requestPermissions(PreviewQuotesOfDayActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SAVE_GALLERY);
                dialog.dismiss();
            }
        });


        Button btn_nn = (Button) dialog.findViewById(R.id.bt_notnow);
        btn_nn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                dialog.dismiss();
            }
        });




        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Continue sends PERMISSION_REQUEST_CODE_EDIT_FALLBACK, reopening the capture-based edit
     * dialog on a grant.
     */
    private void showPermissionRationaleForEditFallback() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView btnClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_conti = (Button) dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                ActivityCompat.requestPermissions(PreviewQuotesOfDayActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_EDIT_FALLBACK);
                dialog.dismiss();
            }
        });


        Button btn_nn = (Button) dialog.findViewById(R.id.bt_notnow);
        btn_nn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                dialog.dismiss();
            }
        });




        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Continue sends PERMISSION_REQUEST_CODE_SET_AS, resuming the capture-based set-as on a grant.
     */
    private void showPermissionRationaleForSetAs() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_create);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView btnClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_conti = (Button) dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                ActivityCompat.requestPermissions(PreviewQuotesOfDayActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SET_AS);
                dialog.dismiss();
            }
        });


        Button btn_nn = (Button) dialog.findViewById(R.id.bt_notnow);
        btn_nn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                dialog.dismiss();
            }
        });




        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * Shown when a denial comes with no rationale due, which right after a refusal means the
     * system will not prompt again; the only way left is the app's details page in system
     * settings.
     */
    private void showPermissionSettingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_settings);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView btnClose = (ImageView) dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_conti = (Button) dialog.findViewById(R.id.bt_conti);
        btn_conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: scheme URI selects this app's own details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Opens the settings page on top of this activity; the dialog is dismissed right
                // after.
                startActivityForResult(intent, 123);
                dialog.dismiss();
            }
        });


        Button btn_nn = (Button) dialog.findViewById(R.id.bt_notnow);
        btn_nn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Permission Dialog Options
                dialog.dismiss();
            }
        });

        TextView des2 = (TextView) dialog.findViewById(R.id.des2);
        // Replaces the second line of text in dialog_permission_settings with dialog_per_sub_4.
        des2.setText(getResources().getString(R.string.dialog_per_sub_4));


        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Sends each result back to the action that asked, by request code. Each request names only
     * WRITE_EXTERNAL_STORAGE, so grantResults[0] decides. An interrupted request delivers empty
     * arrays: the else branch runs, its loop makes zero passes and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_SAVE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSaveQuoteTask();
                } else {
                    // For each denied permission, a false rationale flag right after a denial
                    // means "don't ask again" was chosen, so the settings dialog is offered; a
                    // plain denial leaves the rationale flag true and shows nothing.
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            }
            // A grant here shows a short "Thanks" toast and starts no share task.
            case PERMISSION_REQUEST_CODE_SHARE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Thanks", Toast.LENGTH_SHORT).show();
                } else {
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            }
            // A grant reopens the online edit dialog, which checks currentWallpaper again.
            case PERMISSION_REQUEST_CODE_EDIT: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showEditDialog();
                } else {
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            }
            // A grant starts the download-based set-as.
            case PERMISSION_REQUEST_CODE_SET_WALLPAPER: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetWallpaperTask();
                } else {
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            }
            // A grant runs the capture-based save.
            case PERMISSION_REQUEST_CODE_SAVE_GALLERY: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImageToGallery();
                } else {
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            }
            // A grant reopens the capture-based edit dialog.
            case PERMISSION_REQUEST_CODE_EDIT_FALLBACK: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showEditDialogNoImage();
                } else {
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            }
            // A grant runs the capture-based set-as.
            case PERMISSION_REQUEST_CODE_SET_AS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaperIntent();
                } else {
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                            if (!showRationale) {
                                showPermissionSettingsDialog();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Online edit chooser: each button closes the dialog and downloads currentWallpaper in a task
     * that opens the matching editor once the file is written.
     */
    private void showEditImageDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_image);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Back can dismiss it as well as bt_close.
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton bt_quote = (AppCompatButton) dialog.findViewById(R.id.quote);
        AppCompatButton bt_meme = (AppCompatButton) dialog.findViewById(R.id.meme);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);



        // Quote goes to EditQuoteTask, which writes into Quotes_Saved and then opens
        // CreateQuotesActivity.
        bt_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new PreviewQuotesOfDayActivity.EditQuoteTask(PreviewQuotesOfDayActivity.this).execute(new String[]{currentWallpaper.getImage()});
            }

        });


        // Meme goes to EditMemeTask, which writes into Memes_Saved and then opens
        // CreateMemesActivity.
        bt_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new PreviewQuotesOfDayActivity.EditMemeTask(PreviewQuotesOfDayActivity.this).execute(new String[]{currentWallpaper.getImage()});
            }

        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Same layout and buttons as showEditImageDialog, but each choice captures previewImage
     * synchronously instead of downloading, for use without a network.
     */
    private void showEditImageDialogFallback() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_image);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton bt_quote = (AppCompatButton) dialog.findViewById(R.id.quote);
        AppCompatButton bt_meme = (AppCompatButton) dialog.findViewById(R.id.meme);
        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);



        // Writes the capture to Quotes_Saved/ie.png and opens the quote editor.
        bt_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveQuoteAndEdit();
            }

        });


        // Writes the capture to Memes_Saved/ie.png and opens the meme editor.
        bt_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveMemeAndEdit();
            }

        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Downloads the URL passed to execute, writes it to the fixed Quotes_Saved/NW.png and offers
     * it through the ATTACH_DATA chooser. Results pass from the background thread to onPostExecute
     * through the bitmap and savedFile fields, which AsyncTask makes visible across that hand-off.
     */
    public class SetWallpaperTask extends AsyncTask
    {

        File savedFile;
        Bitmap bitmap = null;
        private ProgressDialog progressDialog;
        private Context context;


        public SetWallpaperTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog uses the context given to the constructor and cannot be cancelled, so it
            // stays until the post-execute step dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            // Always returns null; the post-execute step reads bitmap and savedFile instead.
            return downloadAndSaveImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            launchSetAsIntent((String) o);
        }

        URL imageUrl;



        /**
         * Two separate try blocks: a failed download leaves bitmap null, bitmap.compress then
         * throws NullPointerException, the broad Exception catch absorbs it, no file is written,
         * and launchSetAsIntent later sees the null bitmap and shows the error toast.
         */
        protected String downloadAndSaveImage(String... args)
        {
            try
            {
                imageUrl = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null when the bytes cannot be decoded as an image, which
                // leads to the same null-bitmap path as a failed connection.
                bitmap = BitmapFactory.decodeStream(is);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/");
                dir.mkdirs();
                // Fixed name, so each run overwrites the file left by the previous set-as or
                // share.
                String fileName = "NW.png";
                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] toBeScanned = new String[]{savedFile.toString()};
                // Registers the new file with the media scanner; the completion callback is empty,
                // so nothing waits for the scan to finish.
                MediaScannerConnection.scanFile(PreviewQuotesOfDayActivity.this, toBeScanned, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {

                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            return null;
        }

        protected void launchSetAsIntent(String args)
        {
            if (PreviewQuotesOfDayActivity.this != null)
            {
                // Dismissed before any other step so the progress dialog closes on both the error
                // and the success path.
                progressDialog.dismiss();
                // A null bitmap means the download or decode failed; savedFile then names a file
                // that was not written in this run.
                if (bitmap == null) {
                    Toast.makeText(PreviewQuotesOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }


                // ATTACH_DATA with an image MIME type lets the user choose which app receives the
                // picture, such as a wallpaper handler; the chooser title is literal English text.
                Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");
                try {
                    // Uri.fromFile gives a file: URI for the external-storage path; any exception
                    // from starting the chooser is caught and dropped.
                    localIntent.setDataAndType(Uri.fromFile(savedFile), "image/*");
                    localIntent.putExtra("mimeType", "image/*");
                    startActivity(Intent.createChooser(localIntent, "Set as:"));
                }catch (Exception e){
                }
            }
        }

    }

    /**
     * Online save: downloads to a new timestamped file in Quotes_Saved, records its path in
     * lastSavedPath, and on completion passes that path to MediaScanner or shows the error toast.
     */
    public class SaveQuoteTask extends AsyncTask
    {

        File savedFile;
        Bitmap bitmap = null;
        private ProgressDialog progressDialog;
        private Context context;


        public SaveQuoteTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return downloadAndSaveImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            notifyQuoteSaved((String) o);
        }

        URL imageUrl;



        protected String downloadAndSaveImage(String... args)
        {
            try
            {
                imageUrl = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/");
                dir.mkdirs();
                // A millisecond timestamp keeps names apart, e.g. time 12345 gives
                // NorthwindQuote-12345.png; two saves in the same millisecond would get the same
                // name.
                long time = System.currentTimeMillis();
                String fileName = "NorthwindQuote-" + time + ".png";

                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] toBeScanned = new String[]{savedFile.toString()};
                // Set only after the file was written and closed, so a failed download keeps the
                // "Error" sentinel; the path is rebuilt from the same directory and time as
                // savedFile.
                lastSavedPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Quotes_Saved/NorthwindQuote-" + time + ".png";
                MediaScannerConnection.scanFile(PreviewQuotesOfDayActivity.this, toBeScanned, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {

                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * Reads and then resets lastSavedPath, so the sentinel is "Error" again for the next save
         * whatever the outcome.
         */
        protected void notifyQuoteSaved(String args)
        {
            progressDialog.dismiss();
            if (PreviewQuotesOfDayActivity.this != null)
            {

                if(!lastSavedPath.equals("Error")) {

                    // The saved path is passed as a string to the app's MediaScanner helper.
                    new MediaScanner(PreviewQuotesOfDayActivity.this, String.valueOf(new File(lastSavedPath)));

                }else{
                    Toast.makeText(context, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                }
                lastSavedPath = "Error";
            }
        }

    }
    /**
     * Downloads the picture to the fixed Memes_Saved/ie.png and then opens CreateMemesActivity
     * with TIPO set to "edit"; the intent carries no file path.
     */
    public class EditMemeTask extends AsyncTask
    {

        File savedFile;
        Bitmap bitmap = null;
        private ProgressDialog progressDialog;
        private Context context;


        public EditMemeTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return downloadAndSaveImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            openMemeEditor((String) o);
        }

        URL imageUrl;



        protected String downloadAndSaveImage(String... args)
        {
            try
            {
                imageUrl = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Memes_Saved/");
                dir.mkdirs();
                // Same fixed name as saveMemeAndEdit, so the online and offline meme paths write
                // the same file.
                String fileName = "ie.png";
                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] toBeScanned = new String[]{savedFile.toString()};
                MediaScannerConnection.scanFile(PreviewQuotesOfDayActivity.this, toBeScanned, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {

                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * Opens the editor only when a bitmap was decoded; otherwise the network-error toast is
         * shown instead.
         */
        protected void openMemeEditor(String args)
        {
            if (PreviewQuotesOfDayActivity.this != null)
            {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewQuotesOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intslider = new Intent(PreviewQuotesOfDayActivity.this, CreateMemesActivity.class);
                intslider.putExtra("TIPO", "edit");
                startActivity(intslider);

            }
        }

    }
    /**
     * Quote counterpart of EditMemeTask: same steps, but the file goes to Quotes_Saved/ie.png and
     * the editor is CreateQuotesActivity.
     */
    public class EditQuoteTask extends AsyncTask
    {

        File savedFile;
        Bitmap bitmap = null;
        private ProgressDialog progressDialog;
        private Context context;


        public EditQuoteTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return downloadAndSaveImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            openQuoteEditor((String) o);
        }

        URL imageUrl;



        protected String downloadAndSaveImage(String... args)
        {
            try
            {
                imageUrl = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/");
                dir.mkdirs();
                // Same fixed file that saveQuoteAndEdit writes offline.
                String fileName = "ie.png";
                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] toBeScanned = new String[]{savedFile.toString()};
                MediaScannerConnection.scanFile(PreviewQuotesOfDayActivity.this, toBeScanned, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {

                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * Like openMemeEditor: no editor starts when the bitmap is null.
         */
        protected void openQuoteEditor(String args)
        {
            if (PreviewQuotesOfDayActivity.this != null)
            {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewQuotesOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intslider = new Intent(PreviewQuotesOfDayActivity.this, CreateQuotesActivity.class);
                intslider.putExtra("TIPO", "edit");
                startActivity(intslider);

            }
        }

    }
    /**
     * Offline save from previewImage's drawing cache, so the file holds exactly what is displayed,
     * including any scaling. Returns true only when the PNG was written and closed; on IOException
     * it logs, closes the stream if it was opened and returns false.
     */
    public boolean saveQuoteImage(){
        boolean mSave = false;

        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        // createBitmap is called on the cache before destroyDrawingCache releases it, and its
        // result is what gets compressed.
        Bitmap capturebmp=Bitmap.createBitmap(previewImage.getDrawingCache(true));
        previewImage.destroyDrawingCache();
        // setWillNotCacheDrawing(false) leaves the view allowed to build a drawing cache for the
        // next capture.
        previewImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();

        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/");
        dir.mkdirs();

        // Same timestamped naming as SaveQuoteTask, e.g. 12345 gives NorthwindQuote-12345.png.
        long time = System.currentTimeMillis();
        String fileName = "NorthwindQuote-" + time + ".png";
        File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(imageFile);
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            mSave = true;

            // Path rebuilt from the same directory and time as imageFile.
            lastSavedPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Quotes_Saved/NorthwindQuote-" + time + ".png";

            if(!lastSavedPath.equals("Error")) {

                new MediaScanner(this, String.valueOf(new File(lastSavedPath)));

            }else{
                Toast.makeText(this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
            }
            // Reset so the next save starts from the sentinel.
            lastSavedPath = "Error";

        } catch (IOException e) {
            Log.e("app", e.getMessage());
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mSave = false;
        }

        return mSave;
    }
    /**
     * Offline set-as: writes the capture to the same fixed NW.png that SetWallpaperTask and both
     * share paths use, then opens the ATTACH_DATA chooser.
     */
    public boolean saveAndSetAs(){
        boolean mSave = false;

        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap capturebmp=Bitmap.createBitmap(previewImage.getDrawingCache(true));
        previewImage.destroyDrawingCache();
        previewImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();

        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/");
        dir.mkdirs();

        long time = System.currentTimeMillis();
        String fileName = "NW.png";
        File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(imageFile);
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            mSave = true;

            try {
                Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");
                localIntent.setDataAndType(Uri.fromFile(imageFile), "image/*");
                localIntent.putExtra("mimeType", "image/*");
                // Chooser failures are caught and dropped; the method still returns true because
                // the file was written.
                startActivity(Intent.createChooser(localIntent, "Set as:"));
            }catch (Exception e){
            }



        } catch (IOException e) {
            Log.e("app", e.getMessage());
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mSave = false;
        }

        return mSave;
    }

    /**
     * Offline meme edit: writes the capture to Memes_Saved/ie.png, the same file EditMemeTask
     * writes, then opens CreateMemesActivity with TIPO "edit".
     */
    public boolean saveMemeAndEdit(){
        boolean mSave = false;

        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap capturebmp=Bitmap.createBitmap(previewImage.getDrawingCache(true));
        previewImage.destroyDrawingCache();
        previewImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();

        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Memes_Saved/");
        dir.mkdirs();

        long time = System.currentTimeMillis();
        String fileName = "ie.png";
        File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(imageFile);
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            mSave = true;
            Intent intslider = new Intent(this, CreateMemesActivity.class);
            intslider.putExtra("TIPO", "edit");
            // Started only after the stream closed without an IOException, so the file is complete
            // when the editor opens.
            startActivity(intslider);

        } catch (IOException e) {
            Log.e("app", e.getMessage());
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mSave = false;
        }

        return mSave;
    }
    /**
     * Offline quote edit, writing Quotes_Saved/ie.png before opening CreateQuotesActivity.
     */
    public boolean saveQuoteAndEdit(){
        boolean mSave = false;

        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap capturebmp=Bitmap.createBitmap(previewImage.getDrawingCache(true));
        previewImage.destroyDrawingCache();
        previewImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();

        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/");
        dir.mkdirs();

        long time = System.currentTimeMillis();
        String fileName = "ie.png";
        File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(imageFile);
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            mSave = true;
            Intent intslider = new Intent(this, CreateQuotesActivity.class);
            intslider.putExtra("TIPO", "edit");
            startActivity(intslider);

        } catch (IOException e) {
            Log.e("app", e.getMessage());
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mSave = false;
        }

        return mSave;
    }

    /**
     * Offline share: writes the capture to NW.png and branches on shareTarget, set by the calling
     * shareXDirect method just before. Codes 1 to 6 go to shareImageToApp with one package each;
     * any other value opens the general chooser through shareImage. Returns true once the file is
     * written, whatever the share step does.
     */
    public boolean saveAndShareImage(){
        boolean mSave = false;

        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap capturebmp=Bitmap.createBitmap(previewImage.getDrawingCache(true));
        previewImage.destroyDrawingCache();
        previewImage.setWillNotCacheDrawing(false);

        File filepath = Environment.getExternalStorageDirectory();

        File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/");
        dir.mkdirs();

        String fileName = "NW.png";
        File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(imageFile);
            capturebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            mSave = true;

            // Same code-to-package table as shareSavedImage in ShareImageTask; a change to one
            // needs the same change in the other.
            if(shareTarget == 1){
                shareImageToApp(imageFile, "image/*", "com.facebook.katana");
            }else if(shareTarget == 2){
                shareImageToApp(imageFile, "image/*", "com.instagram.android");
            }else if(shareTarget == 3){
                shareImageToApp(imageFile, "image/*", "com.whatsapp");
            }else if(shareTarget == 4){
                shareImageToApp(imageFile, "image/*", "com.google.android.apps.plus");
            }else if(shareTarget == 5){
                shareImageToApp(imageFile, "image/*", "com.twitter.android");
            }else if(shareTarget == 6){
                shareImageToApp(imageFile, "image/*", "com.facebook.orca");
            }else {
                shareImage(imageFile, "image/*");
            }
        } catch (IOException e) {
            Log.e("app", e.getMessage());
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mSave = false;
        }

        return mSave;
    }

    /**
     * Finishes this activity and starts SplashActivity, with a fade replacing the default
     * transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intslider = new Intent(this, SplashActivity.class);
        startActivity(intslider);
        overridePendingTransition(R.anim.create_fade_in, R.anim.create_fade_out);
    }

    /**
     * The toolbar's up arrow follows the same route as the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Shows the up arrow and clears the title so the toolbar carries no text.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle("");

    }

    /**
     * StartAppSDK is initialised here, before InterstitialAdListener can fall back to
     * StartAppAd.showAd. Both setup calls need setContentView first because they look views up by
     * id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        StartAppSDK.init(this, getString(R.string.startapp_id), false);
        StartAppAd.disableSplash();

        setContentView(R.layout.activity_preview_quotes_of_day);

        setupToolbar();
        setupViews();
    }

    /**
     * Starts a fresh banner round on each resume: every banner is hidden, adBackground shown, and
     * the AdMob request sent first. The counter is zeroed and then bumped to 1 for this first
     * request.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (adMobBanner != null)
        {
            adMobBanner.resume();
        }
        belbelixBanner.onActivityResumed();
        adRetryCount = 0;

        adMobBanner.loadAd(new AdRequest.Builder().build());
        adMobBanner.setVisibility(View.GONE);
        amazonAdLayout.setVisibility(View.GONE);
        glispaAdContainer.setVisibility(View.GONE);
        appnextBanner.setVisibility(View.GONE);
        adBackground.setVisibility(View.VISIBLE);
        adRetryCount++;

    }
    /**
     * Pauses the AdMob banner and notifies whichever BannerAd the field holds at this point.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (adMobBanner != null)
        {
            adMobBanner.pause();
        }
        belbelixBanner.onActivityPaused();
    }

    /**
     * Releases the banner views; belbelixBanner is still the do-nothing instance unless the
     * fallback chain reached the pool banner.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adMobBanner != null)
        {
            adMobBanner.destroy();
        }
        amazonAdLayout.destroy();
        belbelixBanner.onActivityDestroyed();
    }

    /**
     * Wires everything in one pass: view lookups, a native ad, the banner fallback chain, the
     * interstitial, the bottom sheet, the click listeners and finally the picture load. The
     * interstitial key check can return early, and all steps after it, the picture load included,
     * run only when it passes.
     */
    private void setupViews() {
        previewImage = (ImageView) findViewById(R.id.image);
        saveFab =(FloatingActionButton) findViewById(R.id.btn_save);
        shareFab =(FloatingActionButton) findViewById(R.id.btn_share);
        setFab =(FloatingActionButton) findViewById(R.id.btn_set);
        editFab =(FloatingActionButton) findViewById(R.id.btn_edit);

        shareFbButton = (ImageView) findViewById(R.id.btn_share_fb);
        shareInstButton = (ImageView) findViewById(R.id.btn_share_inst);
        shareWhatsButton = (ImageView) findViewById(R.id.btn_share_what);
        shareGooButton = (ImageView) findViewById(R.id.btn_share_goo);
        shareTwButton = (ImageView) findViewById(R.id.btn_share_tw);
        shareMessButton = (ImageView) findViewById(R.id.btn_share_mess);

        shareOthersButton = (AppCompatButton) findViewById(R.id.btn_share_others);
        refreshButton = (AppCompatButton) findViewById(R.id.refresh);

        nativeAdContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        // Starts empty for each activity instance; refresh restarts the activity, so entries do
        // not pile up across loads.
        wallpapers = new ArrayList<>();

        // Alternates between app-install and content native ads on each visit
        if(new EventLogger(PreviewQuotesOfDayActivity.this).shouldShowAppInstallAd()) {
            // The chosen native ad type is recorded through EventLogger before the request is
            // sent.
            new EventLogger(PreviewQuotesOfDayActivity.this).setNativeAdType(0);
            nativeAdLoader = new AdLoader.Builder(PreviewQuotesOfDayActivity.this, getString(R.string.admob_native_list));

            nativeAdLoader.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                    // Inflated with a null parent; the container supplies layout params when
                    // addView attaches it.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_social, null);
                    populateInstallAdView(ad, adView);
                    // removeAllViews first so a later loaded ad replaces the earlier one instead
                    // of stacking.
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);

                }
            });


            // Video native ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            nativeAdLoader.withNativeAdOptions(adOptions);

            // Failures are ignored, leaving nativeAdContainer as the layout defines it.
            AdLoader adLoader = nativeAdLoader.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }else{
            // Content-ad branch: same loader setup, recording type 1 and inflating
            // ad_content_social.
            new EventLogger(PreviewQuotesOfDayActivity.this).setNativeAdType(1);
            nativeAdLoader = new AdLoader.Builder(PreviewQuotesOfDayActivity.this, getString(R.string.admob_native_list));
            nativeAdLoader.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content_social, null);
                    populateContentAdView(ad, adView);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
            });


            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            nativeAdLoader.withNativeAdOptions(adOptions);
            AdLoader adLoader = nativeAdLoader.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        appBrainBanner = (AppBrainBanner) findViewById(R.id.brainView);

        //App Brain
        Handler handler8 = new Handler();
        // The banner is made visible 5000 ms after setupViews runs.
        handler8.postDelayed(new Runnable() {
            public void run() {
                appBrainBanner.setVisibility(View.VISIBLE);
            }
        }, 5000);


        //Amazon
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Testing and logging follow the string resource testing_on_off; parseBoolean gives true
        // only for "true" in any case, and false for anything else.
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        amazonAdLayout = (AdLayout) findViewById(R.id.adviewamazon);
        adBackground = (ImageView) findViewById(R.id.adback);
        // A failed load here moves the chain on to appnextBanner; see BannerAdListener.
        amazonAdLayout.setListener(new BannerAdListener());
        // onResume sets the counter again before the first request, so this reset is superseded.
        adRetryCount = 0;

        adMobBanner = (AdView) findViewById(R.id.adView);

        adMobBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // A successful load shows the banner and clears the counter for the next round.
                adMobBanner.setVisibility(View.VISIBLE);
                adRetryCount = 0;
            }
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Retry rule, traced from onResume's count of 1: first failure raises it to 2 and
                // retries, second raises it to 3 and retries, third finds 3 and hands over to
                // amazonAdLayout, so three AdMob attempts per round.
                if (adRetryCount >= 3)
                {
                    adMobBanner.setVisibility(View.GONE);
                    amazonAdLayout.loadAd();
                }
                else
                {
                    adRetryCount++;
                    adMobBanner.loadAd(new AdRequest.Builder().build());
                }
            }
        });
        //belbelix
        glispaAdContainer = (FrameLayout) findViewById(R.id.adviewGlispa);

        // Test mode follows the same resource flag.
        Belbelix.setTestMode(Boolean.parseBoolean(getString(R.string.testing_on_off)));

        // Success shows glispaAdContainer; failure of this last banner also hides adBackground,
        // leaving the banner area empty.
        belbelixCallback = new BannerAdCallback()
        {
            @Override
            public void onAdLoaded(@NonNull BannerAd bannerAd)
            {
                glispaAdContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailed(@NonNull BannerAd bannerAd, @NonNull ResponseStatus responseStatus)
            {
                glispaAdContainer.setVisibility(View.GONE);
                adBackground.setVisibility(View.GONE);
            }
            @Override
            public void onAdOpened(@NonNull BannerAd bannerAd) {
            }
            @Override
            public void onAdClicked(@NonNull BannerAd bannerAd) {
            }
            @Override
            public void onAdClosed(@NonNull BannerAd bannerAd) {
            }
        };

        //AppNext
        appnextBanner = (BannerView) findViewById(R.id.bannerAppnext);
        // Third stage of the chain: success shows the banner, and an error hides it and loads the
        // final banner into glispaAdContainer.
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String placementID) {
                appnextBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(AppnextError error) {
                super.onError(error);
                if (PreviewQuotesOfDayActivity.this != null)
                {
                    appnextBanner.setVisibility(View.GONE);
                    // Replaces the do-nothing BannerAd, so later lifecycle calls reach the loaded
                    // banner; 320x50 size, with auto refresh switched off on the next line.
                    belbelixBanner = BannerAdPool.load(PreviewQuotesOfDayActivity.this, getString(R.string.belbelix_banner_id), glispaAdContainer, BannerSize.BANNER_SIZE_320x50, belbelixCallback);
                    belbelixBanner.setAutoRefreshEnabled(false);
                }
            }
        });

        //Amazon interstitial
        AdRegistration.enableTesting(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // Repeats the testing and logging setup before the interstitial.
        AdRegistration.enableLogging(Boolean.parseBoolean(getString(R.string.testing_on_off)));
        // An app key rejected with IllegalArgumentException is logged and setupViews returns here,
        // skipping the interstitial, the bottom sheet, every click listener and the picture load.
        try {
            AdRegistration.setAppKey(getString(R.string.amazonpp_id));
        } catch (IllegalArgumentException iae) {
            Log.e("amazonapp_ads", "IllegalArgumentException thrown: " + iae.toString());
            return;
        }
        amazonInterstitial = new InterstitialAd(this);
        amazonInterstitial.setListener(new InterstitialAdListener());
        // Loading starts at once; InterstitialAdListener shows the ad as soon as it loads, or a
        // StartApp ad on failure.
        amazonInterstitial.loadAd();

        bottomSheetView = (LinearLayout) findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // Both callbacks are empty; the click listeners read the state with getState instead.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newlState) {

            }
        });
        // Kept invisible until WallpaperLoadTask has picked a picture.
        bottomSheetView.setVisibility(View.INVISIBLE);

        // Each action FAB first collapses an expanded sheet, then takes the download path when
        // NetworkUtils reports a network and the capture path otherwise.
        setFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    setAsWallpaper();
                } else {
                    setAsWallpaperFallback();
                }
            }
        });

        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    saveImage();
                } else {
                    saveImageWithoutPermission();
                }
            }
        });

        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    openEditOptions();
                } else {
                    openEditOptionsFallback();
                }
            }
        });

        // Toggles between collapsed and expanded; other states such as dragging or settling are
        // left alone.
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // A tap on the picture only closes an open sheet.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

            }
        });

        // Share buttons choose the online or offline variant the same way, without touching the
        // sheet state.
        shareFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    shareToFacebook();
                } else {
                    shareToFacebookFallback();
                }
            }
        });

        shareInstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    shareToInstagram();
                } else {
                    shareToInstagramFallback();
                }
            }
        });

        shareWhatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    shareToWhatsapp();
                } else {
                    shareToWhatsappFallback();
                }
            }
        });

        shareGooButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    shareToGooglePlus();
                } else {
                    shareToGooglePlusFallback();
                }
            }
        });

        shareTwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    shareToTwitter();
                } else {
                    shareToTwitterFallback();
                }
            }
        });

        shareMessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    shareToMessenger();
                } else {
                    shareToMessengerFallback();
                }
            }
        });

        shareOthersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(PreviewQuotesOfDayActivity.this)) {
                    shareToOthers();
                } else {
                    shareToOthersFallback();
                }
            }
        });

        // Restarts the activity with its original intent, which runs onCreate again and picks a
        // new random picture.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = getIntent();
                finish();
                startActivity(mIntent);
                overridePendingTransition(R.anim.create_fade_in, R.anim.create_fade_out);
            }
        });
        // prefs is read once here; the value stored under key "1" selects the list URL through
        // getDayUrl.
        prefs = new FavoritesStore(PreviewQuotesOfDayActivity.this);
        final String idioma = prefs.getPreference("1", "preferences").getValue();

        // The load starts last, after every view its onPostExecute touches has been found.
        new WallpaperLoadTask().execute(getDayUrl(idioma));
    }

    // the list the picture of the day is picked from
    protected String getDayUrl(String idioma) {
        // Any value other than "en" and "es" gets QUOTES_URL_PT; app_id is appended directly to
        // the chosen base URL.
        if (idioma.equals("en")) {
            return ApiConfig.QUOTES_URL_EN + getString(R.string.app_id);
        } else if (idioma.equals("es")) {
            return ApiConfig.QUOTES_URL_ES + getString(R.string.app_id);
        } else {
            return ApiConfig.QUOTES_URL_PT + getString(R.string.app_id);
        }
    }
    /**
     * Set only by WallpaperLoadTask; null until a picture is picked, which the save, set and edit
     * guards check.
     */
    ImageEntry currentWallpaper;
    FavoritesStore prefs;

    /**
     * On API 23 (M) and above storage access needs a runtime grant, so the request path runs;
     * below that the permission is granted at install and the task starts directly.
     */
    private void saveImage() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndSave();
        } else {
            startSaveQuoteTask();
        }
    }

    /**
     * Same API split as saveImage; all share and edit entry points below follow it.
     */
    private void shareToFacebook() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareFacebook();
        } else {
            startShareFacebookTask();
        }
    }

    private void shareToInstagram() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareInstagram();
        } else {
            startShareInstagramTask();
        }
    }

    private void shareToWhatsapp() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareWhatsapp();
        } else {
            startShareWhatsappTask();
        }
    }

    private void shareToGooglePlus() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareGooglePlus();
        } else {
            startShareGooglePlusTask();
        }
    }

    private void shareToTwitter() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareTwitter();
        } else {
            startShareTwitterTask();
        }
    }

    private void shareToMessenger() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareMessenger();
        } else {
            startShareMessengerTask();
        }
    }

    private void shareToOthers() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareOthers();
        } else {
            startShareOthersTask();
        }
    }

    private void openEditOptions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndEdit();
        } else {
            showEditDialog();
        }
    }

    private void setAsWallpaper() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndSetWallpaper();
        } else {
            startSetWallpaperTask();
        }
    }

    /**
     * Offline save entry, chosen by the save FAB when there is no network.
     */
    private void saveImageWithoutPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndSaveToGallery();
        } else {
            saveImageToGallery();
        }
    }

    /**
     * Offline share entries route through the Direct permission methods and end in
     * saveAndShareImage.
     */
    private void shareToFacebookFallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareFacebookDirect();
        } else {
            shareFacebookDirect();
        }
    }

    private void shareToInstagramFallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareInstagramDirect();
        } else {
            shareInstagramDirect();
        }
    }

    private void shareToWhatsappFallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareWhatsappDirect();
        } else {
            shareWhatsappDirect();
        }
    }

    private void shareToGooglePlusFallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndSharePlusDirect();
        } else {
            sharePlusDirect();
        }
    }

    private void shareToTwitterFallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareTwitterDirect();
        } else {
            shareTwitterDirect();
        }
    }

    private void shareToMessengerFallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareMessengerDirect();
        } else {
            shareMessengerDirect();
        }
    }

    private void shareToOthersFallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShareOthersDirect();
        } else {
            shareOthersDirect();
        }
    }

    /**
     * Offline edit entry.
     */
    private void openEditOptionsFallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndShowEditFallback();
        } else {
            showEditDialogNoImage();
        }
    }

    /**
     * Offline set-as entry.
     */
    private void setAsWallpaperFallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissionAndSetAs();
        } else {
            setAsWallpaperIntent();
        }
    }

    /**
     * Fetches the JSON text off the main thread with NetworkUtils.getJsonFromUrl, then on the main
     * thread parses it and shows a random entry.
     */
    private class WallpaperLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            return NetworkUtils.getJsonFromUrl(args[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (PreviewQuotesOfDayActivity.this != null) {
                // Null or empty text counts as a network failure: error toast and refresh button.
                if (result != null && result.length() != 0) {

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        // Getting JSON Array node
                        JSONArray contacts = jsonObj.getJSONArray("HD_WALLPAPER");

                        // Each object in HD_WALLPAPER needs all six string fields; a missing one
                        // throws JSONException and stops the loop, but entries already added stay
                        // in the list.
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            String id = c.getString("id");
                            String cid = c.getString("cid");
                            String img = c.getString("wallpaper_image");
                            String img_thumb = c.getString("wallpaper_image_thumb");
                            String cat_name = c.getString("category_name");
                            String views = c.getString("total_views");

                            ImageEntry objItem = new ImageEntry(id, cid, img, img_thumb, cat_name, views, "0");
                            wallpapers.add(objItem);
                        }
                    } catch (JSONException e) {
                        // The catch does not return, so a partial list still reaches the random
                        // pick below and may show a picture right after this toast.
                        Toast.makeText(PreviewQuotesOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                        refreshButton.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                    // An empty list, from an empty array or a failure at the first entry, shows
                    // the error and the refresh button.
                    if (wallpapers.size() != 0) {
                        Random rand = new Random();
                        // nextInt(size) picks from 0 to size-1; with 5 entries each index 0 to 4
                        // is equally likely.
                        int n = rand.nextInt(wallpapers.size());
                        // Spaces are encoded as %20 for both Glide and currentWallpaper, e.g. "sad
                        // quote.jpg" becomes "sad%20quote.jpg"; thumbnail(0.01f) first shows the
                        // same image at 1% of full size while it loads.
                        Glide.with(PreviewQuotesOfDayActivity.this)
                                .load(wallpapers.get(n).getImage().replace(" ", "%20"))
                                .thumbnail(0.01f)
                                .into(previewImage);
                        // currentWallpaper holds only the encoded image URL from the one-argument
                        // constructor, which is all the save, share and edit paths read.
                        currentWallpaper = new ImageEntry(wallpapers.get(n).getImage().replace(" ", "%20"));
                        // Showing the sheet here ties it to a successful pick.
                        bottomSheetView.setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(PreviewQuotesOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                } else{
                    Toast.makeText(PreviewQuotesOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                    refreshButton.setVisibility(View.VISIBLE);
                }


            }
        }

    }


    /**
     * Online share: downloads the picture to the fixed NW.png, then routes it by shareTarget, read
     * in shareSavedImage after the download completes.
     */
    public class ShareImageTask extends AsyncTask {

        File savedFile;
        Bitmap bitmap = null;
        private ProgressDialog progressDialog;
        private Context context;


        public ShareImageTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getText(R.string.dialog_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return downloadAndSaveImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            shareSavedImage((String) o);
        }

        URL imageUrl;



        protected String downloadAndSaveImage(String... args)
        {
            try
            {
                imageUrl = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/Pictures/Quotes_Saved/");
                dir.mkdirs();
                // Same fixed file as SetWallpaperTask and saveAndShareImage.
                String fileName = "NW.png";
                savedFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(savedFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String[] toBeScanned = new String[]{savedFile.toString()};
                MediaScannerConnection.scanFile(PreviewQuotesOfDayActivity.this, toBeScanned, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {

                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * A null bitmap shows the error toast; otherwise the file is sent using the same code
         * table as saveAndShareImage.
         */
        protected void shareSavedImage(String args)
        {
            if (PreviewQuotesOfDayActivity.this != null)
            {
                progressDialog.dismiss();
                if (bitmap == null) {
                    Toast.makeText(PreviewQuotesOfDayActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
                    return;
                }


                if(shareTarget == 1){
                    shareImageToApp(savedFile, "image/*", "com.facebook.katana");
                }else if(shareTarget == 2){
                    shareImageToApp(savedFile, "image/*", "com.instagram.android");
                }else if(shareTarget == 3){
                    shareImageToApp(savedFile, "image/*", "com.whatsapp");
                }else if(shareTarget == 4){
                    shareImageToApp(savedFile, "image/*", "com.google.android.apps.plus");
                }else if(shareTarget == 5){
                    shareImageToApp(savedFile, "image/*", "com.twitter.android");
                }else if(shareTarget == 6){
                    shareImageToApp(savedFile, "image/*", "com.facebook.orca");
                }else {
                    shareImage(savedFile, "image/*");
                }
            }
        }

    }

    public void shareImage(File savedFile, String type)
    {

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + savedFile.getAbsolutePath()));

        share_intent.setType(type);
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share_intent, "Share image File"));

    }
    /**
     * Targeted share, only when the package is installed: setPackage limits the chooser to that
     * one app, and EXTRA_TEXT adds a caption containing this app's package name. Otherwise a
     * not-installed toast is shown and nothing is sent.
     */
    public void shareImageToApp(File savedFile, String type, String packages)
    {
        if (isAppInstalled(packages))
        {
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setType(type);
            share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + savedFile.getAbsolutePath()));
            share_intent.putExtra(Intent.EXTRA_TEXT, "Made with #http://play.google.com/store/apps/details?id=" + getPackageName() + " android app");
            share_intent.setPackage(packages);
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share_intent, getResources().getString(R.string.share) + ":"));
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.not_installed), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false here; GET_ACTIVITIES only widens what is fetched and does not change the
     * check.
     */
    private boolean isAppInstalled(String uri)
    {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try
        {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;

        }
        return app_installed;
    }

    /**
     * Second stage of the banner chain, reached after three AdMob failures in one round.
     */
    class BannerAdListener extends DefaultAdListener {

        // This method is called when an ad successfully loads.
        @Override
        public void onAdLoaded(Ad ad,
                                           AdProperties adProperties) {
            // A successful load shows the banner while adBackground stays visible.
            amazonAdLayout.setVisibility(View.VISIBLE);
        }

        // This method is called when the ad fails to retrieve an ad from Amazon.
        @Override
        public void onAdFailedToLoad(Ad ad,
                                        AdError error) {
            amazonAdLayout.setVisibility(View.GONE);
            // A failed load hands over to appnextBanner with a default request.
            appnextBanner.loadAd(new BannerAdRequest());
        }

    }

    // Shows the Amazon interstitial once loaded, falls back to a StartApp ad on failure
    class InterstitialAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad,
                                           AdProperties adProperties) {
            // Shows the interstitial as soon as it loads; it is requested only once, in
            // setupViews.
            amazonInterstitial.showAd();
        }

        @Override
        public void onAdFailedToLoad(Ad ad,
                                        AdError error) {
            if (PreviewQuotesOfDayActivity.this != null) {
                // StartApp shows its own ad using the application context.
                StartAppAd.showAd(getApplicationContext());
            }
        }

        @Override
        public void onAdDismissed(Ad ad) {
        }
    }
    /**
     * Fills the app-install layout's headline, body and call-to-action text, then shows either the
     * MediaView for video or the first image; setNativeAd comes last, after every asset view is
     * registered.
     */
    private void populateInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                       NativeAppInstallAdView adView) {
        VideoController videoController = nativeAppInstallAd.getVideoController();

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView())
                .setText(nativeAppInstallAd.getCallToAction());

        MediaView mediaView =
                (MediaView) adView.findViewById(R.id.appinstall_media);

        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // With video the static image view is hidden; without it the MediaView is hidden and
        // images.get(0) is displayed, so a non-video ad must carry at least one image.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(((NativeAd.Image) nativeAppInstallAd.getImages().get(0)).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }
    /**
     * Content-ad counterpart: also sets the advertiser text, and leaves the image view alone when
     * the ad has no images.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView())
                .setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView())
                .setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
                    .getDrawable());
        }

        // Registered last, once every asset view is filled.
        adView.setNativeAd(nativeContentAd);
    }
}
