// Stand-in for Amazon Mobile Ads' Ad, the ad handed to DefaultAdListener callbacks.
package com.amazon.device.ads;

public interface Ad {
}
