// Stand-in for Belbelix's MediationLogger, the logger handed to outside networks' adapters.
package com.belbelix.sdk.mediation;

public final class MediationLogger {

    public static final MediationLogger LOGGER = new MediationLogger();

    private MediationLogger() {
    }
}
