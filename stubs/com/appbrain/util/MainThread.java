// Stand-in for AppBrain's MainThread: runs work on the main thread.
package com.appbrain.util;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

    private MainThread() {
    }

    // at once when called on the main thread, else as soon as the main thread is free
    public static void run(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
