// Stand-in for AppBrain's RpcException: a call the ad server answered with an error.
package com.appbrain.rpc;

public class RpcException extends Exception {

    public RpcException(String message) {
        super(message);
    }
}
