// Stand-in for Belbelix's GetClientAdCommand: fetch the ad from an outside network's SDK.
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

import java.util.Map;

public class GetClientAdCommand extends MediationCommand {

    private final String adNetworkId;
    private final Map<String, String> adNetworkSettings;

    public GetClientAdCommand(String adNetworkId, Map<String, String> adNetworkSettings) {
        this.adNetworkId = adNetworkId;
        this.adNetworkSettings = adNetworkSettings;
    }

    public String getAdNetworkId() {
        return adNetworkId;
    }

    public Map<String, String> getAdNetworkSettings() {
        return adNetworkSettings;
    }

    @Override
    protected MediationAdapter build(MediationAdapterFactory factory) throws InvalidConfigurationException {
        return factory.build(this);
    }
}
