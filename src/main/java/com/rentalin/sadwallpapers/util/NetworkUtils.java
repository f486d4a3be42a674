/*
 * Reports whether an active network is connected, and does plain HTTP GETs that read the whole
 * response body into memory as UTF-8 text; sendRequest reuses the same GET and drops the body.
 */
package com.rentalin.sadwallpapers.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        return info != null && info.isConnected();
    }

    // GETs the url and gives back the body, or null when the request fails
    public static String getJsonFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getInputStream throws an IOException for an error status such as 404, so those
            // requests also come back null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream; bytes are only collected here and decoded once at
            // the end, so a character split across two chunks still decodes whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            connection.disconnect();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void sendRequest(String url) {
        // The body, or null on failure, is discarded, so the caller gets no sign of whether the
        // request worked.
        getJsonFromUrl(url);
    }
}
