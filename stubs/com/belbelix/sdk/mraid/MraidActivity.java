// Stand-in for Belbelix's MraidActivity: shows an HTML ad full screen in a WebView and broadcasts when it is
// shown, clicked and closed.
package com.belbelix.sdk.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MraidActivity extends Activity {

    private static final String EXTRA_HTML = "html";

    public static Intent buildIntent(Context context, String html) {
        return new Intent(context, MraidActivity.class).putExtra(EXTRA_HTML, html);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                broadcast(MRAIDBroadcastReceiver.ACTION_CLICK);
                return false;
            }
        });
        webView.loadData(getIntent().getStringExtra(EXTRA_HTML), "text/html", "UTF-8");
        setContentView(webView);
        broadcast(MRAIDBroadcastReceiver.ACTION_SHOW);
    }

    @Override
    protected void onDestroy() {
        broadcast(MRAIDBroadcastReceiver.ACTION_HIDE);
        super.onDestroy();
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
