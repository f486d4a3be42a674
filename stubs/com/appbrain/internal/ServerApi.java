// Stand-in for AppBrain's ServerApi: AppBrain's ad server is out of reach, so it has no mediation config to
// give and takes no events; both calls fail with an IOException.
package com.appbrain.internal;

import com.appbrain.messages.MediationProtos.MediationConfig;
import com.appbrain.messages.MediationProtos.MediationConfigRequest;
import com.appbrain.messages.MediationProtos.MediationEventBatch;
import com.appbrain.rpc.RpcException;

import java.io.IOException;

public final class ServerApi {

    private static final ServerApi instance = new ServerApi();

    private ServerApi() {
    }

    public static ServerApi getInstance() {
        return instance;
    }

    public void sendMediationEvents(MediationEventBatch batch) throws IOException, RpcException {
        throw new IOException("AppBrain's ad server is out of reach");
    }

    public MediationConfig requestMediationConfig(MediationConfigRequest request) throws IOException, RpcException {
        throw new IOException("AppBrain's ad server is out of reach");
    }
}
