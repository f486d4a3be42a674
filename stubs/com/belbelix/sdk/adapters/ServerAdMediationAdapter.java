// Stand-in for Belbelix's ServerAdMediationAdapter: fetches an ad from a further ad server, then shows it
// through the adapter that initBelbelixAdapter makes. There is no ad server here, so loadAd() loads nothing.
package com.belbelix.sdk.adapters;

import android.app.Activity;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.network.GetAdLoadable;

public abstract class ServerAdMediationAdapter implements MediationAdapter {

    protected final MediationListener mediationListener;
    protected MediationAdapter adapter;

    public ServerAdMediationAdapter(Activity activity, GetServerAdCommand command, GetAdLoadable loadable,
                                    MediationListener mediationListener) {
        this.mediationListener = mediationListener;
    }

    protected abstract MediationAdapter initBelbelixAdapter(ShowAdCommand command) throws InvalidConfigurationException;

    @Override
    public void loadAd() {
        // no ad server here: nothing loads
    }

    @Override
    public void interruptLoadAd() {
        invalidateAd();
    }

    @Override
    public void invalidateAd() {
        if (adapter != null) {
            adapter.invalidateAd();
            adapter = null;
        }
    }

    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }
}
