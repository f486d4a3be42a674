// Stand-in for AppBrain's MessageParseException: bytes that are not the message they should be.
package com.appbrain.proto;

public class MessageParseException extends Exception {

    public MessageParseException(Throwable cause) {
        super(cause);
    }
}
