// Stand-in for Belbelix's AdapterStatus, what a mediation adapter reports on failure.
package com.belbelix.sdk.mediation;

public enum AdapterStatus {
    ERROR
}
