// Stand-in for AppBrain's SdkState: the app never turns on AppBrain's test mode.
package com.appbrain.internal;

public final class SdkState {

    private static final SdkState instance = new SdkState();

    private SdkState() {
    }

    public static SdkState getInstance() {
        return instance;
    }

    public boolean isTestMode() {
        return false;
    }
}
