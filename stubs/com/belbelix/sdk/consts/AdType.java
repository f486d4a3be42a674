// Stand-in for Belbelix's AdType.
package com.belbelix.sdk.consts;

public enum AdType {
    INTERSTITIAL
}
