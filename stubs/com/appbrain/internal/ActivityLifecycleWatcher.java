// Stand-in for AppBrain's ActivityLifecycleWatcher: tells a listener when one activity pauses, resumes or
// is destroyed.
package com.appbrain.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class ActivityLifecycleWatcher {

    public interface Listener {
        void onActivityPaused();

        void onActivityResumed();

        void onActivityDestroyed();
    }

    private static final Map<Listener, Watch> watches = new HashMap<Listener, Watch>();

    private ActivityLifecycleWatcher() {
    }

    public static synchronized Listener register(Activity activity, Listener listener) {
        Watch watch = new Watch(activity, listener);
        activity.getApplication().registerActivityLifecycleCallbacks(watch);
        watches.put(listener, watch);
        return listener;
    }

    public static synchronized void unregister(Listener listener) {
        Watch watch = watches.remove(listener);
        if (watch != null) {
            watch.activity.getApplication().unregisterActivityLifecycleCallbacks(watch);
        }
    }

    private static final class Watch implements Application.ActivityLifecycleCallbacks {

        final Activity activity;
        private final Listener listener;

        Watch(Activity activity, Listener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity) {
                listener.onActivityPaused();
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a == activity) {
                listener.onActivityResumed();
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                listener.onActivityDestroyed();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle state) {
        }
    }
}
