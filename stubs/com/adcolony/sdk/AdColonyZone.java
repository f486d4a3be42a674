// Stand-in for AdColony's AdColonyZone, handed to onRequestNotFilled (never called here).
package com.adcolony.sdk;

public class AdColonyZone {
}
