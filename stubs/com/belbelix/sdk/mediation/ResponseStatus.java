// Stand-in for Belbelix's ResponseStatus, handed to the apps' onAdFailed callbacks.
package com.belbelix.sdk.mediation;

public enum ResponseStatus {
    ERROR
}
