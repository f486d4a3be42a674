/*
 * Implements an interstitial ad on top of BaseAd, which turns each mediation step into an adapter
 * through buildMediationAdapter. The command receives an InterstitialAdapterFactory, whose
 * overloads build a network adapter for a client command, a ServerInterstitialAdapter that runs a
 * further ad request for a server command, or an MraidInterstitialAdapter for a show command
 * carrying HTML. Each adapter reports back through an InterstitialMediationListenerImpl bound to
 * this ad and its command. The notify methods relay the resulting events to the optional user
 * callback. showAd acts only when the base class reports the ad ready.
 */
package com.belbelix.sdk.interstitial;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.BaseAd;
import com.belbelix.sdk.base.BaseMediationAdapterListener;
import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.device.DeviceUtils;
import com.belbelix.sdk.interstitial.adapters.MraidInterstitialAdapter;
import com.belbelix.sdk.interstitial.adapters.ServerInterstitialAdapter;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapters;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.user.UserDataStorage;

class InterstitialAdImpl extends BaseAd implements InterstitialAd {

    /**
     * Null until setCallback runs; InterstitialAdPool sets it on every load, possibly to null,
     * replacing any earlier one.
     */
    @Nullable
    private InterstitialAdCallback callback;

    /**
     * Base-class hook; delegating keeps createMediationAdapter as the single typed place where
     * adapters are built.
     */
    @Override
    protected MediationAdapter buildMediationAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        return createMediationAdapter(command);
    }

    /**
     * Fixes type and size to interstitial, limits mediation to the networks the interstitial
     * adapters support, and takes the AdUnitStorage obtained for this unit id and the interstitial
     * type.
     */
    InterstitialAdImpl(@NonNull Activity context,
                       @NonNull String adUnitId) {
        super(context, adUnitId, AdType.INTERSTITIAL,
                BannerSize.BANNER_SIZE_INTERSTITIAL, InterstitialMediationAdapters.getSupportedNetworks(),
                AdUnitStorage.getInstance(adUnitId, AdType.INTERSTITIAL));
    }

    /**
     * Reloading is a plain loadAd; InterstitialAdPool.load calls this on both newly created and
     * reused ads.
     */
    @Override
    public void reloadAd() {
        loadAd();
    }

    @Nullable
    @Override
    public InterstitialAdCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(@Nullable InterstitialAdCallback callback) {
        this.callback = callback;
    }

    /**
     * When the ad is not ready this only logs; when it is ready but has no adapter, nothing
     * happens at all.
     */
    @Override
    public void showAd() {
        if (isReady()) {
            // The cast assumes the adapter was built through this class's factory, whose three
            // build methods all return InterstitialMediationAdapter.
            if (adapter != null) {
                ((InterstitialMediationAdapter) adapter).showAd();
            }
        } else {
            Logger.info("Can't show ad ID: " + adUnitId + ". Cause it's not ready. State is " + adState);
        }
    }

    /**
     * A fresh listener is bound to each command, so adapter events are attributed to the command
     * that produced them.
     */
    protected InterstitialMediationAdapter createMediationAdapter(@NonNull MediationCommand mediationCommand) throws InvalidConfigurationException {
        final InterstitialMediationListenerImpl mediationListener = new InterstitialMediationListenerImpl(mediationCommand);
        return mediationCommand.buildMediationAdapter(new InterstitialAdapterFactory(mediationListener));
    }

    /**
     * Each notify method drops the event when no callback is set; events are not kept for a
     * callback set later.
     */
    @Override
    protected void notifyOnAdLoaded() {
        if (callback != null) {
            callback.onAdLoaded(this);
        }
    }

    @Override
    protected void notifyOnAdFailed(final ResponseStatus responseStatus) {
        if (callback != null) {
            callback.onAdFailed(this, responseStatus);
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        if (callback != null) {
            callback.onAdOpened(this);
        }
    }

    @Override
    protected void notifyOnAdClicked() {
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    @Override
    protected void notifyOnAdClosed() {
        if (callback != null) {
            callback.onAdClosed(this);
        }
    }

    /**
     * Inner class rather than static: it reads context, adUnitId and adUnitStorage from the
     * enclosing ad.
     */
    class InterstitialAdapterFactory extends MediationAdapterFactory {

        private final Activity activity;
        private final InterstitialMediationListener listener;

        @Override
        public MediationAdapter build(GetClientAdCommand mediationCommand) throws InvalidConfigurationException {
            return createClientAdapter(mediationCommand);
        }

        @Override
        public MediationAdapter build(GetServerAdCommand mediationCommand) throws InvalidConfigurationException {
            return createServerAdapter(mediationCommand);
        }

        @Override
        public MediationAdapter build(ShowAdCommand mediationCommand) throws InvalidConfigurationException {
            return createShowAdapter(mediationCommand);
        }

        /**
         * The cast assumes the base class's context is the Activity passed to the
         * InterstitialAdImpl constructor.
         */
        private InterstitialAdapterFactory(InterstitialMediationListener listener) {
            this.listener = listener;
            this.activity = (Activity) context;
        }

        public InterstitialMediationAdapter createClientAdapter(@NonNull GetClientAdCommand mediationCommand) throws InvalidConfigurationException {

            // The request carries the stored user profile, interstitial size, a location read
            // through the application context, and the network settings from the command as server
            // parameters.
            final AdRequestData adRequestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(BannerSize.BANNER_SIZE_INTERSTITIAL)
                    .setLocation(DeviceUtils.getLocation(activity.getApplicationContext()))
                    .setServerParameters(mediationCommand.getAdNetworkSettings())
                    .build();

            // The network id chooses which supported network adapter is created; it shares this
            // command's listener and the common mediation logger.
            return InterstitialMediationAdapters.createAdapter(mediationCommand.getAdNetworkId(),
                    activity,
                    adRequestData,
                    listener,
                    MediationLogger.LOGGER);
        }

        /**
         * HTML and tracking callbacks come straight from the command; empty HTML makes the adapter
         * constructor throw InvalidConfigurationException.
         */
        public InterstitialMediationAdapter createShowAdapter(@NonNull ShowAdCommand command) throws InvalidConfigurationException {
            return new MraidInterstitialAdapter(activity, command.getHtml(),
                    command.getCallbacks(),
                    listener);
        }

        public InterstitialMediationAdapter createServerAdapter(@NonNull GetServerAdCommand mediationCommand) throws InvalidConfigurationException {

            // Both the request URL and the mediation token are needed for the nested request;
            // TextUtils.isEmpty treats null and empty alike, so either one missing rejects the
            // command before any network object is built.
            final String requestUrl = mediationCommand.getRequestData();
            final String mediationToken = mediationCommand.getMediationToken();
            if (TextUtils.isEmpty(requestUrl) || TextUtils.isEmpty(mediationToken)) {
                throw new InvalidConfigurationException("Not all mandatory parameters are present");
            }

            // The nested request reuses this ad's unit id, type, size and supported networks and
            // writes to the same adUnitStorage; each server adapter gets its own HttpClient.
            final GetAdCall getAdCall =
                    new GetAdCall(adUnitId,
                            InterstitialMediationAdapters.getSupportedNetworks(),
                            AdType.INTERSTITIAL,
                            BannerSize.BANNER_SIZE_INTERSTITIAL,
                            mediationToken, requestUrl, adUnitStorage, new HttpClient());

            // The GetAdLoadable wraps the call with the activity; the adapter uses it to load and
            // reports through the same listener.
            return new ServerInterstitialAdapter(activity, mediationCommand,
                    new GetAdLoadable(activity, getAdCall), listener);
        }
    }

    /**
     * Adds no behaviour: it binds the base listener to this outer ad and the command and satisfies
     * the interstitial listener type the adapters require.
     */
    private class InterstitialMediationListenerImpl
            extends BaseMediationAdapterListener<InterstitialMediationAdapter, InterstitialAdImpl>
            implements InterstitialMediationListener {

        private InterstitialMediationListenerImpl(MediationCommand mediationCommand) {
            super(InterstitialAdImpl.this, mediationCommand);
        }
    }
}
