// Stand-in for Belbelix's BaseMediationAdapterListener: passes a mediation adapter's reports on to its ad.
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.mediation.ResponseStatus;

import java.util.List;

public class BaseMediationAdapterListener<A extends MediationAdapter, B extends BaseAd> implements MediationListener {

    protected final B ad;
    protected final MediationCommand mediationCommand;

    public BaseMediationAdapterListener(B ad, MediationCommand mediationCommand) {
        this.ad = ad;
        this.mediationCommand = mediationCommand;
    }

    @Override
    public void onStartLoad() {
    }

    @Override
    public void onBannerLoaded() {
        ad.adState = BaseAd.AdState.LOADED;
        ad.notifyOnAdLoaded();
    }

    @Override
    public void onFailedToLoad(AdapterStatus status) {
        ad.adState = BaseAd.AdState.IDLE;
        ad.notifyOnAdFailed(ResponseStatus.ERROR);
    }

    @Override
    public void onBannerShow(List<String> impressionUrls) {
        ad.notifyOnAdOpened();
    }

    @Override
    public void onBannerClose() {
        ad.adState = BaseAd.AdState.IDLE;
        ad.notifyOnAdClosed();
    }

    @Override
    public void onBannerClicked(List<String> clickUrls, List<String> impressionUrls) {
        ad.notifyOnAdClicked();
    }
}
