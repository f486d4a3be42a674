// Stand-in for Belbelix's MediationCommand, the ad server's answer saying how to fetch an ad; each kind
// builds its adapter through the factory.
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

public abstract class MediationCommand {

    @SuppressWarnings("unchecked")
    public <T extends MediationAdapter> T buildMediationAdapter(MediationAdapterFactory factory) throws InvalidConfigurationException {
        return (T) build(factory);
    }

    protected abstract MediationAdapter build(MediationAdapterFactory factory) throws InvalidConfigurationException;
}
