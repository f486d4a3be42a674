// Stand-in for AppBrain's MediationProtos, the mediation messages: the config (the ad networks to try in
// turn), the event kept about each interstitial request, and what is sent to the ad server. The messages
// carry their fields, and the config and the event turn to bytes and back.
package com.appbrain.messages;

import com.appbrain.proto.ByteBlob;
import com.appbrain.proto.MessageParseException;
import com.appbrain.protocol.AdProtos.AdSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MediationProtos {

    private MediationProtos() {
    }

    public enum ResultStatus {
        LOADED, SHOWN, TIMEOUT, NO_FILL, ADAPTER_NOT_FOUND
    }

    // The ad networks to try in turn, each with its timeout, and how long the config stays valid.
    // Bytes: id, validity (seconds), the number of entries, then each entry's name, timeout and data.
    public static final class MediationConfig {

        private final String id;
        private final int validitySeconds;
        private final List<MediationEntry> entries;

        private MediationConfig(String id, int validitySeconds, List<MediationEntry> entries) {
            this.id = id;
            this.validitySeconds = validitySeconds;
            this.entries = entries;
        }

        public static MediationConfig parse(byte[] bytes) throws MessageParseException {
            return read(bytes, bytes.length, new Reader<MediationConfig>() {
                @Override
                public MediationConfig read(DataInputStream in) throws IOException {
                    String id = in.readUTF();
                    int validitySeconds = in.readInt();
                    List<MediationEntry> entries = new ArrayList<MediationEntry>();
                    for (int n = in.readInt(); n > 0; n--) {
                        entries.add(new MediationEntry(in.readUTF(), in.readInt(), readBlob(in)));
                    }
                    return new MediationConfig(id, validitySeconds, entries);
                }
            });
        }

        public byte[] toBytes() {
            return write(new Writer() {
                @Override
                public void write(DataOutputStream out) throws IOException {
                    out.writeUTF(id);
                    out.writeInt(validitySeconds);
                    out.writeInt(entries.size());
                    for (MediationEntry entry : entries) {
                        out.writeUTF(entry.name);
                        out.writeInt(entry.timeout);
                        writeBlob(out, entry.data);
                    }
                }
            });
        }

        public String getId() {
            return id;
        }

        public int getValiditySeconds() {
            return validitySeconds;
        }

        public int getEntryCount() {
            return entries.size();
        }

        public MediationEntry getEntry(int index) {
            return entries.get(index);
        }

        public int getEntryTimeout(int index) {
            return entries.get(index).timeout;
        }
    }

    // One ad network of a config: its name and the data its adapter is given.
    public static final class MediationEntry {

        private final String name;
        private final int timeout;
        private final ByteBlob data;

        private MediationEntry(String name, int timeout, ByteBlob data) {
            this.name = name;
            this.timeout = timeout;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public ByteBlob getData() {
            return data;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    // What became of one interstitial request. Bytes: the ad type, the time, the config id, the show, click
    // and display times, and each network's result.
    public static final class MediationEvent {

        private final byte[] bytes;

        private MediationEvent(byte[] bytes) {
            this.bytes = bytes;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toBytes() {
            return bytes.clone();
        }

        public static final class Builder {

            private AdSpec adSpec;
            private long timestamp;
            private String configId;
            private int showDelayMs;
            private int clickDelayMs;
            private int displaySeconds;
            private final List<MediationResult.Builder> results = new ArrayList<MediationResult.Builder>();

            private Builder() {
            }

            public Builder setAdSpec(AdSpec adSpec) {
                this.adSpec = adSpec;
                return this;
            }

            public AdSpec getAdSpec() {
                return adSpec;
            }

            public Builder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public Builder setConfigId(String configId) {
                this.configId = configId;
                return this;
            }

            public Builder setShowDelayMs(int showDelayMs) {
                this.showDelayMs = showDelayMs;
                return this;
            }

            public int getShowDelayMs() {
                return showDelayMs;
            }

            public Builder setClickDelayMs(int clickDelayMs) {
                this.clickDelayMs = clickDelayMs;
                return this;
            }

            public Builder setDisplaySeconds(int displaySeconds) {
                this.displaySeconds = displaySeconds;
                return this;
            }

            public Builder addResult(MediationResult.Builder result) {
                results.add(result);
                return this;
            }

            public MediationEvent build() {
                return new MediationEvent(write(new Writer() {
                    @Override
                    public void write(DataOutputStream out) throws IOException {
                        writeString(out, adSpec == null ? null : adSpec.getType().name());
                        out.writeLong(timestamp);
                        writeString(out, configId);
                        out.writeInt(showDelayMs);
                        out.writeInt(clickDelayMs);
                        out.writeInt(displaySeconds);
                        out.writeInt(results.size());
                        for (MediationResult.Builder result : results) {
                            writeBlob(out, result.data);
                            writeString(out, result.status == null ? null : result.status.name());
                        }
                    }
                }));
            }

            // takes the fields of an event's bytes
            public Builder merge(byte[] bytes, int length) throws MessageParseException {
                return read(bytes, length, new Reader<Builder>() {
                    @Override
                    public Builder read(DataInputStream in) throws IOException {
                        String type = readString(in);
                        adSpec = type == null ? null : new AdSpec(AdSpec.AdType.valueOf(type));
                        timestamp = in.readLong();
                        configId = readString(in);
                        showDelayMs = in.readInt();
                        clickDelayMs = in.readInt();
                        displaySeconds = in.readInt();
                        for (int n = in.readInt(); n > 0; n--) {
                            ByteBlob data = readBlob(in);
                            String status = readString(in);
                            results.add(MediationResult.newBuilder().setData(data)
                                    .setStatus(status == null ? null : ResultStatus.valueOf(status)));
                        }
                        return Builder.this;
                    }
                });
            }
        }
    }

    // How one ad network did for a request.
    public static final class MediationResult {

        private MediationResult() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {

            private ByteBlob data;
            private ResultStatus status;

            private Builder() {
            }

            public Builder setData(ByteBlob data) {
                this.data = data;
                return this;
            }

            public Builder setStatus(ResultStatus status) {
                this.status = status;
                return this;
            }
        }
    }

    // Events sent to the ad server together.
    public static final class MediationEventBatch {

        private final List<MediationEvent> events;

        private MediationEventBatch(List<MediationEvent> events) {
            this.events = events;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {

            private final List<MediationEvent> events = new ArrayList<MediationEvent>();

            private Builder() {
            }

            public Builder addEvent(MediationEvent event) {
                events.add(event);
                return this;
            }

            public MediationEventBatch build() {
                return new MediationEventBatch(new ArrayList<MediationEvent>(events));
            }
        }
    }

    // Asks the ad server for the config of an ad, naming the config held so far.
    public static final class MediationConfigRequest {

        private final AdSpec adSpec;
        private final String previousConfigId;

        private MediationConfigRequest(AdSpec adSpec, String previousConfigId) {
            this.adSpec = adSpec;
            this.previousConfigId = previousConfigId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {

            private AdSpec adSpec;
            private String previousConfigId;

            private Builder() {
            }

            public Builder setAdSpec(AdSpec adSpec) {
                this.adSpec = adSpec;
                return this;
            }

            public Builder setPreviousConfigId(String previousConfigId) {
                this.previousConfigId = previousConfigId;
                return this;
            }

            public MediationConfigRequest build() {
                return new MediationConfigRequest(adSpec, previousConfigId);
            }
        }
    }

    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    private interface Reader<T> {
        T read(DataInputStream in) throws IOException;
    }

    private static byte[] write(Writer writer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writer.write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static <T> T read(byte[] bytes, int length, Reader<T> reader) throws MessageParseException {
        try {
            return reader.read(new DataInputStream(new ByteArrayInputStream(bytes, 0, length)));
        } catch (IOException | RuntimeException e) {
            throw new MessageParseException(e);
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void writeBlob(DataOutputStream out, ByteBlob blob) throws IOException {
        byte[] bytes = blob == null ? new byte[0] : blob.toByteArray();
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static ByteBlob readBlob(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new ByteBlob(bytes);
    }
}
