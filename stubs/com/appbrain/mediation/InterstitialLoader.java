// Stand-in for AppBrain's InterstitialLoader, which loads and shows one ad network's interstitial. No ad
// network's adapter exists here (MediationAdapters finds none), so a loader gets no ad: load reports NO_FILL
// and show shows nothing.
package com.appbrain.mediation;

import android.app.Activity;

import com.appbrain.messages.MediationProtos.MediationEntry;

final class InterstitialLoader {

    enum State {
        LOADING, LOADED, LOADING_TIMEOUT
    }

    interface Listener {
        void onLoaded();

        void onLoadFailed(MediationError reason);

        void onShown();

        void onShowFailed(MediationError reason);

        void onTimeout();

        void onDismissed();

        void onClicked();
    }

    private final Listener listener;

    InterstitialLoader(Activity activity, MediationAdapters.Adapter adapter, MediationEntry entry, Listener listener) {
        this.listener = listener;
    }

    // it never loads, nor holds an ad
    State getState() {
        return null;
    }

    void load(boolean canRetry) {
        listener.onLoadFailed(MediationError.NO_FILL);
    }

    boolean show() {
        return false;
    }

    void destroy() {
    }
}
