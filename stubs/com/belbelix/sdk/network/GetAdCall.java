// Stand-in for Belbelix's GetAdCall: the request for an ad from a further ad server. There is no ad server
// here, so it is never sent.
package com.belbelix.sdk.network;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.List;

public class GetAdCall {

    public GetAdCall(String adUnitId, List<String> supportedNetworks, AdType adType, BannerSize bannerSize,
                     String mediationToken, String requestUrl, AdUnitStorage adUnitStorage, HttpClient httpClient) {
    }
}
