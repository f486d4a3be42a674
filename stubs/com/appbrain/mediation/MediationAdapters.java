// Stand-in for AppBrain's MediationAdapters: no ad network's adapter exists here, so createAdapter finds none.
package com.appbrain.mediation;

import com.appbrain.AdId;
import com.appbrain.messages.MediationProtos.MediationEntry;
import com.appbrain.protocol.AdProtos.AdSpec;

final class MediationAdapters {

    // an ad network's adapter
    interface Adapter {
    }

    private MediationAdapters() {
    }

    static Adapter createAdapter(MediationEntry entry) {
        return null;
    }

    // what is asked for an ad id and type; none without an ad id
    static AdSpec getAdSpec(AdId adId, AdSpec.AdType adType) {
        return adId == null ? null : new AdSpec(adType);
    }
}
