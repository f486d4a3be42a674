// Stand-in for AppBrain's RemoteSettings, the settings its server sends. That server is out of reach here, so
// no setting ever arrives: every lookup gives its default, and the settings were never updated.
package com.appbrain.internal;

public final class RemoteSettings {

    private static final RemoteSettings instance = new RemoteSettings();

    private RemoteSettings() {
    }

    public static RemoteSettings getInstance() {
        return instance;
    }

    // when the settings last arrived; 0: never
    public long getLastUpdate() {
        return 0;
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        return defaultValue;
    }
}
