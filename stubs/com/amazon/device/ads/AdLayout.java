// Stand-in for Amazon Mobile Ads' AdLayout (banner): an empty frame inflated from layouts that loads nothing,
// so its listener is never called.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {

    private DefaultAdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        return false; // no ad network here: nothing loads
    }

    public void destroy() {
        listener = null;
    }
}
