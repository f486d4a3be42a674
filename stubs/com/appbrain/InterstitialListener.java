// Stand-in for AppBrain's InterstitialListener: what an interstitial tells the app.
package com.appbrain;

public interface InterstitialListener {

    enum FailureReason {
        NO_FILL
    }

    void onAdLoaded();

    void onAdFailedToLoad(FailureReason reason);

    void onPresented();

    void onDismissed(boolean clicked);

    void onClick();
}
