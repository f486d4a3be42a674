// Stand-in for AppBrain's ConfigQueue: hands out the entries of the configs added, in order.
package com.appbrain.mediation;

import com.appbrain.messages.MediationProtos.MediationConfig;
import com.appbrain.messages.MediationProtos.MediationEntry;

import java.util.LinkedList;

final class ConfigQueue {

    private final LinkedList<MediationEntry> entries = new LinkedList<MediationEntry>();

    synchronized void add(MediationConfig config) {
        for (int i = 0; i < config.getEntryCount(); i++) {
            entries.add(config.getEntry(i));
        }
    }

    // the next entry, or null when all were handed out
    synchronized MediationEntry next() {
        return entries.poll();
    }
}
