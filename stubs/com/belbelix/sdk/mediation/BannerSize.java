// Stand-in for Belbelix's BannerSize.
package com.belbelix.sdk.mediation;

public enum BannerSize {
    BANNER_SIZE_320x50, BANNER_SIZE_300x250, BANNER_SIZE_INTERSTITIAL
}
