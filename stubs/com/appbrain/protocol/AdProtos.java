// Stand-in for AppBrain's AdProtos: the AdSpec message, which says what kind of ad is asked for.
package com.appbrain.protocol;

public final class AdProtos {

    private AdProtos() {
    }

    public static final class AdSpec {

        public enum AdType {
            INTERSTITIAL
        }

        private final AdType type;

        public AdSpec(AdType type) {
            this.type = type;
        }

        public AdType getType() {
            return type;
        }
    }
}
