// Stand-in for Amazon Mobile Ads' AdError, handed to DefaultAdListener.onAdFailedToLoad (never called here).
package com.amazon.device.ads;

public class AdError {
}
