/*
 * Asks the system media scanner to index one file: the constructor connects, the connected
 * callback scans the path, and completion of the scan disconnects.
 */
package com.rentalin.sadwallpapers.dialogs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection connection;
    private String path;

    public MediaScanner(Context context, String path) {
        this.path = path;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer it from the file's extension.
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
