// Stand-in for Amazon Mobile Ads' AdRegistration: keeps the app key and switches; there is no ad server here.
package com.amazon.device.ads;

public final class AdRegistration {

    private static String appKey;
    private static boolean testing, logging;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}
