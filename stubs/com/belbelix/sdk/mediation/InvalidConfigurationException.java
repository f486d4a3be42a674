// Stand-in for Belbelix's InvalidConfigurationException: an adapter can't be built from what it was given.
package com.belbelix.sdk.mediation;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
