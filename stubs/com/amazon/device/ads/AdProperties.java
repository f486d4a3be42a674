// Stand-in for Amazon Mobile Ads' AdProperties, handed to DefaultAdListener.onAdLoaded (never called here).
package com.amazon.device.ads;

public class AdProperties {
}
