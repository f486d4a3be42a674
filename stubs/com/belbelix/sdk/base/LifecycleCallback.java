// Stand-in for Belbelix's LifecycleCallback: the activity events an ad follows.
package com.belbelix.sdk.base;

public interface LifecycleCallback {

    void onActivityPaused();

    void onActivityResumed();

    void onActivityDestroyed();
}
