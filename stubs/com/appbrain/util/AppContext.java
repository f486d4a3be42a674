// Stand-in for AppBrain's AppContext: the application the SDK runs in.
package com.appbrain.util;

import android.app.ActivityThread;
import android.content.Context;

public final class AppContext {

    private AppContext() {
    }

    public static Context get() {
        return ActivityThread.currentApplication();
    }
}
