// Stand-in for AppBrain's ResultCallback: receives the result of a lookup.
package com.appbrain.util;

public interface ResultCallback {

    void onResult(Object result);
}
