// Stand-in for AppBrain's MediationError: why an ad network gave no ad, and the result status it is kept as.
package com.appbrain.mediation;

import com.appbrain.messages.MediationProtos.ResultStatus;

enum MediationError {
    NO_FILL, ADAPTER_NOT_FOUND;

    ResultStatus toStatus() {
        return ResultStatus.valueOf(name());
    }
}
