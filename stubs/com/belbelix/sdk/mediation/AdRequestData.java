// Stand-in for Belbelix's AdRequestData: what an outside network's adapter is asked for.
package com.belbelix.sdk.mediation;

import android.location.Location;

import java.util.Map;

public final class AdRequestData {

    private final Map<String, String> userProfile;
    private final BannerSize bannerSize;
    private final Location location;
    private final Map<String, String> serverParameters;

    private AdRequestData(Builder builder) {
        userProfile = builder.userProfile;
        bannerSize = builder.bannerSize;
        location = builder.location;
        serverParameters = builder.serverParameters;
    }

    public static final class Builder {

        private Map<String, String> userProfile;
        private BannerSize bannerSize;
        private Location location;
        private Map<String, String> serverParameters;

        public Builder setUserProfile(Map<String, String> userProfile) {
            this.userProfile = userProfile;
            return this;
        }

        public Builder setBannerSize(BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setServerParameters(Map<String, String> serverParameters) {
            this.serverParameters = serverParameters;
            return this;
        }

        public AdRequestData build() {
            return new AdRequestData(this);
        }
    }
}
