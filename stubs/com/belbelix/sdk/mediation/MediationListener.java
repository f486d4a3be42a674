// Stand-in for Belbelix's MediationListener: what a mediation adapter reports.
package com.belbelix.sdk.mediation;

import java.util.List;

public interface MediationListener {

    void onStartLoad();

    void onBannerLoaded();

    void onFailedToLoad(AdapterStatus status);

    void onBannerShow(List<String> impressionUrls);

    void onBannerClose();

    void onBannerClicked(List<String> clickUrls, List<String> impressionUrls);
}
