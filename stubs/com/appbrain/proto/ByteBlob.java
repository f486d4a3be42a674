// Stand-in for AppBrain's ByteBlob: bytes carried in a message as they are.
package com.appbrain.proto;

public final class ByteBlob {

    private final byte[] bytes;

    public ByteBlob(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
