// Stand-in for the Belbelix (Avocarrot 4.x) SDK's entry point: keeps the test-mode switch; there is no ad
// server here.
package com.belbelix.sdk;

public final class Belbelix {

    private static boolean testMode;

    private Belbelix() {
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }
}
