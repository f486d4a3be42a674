/*
 * Handles a server command by running a further ad request through the ServerAdMediationAdapter
 * base. When a show command must become an adapter, initBelbelixAdapter supplies an
 * MraidInterstitialAdapter. showAd then forwards to that inner adapter.
 */
package com.belbelix.sdk.interstitial.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.network.GetAdLoadable;

public class ServerInterstitialAdapter extends ServerAdMediationAdapter
        implements InterstitialMediationAdapter {

    /**
     * Kept because the inner MRAID adapter needs an Activity to start MraidActivity.
     */
    private final Activity activity;

    @Override
    protected MediationAdapter initBelbelixAdapter(ShowAdCommand command) throws InvalidConfigurationException {
        return createMraidAdapter(command);
    }

    public ServerInterstitialAdapter(@NonNull Activity activity,
                                     @NonNull GetServerAdCommand mediationCommand,
                                     @NonNull GetAdLoadable loadable,
                                     @NonNull InterstitialMediationListener mediationListener) {

        super(activity, mediationCommand, loadable, mediationListener);
        this.activity = activity;
    }

    /**
     * Does nothing until the inner adapter exists; the cast assumes it came from
     * createMraidAdapter.
     */
    @Override
    public void showAd() {
        if (adapter != null) {
            ((MraidInterstitialAdapter) adapter).showAd();
        }
    }

    /**
     * The listener given to the constructor is an InterstitialMediationListener, so casting the
     * base field back is expected to hold; empty HTML makes the MRAID constructor throw.
     */
    protected MraidInterstitialAdapter createMraidAdapter(ShowAdCommand showAdCommand) throws InvalidConfigurationException {
        return new MraidInterstitialAdapter(activity, showAdCommand.getHtml(),
                showAdCommand.getCallbacks(), (InterstitialMediationListener) mediationListener);
    }
}
