// Stand-in for Belbelix's MRAIDBroadcastReceiver: hears what MraidActivity broadcasts (shown, hidden,
// clicked) and tells its listener, until unregistered.
package com.belbelix.sdk.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class MRAIDBroadcastReceiver extends BroadcastReceiver {

    static final String ACTION_SHOW = "com.belbelix.sdk.mraid.SHOW";
    static final String ACTION_HIDE = "com.belbelix.sdk.mraid.HIDE";
    static final String ACTION_CLICK = "com.belbelix.sdk.mraid.CLICK";

    public interface Listener {

        void mraidInterstitialShow();

        void mraidInterstitialHide();

        void mraidInterstitialClick();
    }

    private final LocalBroadcastManager broadcastManager;
    private final Listener listener;

    public MRAIDBroadcastReceiver(Context context, Listener listener) {
        this.listener = listener;
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter(ACTION_SHOW);
        filter.addAction(ACTION_HIDE);
        filter.addAction(ACTION_CLICK);
        broadcastManager.registerReceiver(this, filter);
    }

    public void unregister() {
        broadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SHOW.equals(intent.getAction())) {
            listener.mraidInterstitialShow();
        } else if (ACTION_HIDE.equals(intent.getAction())) {
            listener.mraidInterstitialHide();
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            listener.mraidInterstitialClick();
        }
    }
}
