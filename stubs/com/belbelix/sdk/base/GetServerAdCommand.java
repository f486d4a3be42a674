// Stand-in for Belbelix's GetServerAdCommand: fetch the ad from a further ad server.
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

public class GetServerAdCommand extends MediationCommand {

    private final String requestData;
    private final String mediationToken;

    public GetServerAdCommand(String requestData, String mediationToken) {
        this.requestData = requestData;
        this.mediationToken = mediationToken;
    }

    public String getRequestData() {
        return requestData;
    }

    public String getMediationToken() {
        return mediationToken;
    }

    @Override
    protected MediationAdapter build(MediationAdapterFactory factory) throws InvalidConfigurationException {
        return factory.build(this);
    }
}
